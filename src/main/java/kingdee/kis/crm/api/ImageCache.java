/*
 * Keeps image files in a flat "imagecache" folder under the database directory that Const chooses.
 * cache writes raw bytes under a name. getBitmapFromCache and getUriFromCache look up the same
 * name and return null when no such file exists.
 */
package kingdee.kis.crm.api;

import android.graphics.Bitmap;
import android.net.Uri;

import java.io.File;
import java.io.IOException;

import org.apache.commons.io.FileUtils;

public final class ImageCache {

	/**
	 * Evaluated at class load from Const.DB_PATH, so it follows the SD-card-or-internal choice
	 * made there.
	 */
	public static String cachePath=Const.DB_PATH + File.separator + "imagecache";
	
	static {
		ensureCachePath();
	}
	
	private static void ensureCachePath(){
		File cachefile = new File(cachePath);
		if(!cachefile.exists()){
			cachefile.mkdirs();
		}
	}
	
	public static void clearCache() throws IOException {
		// Deletes everything inside the folder but keeps the folder itself, so cache can still
		// write afterwards.
		FileUtils.cleanDirectory(new File(cachePath));
	}
	
	public static Bitmap getBitmapFromCache(String imageName) throws Exception{
		String logo = cachePath + File.separator + imageName;
		//读取本地
		File logoFile = new File(logo);
		if(!logoFile.exists()) {
			return null;
		}
		else {
			// Decoded down toward the 66x66 logo bounds, not at full size.
			return CommonUtil.getSmallBitmapFromFile(logo, Const.SMALLLOGO_WIDTH, Const.SMALLLOGO_HEIGHT);
		}
	}

	
	public static Uri getUriFromCache(String imageName){
		Uri uri=null;
		// An empty name returns null without touching the file system.
		if(!imageName.equals(""))
		{
			String logo = cachePath + File.separator + imageName;
			//读取本地
			File logoFile = new File(logo);
			if(logoFile .exists()) {
				uri=Uri.fromFile(logoFile);
			}

		}
		return uri;
	}
	
	
	public static void cache(String imageName, byte[] resultBytes) throws Exception{
		File logoFile = new File(cachePath + File.separator + imageName);
		// Commons IO creates any missing parent directories and overwrites an existing file of the
		// same name.
		FileUtils.writeByteArrayToFile(logoFile, resultBytes);
	}
}
