/*
 * Tests the customer detail screen against a server store seeded alongside the local database. The
 * @Before method inserts C1 with one main contact and a card, plus C2, and places the matching
 * rows and the card file in the server store keyed "11666". Each test opens the screen for one
 * customer code, performs an action and waits for its toast, then checks the server store under
 * its lock and the local row. One test points the socket port at a closed port to reach the failed
 * network path.
 */
package kingdee.kis.crm.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.net.ServerSocket;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import crmserver.CrmServer;
import kingdee.kis.crm.R;
import kingdee.kis.crm.ServerLogin;
import kingdee.kis.crm.api.Const;
import kingdee.kis.crm.api.ImageCache;

/** Jobs 19-24: view, edit, call, map, mark and delete a customer on its detail screen. */
@RunWith(RobolectricTestRunner.class)
public class EditCustomerTest {

	/**
	 * Contents of the card file; only its length is checked after the download.
	 */
	private static final byte[] CARD = new byte[64];

	private CrmServer server;

	@Before
	public void seed() throws Exception {
		server = CustomerTesting.serverAndLogin();
		// Intent "1" on C1 and "0" on C2 is the difference the delete test depends on.
		CustomerTesting.customer("C1", "华南贸易", "13800000001", "广州市天河路1号", "0", "1");
		CustomerTesting.contact("K1", "C1", "张三", "13900000001", "A1");
		CustomerTesting.customer("C2", "正式客户", "", "", "0", "0");
		// The server threads write this store, so seeding and reads lock on it.
		synchronized (server.store("11666")) {
			server.store("11666").customers.put("C1", CrmServer.row("code", "C1", "name", "华南贸易", "mark", "0"));
			server.store("11666").contacts.put("K1", CrmServer.row("code", "K1", "custcode", "C1", "name", "张三"));
			// Card A1 is kept under the key "1/A1.jpg", the same folder-and-code form that
			// attachment uploads use.
			server.store("11666").files.put("1/A1.jpg", CARD);
		}
	}

	@After
	public void stopServer() {
		server.stop();
	}

	private EditCustomer open(String code) {
		// Launches the detail screen with only the customer code in the intent; the screen loads
		// the rest.
		return Robolectric.buildActivity(EditCustomer.class, new Intent().putExtra("custcode", code)).setup().get();
	}

