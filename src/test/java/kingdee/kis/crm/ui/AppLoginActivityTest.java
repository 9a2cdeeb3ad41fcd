/*
 * Tests the login screen against a local CRM server, started before each test and stopped after
 * it. A good login prepares the local database file, then the licence check refuses it with a
 * toast, leaves the network flag off and keeps the screen open until the back key finishes it. A
 * second login while both database files exist removes the new-path file and clears the saved sync
 * time. A wrong password shows the server's message in an alert.
 */
package kingdee.kis.crm.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.view.KeyEvent;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import crmserver.CrmServer;
import kingdee.kis.crm.R;
import kingdee.kis.crm.ServerLogin;
import kingdee.kis.crm.api.CommonUtil;
import kingdee.kis.crm.api.Const;

/** Jobs 2 and 3: log in against the replacement server; leave the login screen. */
@RunWith(RobolectricTestRunner.class)
public class AppLoginActivityTest {

	private CrmServer server;

	@Before
	public void startServer() throws Exception {
		server = ServerLogin.startServer();
	}

	@After
	public void stopServer() {
		server.stop();
	}

	@Test
	public void goodLoginPreparesDatabaseThenLicenceCheckRefuses() {
		AppLoginActivity login = ServerLogin.login();
		assertTrue(new File(Const.DB_FILE_PATH).exists());
		assertEquals(login.getString(R.string.shell_auth_refused), ShadowToast.getTextOfLatestToast());
		assertFalse(login.isFinishing());
		// After the refusal, the network helper reports the connection as not alive.
		assertFalse(Const.NETMSGDAL.isNetAlive());

		login.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(login.isFinishing());
	}

	@Test
	public void bothDatabaseFilesAtLoginAreReplacedAndSyncTimeCleared() throws Exception {
		AppLoginActivity login = ServerLogin.login();
		// Seeds a sync time so the test can see the second login clear it.
		CommonUtil.SetKeySharedPreferences(login, "AppPreSYNCHRO", "2024-05-06   09:00:00");
		// Copying the prepared database makes both files exist at once, the case being tested.
		Files.copy(new File(Const.DB_FILE_PATH).toPath(), new File(Const.DB_FILE_PATH_NEW).toPath());
		// Clears the earlier toast so the wait below only ends on a toast from this second login.
		ShadowToast.reset();
		ServerLogin.submit(ServerLogin.USER, ServerLogin.PASSWORD);
		ServerLogin.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ShadowToast.getTextOfLatestToast() != null;
			}
		});
		assertFalse(new File(Const.DB_FILE_PATH_NEW).exists());
		assertEquals("", CommonUtil.GetKeySharedPreferencesStr(login, "AppPreSYNCHRO"));
	}

	@Test
	public void wrongPasswordShowsServerError() {
		ServerLogin.submit(ServerLogin.USER, "wrong");
		ServerLogin.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// A ProgressDialog is itself an AlertDialog, so it is skipped to wait for the real
				// error dialog.
				return ShadowAlertDialog.getLatestAlertDialog() != null
						&& !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog);
			}
		});
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("密码错误！", shadowOf(alert).getMessage().toString());
	}
}
