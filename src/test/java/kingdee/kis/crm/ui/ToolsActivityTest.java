/*
 * Exercises the group SMS and group e-mail pickers reached from the tools section of Main. Setup
 * starts the server, logs in, stores two app contacts with mobile numbers and mail addresses, and
 * opens the tools section. open() clicks a tool, checks which activity was asked to start, builds
 * that activity from the captured Intent and waits until its list holds the expected number of
 * rows. Helpers read the picker's list through its HeaderViewListAdapter and tick rows through
 * each row's check view. Results are read from Robolectric shadows: the latest alert, started
 * intents, content-resolver inserts, the SmsManager's last message and the latest toast.
 */
package kingdee.kis.crm.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.telephony.SmsManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import java.util.Arrays;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowToast;

import crmserver.CrmServer;
import kingdee.kis.crm.R;
import kingdee.kis.crm.ServerLogin;
import kingdee.kis.crm.api.Const;
import kingdee.kis.crm.entity.ContactItemCommon;
import kingdee.kis.crm.entity.PhoneContactItemCommon;

/** Jobs 34 and 35: group SMS and group e-mail from the tools section. */
@RunWith(RobolectricTestRunner.class)
public class ToolsActivityTest {

	private CrmServer server;
	private Main main;

	@Before
	public void loginWithTwoContacts() throws Exception {
		server = ServerLogin.startServer();
		ServerLogin.login();
		// Both contacts hang off customer C1 through contact(); the database is closed before Main
		// is built.
		SQLiteDatabase db = Const.DBDAL.openDB();
		Const.DBDAL.insertContact(db, contact("K1", "张三", "13800000001", "zs@example.com"));
		Const.DBDAL.insertContact(db, contact("K2", "李四", "13800000002", "ls@example.com"));
		db.close();
		main = Robolectric.buildActivity(Main.class).setup().get();
		main.findViewById(R.id.bt_main_tools).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@After
	public void stopServer() {
		server.stop();
	}

	@Test
	public void groupSmsToTwoAppContacts() throws Exception {
		// the phone has no contacts (no provider: null cursor); the app's two stay listed
		GroupSMSContactsList picker = open(R.id.bt_tools_sms, GroupSMSContactsList.class, 2);
		// OK with nothing ticked must raise the alert instead of starting the sender.
		picker.findViewById(R.id.bt_phonecontacts_ok).performClick();
		assertEquals("请勾选联系人", alertMessage());
		// A null name matches no row, so every row is ticked.
		tick(picker, null);
		picker.findViewById(R.id.bt_phonecontacts_ok).performClick();
		// The Intent from the OK click carries the picked numbers into the sender, which is built
		// from it.
		Intent toSend = shadowOf(picker).getNextStartedActivity();

		GroupSMSSendActivity sender = Robolectric.buildActivity(GroupSMSSendActivity.class, toSend).setup().get();
		// Sending with an empty message raises the alert instead of sending.
		sender.findViewById(R.id.bt_send).performClick();
		assertEquals("收件人号码或者短信不能为空!", alertMessage());
		((EditText) sender.findViewById(R.id.et_sendmsg)).setText("明天开会");
		sender.findViewById(R.id.bt_send).performClick();
		// After sending, the add and return buttons are enabled again.
		assertTrue(sender.findViewById(R.id.bt_addcont).isEnabled());
		assertTrue(sender.findViewById(R.id.bt_groupsend_return).isEnabled());

		ShadowContentResolver resolver = shadowOf(sender.getContentResolver());
		String[] sent = new String[2];
		for (int i = 0; i < 2; i++) {
			ShadowContentResolver.InsertStatement copy = resolver.getInsertStatements().get(i);
			assertEquals("content://sms/sent", copy.getUri().toString());
			assertEquals("明天开会", copy.getContentValues().getAsString("body"));
			sent[i] = copy.getContentValues().getAsString("address");
		}
		Arrays.sort(sent);
		assertArrayEquals(new String[] { "13800000001", "13800000002" }, sent);
		// both sends share one sent-status intent; the radio reports each
		SmsManager sms = SmsManager.getDefault();
		// Firing the same PendingIntent twice reports one result per message; idling the main
		// looper runs the receiver before the toast is read.
		shadowOf(sms).getLastSentTextMessageParams().getSentIntent().send();
		shadowOf(sms).getLastSentTextMessageParams().getSentIntent().send();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(" 短信发送完成", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void groupEmailCarriesTickedAddresses() throws Exception {
		// A phone contact with a mail address but no number makes the e-mail picker list 3 rows:
		// the two app contacts plus this one.
		PhoneData.register().contact("7", "王五", null, "ww@example.com", "wang wu");
		GroupEmailContactsList picker = open(R.id.bt_tools_email, GroupEmailContactsList.class, 3);
		// Leaving 李四 unticked means only 王五's and 张三's addresses should be recipients.
		tick(picker, "李四");
		picker.findViewById(R.id.bt_phonecontacts_ok).performClick();

		Intent chooser = shadowOf(picker).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The chooser wraps the real ACTION_SEND intent in its EXTRA_INTENT extra.
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertEquals("邮件", mail.getStringExtra(Intent.EXTRA_SUBJECT));
		String[] to = mail.getStringArrayExtra(Intent.EXTRA_EMAIL);
		Arrays.sort(to);
		assertArrayEquals(new String[] { "ww@example.com", "zs@example.com" }, to);
	}

	@Test
	public void groupSmsSearchAgainWhileLoading() throws Exception {
		GroupSMSContactsList picker = open(R.id.bt_tools_sms, GroupSMSContactsList.class, 2);
		searchAgainWhileLoading(picker, "张三", "李四");
	}

	@Test
	public void groupEmailSearchAgainWhileLoading() throws Exception {
		PhoneData.register().contact("7", "王五", null, "ww@example.com", "wang wu");
		GroupEmailContactsList picker = open(R.id.bt_tools_email, GroupEmailContactsList.class, 3);
		searchAgainWhileLoading(picker, "王五", "李四");
	}

	/** Searches, touches the list while it loads, then searches again before the first result shows. */
	private static void searchAgainWhileLoading(Activity picker, String first, String second) throws Exception {
		search(picker, first);
		tapFirstRow((ListView) picker.findViewById(android.R.id.list));
		Thread.sleep(300); // loaded, not yet shown
		search(picker, second);
		Thread.sleep(300); // loaded too: only this result may show
		// After both loads have finished, exactly one row must remain, and it must be the second
		// search's contact.
		rows(picker, 1);
		assertEquals(second, ((PhoneContactItemCommon) adapter(picker).getItem(0)).getPhoneName());
	}

	/** Taps the first row on its name (child 0 is the list's header). */
	private static void tapFirstRow(ListView list) {
		View row = list.getChildAt(1);
		// The row's vertical middle is used, with x at 10 near the left edge; a DOWN and an UP at
		// the same point form a tap.
		float y = row.getTop() + row.getHeight() / 2f;
		list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, y, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, y, 0));
	}

	private static void search(Activity picker, String text) {
		((EditText) picker.findViewById(R.id.et_phonecontacts_inputtext)).setText(text);
		// The search text is set first, because the query click reads the input field.
		picker.findViewById(R.id.bt_phonecontacts_query).performClick();
	}

	/** Taps a tool in the tools section and opens the picker it starts, once it lists rows. */
	private <T extends Activity> T open(int tool, Class<T> screen, final int rows) throws Exception {
		main.findViewById(tool).performClick();
		Intent intent = shadowOf(main).getNextStartedActivity();
		// The started activity must be the expected picker before it is built from that Intent.
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		final T picker = Robolectric.buildActivity(screen, intent).setup().get();
		rows(picker, rows);
		return picker;
	}

	/** Waits until the picker lists that many rows, and checks they stay. */
	private static void rows(final Activity picker, final int rows) throws Exception {
		ServerLogin.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The adapter is null until the list is first filled, so it is checked before the
				// count.
				return adapter(picker) != null && adapter(picker).getCount() == rows;
			}
		});
		Thread.sleep(300); // a second "loaded" message would empty the list again
		shadowOf(Looper.getMainLooper()).idle();
		// The count is read again after the wait and idle, so a later reload that empties the list
		// fails the test.
		assertEquals(rows, adapter(picker).getCount());
	}

	private static ListAdapter adapter(Activity picker) {
		ListView list = (ListView) picker.findViewById(android.R.id.list);
		// A list with a header hands back a HeaderViewListAdapter, so the wrapped adapter is
		// unwrapped to reach the items.
		return list.getAdapter() == null ? null
				: ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
	}

	/** Ticks every row but the one named. */
	private static void tick(Activity picker, String except) {
		ListAdapter rows = adapter(picker);
		ListView list = (ListView) picker.findViewById(android.R.id.list);
		for (int i = 0; i < rows.getCount(); i++) {
			if (!((PhoneContactItemCommon) rows.getItem(i)).getPhoneName().equals(except)) {
				// getView with a null convertView builds a fresh row view, so rows not laid out on
				// screen are ticked as well.
				rows.getView(i, null, list).findViewById(R.id.ctv_phonecontact_check).performClick();
			}
		}
	}

	private static String alertMessage() {
		// Reads the message of the most recently shown AlertDialog.
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	private static ContactItemCommon contact(String code, String name, String mobile, String mail) {
		// Every contact built here belongs to customer C1.
		ContactItemCommon c = new ContactItemCommon();
		c.setContCode(code);
		c.setContCustCode("C1");
		c.setContName(name);
		c.setContMobileTel(mobile);
		c.setContMail(mail);
		return c;
	}
}
