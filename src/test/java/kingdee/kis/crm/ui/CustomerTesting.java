package kingdee.kis.crm.ui;

import static org.robolectric.Shadows.shadowOf;

import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.widget.ListView;

import java.util.concurrent.Callable;

import crmserver.CrmServer;
import kingdee.kis.crm.ServerLogin;
import kingdee.kis.crm.api.Const;
import kingdee.kis.crm.entity.AttachItemCommon;
import kingdee.kis.crm.entity.ContactItemCommon;
import kingdee.kis.crm.entity.CustomerItemCommon;

/** Set-up shared by the customer screen tests. */
final class CustomerTesting {

	/** Server on free ports and a good login. */
	static CrmServer serverAndLogin() throws Exception {
		CrmServer server = ServerLogin.startServer();
		ServerLogin.login();
		return server;
	}

	/** A customer in the local database, as a sync would leave it. */
	static void customer(String code, String name, String phone, String addr, String status, String intent) {
		CustomerItemCommon c = new CustomerItemCommon();
		c.setCustCode(code);
		c.setCustName(name);
		c.setCustPhone(phone);
		c.setCustAddr(addr);
		c.setCustStatus(status);
		c.setCustIntent(intent);
		SQLiteDatabase db = Const.DBDAL.openDB();
		Const.DBDAL.insertCustomer(db, c);
		db.close();
	}

	/** A main contact; with a card id, also the card's attachment row (file cardId.jpg). */
	static void contact(String code, String custCode, String name, String mobile, String cardId) {
		ContactItemCommon c = new ContactItemCommon();
		c.setContCode(code);
		c.setContCustCode(custCode);
		c.setContName(name);
		c.setContMobileTel(mobile);
		c.setContIsMainCont("1");
		c.setContStatus("0");
		c.setContCardId(cardId);
		AttachItemCommon card = new AttachItemCommon();
		card.setAttachCode(cardId);
		card.setAttachName(cardId + ".jpg");
		card.setAttachType("1");
		card.setAttachStatus("0");
		SQLiteDatabase db = Const.DBDAL.openDB();
		Const.DBDAL.insertContact(db, c);
		if (!cardId.equals("")) {
			Const.DBDAL.insertAttachment(db, card);
		}
		db.close();
	}

	static CustomerItemCommon stored(String code) {
		SQLiteDatabase db = Const.DBDAL.openDB();
		try {
			return Const.DBDAL.getSingleCustomerInforToUI(db, code);
		} finally {
			db.close();
		}
	}

	/** Idles until the list shows n data rows (it has one header and one footer row). */
	static void waitForRows(final ListView list, final int n) {
		ServerLogin.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return list.getAdapter() != null && list.getAdapter().getCount() - 2 == n;
			}
		});
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}
}
