/*
 * Tests the customer list inside the Main screen against seeded local data: paging, typed and
 * spoken search, the call and text buttons on a row, and the list coming back after the screen is
 * recreated. The @Before method logs in, inserts eleven customers and opens Main; rows() and
 * waitForRows() count data rows, leaving out the header and footer rows. Loads run off the main
 * thread, so every count is reached by polling, then waiting briefly and checking again.
 */
package kingdee.kis.crm.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.speech.RecognizerIntent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import crmserver.CrmServer;
import kingdee.kis.crm.R;
import kingdee.kis.crm.entity.CustomerItemCommon;

/** Jobs 8, 9 and 11: browse and search the customer list (typed and spoken); call or text from a row. */
@RunWith(RobolectricTestRunner.class)
public class CustomerListTest {

	private CrmServer server;
	private Main main;
	/**
	 * Taken from Main's view tree; the recreate test replaces it with the new screen's list.
	 */
	private ListView list;

	@Before
	public void openList() throws Exception {
		server = CustomerTesting.serverAndLogin();
		for (int i = 1; i <= 10; i++) {
			// C1 to C10 get numbers ending in i % 10, so C10 ends in 0; each of them has a mobile
			// number starting with 138.
			CustomerTesting.customer("C" + i, "客户" + i, "1380000000" + (i % 10), "", "0", "1");
		}
		// The one customer with a landline number, which the row phone button dials at once.
		CustomerTesting.customer("C11", "中兴通讯", "0755-26770000", "", "0", "1");
		main = Robolectric.buildActivity(Main.class).setup().get();
		list = (ListView) main.findViewById(android.R.id.list);
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** Data rows shown (the list has one header and one footer row). */
	private int rows() {
		// -1 when no adapter is set yet, so a list that never loaded differs from an empty one.
		return list.getAdapter() == null ? -1 : list.getAdapter().getCount() - 2;
	}

	private void waitForRows(final int n) {
		CustomerTesting.waitForRows(list, n);
		// list loads run on threads nothing cancels: let late ones land, then look again
		try {
			Thread.sleep(300);
		} catch (InterruptedException e) {
		}
		CustomerTesting.idle();
		// Fails if a late load changed the count after the first match.
		assertEquals(n, rows());
	}

	@Test
	public void pagesAndSearchesTypedAndSpoken() {
		// The first page shows ten of the eleven customers; selecting the last row loads the next
		// page, which brings the count to 11.
		waitForRows(10);
		list.setSelection(9);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // lays the list out
		waitForRows(11);

		EditText box = (EditText) main.findViewById(R.id.et_mycust_inputtext);
		// This letter query matches only C11, so a single row is left.
		box.setText("zxtx");
		main.findViewById(R.id.bt_mycust_query).performClick();
		waitForRows(1);
		assertEquals("C11", ((CustomerItemCommon) list.getAdapter().getItem(1)).getCustCode());
		// Matches C1 and C10, so two rows.
		box.setText("客户1");
		main.findViewById(R.id.bt_mycust_query).performClick();
		waitForRows(2);
		box.setText("h"); // in the pinyin of all eleven names: two pages
		main.findViewById(R.id.bt_mycust_query).performClick();
		waitForRows(10);
		list.setSelection(9);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		waitForRows(11);

		// Registers an activity for the speech intent so the speak button finds a recogniser to
		// start.
		ResolveInfo recogniser = new ResolveInfo();
		recogniser.activityInfo = new ActivityInfo();
		recogniser.activityInfo.packageName = "voice";
		recogniser.activityInfo.name = "voice.Recognise";
		shadowOf(main.getPackageManager()).addResolveInfoForIntent(
				new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH), recogniser);
		main.findViewById(R.id.bt_mycust_speak).performClick();
		Intent speak = shadowOf(main).getNextStartedActivityForResult().intent;
		assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, speak.getAction());
		// Two candidate phrases come back; the screen lists them for the user to choose from
		// instead of searching at once.
		shadowOf(main).receiveResult(speak, Activity.RESULT_OK, new Intent().putStringArrayListExtra(
				RecognizerIntent.EXTRA_RESULTS, new ArrayList<String>(Arrays.asList("中心", "中兴"))));
		ListView spoken = (ListView) main.findViewById(R.id.lv_mycust_SpeakSearch);
		assertEquals(View.VISIBLE, spoken.getVisibility());
		assertEquals(2, spoken.getAdapter().getCount());
		// Picking position 1 copies "中兴" into the box and runs the search, which leaves only C11
		// and shows the main list again.
		spoken.performItemClick(null, 1, 1);
		assertEquals("中兴", box.getText().toString());
		waitForRows(1);
		assertEquals(View.VISIBLE, list.getVisibility());
	}

	@Test
	public void rowPhoneButtonDialsOrTexts() {
		waitForRows(10);
		// Position 1 is the first data row, since position 0 is the header.
		View row = list.getAdapter().getView(1, null, list);
		row.findViewById(R.id.bt_mycust_tel).performClick();
		// Item 1 of the phone dialog sends a text and item 0 dials.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		Intent sms = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		assertTrue(sms.getData().toString().startsWith("smsto:138"));
		row.findViewById(R.id.bt_mycust_tel).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		assertEquals(Intent.ACTION_DIAL, shadowOf(main).getNextStartedActivity().getAction());

		((EditText) main.findViewById(R.id.et_mycust_inputtext)).setText("中兴");
		main.findViewById(R.id.bt_mycust_query).performClick();
		waitForRows(1);
		// For C11's landline number, the button dials at once without asking, so the next started
		// activity is the dial intent.
		list.getAdapter().getView(1, null, list).findViewById(R.id.bt_mycust_tel).performClick();
		Intent dial = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:0755-26770000", dial.getData().toString());
	}

	@Test
	public void listComesBackWhenTheSystemRecreatesTheScreen() {
		// recreate() tears the activity down and builds it again, as the system does after a
		// configuration change.
		ActivityController<Main> home = Robolectric.buildActivity(Main.class).setup();
		home.recreate();
		main = home.get();
		list = (ListView) main.findViewById(android.R.id.list);
		waitForRows(10);
		// The list comes back as a CustomerList fragment in the right frame and loads its first
		// page again.
		assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.right_listframe) instanceof CustomerList);
	}
}
