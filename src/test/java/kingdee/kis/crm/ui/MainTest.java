/*
 * Exercises the home screen against a local CRM server started fresh for each test: switching
 * sections from the side menu, the double back press that exits, the upgrade check with its
 * download and install, and logout from settings. The upgrade tests share acceptUpgrade(), which
 * serves a newer version and taps the offered upgrade. They also share finishDownload(), which
 * completes the one queued download with a chosen status. The same-version case waits a second to
 * show that no dialog appears, and the test that fakes an old SDK restores the real value
 * afterwards.
 */
package kingdee.kis.crm.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Build;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;

import java.io.File;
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
import org.robolectric.util.ReflectionHelpers;

import crmserver.CrmServer;
import kingdee.kis.crm.R;
import kingdee.kis.crm.ServerLogin;
import kingdee.kis.crm.api.Const;

/** Jobs 4-7: home screen and menu, exit, version check, settings and logout. */
@RunWith(RobolectricTestRunner.class)
public class MainTest {

	private CrmServer server;

	@Before
	public void startServer() throws Exception {
		server = ServerLogin.startServer();
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/**
	 * Logs in first, then idles the main looper so that work posted while Main starts has run
	 * before the test looks.
	 */
	private Main openMain() {
		ServerLogin.login();
		Main main = Robolectric.buildActivity(Main.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return main;
	}

	private static int bg(Main main, int id) {
		// The drawable resource the button's background was inflated from, used to tell a selected
		// menu entry from an unselected one.
		return shadowOf(main.findViewById(id).getBackground()).getCreatedFromResId();
	}

	@Test
	public void menuSwapsSectionsAndNavigationOpensMenu() {
		Main main = openMain();
		View menu = main.findViewById(R.id.left_menuframe);
		assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.right_listframe) instanceof CustomerList);
		assertEquals(R.drawable.menu_mycust_sel, bg(main, R.id.bt_main_mycust));

		// Each row holds a menu button, its selected background, and the button on that section
		// which brings the menu back.
		int[][] sections = {
				{ R.id.bt_main_followup, R.drawable.menu_followup_sel, R.id.bt_followup_navigation },
				{ R.id.bt_main_synchro, R.drawable.menu_synchro_sel, R.id.bt_synchro_return },
				{ R.id.bt_main_tools, R.drawable.menu_tools_sel, R.id.bt_tools_return },
				{ R.id.bt_main_mycust, R.drawable.menu_mycust_sel, R.id.bt_mycust_navigation } };
		Class<?>[] types = { FollowupList.class, SynchroActivity.class, ToolsActivity.class, CustomerList.class };
		for (int i = 0; i < sections.length; i++) {
			// The menu hides after each choice, so it is reopened before the next click; on the
			// first pass it is already visible.
			if (menu.getVisibility() != View.VISIBLE) {
				main.showLeft();
				shadowOf(Looper.getMainLooper()).idle();
			}
			main.findViewById(sections[i][0]).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			assertTrue(types[i].isInstance(main.getSupportFragmentManager().findFragmentById(R.id.right_listframe)));
			assertEquals(sections[i][1], bg(main, sections[i][0]));
			assertEquals(View.INVISIBLE, menu.getVisibility());
			main.findViewById(sections[i][2]).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals(View.VISIBLE, menu.getVisibility());
		}
		// Leaving the tools section puts its button back to the plain background.
		assertEquals(R.drawable.menu_tools, bg(main, R.id.bt_main_tools));

		main.findViewById(R.id.bt_main_setting).performClick();
		assertEquals(AppSeting.class.getName(),
				shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void secondBackWithinASecondExits() {
		Main main = openMain();
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		// The first press is consumed and only shows the exit tip.
		assertTrue(main.onKeyDown(KeyEvent.KEYCODE_BACK, back));
		assertEquals(main.getString(R.string.str_app_exit_tip), ShadowToast.getTextOfLatestToast());
		assertFalse(main.isFinishing());
		// A second press right away falls within the second and finishes Main.
		main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertTrue(main.isFinishing());
	}

	@Test
	public void newerVersionOnServerOffersUpgradeSameVersionDoesNot() {
		// Same version (4.2.7): a second of waiting brings no dialog after the login's progress dialog.
		openMain();
		final AlertDialog login = ShadowAlertDialog.getLatestAlertDialog();
		waitASecond();
		// The latest alert dialog is still the one seen before the wait, so no upgrade prompt was
		// raised for 4.2.7.
		assertSame(login, ShadowAlertDialog.getLatestAlertDialog());

		Main main = acceptUpgrade();
		// Download complete: the confirm dialog leads to the install Intent.
		Cursor download = finishDownload(main, DownloadManager.STATUS_SUCCESSFUL);
		// The package is fetched from the version check's address, with the file name smcrm.json
		// swapped for SMCrm.apk.
		assertEquals(Const.CHECK_VERSION_API_URL.replace("smcrm.json", "SMCrm.apk"),
				download.getString(download.getColumnIndex(DownloadManager.COLUMN_URI)));
		Intent install = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		// Main finishes once it hands the package to the installer.
		assertTrue(main.isFinishing());
	}

	@Test
	public void failedDownloadOffersNoInstall() {
		ServerLogin.login();
		Main main = acceptUpgrade();
		finishDownload(main, DownloadManager.STATUS_FAILED);
		assertNull(shadowOf(main).getNextStartedActivity());
		assertFalse(main.isFinishing());
	}

	@Test
	public void downloadBelowAndroid3AnsweredNotFoundOffersNoInstall() {
		// Below SDK 11 the package comes through DownFile; the server has none and answers 404.
		ServerLogin.login();
		String sdk = Build.VERSION.SDK;
		// Build.VERSION.SDK holds the level as a string; setting it to 10 sends the download down
		// the pre-Honeycomb path, and the finally block puts the real value back for later tests.
		ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK", "10");
		try {
			Main main = acceptUpgrade();
			final Dialog progress = ShadowDialog.getLatestDialog();
			ServerLogin.waitFor(new Callable<Boolean>() {
				public Boolean call() {
					// The DownFile progress dialog closes when the 404 answer arrives; the extra
					// second gives any late install Intent time to appear.
					return !progress.isShowing();
				}
			});
			waitASecond();
			assertNull(shadowOf(main).getNextStartedActivity());
		} finally {
			ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK", sdk);
		}
	}

	private static void waitASecond() {
		// Uses wall-clock time, not looper time: the condition turns true only once more than 1000
		// ms have really passed.
		final long until = System.currentTimeMillis() + 1000;
		ServerLogin.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return System.currentTimeMillis() > until;
			}
		});
	}

	/** Serves version 4.3.0, opens Main and takes the upgrade it offers. */
	private Main acceptUpgrade() {
		// Remembered so the wait below can tell a new dialog from any raised earlier, such as the
		// login's.
		final AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		server.setVersion("4.3.0");
		Main main = Robolectric.buildActivity(Main.class).setup().get();
		ServerLogin.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ShadowAlertDialog.getLatestAlertDialog() != before;
			}
		});
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(shadowOf(dialog).getMessage().toString().contains("发现新版本:4.3.0"));
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return main;
	}

	/** Ends the one download with the status given, broadcasts its completion and confirms the install. */
	private static Cursor finishDownload(Main main, int status) {
		DownloadManager manager = (DownloadManager) main.getSystemService(Context.DOWNLOAD_SERVICE);
		Cursor download = manager.query(new DownloadManager.Query());
		// Exactly one download must be queued by the accepted upgrade.
		assertEquals(1, download.getCount());
		download.moveToFirst();
		long id = download.getLong(download.getColumnIndex(DownloadManager.COLUMN_ID));
		// The status set on the shadow request is what the download reports when it is queried
		// after the broadcast.
		shadowOf(shadowOf(manager).getRequest(id)).setStatus(status);
		main.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
				.putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
		shadowOf(Looper.getMainLooper()).idle();
		// Confirms the dialog raised on completion; the caller checks whether this led to an
		// install.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return download;
	}

	@Test
	public void logoutAsksWhetherToDeleteLocalData() {
		Main main = openMain();
		logout(DialogInterface.BUTTON_NEGATIVE);
		// Declining keeps the local database file but still finishes Main.
		assertTrue(new File(Const.DB_FILE_PATH).exists());
		assertTrue(main.isFinishing());

		// A new Main stands for the user coming back after the first logout.
		main = Robolectric.buildActivity(Main.class).setup().get();
		AppSeting seting = logout(DialogInterface.BUTTON_POSITIVE);
		assertFalse(new File(Const.DB_FILE_PATH).exists());
		assertTrue(main.isFinishing());
		// After the data is deleted, settings sends the user back to the splash screen.
		assertEquals(AppSplash.class.getName(),
				shadowOf(seting).getNextStartedActivity().getComponent().getClassName());
	}

	private static AppSeting logout(int button) {
		AppSeting seting = Robolectric.buildActivity(AppSeting.class).setup().get();
		seting.findViewById(R.id.logout_btn).performClick();
		// The button chosen decides whether local data is deleted.
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(seting.isFinishing());
		return seting;
	}
}
