/*
 * Checks that the launcher screen finishes and opens the login screen once the main looper has
 * moved 800 ms ahead, and that the login screen shows the device id grouped in fours.
 */
package kingdee.kis.crm.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.gzit.utils.AndroidUtils;

import java.util.concurrent.TimeUnit;

import kingdee.kis.crm.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** Job 1: the launcher screen opens the login screen after 800 ms; login shows the device id. */
@RunWith(RobolectricTestRunner.class)
public class AppSplashTest {

	@Test
	public void splashOpensLoginShowingDeviceId() {
		AppSplash splash = Robolectric.buildActivity(AppSplash.class).setup().get();
		// Runs the main-looper tasks due within 800 ms, which include the delayed start of the
		// login screen.
		ShadowLooper.idleMainLooper(800, TimeUnit.MILLISECONDS);
		Intent next = shadowOf(splash).getNextStartedActivity();
		assertEquals(AppLoginActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(splash.isFinishing());

		AppLoginActivity login = Robolectric.buildActivity(AppLoginActivity.class, next).setup().get();
		String id = AndroidUtils.System.genDeviceID().toLowerCase();
		TextView imei = (TextView) login.findViewById(R.id.tvImeiShow);
		// The regex puts a space after each run of four characters except at the end, e.g.
		// "abcdefghij" becomes "abcd efgh ij".
		assertEquals(login.getString(R.string.str_devicenum) + id.replaceAll("(.{4})(?!$)", "$1 "),
				imei.getText().toString());
	}
}
