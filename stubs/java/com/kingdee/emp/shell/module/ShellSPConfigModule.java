/*
 * Stand-in for com.kingdee.emp.shell.module.ShellSPConfigModule (the shell framework's saved
 * settings; the framework is served by no registry): clears the saved service password.
 */
package com.kingdee.emp.shell.module;

import android.content.Context;

import com.gzit.utils.AndroidUtils;

public class ShellSPConfigModule {

	private static final ShellSPConfigModule INSTANCE = new ShellSPConfigModule();

	public static ShellSPConfigModule getInstance() {
		return INSTANCE;
	}

	public void clearCurSPPassword() {
		AndroidUtils.getContext().getSharedPreferences("shell_config", Context.MODE_PRIVATE).edit()
				.remove("password").commit();
	}
}
