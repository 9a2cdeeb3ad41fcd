/*
 * Stand-in for com.kingdee.emp.shell.ui.ShellAppHomeActivity (the shell framework's home screen;
 * the framework is served by no registry). The app uses only its static helpers: the logout
 * broadcast (sent by ShellSettingActivity.onLogout, only inside this package) and the check for
 * pending server instructions (none here).
 */
package com.kingdee.emp.shell.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

public class ShellAppHomeActivity {

	public static final String ACTION_LOGOUT = "com.kingdee.emp.shell.LOGOUT";

	public static void regLogoutReceiver(Context context, BroadcastReceiver receiver) {
		context.registerReceiver(receiver, new IntentFilter(ACTION_LOGOUT));
	}

	public static void unregLogoutReceiver(Context context, BroadcastReceiver receiver) {
		context.unregisterReceiver(receiver);
	}

	static void sendLogout(Context context) {
		context.sendBroadcast(new Intent(ACTION_LOGOUT).setPackage(context.getPackageName()));
	}

	public static void checkInstructions(Activity activity) {
	}
}
