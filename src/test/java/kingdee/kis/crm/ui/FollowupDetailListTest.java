/*
 * Drives the customer follow-up history screen against a local CRM server that is started and
 * logged into before each test, with customer C1 stored first. One test stores a JPEG and an AMR
 * file on the server and links both to one follow-up. It waits until the screen has downloaded
 * them into the image and audio caches and measured the voice note, then opens the zoomed photo,
 * starts playback and checks that leaving the screen ends the player. The other test feeds the
 * sign-in two location fixes that carry no address and checks that the button can be pressed again
 * after each.
 */
package kingdee.kis.crm.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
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
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.LocationManagerProxy;

import crmserver.CrmServer;
import kingdee.kis.crm.R;
import kingdee.kis.crm.ServerLogin;
import kingdee.kis.crm.api.AudioCache;
import kingdee.kis.crm.api.ImageCache;
import kingdee.kis.crm.entity.FollowupItemCommon;

/**
 * Job 27: a customer's history, its photo and voice note fetched from the server, the photo zoomed
 * and the voice note played; job 32 from the history: a sign-in whose fix has no address.
 */
@RunWith(RobolectricTestRunner.class)
public class FollowupDetailListTest {

	/**
	 * Started fresh in login() and stopped after each test, so every test gets its own server
	 * store.
	 */
	private CrmServer server;

	@Before
	public void login() throws Exception {
		server = ServerLogin.startServer();
		ServerLogin.login();
		FollowupData.insert("tBase_Customer", "code", "C1", "name", "甲公司", "status", "0");
	}

	@After
	public void stopServer() {
		server.stop();
	}

