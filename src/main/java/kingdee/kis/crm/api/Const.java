/*
 * Holds app-wide constants and mutable static settings: server endpoints and URL templates,
 * thumbnail sizes, preference keys, handler message codes and database file locations. The static
 * initializer runs once, when the class first loads. It chooses the database directory, on the SD
 * card if one is present and otherwise under the app's private data path, and creates it.
 * ImageCache builds its cache path from DB_PATH, and reading that field is what forces this
 * initializer to run first.
 */
package kingdee.kis.crm.api;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;

import kingdee.kis.crm.data.DataBaseDAL;
import kingdee.kis.crm.net.NetMessageDAL;

/***
 * 常量
 * 
 */
public final class Const {

	/**
	 * Version string kept as a constant here. The update check compares the installed version name
	 * reported by the system instead.
	 */
	public static final String VERSION="4.2.7";									

	public static final DateFormat DEFAULT_DATETIME_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	public static final DateFormat DEFAULT_DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd");
	
	/**
	 * Mutable statics with defaults. Any code may overwrite them at runtime, so a read returns
	 * whatever was last assigned.
	 */
	public static String IMEI="";//机器号
	public static String APPID="YOUR_APP_ID";
	public static int ScreenHeight=0;
	public static int ScreenWidth=0;
	public static String APP_PRE_LOGIN_ACCTID_VALUE="";//本机存储帐套ID
	public static String SOKECT_IP="api.salesapp.example";
	public static String MClOUD_IP="api.salesapp.example";
	public static int SOKECT_PORT=16000;
	
	// The User Infor, need modify by User
	public static String CUST3GNO="11666";
	public static String USERNAME="kis";
	public static String PASSWORD="YOUR_PASSWORD";
	
	public static int menuWidth=434;


	/**
	 * Bounds used when decoding cached logos into small bitmaps; ImageCache passes 66 by 66.
	 */
	public static final int SMALLLOGO_WIDTH=66;
	public static final int SMALLLOGO_HEIGHT=66;

	public static final int SMALLCONTCART__WIDTH=40;
	public static final int SMALLCONTCART_HEIGHT=40;
	
	public static final int SMALLFOLLOWIMAGE_WIDTH=52;
	public static final int SMALLFOLLOWIMAGE_HEIGHT=52;
	
	/*
	 * 定位请求的URL
	 */
	public static final String LOCATION_URL="http://www.google.com/loc/json";
	public static final String LOCATION_HOST="maps.google.com";

	/*
	 * 文件上传的接口
	 */
	public static String UPLOADFILE_URL="http://%s/KISCloud/AttachUpload.ashx?g3=%s&appid=%s&ftype=%s&fcode=%s";
	//文件下载的接口
	public static String DOWNLOADFILE_URL="http://%s/KISCloud/AttachDownload.ashx?g3=%s&appid=%s&ftype=%s&fcode=%s";
	
	//版本检查地址
	public static String CHECK_VERSION_API_URL="http://api.salesapp.example/download/smcrm.json";
	
	public static final int PAGESIZE = 10;
	public static DataBaseDAL DBDAL;
    public static NetMessageDAL NETMSGDAL;
    
    public static String getListInforJSonString="";
    public static boolean ISLOADIMAGE=true;

	/***
	 * 数据库常量
	 */
	public static final String DB_FILE = "custdata.db";
	public static String DB_PATH; 
	public static String DB_FILE_PATH;
	public static String DB_FILE_PATH_NEW;
	public static final String APP_PRE_LOGIN_USER="AppPreLoginUser";
	public static final String APP_PRE_LOGIN_G3="AppPreLoginG3";
	public static final String APP_PRE_SYNCHRO_DATE="AppPreSYNCHRO";
	public static final String APP_PRE_LOGIN_ACCTID="AppPreLoginACCTID";
	public static final String APP_STOP_FLAG="AppStopFlag";
	/**
	 * Message codes handled by UpdateApp's handler. ERROR and DONE close its progress dialog,
	 * DOING replaces the dialog text with the message object, and THEEAD launches the installer
	 * for the APK in the external storage root.
	 */
	public static final int HAND_ERROR=118;
	public static final int HAND_DOING=119;
	public static final int HAND_DONE=120;
	public static final int HAND_THEEAD=121;

	/**
	 * Same file name is used in two places: the external storage root for the pre-Honeycomb
	 * download and the public Downloads folder for DownloadManager.
	 */
	public static final String APPAPKNAME="SMCrm.apk";
	static {
		// Only two locations are possible. The NEW_ variant sits in the same folder, for example
		// ".../smcrm/databases/NEW_custdata.db".
		if (CommonUtil.sdCardIsExsit()) {	
			String sdPath=CommonUtil.getSdCardPath();
			DB_PATH = sdPath+"/smcrm/databases";
	        DB_FILE_PATH = DB_PATH + "/" + DB_FILE;
	        DB_FILE_PATH_NEW = DB_PATH + "/NEW_" + DB_FILE;

		}else {
			DB_PATH="/data/data/kingdee.kis.crm/databases";
	        DB_FILE_PATH = DB_PATH + "/" + DB_FILE;
	        DB_FILE_PATH_NEW = DB_PATH + "/NEW_" + DB_FILE;
 
		}
		// mkdirs also creates missing parents. If the directory already exists, nothing is done.
		File myDataPath=new File(DB_PATH);
		if (!myDataPath.exists()) {
			myDataPath.mkdirs();
		}
	}

}
