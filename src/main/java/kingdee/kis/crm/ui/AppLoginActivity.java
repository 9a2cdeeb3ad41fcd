/*
 * Login screen that stores the device id, screen size and fresh data-access objects in Const
 * globals. On a login event it connects a socket through NetMessageDAL on a worker thread and
 * posts result codes to a main-thread Handler. Code 97 prepares the local database file, 99 starts
 * remote authorization and clears the saved password, and 98 shows the error. The previous login
 * id and account id kept in shared preferences decide whether the local database is rebuilt from
 * the bundled raw resource.
 */
package kingdee.kis.crm.ui;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.widget.TextView;
import android.widget.Toast;

import com.gzit.utils.AndroidUtils;
import com.gzit.utils.StringUtils;
import com.kingdee.emp.business.MCloudBusiness;
import com.kingdee.emp.net.Chain;
import com.kingdee.emp.net.Response;
import com.kingdee.emp.net.message.empserver.LoginEMPServerRequest;
import com.kingdee.emp.shell.module.ShellContextParamsModule;
import com.kingdee.emp.shell.module.ShellSPConfigModule;
import com.kingdee.emp.shell.ui.ShellLoginActivity;

import java.io.File;
import java.io.InputStream;

import kingdee.kis.crm.R;
import kingdee.kis.crm.api.CommonUtil;
import kingdee.kis.crm.api.Const;
import kingdee.kis.crm.data.DataBaseDAL;
import kingdee.kis.crm.net.NetMessageDAL;

public class AppLoginActivity extends ShellLoginActivity {
	
	private boolean m_isNeedClearDB = false;
	private String m_preLoginG3 = "";
	/**
	 * Set true in onDestroy so that sendMsg stops posting once the activity is gone; onCreate and
	 * onResume reset it.
	 */
	private boolean m_isDestory = false;

	private ProgressDialog mProgressDialog;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		m_isDestory = false;
		// 自动生成的IMEI显示
		TextView tvImeiShow = (TextView) findViewById(R.id.tvImeiShow);
		
		Const.IMEI = AndroidUtils.System.genDeviceID().toLowerCase();
		
		// These globals are replaced on every onCreate, and Login and initiaDataBase rely on them
		// being set before a login event arrives.
		Const.NETMSGDAL =new NetMessageDAL();
		Const.DBDAL =  new DataBaseDAL();
		tvImeiShow.setText(AndroidUtils.s(R.string.str_devicenum)
				+ CommonUtil.InsertChar(Const.IMEI, 4, " "));

