/*
 * Drives the add-customer screen under Robolectric against the test server, then checks what
 * reached the server's store for account 11666 and what the local database holds. Each test gets a
 * new server, login and screen from open, and stopServer stops that server afterwards. Saving does
 * not finish inside the click, so each test waits through ServerLogin.waitFor, which idles the
 * main looper, until the success toast or the expected local row appears. The store's maps are
 * read while holding the store's lock.
 */
package kingdee.kis.crm.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.ListView;

import java.awt.image.BufferedImage;
import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import crmserver.CrmServer;
import kingdee.kis.crm.R;
import kingdee.kis.crm.ServerLogin;
import kingdee.kis.crm.api.Const;
import kingdee.kis.crm.entity.ContactItemCommon;
import kingdee.kis.crm.entity.CustomerItemCommon;

/** Jobs 14-16: add a customer with contacts entered (and corrected) in the contact panel, with card photos. */
@RunWith(RobolectricTestRunner.class)
public class AddCustomerTest {

	private CrmServer server;
	private AddCustomer add;

	@Before
	public void open() throws Exception {
		server = CustomerTesting.serverAndLogin();
		// Built through setup (create, start, resume) after the login, so its buttons can be
		// clicked at once.
		add = Robolectric.buildActivity(AddCustomer.class).setup().get();
	}

	@After
	public void stopServer() {
		server.stop();
	}

	private void type(int id, String text) {
		((EditText) add.findViewById(id)).setText(text);
	}

	/** Enters a new contact in the contact panel and confirms it. */
	private void addContact(String name, String mobile) {
		// Item 0 of the dialog this button opens leads to the empty contact panel, whose fields
		// are typed next and then confirmed.
		add.findViewById(R.id.bt_addcust_addcont).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		type(R.id.et_cont_name, name);
		type(R.id.et_cont_phone, mobile);
		add.findViewById(R.id.bt_cont_confirm).performClick();
	}

