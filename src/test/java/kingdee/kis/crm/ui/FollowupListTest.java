/*
 * Opens the follow-up section from the home screen against a local CRM server seeded with two
 * customers and five follow-ups dated 0, 0, 1, 3 and 9 days ago. Setup waits until all five rows
 * are listed. The tests then check the day groups and that a row opens the customer's history.
 * They also feed a speech recogniser result through the phrase list into a search, press a row
 * while a typed search loads, and re-create the home screen.
 */
package kingdee.kis.crm.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.SystemClock;
import android.speech.RecognizerIntent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import crmserver.CrmServer;
import kingdee.kis.crm.R;
import kingdee.kis.crm.ServerLogin;

/**
 * Job 26: all follow-ups, grouped by day, searched by voice or typed text, a row opening the
 * history; the list after the system re-creates the home screen.
 */
@RunWith(RobolectricTestRunner.class)
public class FollowupListTest {

	private CrmServer server;
	/**
	 * Kept so one test can re-create the activity through the controller.
	 */
	private ActivityController<Main> home;
	private Main main;
	/**
	 * Assigned inside the setup wait, since the list only exists once the follow-up section has
	 * been shown.
	 */
	private ListView list;

	@Before
	public void openList() throws Exception {
		server = ServerLogin.startServer();
		ServerLogin.login();
		FollowupData.insert("tBase_Customer", "code", "C1", "name", "甲公司", "addr", "一路1号", "status", "0", "mark", "1");
		FollowupData.insert("tBase_Customer", "code", "C2", "name", "乙公司", "status", "0", "mark", "0");
		// Each entry is the follow-up code, the customer code and the age in days; C1 has three
		// follow-ups and C2 has two.
		String[][] follows = { { "F1", "C1", "0" }, { "F2", "C2", "0" }, { "F3", "C1", "1" }, { "F4", "C2", "3" },
				{ "F5", "C1", "9" } };
		for (String[] f : follows) {
			FollowupData.insert("tRelated_CustomerFollowUp", "followcode", f[0], "customercode", f[1],
					"contactcode", "", "msgtext", "拜访" + f[0], "fdate", FollowupData.daysAgo(Integer.parseInt(f[2])),
					"status", "0");
		}
		home = Robolectric.buildActivity(Main.class).setup();
		main = home.get();
		main.findViewById(R.id.bt_main_followup).performClick();
		ServerLogin.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				list = (ListView) main.findViewById(android.R.id.list);
				// Five rows means every seeded follow-up has loaded and none was filtered out by
				// age.
				return list != null && list.getAdapter() != null && rows().getCount() == 5;
			}
		});
	}

	@After
	public void stopServer() {
		server.stop();
	}

	private ListAdapter rows() {
		// Rows are read from the wrapped adapter, so positions skip the list's header views.
		return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
	}

	private String group(int position) {
		View row = rows().getView(position, null, list);
		TextView label = (TextView) row.findViewById(R.id.tv_followup_groupinfor_g);
		// Only the first row of a day group carries a label; the other rows give null.
		return label == null ? null : label.getText().toString();
	}

	@Test
	public void groupsTodayYesterdayEarlierAndOpensHistory() {
		// Ages 0 and 0 make today(2), age 1 makes yesterday(1), and ages 3 and 9 fall into
		// more(2).
		assertEquals("今天(2)", group(0));
		assertEquals(null, group(1));
		assertEquals("昨天(1)", group(2));
		assertEquals("更多(2)", group(3));
		assertEquals(null, group(4));

		// This is a ListView position, which counts header views, unlike the adapter positions
		// used by group(); the row it lands on belongs to C2.
		list.performItemClick(null, 4, 0);
		Intent history = shadowOf(main).getNextStartedActivity();
		assertEquals(FollowupDetailList.class.getName(), history.getComponent().getClassName());
		assertEquals("C2", history.getStringExtra("custcode"));
		assertEquals("乙公司", history.getStringExtra("custname"));
	}

	@Test
	public void spokenPhrasesAreOfferedThenSearched() throws Exception {
		ResolveInfo recogniser = new ResolveInfo();
		recogniser.activityInfo = new ActivityInfo();
		recogniser.activityInfo.packageName = "speech.recogniser";
		recogniser.activityInfo.name = "Recogniser";
		// Registers an activity for the speech action so the screen finds a recogniser and starts
		// it for a result.
		shadowOf(main.getPackageManager()).addResolveInfoForIntent(
				new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH), recogniser);
		main.findViewById(R.id.bt_followup_speak).performClick();
		ShadowActivity.IntentForResult asked = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, asked.intent.getAction());

		Intent heard = new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS,
				new ArrayList<String>(Arrays.asList("乙公司", "一公司")));
		shadowOf(main).receiveResult(asked.intent, Activity.RESULT_OK, heard);
		ListView phrases = (ListView) main.findViewById(R.id.lv_followup_SpeakSearch);
		assertEquals(View.VISIBLE, phrases.getVisibility());
		// One entry for each phrase the recogniser heard.
		assertEquals(2, phrases.getAdapter().getCount());

		phrases.performItemClick(null, 0, 0);
		ServerLogin.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Choosing 乙公司 searches by customer name and leaves C2's two follow-ups.
				return rows().getCount() == 2;
			}
		});
		assertEquals(View.VISIBLE, list.getVisibility());
	}

	@Test
	public void rowTouchedWhileASearchIsLoading() {
		((EditText) main.findViewById(R.id.et_followup_inputtext)).setText("乙公司");
		main.findViewById(R.id.bt_followup_query).performClick();
		// The row view is taken before the search finishes, so the touch lands on it while the
		// adapter is being replaced; the search must still settle at two rows.
		View row = list.getChildAt(2);
		long now = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, row.getLeft() + 10, row.getTop() + 10, 0));
		ServerLogin.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return rows().getCount() == 2;
			}
		});
	}

	@Test
	public void screenComesBackWhenTheSystemRecreatesIt() {
		// Re-creating destroys and rebuilds Main, which must come back with the customer list in
		// the right frame.
		home.recreate();
		assertTrue(home.get().getSupportFragmentManager().findFragmentById(R.id.right_listframe) instanceof CustomerList);
	}
}