	private static void waitForToast(final String text) {
		ServerLogin.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return text.equals(ShadowToast.getTextOfLatestToast());
			}
		});
	}

	private String onServer(String code, String key) {
		synchronized (server.store("11666")) {
			// Throws NullPointerException if the customer is gone from the server.
			return server.store("11666").customers.get(code).get(key);
		}
	}

	@Test
	public void viewFetchesCardThenEditReachesServer() throws Exception {
		EditCustomer edit = open("C1");
		final File card = new File(ImageCache.cachePath, "A1.jpg");
		// Opening the screen downloads the card into the image cache; the wait ends once all 64
		// bytes are there.
		ServerLogin.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return card.length() == CARD.length;
			}
		});
		assertEquals("华南贸易", ((TextView) edit.findViewById(R.id.tv_viewcust_cust)).getText().toString());
		assertEquals(1, ((ListView) edit.findViewById(R.id.lv_editcust_contact)).getAdapter().getCount());

		edit.findViewById(R.id.bt_viewcust_edit).performClick();
		((EditText) edit.findViewById(R.id.et_editcust_cust)).setText("华南贸易集团");
		((ListView) edit.findViewById(R.id.lv_editcust_contact)).performItemClick(null, 0, 0);
		((EditText) edit.findViewById(R.id.et_cont_mail)).setText("zhang.san@mail.example.com.cn");
		edit.findViewById(R.id.bt_cont_confirm).performClick();
		edit.findViewById(R.id.bt_editcust_save).performClick();
		waitForToast("修改成功！");
		assertEquals("华南贸易集团", onServer("C1", "name"));
		synchronized (server.store("11666")) {
			assertEquals("zhang.san@mail.example.com.cn", server.store("11666").contacts.get("K1").get("mail"));
		}
		// The local status stays "0" after the edit.
		assertEquals("0", CustomerTesting.stored("C1").getCustStatus());
		assertEquals("华南贸易集团", ((TextView) edit.findViewById(R.id.tv_viewcust_cust)).getText().toString());
	}

	@Test
	public void contactEditKeepsACardNotYetDownloaded() {
		synchronized (server.store("11666")) {
			// With no file on the server, the card download cannot finish before the contact is
			// edited.
			server.store("11666").files.clear();
		}
		EditCustomer edit = open("C1");
		edit.findViewById(R.id.bt_viewcust_edit).performClick();
		((ListView) edit.findViewById(R.id.lv_editcust_contact)).performItemClick(null, 0, 0);
		// Runs pending main-looper work before typing into the contact editor.
		CustomerTesting.idle();
		((EditText) edit.findViewById(R.id.et_cont_phone)).setText("13900000002");
		edit.findViewById(R.id.bt_cont_confirm).performClick();
		edit.findViewById(R.id.bt_editcust_save).performClick();
		waitForToast("修改成功！");
		synchronized (server.store("11666")) {
			assertEquals("13900000002", server.store("11666").contacts.get("K1").get("mobilephone"));
			// The contact still points at card A1 even though the card never arrived.
			assertEquals("A1", server.store("11666").contacts.get("K1").get("cardid"));
		}
	}

	@Test
	public void markThenUnmark() {
		EditCustomer edit = open("C1");
		Button focus = (Button) edit.findViewById(R.id.bt_viewcust_focus);
		focus.performClick();
		waitForToast("添加关注成功！");
		// The mark is set on the server and in the local row, and the button text switches to the
		// cancel label.
		assertEquals("1", onServer("C1", "mark"));
		assertEquals("1", CustomerTesting.stored("C1").getCustMark());
		assertEquals("取消关注", focus.getText().toString());

		focus.performClick();
		waitForToast("取消关注成功！");
		assertEquals("0", onServer("C1", "mark"));
		assertEquals("加关注", focus.getText().toString());
	}

	@Test
	public void markWithoutNetworkEndsItsProgressDialog() throws Exception {
		// Takes a free port and then closes it, so connecting to Const.SOKECT_PORT is refused.
		ServerSocket gone = new ServerSocket(0);
		Const.SOKECT_PORT = gone.getLocalPort();
		gone.close();
		EditCustomer edit = open("C1");
		final Button focus = (Button) edit.findViewById(R.id.bt_viewcust_focus);
		focus.performClick();
		// The button being enabled again marks the end of the failed attempt.
		ServerLogin.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return focus.isEnabled();
			}
		});
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		// Every progress dialog that was shown must be dismissed, while the error alert stays up.
		for (Dialog shown : ShadowDialog.getShownDialogs()) {
			if (shown instanceof ProgressDialog) {
				assertFalse(shown.isShowing());
			}
		}
		// The local mark is left unchanged when the request fails.
		assertEquals("0", CustomerTesting.stored("C1").getCustMark());
	}

	@Test
	public void deleteIntentCustomerButNotFormalOne() {
		EditCustomer formal = open("C2");
		formal.findViewById(R.id.bt_viewcust_delete).performClick();
		// C2 has intent "0", which makes it a formal customer that cannot be deleted; the screen
		// stays open.
		assertEquals("正式客户不允许删除！", ShadowToast.getTextOfLatestToast());
		assertFalse(formal.isFinishing());

		EditCustomer edit = open("C1");
		edit.findViewById(R.id.bt_viewcust_delete).performClick();
		// Confirms the delete in the dialog.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitForToast("删除成功！");
		assertTrue(edit.isFinishing());
		synchronized (server.store("11666")) {
			assertNull(server.store("11666").customers.get("C1"));
			// Deleting the customer on the server also removes its contact.
			assertTrue(server.store("11666").contacts.isEmpty());
		}
		// A lookup of a deleted code returns an object with an empty code.
		assertEquals("", CustomerTesting.stored("C1").getCustCode());
	}

	@Test
	public void callsTheCustomerAndShowsItsAddressOnTheMap() {
		EditCustomer edit = open("C1");
		edit.findViewById(R.id.iv_editcust_tel).performClick();
		// Item 0 of the phone dialog dials the customer's number.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		Intent dial = shadowOf(edit).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:13800000001", dial.getData().toString());

		edit.findViewById(R.id.iv_editcust_addr).performClick();
		Intent toMap = shadowOf(edit).getNextStartedActivity();
		assertEquals(AddressToMap.class.getName(), toMap.getComponent().getClassName());
		AddressToMap map = Robolectric.buildActivity(AddressToMap.class, toMap).setup().get();
		Intent geo = shadowOf(map).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, geo.getAction());
		// AddressToMap turns the address into a geo URI with q set to the encoded address, starts
		// it and finishes itself.
		assertEquals("geo:0,0?q=" + Uri.encode("广州市天河路1号"), geo.getData().toString());
		assertTrue(map.isFinishing());
	}
}
