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

import org.robolectric.shadows.ShadowContentResolver;

/**
 * Test-only phone data, a table per kind of URI: contacts, their phones and e-mails
 * (content://com.android.contacts/contacts, .../data/phones, .../data/emails) and the SMS store (content://sms/).
 */
class PhoneData extends ContentProvider {
	static final Uri SMS = Uri.parse("content://sms/");
	private final SQLiteDatabase db = SQLiteDatabase.create(null);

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
		return db.query(table(uri), projection, selection, args, null, null, order);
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
