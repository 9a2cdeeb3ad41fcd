/*
 * Drives the follow-up screen end to end against a local CRM server and checks what reaches the
 * local database and the server's store. Each test builds the screen with Robolectric, clicks its
 * views and hands back the results of the activities it starts, standing in for the camera, the
 * customer picker and the location source. The @Before method starts the server, logs in and seeds
 * one customer with one main contact; later steps rely on that data. The two MediaRecorder shadows
 * make the recorder throw on start or on stop, so the audio error paths can be reached.
 */
package kingdee.kis.crm.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.LocationManagerProxy;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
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
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowToast;

import crmserver.CrmServer;
import kingdee.kis.crm.R;
import kingdee.kis.crm.ServerLogin;
import kingdee.kis.crm.api.AudioCache;

/**
 * Jobs 28, 31 and 32: add a follow-up with a photo and a voice note and upload them; a recording
 * the microphone refuses; sign in at the current location.
 */
@RunWith(RobolectricTestRunner.class)
public class AddFollowupTest {

	/**
	 * Started per test by login() and stopped by stopServer(), so every test gets a fresh server.
	 */
	private CrmServer server;
	/**
	 * Server-side store of the logged-in account, where uploaded follow-ups, attachment links and
	 * files appear; server threads write it, so reads lock it.
	 */
	private CrmServer.Store store;

