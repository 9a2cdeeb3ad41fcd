/*
 * Checks a remote JSON descriptor for a newer version, offers the upgrade, downloads the package
 * and opens the system installer. Network work runs on background threads. Results and status
 * codes come back as Messages through SendMessage to the handler on the thread that built this
 * object. There, code 0 shows the upgrade prompt and the HAND_ codes drive the progress dialog.
 * Below Honeycomb the download goes through DownFile, which is handed the handler. Otherwise
 * DownloadManager fetches the file and DownloadCompleteReceiver confirms with the user and then
 * installs. isShowBusy decides whether errors and the "already latest" toast reach the user.
 */
package kingdee.kis.crm.api;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.gzit.utils.AndroidUtils;

import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import kingdee.kis.crm.R;
import kingdee.kis.crm.entity.AppUpdateInfo;
import kingdee.kis.crm.net.DownFile;
import kingdee.kis.crm.net.KDHttp;

import org.json.JSONObject;

/***
 * 版本更新
 *
 */
public class UpdateApp {

	private TextView hprocessTextView;
	private Dialog processDlg;
	private View processView;
	private Context mContext;
	private Activity mActivity;
	private boolean isShowBusy=false;
	private DownloadCompleteReceiver receiver;
	private  DownloadManager manager;
	
	/**
	 * The no-argument Handler binds to the constructing thread's Looper, so this class must be
	 * created on a thread that has one, normally the UI thread.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
			case 0:
				// A null result means getNewVersion failed or got an empty response, and it is
				// silently ignored.
				if(msg.obj!=null){
					AppUpdateInfo pi=(AppUpdateInfo) msg.obj;
					UpdateApp.this.ShowNewVer(pi);
				}
				break;

			case Const.HAND_DOING:
				// Assumes CreatePDLG has already run; the text view only exists after that.
				UpdateApp.this.hprocessTextView.setText(msg.obj.toString());
				break;
			case Const.HAND_ERROR:
			case Const.HAND_DONE:
				if (processDlg!=null&&processDlg.isShowing()) {
					processDlg.dismiss();
				}
				break;
			case Const.HAND_THEEAD:
				// Builds the same path that downloadNewApp passes to DownFile on older platforms.
				Uri uriData = Uri.fromFile(new File(Environment.getExternalStorageDirectory(),Const.APPAPKNAME));
    			updateApk(uriData);
				break;
			}
		}
	};

	public UpdateApp(Activity activity){
		mActivity=activity;
		mContext=mActivity.getApplicationContext();
	}

	/**
	 * False by default, which keeps background checks silent. True lets HAND_ERROR through and
	 * shows the "latest version" toast.
	 */
	public void SetShowHint(boolean bflag){
		isShowBusy=bflag;
	}
	/**
	 * One Dialog is reused, but each call inflates a fresh layout. That replaces the content and
	 * the hprocessTextView reference.
	 */
	private void CreatePDLG(String msg){
		if (processDlg==null) {
			processDlg= new Dialog(mActivity, R.style.dialog);
		}
		processView = LayoutInflater.from(mContext).inflate(
				R.layout.loading_process_dialog_color, null);
		processDlg.setContentView(processView);
		hprocessTextView=(TextView)processView.findViewById(R.id.process_textview_tips);
		hprocessTextView.setText(msg);
		if (!processDlg.isShowing()) {
			processDlg.show();
		}
	}
	
	public void checkVersion(){
		if(!networkIsAvailable()) {
			ShowToast("你的手机没有链接到网络");
		}else {
			CreatePDLG("正在检查更新");
			new Thread(){
				@Override
				public void run() {
					try {
						AppUpdateInfo result=getNewVersion();
						// DONE is queued before the result, so the progress dialog closes before
						// any upgrade prompt appears.
						SendMessage("", Const.HAND_DONE);
						SendMessage(result, 0);
					} catch (Exception e) {
						SendMessage("", Const.HAND_DONE);
					}
				}
			}.start();
		}
	}
	
