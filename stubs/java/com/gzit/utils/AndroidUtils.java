/*
 * Stand-in for com.gzit.utils.AndroidUtils (an outside utility library no registry serves): string
 * lookup, long toast, device id, version name and a confirm dialog. Its Context comes from the
 * shell activities' onCreate (setContext), else from the current Application.
 */
package com.gzit.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.widget.Toast;

import java.util.UUID;

public final class AndroidUtils {

	private static Context context;

	private AndroidUtils() {
	}

	public static void setContext(Context ctx) {
		context = ctx.getApplicationContext();
	}

	public static Context getContext() {
		if (context == null) {
			try {
				context = (Context) Class.forName("android.app.ActivityThread")
						.getMethod("currentApplication").invoke(null);
			} catch (Exception e) {
				throw new IllegalStateException("no application context", e);
			}
		}
		return context;
	}

	public static String s(int resId) {
		return getContext().getString(resId);
	}

	public static void toastLong(String text) {
		Toast.makeText(getContext(), text, Toast.LENGTH_LONG).show();
	}

	public static class System {

		/** A generated id (32 hex digits), kept in the shell's preferences so it stays the same. */
		public static synchronized String genDeviceID() {
			SharedPreferences sp = getContext().getSharedPreferences("shell_device", Context.MODE_PRIVATE);
			String id = sp.getString("deviceid", null);
			if (id == null) {
				id = UUID.randomUUID().toString().replace("-", "");
				sp.edit().putString("deviceid", id).commit();
			}
			return id;
		}

		public static String getVersionName() {
			Context ctx = getContext();
			try {
				return ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0).versionName;
			} catch (PackageManager.NameNotFoundException e) {
				return "";
			}
		}
	}

	public static class Dialog {

		/** Shows title and message with OK (the listener) and Cancel. */
		public static void showConfirm(Activity activity, String title, String message,
				DialogInterface.OnClickListener onOk) {
			new AlertDialog.Builder(activity).setTitle(title).setMessage(message)
					.setPositiveButton(android.R.string.ok, onOk)
					.setNegativeButton(android.R.string.cancel, null).show();
		}
	}
}
