package kingdee.kis.crm.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowContentResolver;

import crmserver.CrmServer;
import kingdee.kis.crm.R;
import kingdee.kis.crm.ServerLogin;

/** Job 30: fill the follow-up text from a stored SMS exchanged with a phone contact. */
@RunWith(RobolectricTestRunner.class)
public class SMSSelectListTest {

	/** Test-only phone data: the SMS store (content://sms/) and the contacts' phone numbers. */
	public static class PhoneData extends ContentProvider {
		private final SQLiteDatabase db = SQLiteDatabase.create(null);

		@Override
		public boolean onCreate() {
			db.execSQL("create table sms (_id integer primary key, address text, person text, body text, date text, type integer)");
			db.execSQL("create table phones (_id integer primary key, data1 text, display_name text)");
			return true;
		}

		private String table(Uri uri) {
			return "sms".equals(uri.getAuthority()) ? "sms" : "phones";
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			return db.query(table(uri), projection, selection, args, null, null, order);
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			db.insert(table(uri), null, values);
			return uri;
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

	private CrmServer server;

	@After
	public void stopServer() {
		server.stop();
	}

	private static void sms(PhoneData phone, String address, String body, long date, int type) {
		ContentValues v = new ContentValues();
		v.put("address", address);
		v.put("body", body);
		v.put("date", String.valueOf(date));
		v.put("type", type);
		phone.insert(Uri.parse("content://sms/"), v);
	}

	@Test
	public void chosenMessageBecomesTheFollowupText() throws Exception {
		server = ServerLogin.startServer();
		ServerLogin.login();
		FollowupData.insert("tBase_Customer", "code", "C1", "name", "甲公司", "status", "0");
		FollowupData.insert("tBase_Contact", "code", "K1", "custcode", "C1", "name", "张三",
				"mobilephone", "13800000001", "ismaincontact", "1", "status", "0");
		PhoneData phone = new PhoneData();
		phone.onCreate();
		ShadowContentResolver.registerProviderInternal("sms", phone);
		ShadowContentResolver.registerProviderInternal("com.android.contacts", phone);
		ContentValues contact = new ContentValues();
		contact.put("data1", "13800000001");
		contact.put("display_name", "张三");
		phone.insert(Uri.parse("content://com.android.contacts/data/phones"), contact);
		sms(phone, "+8613800000001", "好的，明天见", 1700000000000L, 2);
		sms(phone, "10086", "话费提醒", 1700000500000L, 1);
		sms(phone, "13800000001", "明天上午十点来公司", 1700001000000L, 1);

		Intent preset = new Intent().putExtra("custcode", "C1").putExtra("custname", "甲公司");
		AddFollowup add = Robolectric.buildActivity(AddFollowup.class, preset).setup().get();
		add.findViewById(R.id.bt_addsendmsg).performClick();
		ShadowActivity.IntentForResult pick = shadowOf(add).getNextStartedActivityForResult();
		assertEquals("13800000001", pick.intent.getStringExtra("mobiletel"));

		final SMSSelectList select = Robolectric.buildActivity(SMSSelectList.class, pick.intent).setup().get();
		final ListView list = (ListView) select.findViewById(android.R.id.list);
		ServerLogin.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return list.getAdapter() != null && list.getAdapter().getCount() == 4;
			}
		});
		ListAdapter rows = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
		View newest = rows.getView(0, null, list);
		assertEquals("张三", ((TextView) newest.findViewById(R.id.tv_smsselect_person)).getText().toString());
		list.performItemClick(newest, 1, 0);
		assertEquals(Activity.RESULT_OK, shadowOf(select).getResultCode());

		shadowOf(add).receiveResult(pick.intent, Activity.RESULT_OK, shadowOf(select).getResultIntent());
		assertEquals("明天上午十点来公司", ((EditText) add.findViewById(R.id.et_addfollow_msgtext)).getText().toString());
	}
}