		mProgressDialog = new ProgressDialog(this);
		initiaConst();
	}

	void initiaConst() {
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		Const.ScreenHeight = dm.heightPixels;
		Const.ScreenWidth = dm.widthPixels;
	}

	@Override
	protected void onResume() {
		m_isDestory = false;
		super.onResume();
	}


	@Override
	public void onDestroy() {
		m_isDestory = true;
		mProgressDialog.dismiss();
		super.onDestroy();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Runs on the main thread when code 97 arrives. It must call doLoginType first, because
	 * m_isNeedClearDB is read right after.
	 */
	void initiaDataBase() {
		// Const.CUST3GNO was assigned in Login before the worker thread started, so it holds the
		// id just used.
		doLoginType(Const.CUST3GNO);
		File dbfile = new File(Const.DB_FILE_PATH);
		File newdbfile = new File(Const.DB_FILE_PATH_NEW);

		// On a reset, both database files are deleted and the raw custdata resource is copied to
		// DB_FILE_PATH. The AppPreSYNCHRO marker is also blanked.
		if (m_isNeedClearDB) {
			Const.getListInforJSonString = "";
			if (dbfile.exists()) {
				CommonUtil.deleteFile(Const.DB_FILE_PATH);
			}

			if (newdbfile.exists()) {
				CommonUtil.deleteFile(Const.DB_FILE_PATH_NEW);
			}

			InputStream in = getResources().openRawResource(R.raw.custdata);
			CommonUtil.copyFile(in, Const.DB_FILE_PATH);
			CommonUtil.SetKeySharedPreferences(this, "AppPreSYNCHRO", "");
		} else {
			// The four existence cases work like this. With neither file, a fresh copy is made.
			// With both files, they are deleted and recopied, and AppPreSYNCHRO is blanked.
			// With only the old file, it is used. With only the new file, it is used.
			if (!dbfile.exists() && !newdbfile.exists()) {
				InputStream in = getResources().openRawResource(R.raw.custdata);
				CommonUtil.copyFile(in, Const.DB_FILE_PATH);
				CommonUtil.SetKeySharedPreferences(this, "AppPreSYNCHRO", "");
			} else if (dbfile.exists() && newdbfile.exists()) {
				CommonUtil.deleteFile(Const.DB_FILE_PATH);
				CommonUtil.deleteFile(Const.DB_FILE_PATH_NEW);
				
				InputStream in = getResources().openRawResource(R.raw.custdata);
				CommonUtil.copyFile(in, Const.DB_FILE_PATH);
				CommonUtil.SetKeySharedPreferences(this, "AppPreSYNCHRO", "");
			} else if (dbfile.exists() && !newdbfile.exists()) {
				Const.DBDAL.setDataBaseName(Const.DB_FILE_PATH);
			} else {
				Const.DBDAL.setDataBaseName(Const.DB_FILE_PATH_NEW);
			}

		}

		// 最后更新用户信息
		CommonUtil.SetKeySharedPreferences(this, "AppPreLoginG3", m_preLoginG3);
		// Preferences are written only after the file work, so the next login compares against
		// this login's id and account id.
		CommonUtil.SetKeySharedPreferences(this, "AppPreLoginACCTID",
				Const.APP_PRE_LOGIN_ACCTID_VALUE);
	}

	/**
	 * Sets m_isNeedClearDB when no previous id is stored, when it differs from cust3gNo, or when a
	 * non-blank stored account id differs from Const.APP_PRE_LOGIN_ACCTID_VALUE. For example,
	 * stored "A" and login "B" set it. It is cleared first, so a later login in the same screen
	 * decides afresh.
	 */
	void doLoginType(String cust3gNo) {
		m_isNeedClearDB = false;

		String preLoginG3 = CommonUtil.GetKeySharedPreferencesStr(this,
				"AppPreLoginG3");

		String preLoginAcctID = CommonUtil.GetKeySharedPreferencesStr(this,
				"AppPreLoginACCTID");

		if (StringUtils.isBlank(preLoginG3)) {
			m_isNeedClearDB = true;
		} else {
			if (!cust3gNo.equals(preLoginG3)) {
				m_isNeedClearDB = true;
			}
		}

		if (!StringUtils.isBlank(preLoginAcctID)) {
			if (!Const.APP_PRE_LOGIN_ACCTID_VALUE.equals(preLoginAcctID)) {
				m_isNeedClearDB = true;
			}
		}

		// Kept so that initiaDataBase can persist it as the new previous login id.
		m_preLoginG3 = cust3gNo;
	}

	@Override
	protected void onLoginEvent(String custName, String cust3gNo,
			String username, String password) {
		Const.USERNAME = username;
		Const.PASSWORD = password;
		
		// start to show dialog when action is login
		if (mProgressDialog == null) {
			mProgressDialog = new ProgressDialog(this);
		}
		
		mProgressDialog.setTitle(getResources().getString(R.string.login_check));
		mProgressDialog.setMessage(getResources().getString(R.string.login_checkMsg));
		mProgressDialog.setIndeterminate(true);
		// Cancelable, so the user can dismiss the dialog while the worker thread is still
		// connecting.
		mProgressDialog.setCancelable(true);
		mProgressDialog.setIcon(0);
		mProgressDialog.show();
		
		Login(username,password,cust3gNo);
		
		
	}
	
	void Login(String username,String password,String cust3gNo) {

		Const.CUST3GNO = cust3gNo;
		Const.USERNAME = username;
		Const.PASSWORD = password;
		
		// Socket work runs off the main thread, and results return only through sendMsg. An
		// exception is printed and posts the error like a failed login.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					Const.NETMSGDAL.setNetInfor(Const.SOKECT_IP, Const.SOKECT_PORT);
					Const.NETMSGDAL.socketConnect();
					boolean loginOk = Const.NETMSGDAL.Login(true);
					if(loginOk){ 
						// 97 is posted before 99. The handler delivers in order, so the database
						// file is ready before remote authorization starts.
						sendMsg("success",97);
						sendMsg("success",99);
					}
					else{
						
						// getErrInfo may return null; sendMsg turns null into an empty string
						// before posting.
						sendMsg(Const.NETMSGDAL.getErrInfo(),98);
					}
				} catch (Exception e) {
					e.printStackTrace();
					sendMsg(Const.NETMSGDAL.getErrInfo(),98);
				}
			}
		}).start();
	}
	
	public void sendMsg(String msg, int what) {
		if(m_isDestory) return;
		
		if (msg == null) {
			msg = "";
		}
		Message msgObj = Message.obtain();
		msgObj.what = what;
		msgObj.obj = msg;

		hander.sendMessage(msgObj);
	}
	/**
	 * Created at field initialization on the main thread, so handleMessage runs on the UI thread
	 * and can touch dialogs.
	 */
	Handler hander = new Handler() {
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case 97: {				
				initiaDataBase();
				break;
			}
			
			case 98: {
				mProgressDialog.dismiss();
				showAlert((String)msg.obj);
				CommonUtil.disconnectNet();
				break;
			}
			case 99: {
				mProgressDialog.dismiss();
				remoteAuth();
				// The saved password is cleared right after the authorization chain is started,
				// and then the socket is disconnected.
				ClearDatas();
				
				CommonUtil.disconnectNet();
			}
				break;
				
			
			default:
				break;
			}
		}
	};
	
	
	void showAlert(String alertInfor) {
		try {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setIcon(0);
			builder.setTitle(R.string.str_tip);
			builder.setMessage(alertInfor);
			builder.setPositiveButton(R.string.str_confirm,
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog,
								int whichButton) {

						}

					});
			builder.create().show();
		} catch (Exception e1) {
		}
	}
	private Chain chain;
	
	@Override
	public void remoteAuth() {
		/** 从远程服务器获取授权信息 */
		chain = MCloudBusiness.remoteAuth(this,new MCloudBusiness.AuthDelegate() {
			@Override	
			// 设置额外参数
			public boolean beforeLoginToEmpServer(LoginEMPServerRequest req) {
				ShellContextParamsModule shellContext = ShellContextParamsModule
						.getInstance();
				// The extras sent with the server login carry the lowercased device id, the
				// current customer id from the shell context, and a fixed "0" for islogincloud.
				req.putExtra("deviceid", AndroidUtils.System.genDeviceID().toLowerCase());
				req.putExtra("mid",shellContext.getCurCust3gNo());
				req.putExtra("islogincloud", "0");
				return super.beforeLoginToEmpServer(req);
			}
			
			
			@Override
			public boolean onFinish(Response resp) {
				super.onFinish(resp);
				boolean bRet = false;
				// On success the activity is finished through that and true is returned. Error
				// code 3 shows the server error as a long toast, and any other failure returns
				// false without feedback here.
				if (resp.isOk()) {
					that.finish();
					bRet = true;
				} else {
					if (resp.getErrorCode() == 3) {
						AndroidUtils.toastLong(resp.getError());

					}

				}
				return bRet;
			}
		});
	}
	
	

	void showToast(String msg) {
		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back sets the stop flag, closes the connection, and finishes instead of running the
		// default back handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			ExitAppGo();
			finish();
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}
	
	
	void ClearDatas(){
		ShellSPConfigModule shellSP = ShellSPConfigModule
				.getInstance();
		shellSP.clearCurSPPassword(); //清掉之前的密码
	}
	
	private void ExitAppGo(){
		// Failures are ignored, so finish in onKeyDown always follows.
		try {
			CommonUtil.SetKeySharedPreferences(this, "AppStopFlag", "1");
			Const.NETMSGDAL.Exit();//关闭连接
		} catch (Exception e) {
			
		}
		
	}
}