	/**
	 * Silent variant with no progress dialog. It does nothing when offline and swallows failures.
	 */
	public void checkVersionNoDlg(){
		StringBuffer sb = new StringBuffer();
		
		if (networkIsAvailable()) {
			new Thread(){
				@Override
				public void run() {
					try {
						AppUpdateInfo result=getNewVersion();
						SendMessage(result, 0);
					} catch (Exception e) {
					}
				}
			}.start();
		}
	}

	/***
	 * 信息传递
	 * @param msg
	 * @param what
	 */
	public void SendMessage(Object msg,int what){
		// HAND_ERROR is posted only when isShowBusy is true. Every other code is always posted.
		if (what==Const.HAND_ERROR) {
			if (isShowBusy) {
				Message message= Message.obtain();
				message.what=what;
				message.obj=msg;
				handler.sendMessage(message);
			}

		}else{
			Message message= Message.obtain();
			message.what=what;
			message.obj=msg;
			handler.sendMessage(message);
		}

	}

	/**
	 * The installed version name from the system is compared by AppUpdateInfo. A yes starts the
	 * download; a no simply closes the dialog.
	 */
	private void ShowNewVer(final AppUpdateInfo pi){
		final String currenVer=AndroidUtils.System.getVersionName();
		//判断当前版本是否有更新
		if(pi.isHasNewVersion(currenVer)) {
			StringBuffer sb = new StringBuffer();
			sb.append("当前版本:");
			sb.append(currenVer);
			sb.append(", 发现新版本:");
			sb.append(pi.getLastVersion());
			sb.append(", 是否升级?");
			sb.append("\n\n版本更新记录:\n");
			sb.append(pi.GetMsg());
			
			new AlertDialog.Builder(mActivity)
			.setIcon(android.R.drawable.ic_dialog_alert).setMessage(sb.toString())
			.setPositiveButton("现在升级",new DialogInterface.OnClickListener(){
				public void onClick(DialogInterface dialog,int which) {
					downloadNewApp(pi.getUrl());
				}
			}).setNegativeButton("暂不升级", null)
			.create()
			.show();		
		}else if(isShowBusy){
			
			ShowToast("你已经安装最新版本,无需更新");
		}
	}

