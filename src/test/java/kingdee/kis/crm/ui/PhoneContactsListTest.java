/*
 * Checks picking phone-book contacts for a new customer, with the contacts served by the PhoneData
 * provider. The first test runs from the add-customer screen through the book's search, check and
 * OK, and back to the customer's contact list. The second test holds the book's first load,
 * searches while it waits, and checks that the late load does not bring back filtered-out
 * contacts.
 */
package kingdee.kis.crm.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.widget.EditText;
import android.widget.ListView;

import java.util.Arrays;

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

	@Test
	public void picksContactsAndAddsThemToTheNewCustomer() {
		PhoneData phone = PhoneData.register();
		phone.contact("1", "王芳", "13800000022", null, "wang fang");
		phone.contact("2", "李明", "13800000011", null, "li ming");
		phone.contact("3", "Zhao", "010-1234", null, "Zhao");
		AddCustomer add = Robolectric.buildActivity(AddCustomer.class).setup().get();
		((EditText) add.findViewById(R.id.et_addcust_cust)).setText("华南贸易");
		add.findViewById(R.id.bt_addcust_addcont).performClick();
		// Item 1 of the add-contact dialog picks from the phone book.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		ShadowActivity.IntentForResult toBook = shadowOf(add).getNextStartedActivityForResult();
		// The add-customer screen routes the book's result by request code 30.
		assertEquals(30, toBook.requestCode);

		PhoneContactsList book = Robolectric.buildActivity(PhoneContactsList.class, toBook.intent).setup().get();
		final ListView rows = (ListView) book.findViewById(android.R.id.list);
		// All three stored contacts appear before the search.
		CustomerTesting.waitForRows(rows, 3);
		((EditText) book.findViewById(R.id.et_phonecontacts_inputtext)).setText("138");
		book.findViewById(R.id.bt_phonecontacts_query).performClick();
		// Right after the query, the ListView's count must already match its adapter's, since a
		// list whose adapter changes without notice fails on its next layout.
		assertEquals(rows.getAdapter().getCount(), rows.getCount());
		// The prefix 138 keeps the two mobile numbers and drops 010-1234.
		CustomerTesting.waitForRows(rows, 2);
		// Every cursor the provider handed out must have been closed by the book.
		for (Cursor cursor : phone.cursors) {
			assertTrue(cursor.isClosed());
		}
		// Positions 1 and 2 hold the two hits, with 李明 ahead of 王芳, matching their sort keys li
		// ming and wang fang.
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
		// The only imported contact is marked as the main contact.
		assertEquals("1", contact.getContIsMainCont());
	}

	@Test
	public void searchWhileTheBookLoadsShowsOnlyTheHits() throws Exception {
		PhoneData phone = PhoneData.register();
		phone.contact("1", "王芳", "13800000022", null, "wang fang");
		phone.contact("3", "Zhao", "010-1234", null, "Zhao");
		phone.hold();
		PhoneContactsList book = Robolectric.buildActivity(PhoneContactsList.class).setup().get();
		// Blocks until the book's first query is stalled in the provider, so the search below runs
		// while that query waits.
		Thread firstLoad = phone.held();
		((EditText) book.findViewById(R.id.et_phonecontacts_inputtext)).setText("138");
		book.findViewById(R.id.bt_phonecontacts_query).performClick();
		ListView rows = (ListView) book.findViewById(android.R.id.list);
		CustomerTesting.waitForRows(rows, 1);
		phone.release();
		firstLoad.join();
		CustomerTesting.idle();
		// The count of 1 + 2 still reflects the single hit; had the late full load replaced the
		// rows, Zhao would be back.
		assertEquals(1 + 2, rows.getAdapter().getCount());
	}
}
