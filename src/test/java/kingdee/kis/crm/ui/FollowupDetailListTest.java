package kingdee.kis.crm.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import crmserver.CrmServer;
import kingdee.kis.crm.R;
import kingdee.kis.crm.ServerLogin;
import kingdee.kis.crm.api.AudioCache;
import kingdee.kis.crm.api.ImageCache;
import kingdee.kis.crm.entity.FollowupItemCommon;

/** Job 27: a customer's history, its photo and voice note fetched from the server, the photo zoomed. */
@RunWith(RobolectricTestRunner.class)
public class FollowupDetailListTest {

	private CrmServer server;

	@After
	public void stopServer() {
		server.stop();
	}

	@Test
	public void historyFetchesAttachmentsAndZoomsThePhoto() throws Exception {
		server = ServerLogin.startServer();
		ServerLogin.login();
		ByteArrayOutputStream jpg = new ByteArrayOutputStream();
		ImageIO.write(new BufferedImage(80, 60, BufferedImage.TYPE_INT_RGB), "jpg", jpg);
		byte[] amr = "#!AMR\n0123456789abcdef".getBytes("UTF-8");
		server.store(ServerLogin.CUST3GNO).files.put("1/A1.jpg", jpg.toByteArray());
		server.store(ServerLogin.CUST3GNO).files.put("2/A2.amr", amr);
		FollowupData.insert("tBase_Customer", "code", "C1", "name", "甲公司", "status", "0");
		FollowupData.insert("tRelated_CustomerFollowUp", "followcode", "F1", "customercode", "C1",
				"contactcode", "", "msgtext", "带了样品", "fdate", "2024-05-06 10:30:15", "status", "0");
		FollowupData.insert("tBase_Attachment", "code", "A1", "filetype", "1", "fname", "p1.jpg", "status", "0", "mstatus", "0");
		FollowupData.insert("tBase_Attachment", "code", "A2", "filetype", "2", "fname", "v1.amr", "status", "0", "mstatus", "0");
		FollowupData.insert("tRelated_FollowUpAttach", "followcode", "F1", "attachcode", "A1");
		FollowupData.insert("tRelated_FollowUpAttach", "followcode", "F1", "attachcode", "A2");

		Intent open = new Intent().putExtra("custcode", "C1").putExtra("custname", "甲公司")
				.putExtra("custaddr", "一路1号").putExtra("logoname", "");
		final FollowupDetailList history = Robolectric.buildActivity(FollowupDetailList.class, open).setup().get();
		ListView list = (ListView) history.findViewById(android.R.id.list);
		final ListAdapter rows = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
		ServerLogin.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return rows.getCount() == 1 && ((FollowupItemCommon) rows.getItem(0)).getFollowImageBitmap() != null
						&& new File(AudioCache.cachePath, "v1.amr").isFile();
			}
		});
		assertArrayEquals(jpg.toByteArray(), Files.readAllBytes(new File(ImageCache.cachePath, "p1.jpg").toPath()));
		assertArrayEquals(amr, Files.readAllBytes(new File(AudioCache.cachePath, "v1.amr").toPath()));
		assertEquals("甲公司", ((TextView) history.findViewById(R.id.tv_followup_detail_custname)).getText().toString());

		View row = rows.getView(0, null, list);
		assertEquals("2024-05-06 10:30", ((TextView) row.findViewById(R.id.tv_fdetail_date)).getText().toString());
		assertEquals("带了样品", ((TextView) row.findViewById(R.id.tv_fdetail_msgtext)).getText().toString());
		row.findViewById(R.id.iv_fdetail_photo).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, history.findViewById(R.id.ll_zoomin).getVisibility());
		assertNotNull(history.findViewById(R.id.iv_zoomin));
	}
}