	@Test
	public void savedCustomerReachesServerWithItsContact() {
		// With no company name the save stops at this toast, before anything is sent.
		add.findViewById(R.id.bt_addcust_save).performClick();
		assertEquals("公司名称不能为空！", ShadowToast.getTextOfLatestToast());

		type(R.id.et_addcust_cust, "华南贸易");
		type(R.id.et_addcust_tel, "020-87654321");
		type(R.id.et_addcust_addr, "广州市天河路1号");
		addContact("张三", "13800000001");
		ListView contacts = (ListView) add.findViewById(R.id.lv_contact);
		// Clicking row 0 reopens that contact in the panel; confirming the edit replaces it
		// instead of adding a second one, which the count of 1 below checks.
		contacts.performItemClick(null, 0, 0);
		type(R.id.et_cont_name, "张三丰");
		type(R.id.et_cont_mail, "zhang.sanfeng@mail.example.com.cn");
		add.findViewById(R.id.bt_cont_confirm).performClick();
		assertEquals(1, contacts.getAdapter().getCount());
		assertEquals("张三丰", ((ContactItemCommon) contacts.getAdapter().getItem(0)).getContName());

		add.findViewById(R.id.bt_addcust_save).performClick();
		ServerLogin.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "新增成功！".equals(ShadowToast.getTextOfLatestToast());
			}
		});
		CrmServer.Store store = server.store("11666");
		Map<String, String> cust;
		Map<String, String> cont;
		// The customer and contact are copied out under the lock; the checks on their fields
		// follow outside it.
		synchronized (store) {
			assertEquals(1, store.customers.size());
			assertEquals(1, store.contacts.size());
			cust = store.customers.values().iterator().next();
			cont = store.contacts.values().iterator().next();
		}
		assertEquals("华南贸易", cust.get("name"));
		assertEquals("张三丰", cont.get("name"));
		assertEquals("zhang.sanfeng@mail.example.com.cn", cont.get("mail"));
		// The contact is tied to its customer by custcode, which must equal the code the server
		// holds for the new customer.
		assertEquals(cust.get("code"), cont.get("custcode"));

		CustomerItemCommon local = CustomerTesting.stored(cust.get("code"));
		assertEquals("华南贸易", local.getCustName());
		// A customer saved after the server accepted it is stored locally with status "0".
		assertEquals("0", local.getCustStatus());
		SQLiteDatabase db = Const.DBDAL.openDB();
		List<ContactItemCommon> localContacts = Const.DBDAL.getContactListInforsByCustCodeToShow(db, cust.get("code"));
		db.close();
		assertEquals(cont.get("code"), localContacts.get(0).getContCode());
		assertEquals("0", localContacts.get(0).getContStatus());
		// An empty company field shows that the form was cleared after the successful save.
		assertEquals("", ((EditText) add.findViewById(R.id.et_addcust_cust)).getText().toString());
	}

	@Test
	public void eachContactCardReachesServerUnderItsOwnContact() throws Exception {
		type(R.id.et_addcust_cust, "华南贸易");
		for (String name : new String[] { "张三", "李四" }) {
			add.findViewById(R.id.bt_addcust_addcont).performClick();
			shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
			type(R.id.et_cont_name, name);
			type(R.id.et_cont_phone, "13800000001");
			add.findViewById(R.id.iv_cont_card).performClick();
			shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
			ShadowActivity.IntentForResult camera = shadowOf(add).getNextStartedActivityForResult();
			// The camera intent names the file the photo must be written to; the test writes a
			// real 80x60 JPEG there before returning RESULT_OK, so the screen finds a decodable
			// image, as a camera would leave.
			File card = new File(((Uri) camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
			ImageIO.write(new BufferedImage(80, 60, BufferedImage.TYPE_INT_RGB), "jpg", card);
			shadowOf(add).receiveResult(camera.intent, Activity.RESULT_OK, null);
			add.findViewById(R.id.bt_cont_confirm).performClick();
		}
		add.findViewById(R.id.bt_addcust_save).performClick();
		ServerLogin.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "新增成功！".equals(ShadowToast.getTextOfLatestToast());
			}
		});
		CrmServer.Store store = server.store("11666");
		synchronized (store) {
			assertEquals(2, store.contacts.size());
			for (Map<String, String> cont : store.contacts.values()) {
				// Each contact's card attachment must name that contact's own code as its parent;
				// the contact's name is the failure message.
				assertEquals(cont.get("name"), cont.get("code"), store.attachments.get(cont.get("cardid")).get("parentcode"));
			}
		}
	}

	@Test
	public void saveGoesOnWhenTheUserLeavesMidway() throws Exception {
		// a server slow to answer: the save waits on it while the user cancels and leaves
		ServerSocket slowServer = new ServerSocket(0, 10, InetAddress.getByName("127.0.0.1"));
		// accept waits at most 10 s, so a save that never connects fails the test instead of
		// hanging it.
		slowServer.setSoTimeout(10000);
		// Changed after open's login, so only this save's connection reaches the silent socket.
		Const.SOKECT_PORT = slowServer.getLocalPort();
		ActivityController<AddCustomer> screen = Robolectric.buildActivity(AddCustomer.class).setup();
		add = screen.get();
		type(R.id.et_addcust_cust, "华南贸易");
		addContact("张三", "13800000001");
		add.findViewById(R.id.bt_addcust_save).performClick();
		// Returns once the save has connected; nothing is ever sent back on it.
		Socket connection = slowServer.accept();
		ShadowDialog.getLatestDialog().cancel();
		add.findViewById(R.id.bt_addcust_return).performClick();
		assertTrue(add.isFinishing());
		// The screen is taken through to destroy while the save is still waiting on the socket.
		screen.pause().stop().destroy();
		connection.close();
		slowServer.close();

		// The save goes on without its screen; once the connection is closed it still stores the
		// contact locally, and the customer with status '1', unlike the '0' of a customer the
		// server accepted.
		ServerLogin.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return FollowupData.count("tBase_Contact where name = ?", "张三") == 1;
			}
		});
		assertEquals(1, FollowupData.count("tBase_Customer where name = ? and status = '1'", "华南贸易"));
	}
}
