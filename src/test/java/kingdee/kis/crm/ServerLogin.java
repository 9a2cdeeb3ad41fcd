package kingdee.kis.crm;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.EditText;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import crmserver.CrmServer;
import kingdee.kis.crm.api.AudioCache;
import kingdee.kis.crm.api.Const;
import kingdee.kis.crm.api.ImageCache;
import kingdee.kis.crm.ui.AppLoginActivity;

/**
 * Test helper: the replacement server (stubs/) on free ports with the app's settings pointed at
 * it, and the socket login as a user makes it on the login screen.
 */
public final class ServerLogin {

	public static final String CUST3GNO = "11666";
	public static final String USER = "kis";
	public static final String PASSWORD = "kis123";

	/**
	 * Starts the server and points the app at it, with the database files and caches in a new
	 * folder of this test's own (without external storage Const uses one fixed folder).
	 */
	public static CrmServer startServer() throws Exception {
		File dir = Files.createTempDirectory("crm").toFile();
		Const.DB_PATH = dir.getPath();
		Const.DB_FILE_PATH = dir + "/" + Const.DB_FILE;
		Const.DB_FILE_PATH_NEW = dir + "/NEW_" + Const.DB_FILE;
		ImageCache.cachePath = dir + "/imagecache";
		AudioCache.cachePath = dir + "/audiocache";
		new File(ImageCache.cachePath).mkdirs();
		new File(AudioCache.cachePath).mkdirs();
		CrmServer server = new CrmServer(new File("stubs/accounts.txt"));
		int[] ports = server.start(0, 0);
		Const.SOKECT_IP = "127.0.0.1";
		Const.SOKECT_PORT = ports[0];
		Const.MClOUD_IP = "127.0.0.1:" + ports[1];
		Const.CHECK_VERSION_API_URL = "http://127.0.0.1:" + ports[1] + "/download/smcrm.json";
		return server;
	}

	/** Fills the login form and submits it; the login runs on the app's worker thread. */
	public static AppLoginActivity submit(String user, String password) {
		AppLoginActivity login = Robolectric.buildActivity(AppLoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.inputCust3gNo)).setText(CUST3GNO);
		((EditText) login.findViewById(R.id.inputName)).setText(user);
		((EditText) login.findViewById(R.id.inputPassword)).setText(password);
		login.findViewById(R.id.loginSubmitBtn).performClick();
		return login;
	}

	/**
	 * A good login, done once the local database is prepared and the licence check, which always
	 * refuses, has answered with its toast.
	 */
	public static AppLoginActivity login() {
		new File(Const.DB_FILE_PATH).delete();
		AppLoginActivity login = submit(USER, PASSWORD);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ShadowToast.getTextOfLatestToast() != null;
			}
		});
		return login;
	}

	/** Runs the main looper until the condition holds (30 s at most). */
	public static void waitFor(Callable<Boolean> condition) {
		try {
			for (int i = 0; i < 1500; i++) {
				shadowOf(Looper.getMainLooper()).idle();
				if (condition.call()) {
					return;
				}
				Thread.sleep(20);
			}
		} catch (Exception e) {
			throw new AssertionError(e);
		}
		fail("condition not reached");
	}
}
