package kingdee.kis.crm.ui;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.concurrent.Callable;

import kingdee.kis.crm.api.AudioCache;
import kingdee.kis.crm.api.Const;
import kingdee.kis.crm.api.ImageCache;

/** Test data: rows put straight into the local database that the login prepared. */
final class FollowupData {

	/**
	 * Puts the database and the caches in a directory of this run's own: without external storage
	 * Const uses /data/data/kingdee.kis.crm, which test runs of other checkouts on this machine share.
	 */
	static void ownFiles() throws IOException {
		File dir = Files.createTempDirectory("crm").toFile();
		Const.DB_PATH = dir.getPath();
		Const.DB_FILE_PATH = dir + "/" + Const.DB_FILE;
		Const.DB_FILE_PATH_NEW = dir + "/NEW_" + Const.DB_FILE;
		ImageCache.cachePath = dir + "/imagecache";
		AudioCache.cachePath = dir + "/audiocache";
	}

	/** Inserts one row given as column/value pairs. */
	static void insert(String table, String... columnsAndValues) {
		ContentValues values = new ContentValues();
		for (int i = 0; i + 1 < columnsAndValues.length; i += 2) {
			values.put(columnsAndValues[i], columnsAndValues[i + 1]);
		}
		SQLiteDatabase db = Const.DBDAL.openDB();
		try {
			db.insertOrThrow(table, null, values);
		} finally {
			db.close();
		}
	}

	/** "yyyy-MM-dd 09:00:00" of the day that lies the given number of days back. */
	static String daysAgo(int days) {
		Calendar day = Calendar.getInstance();
		day.add(Calendar.DATE, -days);
		return new SimpleDateFormat("yyyy-MM-dd").format(day.getTime()) + " 09:00:00";
	}

	/** ServerLogin.waitFor with 30 s instead of 10: this machine's two cores are often busy. */
	static void waitFor(Callable<Boolean> condition) throws Exception {
		for (int i = 0; i < 1500 && !condition.call(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		if (!condition.call()) {
			throw new AssertionError("condition not reached");
		}
	}
}
