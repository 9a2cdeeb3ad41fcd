/*
 * Holds the details of an available app update and decides from them whether an update is newer
 * and whether the installed copy's signature differs.
 */
package kingdee.kis.crm.entity;

import android.util.Log;

public class AppUpdateInfo { 
	private String msg;
	private String appSize;
	private String lastVersion; 
	private String url;
	private String Signatured;
	
	public String getLastVersion() {
		return lastVersion;
	}

	public String getUrl() {
		return url;
	}

	public void setLastVersion(String lastVersion) {
		this.lastVersion = lastVersion;  
	}
 
	public void setUrl(String url) {
		this.url = url; 
	}

	public void SetMsg(String msg){
		this.msg = msg;
	}

	public String getAppSize() {
		return appSize;
	}

	public void setAppSize(String appSize) {
		this.appSize = appSize;
			 
	}
	
	public String GetMsg(){
		// When no message was set, a default prompt that embeds appSize is built here and stored
		// in msg, so later calls return the same text.
		if(msg == null || msg.length()<1){
			msg = String.format("有新版本可下载使用，大小%s\n是否要下载更新", appSize);
		}
		
		return msg;
	}
	

	
	public boolean isHasNewVersion(String CurVer) {
		boolean ret = false;
		Log.d("checkVer", lastVersion + CurVer);

		try {
			String[] lastParts = lastVersion.split("\\.");
			String[] curParts = CurVer.split("\\.");
			for (int i = 0; i < lastParts.length; i++) {
				int lastNum = Integer.valueOf(lastParts[i]);
				int curNum = i < curParts.length ? Integer.valueOf(curParts[i]) : 0;
				if (lastNum >= curNum) {
					if (curNum < lastNum) {
						ret = true;
						break;
					}
				} else{
					break;
				}

			}
		} catch (Exception ex) {

		}
		return ret;
	}

	public String getSignatured() {
		return Signatured;
	}

	public void setSignatured(String signatured) {
		Signatured = signatured;
	}
	
	public boolean needUnstal(String CurSigned) {
		boolean ret = false;
		try {
			// Returns true when the two signatures differ, ignoring case. A null CurSigned throws,
			// and the catch turns that into false.
			if(!CurSigned.equalsIgnoreCase(this.Signatured))
				ret = true;
		} catch (Exception ex) {
			ret = false;
		}
		return ret;
	}
	
}
