package kingdee.kis.crm.ui;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;

import java.util.List;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.robolectric.shadows.ShadowContentResolver;

/**
 * Test-only phone data, a table per kind of URI: contacts, their phones and e-mails
 * (content://com.android.contacts/contacts, .../data/phones, .../data/emails) and the SMS store (content://sms/).
 */
class PhoneData extends ContentProvider {
	static final Uri SMS = Uri.parse("content://sms/");
	private final SQLiteDatabase db = SQLiteDatabase.create(null);
	/** Every cursor handed out, so a test can see that the app closed them. */
	final List<Cursor> cursors = new Vector<Cursor>();
	private final CountDownLatch reached = new CountDownLatch(1), gate = new CountDownLatch(1);
	private boolean holding;
	private Thread held;

	/** An empty store, registered as the phone's contacts and SMS provider. */
	static PhoneData register() {
		PhoneData phone = new PhoneData();
		phone.onCreate();
		ShadowContentResolver.registerProviderInternal("sms", phone);
		ShadowContentResolver.registerProviderInternal(ContactsContract.AUTHORITY, phone);
		return phone;
	}

	@Override
	public boolean onCreate() {
		db.execSQL("create table contacts (_id integer primary key, display_name text, has_phone_number integer)");
		db.execSQL("create table phones (contact_id integer, data1 text, data2 integer, display_name text, sort_key text)");
		db.execSQL("create table emails (contact_id integer, data1 text, data2 integer, sort_key text)");
		db.execSQL("create table sms (_id integer primary key, address text, person text, body text, date text, type integer)");
		return true;
	}

	private static String table(Uri uri) {
		return "sms".equals(uri.getAuthority()) ? "sms" : uri.getLastPathSegment();
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
		synchronized (this) {
			if (holding) {
				holding = false;
				held = Thread.currentThread();
				reached.countDown();
			}
		}
		if (held == Thread.currentThread()) {
			try {
				gate.await();
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
		Cursor cursor = db.query(table(uri), projection, selection, args, null, null, order);
		cursors.add(cursor);
		return cursor;
	}

	/** The next query waits, as on a slow phone, until release() or until its thread is interrupted. */
	synchronized void hold() {
		holding = true;
	}

	/** The thread whose query hold() stopped, once it waits there. */
	Thread held() throws InterruptedException {
		reached.await(30, TimeUnit.SECONDS);
		return held;
	}

	void release() {
		gate.countDown();
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return ContentUris.withAppendedId(uri, db.insertOrThrow(table(uri), null, values));
	}

	/** Inserts one row given as column/value pairs. */
	void add(Uri uri, String... columnsAndValues) {
		ContentValues values = new ContentValues();
		for (int i = 0; i + 1 < columnsAndValues.length; i += 2) {
			values.put(columnsAndValues[i], columnsAndValues[i + 1]);
		}
		insert(uri, values);
	}

	/** A contact with one mobile number and/or one e-mail address (none where null). */
	void contact(String id, String name, String number, String mail, String sortKey) {
		add(ContactsContract.Contacts.CONTENT_URI, "_id", id, "display_name", name, "has_phone_number",
				number == null ? "0" : "1");
		if (number != null) {
			add(Phone.CONTENT_URI, "contact_id", id, "data1", number, "data2", "2", "display_name", name,
					"sort_key", sortKey);
		}
		if (mail != null) {
			add(Email.CONTENT_URI, "contact_id", id, "data1", mail, "data2", "1", "sort_key", sortKey);
		}
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] args) {
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] args) {
		return 0;
	}
}
