/*
 * Stand-in for com.kingdee.emp.shell.ui.ShellLoginActivity (the shell framework's login screen;
 * the framework is served by no registry): company number, user and password fields; submit
 * stores the company number in ShellContextParamsModule and calls onLoginEvent. Shows the device
 * id view tvImeiShow, which the subclass fills.
 */
package com.kingdee.emp.shell.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.gzit.utils.AndroidUtils;
import com.kingdee.emp.shell.module.ShellContextParamsModule;

import kingdee.kis.crm.R;

public class ShellLoginActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AndroidUtils.setContext(this);
		setContentView(R.layout.shell_login_activity);
		findViewById(R.id.loginSubmitBtn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String cust3gNo = text(R.id.inputCust3gNo);
				ShellContextParamsModule.getInstance().setCurCust3gNo(cust3gNo);
				onLoginEvent("", cust3gNo, text(R.id.inputName), text(R.id.inputPassword));
			}
		});
	}

	private String text(int id) {
		return ((EditText) findViewById(id)).getText().toString().trim();
	}

	/** Called on submit; the subclass logs in. */
	protected void onLoginEvent(String custName, String cust3gNo, String username, String password) {
	}

	/** The subclass starts the remote authorization (MCloudBusiness.remoteAuth). */
	protected void remoteAuth() {
	}
}
