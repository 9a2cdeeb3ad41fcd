/*
 * Keeps audio as plain files in one folder, which is created when the class loads: cache writes
 * bytes under a name, getUriFromCache gives a file Uri only for a name already on disk, and
 * clearCache empties the folder but keeps it.
 */
package kingdee.kis.crm.api;

import android.net.Uri;

import java.io.File;
import java.io.IOException;

import org.apache.commons.io.FileUtils;

/**
 * Voice notes on disk, like ImageCache: recordings and downloads are kept under cachePath.
 */
public final class AudioCache {

	public static String cachePath=Const.DB_PATH + File.separator + "audiocache";
	
	static {
		File cachefile = new File(cachePath);
		if(!cachefile.exists()){
			cachefile.mkdirs();
		}
	}
	
	public static void clearCache() throws IOException {
		FileUtils.cleanDirectory(new File(cachePath));
	}
	
	public static Uri getUriFromCache(String audioName){
		Uri uri=null;
		// An empty name would point at the folder itself, which exists, so it gets no Uri; a null
		// name throws NullPointerException here.
		if(!audioName.equals(""))
		{
			File audioFile = new File(cachePath + File.separator + audioName);
			if(audioFile.exists()) {
				uri=Uri.fromFile(audioFile);
			}
		}
		return uri;
	}
	
	public static void cache(String audioName, byte[] resultBytes) throws Exception{
		File audioFile = new File(cachePath + File.separator + audioName);
		FileUtils.writeByteArrayToFile(audioFile, resultBytes);
	}
}
