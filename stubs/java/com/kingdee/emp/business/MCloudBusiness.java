/*
 * Stand-in for com.kingdee.emp.business.MCloudBusiness (the shell framework's remote authorization,
 * i.e. licence, check; the framework is served by no registry). The check stays in force: this
 * stand-in always refuses. Nothing passes it.
 */
package com.kingdee.emp.business;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.kingdee.emp.net.Chain;
import com.kingdee.emp.net.Response;
import com.kingdee.emp.net.message.empserver.LoginEMPServerRequest;

import kingdee.kis.crm.R;

public class MCloudBusiness {

	/** Error code of a refused authorization. */
	public static final int ERROR_AUTH_REFUSED = 3;

	public static class AuthDelegate {

		/** The activity that started the check. */
		protected Activity that;

		public boolean beforeLoginToEmpServer(LoginEMPServerRequest req) {
			return true;
		}

		public boolean onFinish(Response resp) {
			return resp.isOk();
		}
	}

	/**
	 * Lets the delegate fill the request, then reports on the main thread that the authorization
	 * server refused (not ok, error code 3). Returns at once.
	 */
	public static Chain remoteAuth(Activity activity, final AuthDelegate delegate) {
		delegate.that = activity;
		delegate.beforeLoginToEmpServer(new LoginEMPServerRequest());
		final Response refused = new Response(false, ERROR_AUTH_REFUSED,
				activity.getString(R.string.shell_auth_refused));
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				delegate.onFinish(refused);
			}
		});
		return new Chain();
	}
}