	@Test
	public void historyFetchesAttachmentsZoomsThePhotoAndPlaysTheVoiceNote() throws Exception {
		// Shared with the create listener; a copy-on-write list lets the wait below iterate while
		// players may still be added.
		final List<MediaPlayer> players = new CopyOnWriteArrayList<MediaPlayer>();
		ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
			public ShadowMediaPlayer.MediaInfo get(DataSource source) {
				// Every media source reports 7500 ms with no preparation delay, which the screen
				// must show as 07" below.
				return new ShadowMediaPlayer.MediaInfo(7500, 0);
			}
		});
		ShadowMediaPlayer.setCreateListener(new ShadowMediaPlayer.CreateListener() {
			public void onCreate(MediaPlayer player, ShadowMediaPlayer shadow) {
				players.add(player);
			}
		});
		ByteArrayOutputStream jpg = new ByteArrayOutputStream();
		// An 80x60 black JPEG; its bytes are compared with the cached copy after the download.
		ImageIO.write(new BufferedImage(80, 60, BufferedImage.TYPE_INT_RGB), "jpg", jpg);
		byte[] amr = "#!AMR\n0123456789abcdef".getBytes("UTF-8");
		// Server files are keyed as the filetype folder and then the attachment code: type 1 for
		// the photo and type 2 for the voice note, matching the attachment rows inserted below.
		server.store(ServerLogin.CUST3GNO).files.put("1/A1.jpg", jpg.toByteArray());
		server.store(ServerLogin.CUST3GNO).files.put("2/A2.amr", amr);
		FollowupData.insert("tRelated_CustomerFollowUp", "followcode", "F1", "customercode", "C1",
				"contactcode", "", "msgtext", "带了样品", "fdate", "2024-05-06 10:30:15", "status", "0");
		FollowupData.insert("tBase_Attachment", "code", "A1", "filetype", "1", "fname", "p1.jpg", "status", "0", "mstatus", "0");
		FollowupData.insert("tBase_Attachment", "code", "A2", "filetype", "2", "fname", "v1.amr", "status", "0", "mstatus", "0");
		// Both attachments hang on follow-up F1, so the history shows one row carrying a photo and
		// a voice note.
		FollowupData.insert("tRelated_FollowUpAttach", "followcode", "F1", "attachcode", "A1");
		FollowupData.insert("tRelated_FollowUpAttach", "followcode", "F1", "attachcode", "A2");

		Intent open = new Intent().putExtra("custcode", "C1").putExtra("custname", "甲公司")
				.putExtra("custaddr", "一路1号").putExtra("logoname", "");
		ActivityController<FollowupDetailList> screen = Robolectric.buildActivity(FollowupDetailList.class, open).setup();
		final FollowupDetailList history = screen.get();
		ListView list = (ListView) history.findViewById(android.R.id.list);
		final ListAdapter rows = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
		// Holds until every player created so far has been released and the single row has a
		// decoded bitmap and a duration of 07", that is 7500 ms shown as whole seconds padded to
		// two digits.
		ServerLogin.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				for (MediaPlayer player : players) {
					if (shadowOf(player).getState() != ShadowMediaPlayer.State.END) {
						return false;
					}
				}
				return rows.getCount() == 1 && ((FollowupItemCommon) rows.getItem(0)).getFollowImageBitmap() != null
						&& "07\"".equals(((FollowupItemCommon) rows.getItem(0)).getAudioDuration());
			}
		});
		// Cached files are named by the attachment's fname, not by its code or its server path.
		assertArrayEquals(jpg.toByteArray(), Files.readAllBytes(new File(ImageCache.cachePath, "p1.jpg").toPath()));
		assertArrayEquals(amr, Files.readAllBytes(new File(AudioCache.cachePath, "v1.amr").toPath()));
		assertEquals("甲公司", ((TextView) history.findViewById(R.id.tv_followup_detail_custname)).getText().toString());

		View row = rows.getView(0, null, list);
		// The stored time 10:30:15 is shown without its seconds.
		assertEquals("2024-05-06 10:30", ((TextView) row.findViewById(R.id.tv_fdetail_date)).getText().toString());
		assertEquals("带了样品", ((TextView) row.findViewById(R.id.tv_fdetail_msgtext)).getText().toString());
		row.findViewById(R.id.iv_fdetail_photo).performClick();
		// Clicks post work to the main looper; idling runs that work before the visibility checks.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, history.findViewById(R.id.ll_zoomin).getVisibility());
		assertNotNull(history.findViewById(R.id.iv_zoomin));

		row.findViewById(R.id.rl_fdetail_audio_display).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, history.findViewById(R.id.in_dis_record).getVisibility());
		// Only a player in STARTED state counts; the players used for measuring have already
		// ended.
		MediaPlayer playing = null;
		for (MediaPlayer player : players) {
			if (shadowOf(player).getState() == ShadowMediaPlayer.State.STARTED) {
				playing = player;
			}
		}
		assertNotNull(playing);
		history.findViewById(R.id.bt_followup_detail_return).performClick();
		// Destroying the screen after the return click must release the player that was still
		// playing.
		screen.pause().stop().destroy();
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(playing).getState());
	}

	@Test
	public void signInWithoutAnAddressCanBeTriedAgain() {
		Intent open = new Intent().putExtra("custcode", "C1").putExtra("custname", "甲公司")
				.putExtra("custaddr", "一路1号").putExtra("logoname", "");
		FollowupDetailList history = Robolectric.buildActivity(FollowupDetailList.class, open).setup().get();
		View signIn = history.findViewById(R.id.bt_followup_detail_signin);
		signIn.performClick();
		// A fix with no extras at all: the screen shows a retry message instead of an address and
		// re-enables the button.
		LocationManagerProxy.deliver(new AMapLocation("lbs"));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("签到未获取到地址，请重试...", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		assertTrue(signIn.isEnabled());

		signIn.performClick();
		AMapLocation fix = new AMapLocation("lbs");
		// Second case: extras are present but empty, which must also leave the button usable.
		fix.setExtras(new Bundle());
		LocationManagerProxy.deliver(fix);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(signIn.isEnabled());
	}
}
