package kingdee.kis.crm.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.widget.EditText;
import android.widget.ListView;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowActivity;

import kingdee.kis.crm.R;
import kingdee.kis.crm.entity.ContactItemCommon;

/** Job 17: import contacts from the phone book into the new customer's contacts. */
@RunWith(RobolectricTestRunner.class)
public class PhoneContactsListTest {

	/** Test-only phone book: three people with one number each. */
	public static class PhoneBook extends ContentProvider {
		private static final String[][] PEOPLE = { { "1", "王芳", "13800000022", "wang fang" },
				{ "2", "李明", "13800000011", "li ming" }, { "3", "Zhao", "010-1234", "Zhao" } };

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
			MatrixCursor cursor = new MatrixCursor(projection);
			for (String[] p : PEOPLE) {
				String like = args == null ? "" : args[0].replace("%", "");
				boolean forContact = selection != null && selection.startsWith(ContactsContract.CommonDataKinds.Phone.CONTACT_ID);
				if ((forContact && !selection.endsWith("=" + p[0])) || !(p[1] + p[2]).contains(like)) {
					continue;
				}
				Map<String, Object> row = new HashMap<String, Object>();
				row.put(ContactsContract.Contacts._ID, p[0]);
				row.put(ContactsContract.Contacts.DISPLAY_NAME, p[1]);
				row.put(ContactsContract.Contacts.HAS_PHONE_NUMBER, 1);
				row.put(ContactsContract.CommonDataKinds.Phone.NUMBER, p[2]);
				row.put(ContactsContract.CommonDataKinds.Phone.TYPE, 2);
				row.put(ContactsContract.CommonDataKinds.Phone.SORT_KEY_PRIMARY, p[3]);
				Object[] values = new Object[projection.length];
				for (int i = 0; i < projection.length; i++) {
					values[i] = row.get(projection[i]);
				}
				cursor.addRow(values);
			}
			return cursor;
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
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

	@Test
	public void picksContactsAndAddsThemToTheNewCustomer() {
		Robolectric.setupContentProvider(PhoneBook.class, ContactsContract.AUTHORITY);
		AddCustomer add = Robolectric.buildActivity(AddCustomer.class).setup().get();
		((EditText) add.findViewById(R.id.et_addcust_cust)).setText("华南贸易");
		add.findViewById(R.id.bt_addcust_addcont).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		ShadowActivity.IntentForResult toBook = shadowOf(add).getNextStartedActivityForResult();
		assertEquals(30, toBook.requestCode);

		PhoneContactsList book = Robolectric.buildActivity(PhoneContactsList.class, toBook.intent).setup().get();
		final ListView rows = (ListView) book.findViewById(android.R.id.list);
		CustomerTesting.waitForRows(rows, 3);
		((EditText) book.findViewById(R.id.et_phonecontacts_inputtext)).setText("138");
		book.findViewById(R.id.bt_phonecontacts_query).performClick();
		CustomerTesting.waitForRows(rows, 2);
		assertEquals("李明", ((android.widget.TextView) rows.getAdapter().getView(1, null, rows)
				.findViewById(R.id.tv_phonecontact_name)).getText().toString());
		rows.getAdapter().getView(2, null, rows).findViewById(R.id.ctv_phonecontact_check).performClick();
		book.findViewById(R.id.bt_phonecontacts_ok).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(book).getResultCode());
		Intent picked = shadowOf(book).getResultIntent();
		assertEquals(Arrays.asList("王芳"), picked.getStringArrayListExtra("PhoneNames"));
		assertEquals(Arrays.asList("13800000022"), picked.getStringArrayListExtra("PhoneNums"));

		shadowOf(add).receiveResult(toBook.intent, Activity.RESULT_OK, picked);
		ListView contacts = (ListView) add.findViewById(R.id.lv_contact);
		assertEquals(1, contacts.getAdapter().getCount());
		ContactItemCommon contact = (ContactItemCommon) contacts.getAdapter().getItem(0);
		assertEquals("王芳", contact.getContName());
		assertEquals("13800000022", contact.getContMobileTel());
		assertEquals("1", contact.getContIsMainCont());
	}
}
