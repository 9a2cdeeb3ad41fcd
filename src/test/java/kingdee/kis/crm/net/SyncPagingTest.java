/*
 * The sync download (SynchroActivity.downLoadCustomerInfor) pages through the server's customers:
 * page 1 names the page count, later pages follow. Driven through the app's NetMessageDAL and
 * JSonDataDAL against the replacement server in stubs/ (crmserver.CrmServer).
 */
package kingdee.kis.crm.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import crmserver.CrmServer;
import kingdee.kis.crm.api.Const;
import kingdee.kis.crm.entity.JSonDataEntity;

@RunWith(RobolectricTestRunner.class)
public class SyncPagingTest {

	@Test
	public void customersComeInPagesOfItemsOfPage() throws Exception {
		CrmServer server = new CrmServer(new File("stubs/accounts.txt"));
		int[] ports = server.start(0, 0);
		try {
			for (int i = 1; i <= 20; i++) {
				server.store("11666").customers.put("C" + i, CrmServer.row("code", "C" + i, "name", "客户" + i));
			}
			Const.CUST3GNO = "11666";
			Const.USERNAME = "kis";
			Const.PASSWORD = "kis123";
			NetMessageDAL net = new NetMessageDAL();
			net.setNetInfor("127.0.0.1", ports[0]);
			assertTrue(net.socketConnect());
			assertTrue(net.Login(true));
			Const.getListInforJSonString = net.createGetInforPro();

			assertTrue(net.getCustomerInfor(1));
			JSonDataEntity page = net.getJSonDataEntity();
			assertEquals(1, page.getResult());
			assertEquals(2, page.getTotalPage());
			assertEquals(15, page.getMainValues().size());
			assertTrue(net.getCustomerInfor(2));
			page = net.getJSonDataEntity();
			assertEquals(5, page.getMainValues().size());
			assertEquals("客户16", page.getMainValues().get(0).get("name"));
		} finally {
			server.stop();
		}
	}
}
