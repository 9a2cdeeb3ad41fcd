/*
 * Covers choosing a stored SMS as follow-up text, with the messages and contacts served by the
 * PhoneData provider. The first test runs against a local CRM server. It opens the SMS picker from
 * the add-follow-up screen for customer C1's main contact and passes the chosen message back into
 * the text field. The other two tests hold the picker's first load in the provider, one to search
 * during it and one to destroy the screen during it.
 */
package kingdee.kis.crm.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import crmserver.CrmServer;
import kingdee.kis.crm.R;
import kingdee.kis.crm.ServerLogin;

/** Job 30: fill the follow-up text from a stored SMS exchanged with a phone contact. */
@RunWith(RobolectricTestRunner.class)
public class SMSSelectListTest {

	private CrmServer server;

	@After
	public void stopServer() {
		// Only the first test starts a server, so in the others this is still null.
		if (server != null) {
			server.stop();
		}
	}

	@Test
	public void chosenMessageBecomesTheFollowupText() throws Exception {
		server = ServerLogin.startServer();
		ServerLogin.login();
		FollowupData.insert("tBase_Customer", "code", "C1", "name", "甲公司", "status", "0");
		FollowupData.insert("tBase_Contact", "code", "K1", "custcode", "C1", "name", "张三",
				"mobilephone", "13800000001", "ismaincontact", "1", "status", "0");
		PhoneData phone = PhoneData.register();
		phone.contact("1", "张三", "13800000001", null, "zhang san");
		// Four messages: a sent one to the contact with its number written with +86, one from
		// 10086, a draft with no address, and the newest, received from the contact.
		phone.add(PhoneData.SMS, "address", "+8613800000001", "body", "好的，明天见",
				"date", "1700000000000", "type", "2");
		phone.add(PhoneData.SMS, "address", "10086", "body", "话费提醒", "date", "1700000500000", "type", "1");
		phone.add(PhoneData.SMS, "body", "草稿", "date", "1700000600000", "type", "3");
		phone.add(PhoneData.SMS, "address", "13800000001", "body", "明天上午十点来公司",
				"date", "1700001000000", "type", "1");

		Intent preset = new Intent().putExtra("custcode", "C1").putExtra("custname", "甲公司");
		AddFollowup add = Robolectric.buildActivity(AddFollowup.class, preset).setup().get();
		add.findViewById(R.id.bt_addsendmsg).performClick();
		ShadowActivity.IntentForResult pick = shadowOf(add).getNextStartedActivityForResult();
		// The picker is asked for the main contact's number.
		assertEquals("13800000001", pick.intent.getStringExtra("mobiletel"));

		final SMSSelectList select = Robolectric.buildActivity(SMSSelectList.class, pick.intent).setup().get();
		final ListView list = (ListView) select.findViewById(android.R.id.list);
		// Counts on the list's outer adapter, not on the wrapped rows used below.
		ServerLogin.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return list.getAdapter() != null && list.getAdapter().getCount() == 4;
			}
		});
		ListAdapter rows = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
		View newest = rows.getView(0, null, list);
		// Row 0 is the newest message, and its number is shown as the phone contact 张三.
		assertEquals("张三", ((TextView) newest.findViewById(R.id.tv_smsselect_person)).getText().toString());
		// The view clicked is row 0, the newest message, whose text comes back as the result
		// below.
		list.performItemClick(newest, 1, 0);
		assertEquals(Activity.RESULT_OK, shadowOf(select).getResultCode());

		shadowOf(add).receiveResult(pick.intent, Activity.RESULT_OK, shadowOf(select).getResultIntent());
		// The picked message body becomes the follow-up text.
		assertEquals("明天上午十点来公司", ((EditText) add.findViewById(R.id.et_addfollow_msgtext)).getText().toString());
	}

	@Test
	public void searchWhileMessagesLoadShowsOnlyTheHits() throws Exception {
		PhoneData phone = PhoneData.register();
		phone.contact("1", "张三", "13800000001", null, "zhang san");
		phone.contact("2", "李四", "13900000002", null, "li si");
		phone.add(PhoneData.SMS, "address", "13800000001", "body", "明天见", "date", "1700000000000", "type", "1");
		phone.add(PhoneData.SMS, "address", "13900000002", "body", "收到", "date", "1700001000000", "type", "1");
		phone.hold();
		SMSSelectList select = Robolectric.buildActivity(SMSSelectList.class).setup().get();
		// Waits until the first load is stalled in the provider, so the search runs during it.
		Thread firstLoad = phone.held();
		((EditText) select.findViewById(R.id.et_sms_select_inputtext)).setText("李四");
		select.findViewById(R.id.bt_sms_select_query).performClick();
		ListView list = (ListView) select.findViewById(android.R.id.list);
		CustomerTesting.waitForRows(list, 1);
		phone.release();
		firstLoad.join();
		CustomerTesting.idle();
		// The count is still 1 + 2 after the held load ends, so the filtered rows for 李四 were not
		// overwritten by the full list.
		assertEquals(1 + 2, list.getAdapter().getCount());
		select.findViewById(R.id.bt_sms_select_query).performClick();
		// A repeated query must keep the ListView's count in step with its adapter at once.
		assertEquals(list.getAdapter().getCount(), list.getCount());
		CustomerTesting.waitForRows(list, 1);
	}

	@Test
	public void leavingWhileMessagesLoadDoesNotCrash() throws Exception {
		PhoneData phone = PhoneData.register();
		phone.contact("1", "张三", "13800000001", null, "zhang san");
		phone.add(PhoneData.SMS, "address", "13800000001", "body", "明天见", "date", "1700000000000", "type", "1");
		phone.hold();
		ActivityController<SMSSelectList> screen = Robolectric.buildActivity(SMSSelectList.class).setup();
		Thread load = phone.held();
		final Throwable[] crash = new Throwable[1];
		// The handler is set before release(), so any exception thrown when the stalled load
		// resumes is recorded rather than lost.
		load.setUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
			public void uncaughtException(Thread thread, Throwable e) {
				crash[0] = e;
			}
		});
		// The screen is gone before the load's query returns.
		screen.pause().stop().destroy();
		phone.release();
		load.join();
		assertNull(crash[0]);
	}
}
