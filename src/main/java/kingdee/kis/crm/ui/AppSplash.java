/*
 * Splash screen that replaces remote authorization with a fixed 800 ms delay, then opens the login
 * activity and finishes itself.
 */
package kingdee.kis.crm.ui;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.kingdee.emp.shell.ui.ShellSplashActivity;

public class AppSplash extends ShellSplashActivity {

	Handler timeHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			LoadLogin();
		}
	};

	Runnable CheckUpdata = new Runnable() {
		@Override
		public void run() {
			Message msg = timeHandler.obtainMessage();
			msg.what = 0;
			timeHandler.sendMessage(msg);
		}
	};

	@Override
	protected void remoteAuth() {
		// After 800 ms CheckUpdata runs on the main thread and sends a message whose handling
		// calls LoadLogin.
		timeHandler.postDelayed(CheckUpdata, 800);
	}

	void LoadLogin() {
		Intent startLogin = new Intent(this, AppLoginActivity.class);
		startActivity(startLogin);
		// Finishing removes the splash screen from the back stack, so back from login does not
		// return here.
		finish();
	}
}
