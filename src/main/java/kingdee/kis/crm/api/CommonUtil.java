package kingdee.kis.crm.api;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Environment;
import android.speech.RecognizerIntent;
import android.view.inputmethod.InputMethodManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.UUID;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

import org.apache.commons.io.FileUtils;

/**
 * Shared helpers: strings and codes, pinyin, SQL pieces, dates, preferences, files, images, the
 * socket connection, keyboard and speech. Const's static block calls sdCardIsExsit and
 * getSdCardPath, so nothing here reads Const while this class initialises.
 */
public final class CommonUtil {

	private static final String PREFS_NAME = "kisCrmConfig";
	/** Longest side, in pixels, of a photo kept for upload. */
	private static final int ZOOM_SIZE = 800;

	/** True for null or "". */
	public static boolean isStringEmpty(String str) {
		return str == null || str.length() == 0;
	}

	/** Puts sep after every n characters, e.g. ("abcdefgh", 4, " ") gives "abcd efgh". */
	public static String InsertChar(String str, int n, String sep) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < str.length(); i += n) {
			if (i > 0) {
				sb.append(sep);
			}
			sb.append(str, i, Math.min(i + n, str.length()));
		}
		return sb.toString();
	}

	/**
	 * Cleans search text: single quotes are dropped, as the text is also put into SQL as it is;
	 * "" stays "".
	 */
	public static String dealSpicalChar(String str) {
		return str.replace("'", "");
	}

	/** A new unique code: 32 hex digits. */
	public static String createCode() {
		return UUID.randomUUID().toString().replace("-", "");
	}

	/** Pinyin initials, e.g. "张三" gives "zs"; other characters are kept (lower case). */
	public static String cnToFirstSpell(String str) {
		return spell(str, true);
	}

	/** Full pinyin without tones, e.g. "张三" gives "zhangsan". */
	public static String cnToSpell(String str) {
		return spell(str, false);
	}

	private static String spell(String str, boolean firstOnly) {
		HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
		format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
		format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		format.setVCharType(HanyuPinyinVCharType.WITH_V);
		StringBuilder sb = new StringBuilder();
		for (char c : str.toCharArray()) {
			String[] pinyin = null;
			try {
				pinyin = PinyinHelper.toHanyuPinyinStringArray(c, format);
			} catch (BadHanyuPinyinOutputFormatCombination e) {
			}
			if (pinyin == null || pinyin.length == 0) {
				sb.append(Character.toLowerCase(c));
			} else {
				sb.append(firstOnly ? pinyin[0].substring(0, 1) : pinyin[0]);
			}
		}
		return sb.toString();
	}

	/** Right-hand side of a "contains" predicate, e.g. " like '%abc%' " (quotes doubled). */
	public static String dealQueryCondition(String str) {
		return " like '%" + str.replace("'", "''") + "%' ";
	}

	/** Page pageIndex (0-based) of Const.PAGESIZE rows, appended after "order by ...". */
	public static String PageSqlCondition(int pageIndex) {
		return " limit " + Const.PAGESIZE + " offset " + pageIndex * Const.PAGESIZE;
	}

	/** Now as yyyy-MM-dd HH:mm:ss. */
	public static String getSysteDateTime() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	/** Today as yyyy-MM-dd. */
	public static String getSysteDate() {
		return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
	}

	/** Now as HH:mm:ss. */
	public static String getSysteTime() {
		return new SimpleDateFormat("HH:mm:ss").format(new Date());
	}

	public static void SetKeySharedPreferences(Context context, String key, String value) {
		context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit().putString(key, value).commit();
	}

	/** The stored value, "" if none. */
	public static String GetKeySharedPreferencesStr(Context context, String key) {
		return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getString(key, "");
	}

	public static boolean sdCardIsExsit() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	public static String getSdCardPath() {
		return Environment.getExternalStorageDirectory().getAbsolutePath();
	}

	/** Writes the stream to destPath and closes it; false on failure. */
	public static boolean copyFile(InputStream in, String destPath) {
		try {
			FileUtils.copyInputStreamToFile(in, new File(destPath));
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	public static boolean deleteFile(String path) {
		return new File(path).delete();
	}

	public static boolean isFilePathExist(String path) {
		return path != null && new File(path).isFile();
	}

	/** Decodes the file shrunk by a power of two to no less than width x height; null if it can't. */
	public static Bitmap getSmallBitmapFromFile(String path, int width, int height) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, opts);
		if (opts.outWidth <= 0 || opts.outHeight <= 0) {
			return null;
		}
		int sample = 1;
		while (opts.outWidth / (sample * 2) >= width && opts.outHeight / (sample * 2) >= height) {
			sample *= 2;
		}
		opts.inJustDecodeBounds = false;
		opts.inSampleSize = sample;
		return BitmapFactory.decodeFile(path, opts);
	}

	/**
	 * Leaves the photo at srcPath, shrunk and recompressed as JPEG, in ImageCache.cachePath/fileName
	 * (for the upload). A camera photo is already there and is rewritten in place.
	 */
	public static void zoomImageFile(String srcPath, String fileName, boolean isShow,
			boolean isFromLocal) throws IOException {
		Bitmap bitmap = getSmallBitmapFromFile(srcPath, ZOOM_SIZE, ZOOM_SIZE);
		if (bitmap == null) {
			return;
		}
		FileOutputStream out = new FileOutputStream(new File(ImageCache.cachePath, fileName));
		try {
			bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
		} finally {
			out.close();
			bitmap.recycle();
		}
	}

	/**
	 * Connects and logs in Const.NETMSGDAL as the login screen does (worker threads only); on
	 * false its getErrInfo() tells why.
	 */
	public static boolean connectNet() {
		Const.NETMSGDAL.setNetInfor(Const.SOKECT_IP, Const.SOKECT_PORT);
		Const.NETMSGDAL.socketConnect();
		return Const.NETMSGDAL.Login(true);
	}

	/** Closes the socket only. */
	public static void disconnectNet() {
		Const.NETMSGDAL.close();
	}

	public static boolean isNetworkAvaliable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	public static void hideKeyBoard(Activity activity) {
		InputMethodManager imm = (InputMethodManager) activity
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(activity.getWindow().getDecorView().getWindowToken(), 0);
	}

	/**
	 * Stops a list's loader thread that may still run (a new search, or the screen closing): it
	 * is interrupted and waited for, and the result message what that it posted is dropped.
	 */
	public static void stopLoadThread(Thread loader, Handler handler, int what) {
		if (loader != null) {
			loader.interrupt();
			try {
				loader.join();
			} catch (InterruptedException e) {
			}
			handler.removeMessages(what);
		}
	}

	/** True if an app on the device takes speech input. */
	public static boolean isAllowSpeak(Activity activity) {
		return !activity.getPackageManager()
				.queryIntentActivities(new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH), 0).isEmpty();
	}
}
