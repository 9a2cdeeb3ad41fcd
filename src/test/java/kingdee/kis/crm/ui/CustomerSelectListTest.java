/*
 * Tests the customer picker used by a follow-up: a customer that is not formally submitted is
 * refused with an alert, voice search narrows the list, and picking a submitted customer finishes
 * the screen with its code and name. The test starts its own server and logs in before seeding,
 * and @After stops it.
 */
package kingdee.kis.crm.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.speech.RecognizerIntent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import crmserver.CrmServer;
import kingdee.kis.crm.R;
import kingdee.kis.crm.ServerLogin;

/** Job 29: pick the customer of a follow-up, by voice search; an uncommitted customer is refused. */
@RunWith(RobolectricTestRunner.class)
public class CustomerSelectListTest {

	private CrmServer server;

	@After
	public void stopServer() {
		// The server is created inside the test, so no @Before method is needed.
		server.stop();
	}

	@Test
	public void committedCustomerIsReturnedUncommittedRefused() throws Exception {
		server = ServerLogin.startServer();
		ServerLogin.login();
		// C1 and C2 differ in status and mark; only one of them is accepted below.
		FollowupData.insert("tBase_Customer", "code", "C1", "name", "甲公司", "status", "2", "mark", "1");
		FollowupData.insert("tBase_Customer", "code", "C2", "name", "乙公司", "status", "1", "mark", "0");
		final CustomerSelectList select = Robolectric.buildActivity(CustomerSelectList.class).setup().get();
		final ListView list = (ListView) select.findViewById(android.R.id.list);
		ServerLogin.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// 4 means two customer rows plus the header and footer rows.
				return list.getAdapter() != null && list.getAdapter().getCount() == 4;
			}
		});
		// The wrapped adapter holds only data rows, so its index is one less than the list
		// position.
		ListAdapter rows = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
		// List position 2 is the second data row, the one the screen refuses.
		list.performItemClick(rows.getView(1, null, list), 2, 0);
		assertEquals("选择客户无效，客户未正式提交！", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertFalse(select.isFinishing());

		ResolveInfo recogniser = new ResolveInfo();
		recogniser.activityInfo = new ActivityInfo();
		recogniser.activityInfo.packageName = "speech.recogniser";
		recogniser.activityInfo.name = "Recogniser";
		shadowOf(select.getPackageManager()).addResolveInfoForIntent(
				new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH), recogniser);
		select.findViewById(R.id.bt_cust_select_speak).performClick();
		ShadowActivity.IntentForResult asked = shadowOf(select).getNextStartedActivityForResult();
		shadowOf(select).receiveResult(asked.intent, Activity.RESULT_OK, new Intent().putStringArrayListExtra(
				RecognizerIntent.EXTRA_RESULTS, new ArrayList<String>(Arrays.asList("甲公司"))));
		ListView phrases = (ListView) select.findViewById(R.id.lv_mycust_SpeakSearch);
		assertEquals(View.VISIBLE, phrases.getVisibility());
		phrases.performItemClick(null, 0, 0);
		ServerLogin.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// 3 means one customer row plus the header and footer rows.
				return list.getAdapter().getCount() == 3;
			}
		});

		rows = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
		list.performItemClick(rows.getView(0, null, list), 1, 0);
		// Picking the remaining row finishes the screen with RESULT_OK and the customer's code and
		// name as extras.
		assertTrue(select.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(select).getResultCode());
		assertEquals("C1", shadowOf(select).getResultIntent().getStringExtra("custcode"));
		assertEquals("甲公司", shadowOf(select).getResultIntent().getStringExtra("custname"));
	}
}
