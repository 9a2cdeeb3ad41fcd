/*
 * Drives the sync screen of Main under Robolectric against a local CrmServer, which is started
 * before each test and stopped after it. Before each test the server is seeded with customers,
 * main contacts and two follow-ups for the ServerLogin.CUST3GNO account. Each test logs in, opens
 * the screen and clicks a button, then polls with ServerLogin.waitFor until a view shows the
 * expected text. The test then checks the server store, local tables through FollowupData.count,
 * the files at Const.DB_FILE_PATH and Const.DB_FILE_PATH_NEW, and the "AppPreSYNCHRO" preference.
 */
package kingdee.kis.crm.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.concurrent.Callable;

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
import kingdee.kis.crm.ServerLogin;
import kingdee.kis.crm.api.CommonUtil;
import kingdee.kis.crm.api.Const;
import kingdee.kis.crm.entity.CustomerItemCommon;

/** Jobs 33 and 13: sync with the replacement server from the sync screen. */
@RunWith(RobolectricTestRunner.class)
public class SynchroActivityTest {

	private CrmServer server;

	@Before
	public void startServer() throws Exception {
		server = ServerLogin.startServer();
		CrmServer.Store st = server.store(ServerLogin.CUST3GNO);
		// Customers C1 to C17 each get one main contact, K1 to K17, whose custcode points back at
		// them; these 17 rows give the counts of 17 and 18 below and more than the 10 rows on a
		// list's first page.
		for (int i = 1; i <= 17; i++) {
			st.customers.put("C" + i, CrmServer.row("code", "C" + i, "name", "客户" + i, "mark", "0", "intent", "1"));
			st.contacts.put("K" + i, CrmServer.row("code", "K" + i, "name", "联系人" + i, "custcode", "C" + i,
					"mobilephone", "1390000000" + i, "ismaincontact", "1"));
		}
		// Two follow-ups, on C1 and C2, are what the count of 2 in tRelated_CustomerFollowUp
		// expects after a full sync.
		st.follows.put("F1", CrmServer.row("followcode", "F1", "customercode", "C1", "msgtext", "拜访",
				"fdate", "2024-05-06 09:00:00", "qdate", "2024-05-06 09:00:00", "contactcode", "K1"));
		st.follows.put("F2", CrmServer.row("followcode", "F2", "customercode", "C2", "msgtext", "回访",
				"fdate", "2024-05-07 10:00:00", "qdate", "2024-05-07 10:00:00", "contactcode", "K2"));
	}

	@After
	public void stopServer() {
		server.stop();
	}

	@Test
	public void startButtonUploadsLocalCustomerThenDownloadsEveryPage() {
		ServerLogin.login();
		addLocalCustomer();
		Main main = openSyncScreen();
		TextView msg = (TextView) main.findViewById(R.id.tv_synchro_msg);
		TextView lastStep = (TextView) main.findViewById(R.id.tv_syn_downattach_st);
		main.findViewById(R.id.bt_synchro_begin).performClick();
		waitForText(msg, "同步完成");
		assertEquals("已完成", lastStep.getText().toString());

		assertTrue(server.store(ServerLogin.CUST3GNO).customers.containsKey("L1"));
		// 17 seeded customers plus the uploaded L1 make 18.
		assertEquals(18, server.store(ServerLogin.CUST3GNO).customers.size());
		// 18 rows with status '0' covers the 17 downloads plus L1, which was inserted locally with
		// status "1".
		assertEquals(18, FollowupData.count("tBase_Customer where status = '0'"));
		assertEquals(17, FollowupData.count("tBase_Contact"));
		// Contact K1 is stored under the name "联系人1", so the sync must fill helpcode "lxr1" and py
		// "lianxiren1" itself.
		assertEquals(1, FollowupData.count("tBase_Contact where helpcode = ? and py = ?", "lxr1", "lianxiren1"));
		assertEquals(2, FollowupData.count("tRelated_CustomerFollowUp"));
		// On success the old database file is gone and only the new one remains; the failure test
		// below expects the reverse.
		assertFalse(new File(Const.DB_FILE_PATH).exists());
		assertTrue(new File(Const.DB_FILE_PATH_NEW).exists());
		// A non-blank sync preference marks a finished sync; after a failed one it stays blank.
		assertFalse(CommonUtil.GetKeySharedPreferencesStr(main, "AppPreSYNCHRO").trim().isEmpty());
		assertCustomerListShowsRows(main);
	}

