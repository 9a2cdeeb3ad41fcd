/*
 * Stand-in for com.kingdee.emp.shell.ui.ShellSplashActivity (the shell framework's start screen;
 * the framework is served by no registry): shows the splash layout and calls remoteAuth() once.
 */
package com.kingdee.emp.shell.ui;

import android.app.Activity;
import android.os.Bundle;

import com.gzit.utils.AndroidUtils;

import kingdee.kis.crm.R;

public class ShellSplashActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AndroidUtils.setContext(this);
		setContentView(R.layout.shell_splash_activity);
		remoteAuth();
	}

	/** Subclasses decide what follows the splash. */
	protected void remoteAuth() {
	}
}
