/*
 * Stand-in for com.kingdee.emp.shell.ui.ShellSettingActivity (the shell framework's settings
 * screen; the framework is served by no registry): device id row, system-setting row and a logout
 * button calling onLogout(). The base logout sends the logout broadcast (the home screen
 * finishes), starts the app's launcher screen again and finishes.
 */
package com.kingdee.emp.shell.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.gzit.utils.AndroidUtils;

import kingdee.kis.crm.R;

public class ShellSettingActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AndroidUtils.setContext(this);
		setContentView(R.layout.shell_setting_activity);
		findViewById(R.id.logout_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onLogout();
			}
		});
	}

	protected void onLogout() {
		ShellAppHomeActivity.sendLogout(this);
		Intent launch = getPackageManager().getLaunchIntentForPackage(getPackageName());
		if (launch != null) {
			startActivity(launch);
		}
		finish();
	}
}