	@Test
	public void emptyCustomerListStartsSyncAtOnce() {
		ServerLogin.login();
		Main main = Robolectric.buildActivity(Main.class).setup().get();
		// The button is polled because it only becomes visible once the empty customer list has
		// loaded.
		final View toSynchro = main.findViewById(R.id.bt_tosynchro);
		ServerLogin.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return toSynchro.getVisibility() == View.VISIBLE;
			}
		});
		toSynchro.performClick();
		// Applies the fragment switch at once so findViewById can reach the sync screen's views.
		main.getSupportFragmentManager().executePendingTransactions();
		TextView msg = (TextView) main.findViewById(R.id.tv_synchro_msg);
		// The begin button is already disabled, because this path starts the sync without a click.
		assertFalse(main.findViewById(R.id.bt_synchro_begin).isEnabled());
		waitForText(msg, "同步完成");

		assertEquals(17, FollowupData.count("tBase_Customer"));
		assertCustomerListShowsRows(main);
	}

	@Test
	public void serverDownShowsRetryAndKeepsOldData() {
		ServerLogin.login();
		addLocalCustomer();
		Main main = openSyncScreen();
		// The server is stopped after the screen opens, so the click's upload of L1 fails.
		server.stop();
		Button begin = (Button) main.findViewById(R.id.bt_synchro_begin);
		begin.performClick();
		waitForText(begin, "重新同步");

		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("对不起，网络连接异常！", shadowOf(alert).getMessage().toString());
		assertTrue(begin.isEnabled());
		// L1 still has its local status "1", so nothing local was replaced.
		assertEquals(1, FollowupData.count("tBase_Customer where code = 'L1' and status = '1'"));
		assertFalse(new File(Const.DB_FILE_PATH_NEW).exists());
		assertTrue(CommonUtil.GetKeySharedPreferencesStr(main, "AppPreSYNCHRO").trim().isEmpty());
	}

	@Test
	public void retryAfterFailedDownloadStoresOnlyItsOwnPages() {
		ServerLogin.login();
		CrmServer.Store st = server.store(ServerLogin.CUST3GNO);
		st.attachments.put("A1", null); // the server answers the attachment download with an error
		Main main = openSyncScreen();
		Button begin = (Button) main.findViewById(R.id.bt_synchro_begin);
		begin.performClick();
		waitForText(begin, "重新同步");
		// Retrying before the failed run has restored the old file would race with it, so the test
		// waits for the new file to disappear.
		ServerLogin.waitFor(new Callable<Boolean>() { // the failed run has gone back to the old file
			public Boolean call() {
				return !new File(Const.DB_FILE_PATH_NEW).exists();
			}
		});

		st.attachments.remove("A1");
		// Renaming C1 on the server makes the retry's own download detectable: exactly one local
		// C1 row must carry the new name.
		st.customers.get("C1").put("name", "新客户1");
		begin.performClick();
		waitForText((TextView) main.findViewById(R.id.tv_synchro_msg), "同步完成");
		assertEquals(1, FollowupData.count("tBase_Customer where code = 'C1' and name = ?", "新客户1"));
	}

	/** Rotation re-creates the home screen while the sync screen is shown. */
	@Test
	public void recreatedHomeOnSyncScreenOpensAgain() {
		ServerLogin.login();
		ActivityController<Main> home = Robolectric.buildActivity(Main.class).setup();
		home.get().findViewById(R.id.bt_main_synchro).performClick();
		// Idling runs the fragment transaction posted by the click before the activity is
		// re-created.
		shadowOf(Looper.getMainLooper()).idle();
		home.recreate();
		shadowOf(Looper.getMainLooper()).idle();
		// After re-creation the centre shows the customer list again, and a second click must
		// still open the sync screen.
		assertTrue(home.get().getSupportFragmentManager().findFragmentById(R.id.right_listframe) instanceof CustomerList);
		home.get().findViewById(R.id.bt_main_synchro).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(home.get().getSupportFragmentManager().findFragmentById(R.id.right_listframe) instanceof SynchroActivity);
	}

	/** A customer added while offline: status "1" in the local database. */
	private static void addLocalCustomer() {
		CustomerItemCommon cust = new CustomerItemCommon();
		cust.setCustCode("L1");
		cust.setCustName("本地客户");
		cust.setCustStatus("1");
		SQLiteDatabase db = Const.DBDAL.openDB();
		try {
			// insertCustomer must return a positive value; the finally block closes the database
			// even when the assertion fails.
			assertTrue(Const.DBDAL.insertCustomer(db, cust) > 0);
		} finally {
			db.close();
		}
	}

	/** Home, then the sync entry of the left menu. */
	private static Main openSyncScreen() {
		// setup() takes the activity through create, start and resume; idling then runs the work
		// posted by the menu click.
		Main main = Robolectric.buildActivity(Main.class).setup().get();
		main.findViewById(R.id.bt_main_synchro).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return main;
	}

	private static void waitForText(final TextView view, final String text) {
		ServerLogin.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The whole text must match exactly; partial or padded text keeps the poll
				// waiting.
				return text.equals(view.getText().toString());
			}
		});
	}

	/** After the sync the centre is a fresh customer list; its first page (10 rows) comes from the download. */
	private static void assertCustomerListShowsRows(Main main) {
		shadowOf(Looper.getMainLooper()).idle();
		final ListView list = (ListView) main.findViewById(android.R.id.list);
		ServerLogin.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Header and footer views are subtracted so only data rows count; polling covers
				// the asynchronous load.
				return list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() == 10;
			}
		});
	}
}
