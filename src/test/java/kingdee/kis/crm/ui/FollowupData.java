package kingdee.kis.crm.ui;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import kingdee.kis.crm.api.Const;

/** Test data: rows put straight into the local database that the login prepared. */
final class FollowupData {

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

	/** Rows of "table where ..." in the local database; a ? in the condition takes the next argument. */
	static int count(String tableAndWhere, String... args) {
		SQLiteDatabase db = Const.DBDAL.openDB();
		try {
			Cursor c = db.rawQuery("select count(*) from " + tableAndWhere, args);
			c.moveToFirst();
			int n = c.getInt(0);
			c.close();
			return n;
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
}