	/**
	 * Returns false when there is no active network or it is not connected. The roaming branch is
	 * empty, so a roaming connection still counts as available.
	 */
	public boolean networkIsAvailable() {
		boolean isPrepared = true;
		ConnectivityManager connectivityManager = (ConnectivityManager) mActivity
				.getSystemService(mActivity.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
		if (activeNetInfo == null || !activeNetInfo.isConnected()) {
			isPrepared = false;
		} else if (activeNetInfo.isRoaming()) {

		}
		return isPrepared;
	}
	public void downloadNewApp(String url)
	{
		// Build.VERSION.SDK is a string, parsed here. Levels below 11 use DownFile into the
		// external storage root; newer levels use DownloadManager.
		if  (Integer.valueOf(android.os.Build.VERSION.SDK)< Build.VERSION_CODES.HONEYCOMB) 
		{
			CreatePDLG("准备下载数据");
			DownFile downURL=new DownFile(handler);
			String saveFilePath=Environment.getExternalStorageDirectory()+"/"+Const.APPAPKNAME;
			downURL.downFile(url, saveFilePath);
		}
		else 
		{

			DownAPKBymng(url);
		}
	}
 
 private void ShowToast(String text){
	 Toast.makeText(mContext, text, Toast.LENGTH_SHORT).show();
 }

	/**
	 * Fetches the descriptor synchronously, so it must run off the UI thread. A null or empty
	 * response returns null without reporting an error.
	 */
	public AppUpdateInfo getNewVersion() {
		try {
			String response = KDHttp
					.getContent(Const.CHECK_VERSION_API_URL);
			if (null != response && response.length() > 0) {
				AppUpdateInfo info = new AppUpdateInfo();
				JSONObject jb;
				// If the body does not start with "{", exactly one leading character is dropped.
				// For example, "x{...}" is parsed as "{...}".
				if(response.startsWith("{")){
					jb = new JSONObject(response);
				}else{
					jb = new JSONObject(response.substring(1));
				}
				
				// lastversion and appurl are required; if either is missing, getString throws. The
				// catch below turns that into HAND_ERROR and a null return. appsize, msg and
				// signatured are optional.
				info.setLastVersion(jb.getString("lastversion"));
				info.setUrl(jb.getString("appurl"));
				if(jb.has("appsize")){
					info.setAppSize(jb.getString("appsize"));
				}
				if(jb.has("msg")){
					info.SetMsg(jb.getString("msg"));
				}
				if(jb.has("signatured")){
					info.setSignatured(jb.getString("signatured"));
				}
				return info;
			}
		} catch (Exception e) {
			SendMessage(e, Const.HAND_ERROR);
		}
		return null;
	}
	

	/**
	 * Posts an uninstall request for a fixed package to a Handler on the calling thread. Any
	 * failure to start the activity is ignored.
	 */
	void delApk() {
		Handler handler=new Handler();
    	handler.post(new Runnable()
    	{
			public void run() {
				try {
	        	Uri packageURI = Uri.parse("package:kingdee.kis.report");
	        	Intent unstallIntent = new Intent(Intent.ACTION_DELETE, packageURI);
	        	mActivity.startActivity(unstallIntent);
				} catch (Exception ex) {
				}
			}
    	});
    }

	/**
	 * Set by the receiver on the first completion broadcast. Nothing in this class resets it, so
	 * one instance prompts for installation at most once.
	 */
	private boolean isInstall=false;
    /**
     * Posts to a Handler on the calling thread, so the call needs a Looper there. The APK MIME
     * type routes the VIEW intent to the package installer.
     */
    void updateApk(final Uri data) {
    	Handler handler=new Handler();
    	handler.post(new Runnable()
    	{
			public void run() {
		        Intent intent = new Intent(Intent.ACTION_VIEW);
		        intent.setDataAndType(data, "application/vnd.android.package-archive");
		        mActivity.startActivity(intent);
			}
    	});
    }
	
	/**
	 * Collects every installed package name and tests membership, so the cost grows with the
	 * number of installed apps.
	 */
	private boolean isAvilible(Context context,String packageName){     
		  final PackageManager packageManager = context.getPackageManager();//获取packagemanager    
		  List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);//获取所有已安装程序的包信息    
		  List<String> pName = new ArrayList<String>();//用于存储所有已安装程序的包名    
		  //从pinfo中将包名字逐一取出，压入pName list中    
		  if(pinfo != null){    
		   for(int i = 0; i < pinfo.size(); i++){    
		    String pn = pinfo.get(i).packageName;    
		    pName.add(pn);    
		   }    
		  }     
		  return pName.contains(packageName);//判断pName中是否有目标程序的包名，有TRUE，没有FALSE    
	}
	
