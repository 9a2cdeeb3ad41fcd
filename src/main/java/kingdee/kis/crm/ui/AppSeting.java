/*
 * Settings screen that shows the device id and, on logout, asks whether to delete local data.
 * Choosing yes runs clearDatas and then doLogout; choosing no runs doLogout only. doLogout blanks
 * the stored sync credentials and the saved service password before handing off to the base
 * logout.
 */
package kingdee.kis.crm.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.gzit.utils.AndroidUtils;
import com.kingdee.emp.shell.module.ShellSPConfigModule;
import com.kingdee.emp.shell.ui.ShellSettingActivity;

import java.io.File;

import kingdee.kis.crm.R;
import kingdee.kis.crm.api.AudioCache;
import kingdee.kis.crm.api.CommonUtil;
import kingdee.kis.crm.api.Const;
import kingdee.kis.crm.api.ImageCache;

public class AppSeting extends ShellSettingActivity {
	private RelativeLayout shell_sys_setting;

	@Override
	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		iniView();
	}
	
	private void iniView(){
		TextView tvImei = (TextView)findViewById(R.id.tvNum_value);
		tvImei.setText(CommonUtil.InsertChar(AndroidUtils.System.genDeviceID(), 4, " "));
		
		shell_sys_setting = (RelativeLayout)findViewById(R.id.shell_sys_setting);
		// The system-setting row only shows a toast.
		shell_sys_setting.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Toast.makeText(AppSeting.this, "正在努力研发中，后续版本提供...", Toast.LENGTH_SHORT).show();
			}
		});
	}
	
	 void callSysSetting(){
		 Intent sysSettingIntent = new Intent(this, SystemSetting.class );
		 startActivity(sysSettingIntent);
	}
	
	 @Override
	protected void onLogout() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setIcon(0);
		builder.setTitle(R.string.str_tip);
		builder.setMessage("是否删除本地数据？");
		builder = builder.setPositiveButton(R.string.dialog_yes,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						clearDatas();
						doLogout();
					}

				});
		builder = builder.setNegativeButton(R.string.dialog_no,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						doLogout();
					}
				});
		builder.create().show();
		
	} 
	 
	 void doLogout(){
		 // 清除自动随机密码
			SharedPreferences spConfig = getSharedPreferences("kisReportConfig", Context.MODE_PRIVATE);
			SharedPreferences.Editor spEditor = spConfig.edit();
			spEditor.putString("synLogin", "");
			spEditor.putString("synUserOld", "");
			spEditor.putString("synUserPsw", "");
			spEditor.putString("AccountCode", "");
			// commit writes synchronously, so the values are cleared before the base logout runs.
			spEditor.commit();
		 
			// 清除当前保存的服务密码
			ShellSPConfigModule shellSP = ShellSPConfigModule.getInstance();
			Const.getListInforJSonString="";
			shellSP.clearCurSPPassword(); //清掉之前的密码
			
		 // The base logout runs last, after all local credentials are blanked.
		 super.onLogout();
	 }
	 
	 
	 void clearDatas(){
		 try {
				File dbfile = new File(Const.DB_FILE_PATH);
				File newdbfile = new File(Const.DB_FILE_PATH_NEW);
				
				if (dbfile.exists()) {
					CommonUtil.deleteFile(Const.DB_FILE_PATH);
				}

				if (newdbfile.exists()) {
					CommonUtil.deleteFile(Const.DB_FILE_PATH_NEW);
				}
				
				//清除缓存图片
				ImageCache.clearCache();
				//清除缓存录音
				AudioCache.clearCache();
				// Const.DBDAL is left null; AppLoginActivity.onCreate creates a new one.
				Const.DBDAL = null;
				CommonUtil.SetKeySharedPreferences(this, "AppPreSYNCHRO", "");
			} catch (Exception e) {
				Log.d("清除缓存图片失败：", e.getMessage());
			}
		 
	 }
}