	@Before
	public void login() throws Exception {
		server = ServerLogin.startServer();
		ServerLogin.login();
		// Must run after login() because the rows below go into the local database that the login
		// prepared.
		store = server.store(ServerLogin.CUST3GNO);
		FollowupData.insert("tBase_Customer", "code", "C1", "name", "甲公司", "status", "0");
		// ismaincontact "1" marks K1 as C1's main contact, which is what fills the contact field
		// once C1 is picked.
		FollowupData.insert("tBase_Contact", "code", "K1", "custcode", "C1", "name", "张三",
				"mobilephone", "13800000001", "ismaincontact", "1", "status", "0");
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/**
	 * Polls until the latest toast equals text; text.equals(...) makes a missing toast (null)
	 * count as not yet.
	 */
	private static void waitForToast(final String text) throws Exception {
		ServerLogin.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return text.equals(ShadowToast.getTextOfLatestToast());
			}
		});
	}

	@Test
	public void followupWithPhotoAndVoiceNoteIsSavedAndUploaded() throws Exception {
		AddFollowup add = Robolectric.buildActivity(AddFollowup.class).setup().get();
		add.findViewById(R.id.bt_addfollow_save).performClick();
		// With no customer chosen, the first check on save refuses before anything else is looked
		// at.
		assertEquals("客户名称不能为空！", ShadowToast.getTextOfLatestToast());

		add.findViewById(R.id.tv_addfollow_cust).performClick();
		// Clicking the customer field starts CustomerSelectList for a result; the test replies as
		// if C1 had been chosen.
		ShadowActivity.IntentForResult pick = shadowOf(add).getNextStartedActivityForResult();
		assertEquals(CustomerSelectList.class.getName(), pick.intent.getComponent().getClassName());
		Bundle picked = new Bundle();
		picked.putString("custcode", "C1");
		picked.putString("custname", "甲公司");
		shadowOf(add).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().putExtras(picked));
		// The contact name comes from the local database, from C1's main contact, not from the
		// picker's reply.
		assertEquals("张三", ((TextView) add.findViewById(R.id.tv_addfollow_cont)).getText().toString());

		add.findViewById(R.id.bt_addphoto).performClick();
		// Item 0 of the photo dialog leads to the camera capture intent checked below.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		ShadowActivity.IntentForResult camera = shadowOf(add).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		// The screen names the output file through EXTRA_OUTPUT; no camera runs, so the test
		// writes an 80x60 JPEG there itself, first creating the folder in case it is missing.
		File photo = new File(((Uri) camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		photo.getParentFile().mkdirs();
		ImageIO.write(new BufferedImage(80, 60, BufferedImage.TYPE_INT_RGB), "jpg", photo);
		// Null data is enough because the image travels by the file, not by the result intent.
		shadowOf(add).receiveResult(camera.intent, Activity.RESULT_OK, null);

		add.findViewById(R.id.bt_addaudio).performClick();
		// The shadow recorder writes nothing, so before stopping, the test puts a file holding
		// only the AMR header under the name the screen picked (tempAudioName) in the audio cache;
		// without it the stop would find no recording.
		Files.write(new File(AudioCache.cachePath, add.tempAudioName).toPath(), "#!AMR\n".getBytes());
		add.findViewById(R.id.iv_record_stop).performClick();

		((EditText) add.findViewById(R.id.et_addfollow_msgtext)).setText("谈了价格");
		add.findViewById(R.id.bt_addfollow_save).performClick();
		// The toast only says the follow-up was saved; the attachments upload afterwards, so the
		// next wait is still needed.
		waitForToast("跟进成功！");
		ServerLogin.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Two attachments, the photo and the voice note, must both reach mstatus "0" in
				// the local table.
				return FollowupData.count("tBase_Attachment where mstatus = ?", "0") == 2;
			}
		});
		synchronized (store) {
			// Only one follow-up was saved, so the first value is the one.
			Map<String, String> follow = store.follows.values().iterator().next();
			assertEquals("谈了价格", follow.get("msgtext"));
			assertEquals("C1", follow.get("customercode"));
			assertEquals("K1", follow.get("contactcode"));
			assertEquals(2, store.links.size());
			for (List<String> link : store.links) {
				String type = store.attachments.get(link.get(1)).get("filetype");
				// The second element of a link is an attachment code, and its filetype chooses the
				// file key, e.g. filetype "1" and code X give "1/X.jpg", any other type gives
				// "type/X.amr".
				assertTrue(store.files.containsKey(type + "/" + link.get(1) + (type.equals("1") ? ".jpg" : ".amr")));
			}
			// Exactly two files, so no extra uploads happened.
			assertEquals(2, store.files.size());
		}
		assertEquals("", ((EditText) add.findViewById(R.id.et_addfollow_msgtext)).getText().toString());
		// After a save, the text box is cleared and the result is already RESULT_OK.
		assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());

		add.findViewById(R.id.bt_addfollow_save).performClick();
		// The toast is the no-content one, not the no-customer one: the customer stays chosen
		// while the photo and voice note are cleared along with the text.
		assertEquals("请至少录入一种跟进信息！", ShadowToast.getTextOfLatestToast());
	}

	/** A microphone in use elsewhere: the recorder will not start. */
	@Implements(MediaRecorder.class)
	public static class BusyMicrophone extends ShadowMediaRecorder {
		@Implementation
		protected void start() {
			// Throws every time, as a recorder does when the microphone is held elsewhere.
			throw new RuntimeException("start failed.");
		}
	}

	/** A recording stopped before any audio came in: the recorder will not stop. */
	@Implements(MediaRecorder.class)
	public static class NoAudioYet extends ShadowMediaRecorder {
		@Implementation
		protected void stop() {
			// Throws every time, as a recorder does when it is stopped before any audio arrived.
			throw new RuntimeException("stop failed.");
		}
	}

	@Test
	@Config(shadows = BusyMicrophone.class)
	public void recordingThatCannotStartClosesTheRecorder() {
		AddFollowup add = Robolectric.buildActivity(AddFollowup.class).setup().get();
		add.findViewById(R.id.bt_addaudio).performClick();
		assertEquals(View.INVISIBLE, add.findViewById(R.id.in_record).getVisibility());
		assertTrue(add.findViewById(R.id.bt_addaudio).isEnabled());
	}

	@Test
	@Config(shadows = NoAudioYet.class)
	public void recordingStoppedOrCancelledAtOnceIsDropped() {
		// The customer comes in through the launch intent, so save gets past the customer check
		// and reaches the content check.
		Intent preset = new Intent().putExtra("custcode", "C1").putExtra("custname", "甲公司");
		AddFollowup add = Robolectric.buildActivity(AddFollowup.class, preset).setup().get();
		add.findViewById(R.id.bt_addaudio).performClick();
		// Cancel and stop both go through the throwing stop(); each one must still close the panel
		// and keep no recording.
		add.findViewById(R.id.iv_record_cancel).performClick();
		add.findViewById(R.id.bt_addaudio).performClick();
		add.findViewById(R.id.iv_record_stop).performClick();
		assertEquals(View.INVISIBLE, add.findViewById(R.id.in_record).getVisibility());
		add.findViewById(R.id.bt_addfollow_save).performClick();
		// No content is left, so neither attempt kept an audio file.
		assertEquals("请至少录入一种跟进信息！", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void signInAtTheReportedAddressIsSavedAndUploaded() throws Exception {
		Intent preset = new Intent().putExtra("custcode", "C1").putExtra("custname", "甲公司");
		Robolectric.buildActivity(AddFollowup.class, preset).setup().get()
				.findViewById(R.id.bt_addsignin).performClick();
		// A fix with no coordinates set; the screen reads the address from the extras under
		// "desc".
		AMapLocation fix = new AMapLocation("lbs");
		Bundle extras = new Bundle();
		extras.putString("desc", "深圳市南山区科技园");
		fix.setExtras(extras);
		LocationManagerProxy.deliver(fix);
		waitForToast("签到成功！");
		synchronized (store) {
			Map<String, String> follow = store.follows.values().iterator().next();
			// The text must be a HH:mm:ss time followed by the sign-in sentence with the delivered
			// address; the actual text is passed as the failure message.
			assertTrue(follow.get("msgtext"), follow.get("msgtext").matches("\\d\\d:\\d\\d:\\d\\d我在深圳市南山区科技园签到。"));
			assertEquals("C1", follow.get("customercode"));
		}
	}
}