	/**
	 * Clears logcat, waits for that to finish, then streams logcat on a background thread. Lines
	 * not already tagged "UpdateLog" are re-logged under that tag. The filter stops the thread
	 * from re-reading its own output endlessly.
	 */
	private void ListenLog(){
		Thread t=new Thread(new Runnable(){
			public void run() {
				String cmds[] = {"logcat","-c"};
				String shellCmd = "logcat";
				Process process = null;
				InputStream is = null;
				DataInputStream dis = null;
				String line;
				
				Runtime runtime = Runtime.getRuntime();
				try {
					Log.v("UpdateLog", "Start listening log");
					runtime.exec(cmds).waitFor();
					process = runtime.exec(shellCmd);
					is = process.getInputStream(); 			
					dis = new DataInputStream(is);
					// The flag is checked only after a line arrives, so a quiet log delays the
					// stop. The finally block closes both streams and destroys the logcat process.
					while ((line = dis.readLine()) != null && mKeepListenFlag) {
						if(!line.contains("UpdateLog")){
							Log.v("UpdateLog", line);
							if(line.contains("Uninstalling process kingdee.kis.report")){
							}
						}
			        }
					Log.v("UpdateLog", "finished listen");
				} catch (InterruptedException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} finally{
					try {
						if (dis != null) dis.close();
			            if (is != null) is.close();
			            if (process != null) process.destroy();
					}
					catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		});
		t.start();
	}
	/**
	 * Setting this false ends ListenLog's loop after the next line is read.
	 */
	boolean mKeepListenFlag=true;
	
	
	   private void DownAPKBymng(String downURL)
    {
		   
    	// Unregisters any receiver left from an earlier call before registering a new one, so
    	// repeated downloads do not stack receivers.
    	onDestroy();
    	 manager = (DownloadManager) mActivity.getSystemService(mActivity.DOWNLOAD_SERVICE);
    	 receiver = new DownloadCompleteReceiver();
    	// 注册广播接收器
    	mActivity.registerReceiver(receiver, new IntentFilter(
    	DownloadManager.ACTION_DOWNLOAD_COMPLETE));

    	DownloadManager.Request down = new DownloadManager.Request(Uri.parse(downURL));
    	// 设置通知栏的标题
    	down.setTitle("移动客户管理");
    	// 设置通知栏的描述
    	down.setDescription("下载升级包");
    	down.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE | DownloadManager.Request.NETWORK_WIFI);
    	down.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, Const.APPAPKNAME);
    	// The receiver hears every download-complete broadcast, not just this one; the download ID
    	// is only checked after the user confirms.
    	manager.enqueue(down);
    }
	
	   public void onPause() 
	   {
		}
	   public void onResume() 
	   {
		}
	   /**
	    * Leaves the receiver field set. The receiver clears it itself after launching the
	    * installer.
	    */
	   public void onDestroy() 
	   {
		// 判断是否为空，防止重复退出
		if (receiver != null) 
		{
			mActivity.unregisterReceiver(receiver);
		}
	}
	   
	   class DownloadCompleteReceiver extends BroadcastReceiver 
	   {
		    @Override
		    public void onReceive(Context context, final Intent intent) 
		    {
		    	// Only the first broadcast gets through. Later completions, including other apps'
		    	// downloads, are ignored.
		    	if(!isInstall)
		    	{
		    	isInstall = true;
		        // 判断广播是否为DownloadManager.ACTION_DOWNLOAD_COMPLETE广播
		        if (intent.getAction().equals(DownloadManager.ACTION_DOWNLOAD_COMPLETE))
		        {
		        	AndroidUtils.Dialog.showConfirm(mActivity, AndroidUtils.s(R.string.app_name),
		        			 AndroidUtils.s(R.string.updataDlg), new DialogInterface.OnClickListener(){
			            @Override
			            public void onClick(DialogInterface dialog, int which) {
			             
			            dialog.dismiss();
				          // 获取广播消息中的下载任务ID
						     long downId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
						          // 申明一个查询条件
						      Cursor c = manager.query(new DownloadManager.Query().setFilterById(downId));

						      // Stops when the ID matches no row (the missing-extra default of -1
						      // gives none) or when the download did not succeed. The cursor is
						      // closed on both paths.
						      if (!c.moveToFirst()
						      		|| c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS)) != DownloadManager.STATUS_SUCCESSFUL) {
						      	c.close();
						      	return;
						      }
						      String apkPath=c.getString(c.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI)).replaceFirst("file://", "");
						      c.close();
						      final Uri uriData = Uri.fromFile(new File(apkPath));
						      
						      mActivity.finish();
						      final Intent  intentInstaill = new Intent(Intent.ACTION_VIEW);
						      intentInstaill.addCategory(Intent.CATEGORY_DEFAULT);
						      intentInstaill.setDataAndType(uriData, "application/vnd.android.package-archive");
						      mActivity.startActivity(intentInstaill);
						      // Unregistering here and nulling the fields means a later onDestroy
						      // call finds no receiver and does nothing.
						      mActivity.unregisterReceiver(receiver);
						      receiver=null;
						      manager=null;
						      mActivity.finish();
			        	 }
		           });
		        }
		    	}
		         }
	   }
}
