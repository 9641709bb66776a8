/*
 * Shared base of the Robolectric tests. Each test gets a fresh CatalogueService on its own
 * address, published in the mcat.service.url property, and AsyncTask work runs inline, so results
 * land once the main looper is idled. Helpers start screens from key/value extras, follow the
 * intent a screen started, click, type, pull to refresh and read the latest alert. holdBackground
 * and runHeld let a test look at a screen before its background results arrive.
 */
package zenvonex.armisix.m_cat;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import catalogue.service.CatalogueService;
import zenvonex.armisix.webservice.ConnectService;

/**
 * Runs each test against a fresh service replacement, with the screens' background tasks run in
 * line so that a test sees their results once the main looper is idle.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	/**
	 * A new instance is made before every test, and some tests stop it early so that the screens'
	 * service calls fail.
	 */
	protected CatalogueService service;

	@Before
	public void startService() throws Exception {
		service = new CatalogueService(CatalogueService.DEFAULT_DATA);
		System.setProperty("mcat.service.url", service.start());
		// This executor is static, and holdBackground replaces it, so it is reset here in case an
		// earlier test never reached runHeld.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		// A failed save in an earlier test sets this static flag, and only Page_Register clears it.
		Page_Register._isError = false;
	}

	@After
	public void stopService() {
		service.stop();
	}

	/** Registers and pays for a Corolla Altis 1.6 G through the app's own service calls; answers its USER_ID. */
	protected static String register(String carRegNo, String password) {
		ConnectService connect = new ConnectService();
		// carRegNo and password are spliced into the JSON text as they are, so they must hold no
		// quote or backslash. The user is saved with pay status 0.
		String userId = connect.SaveMasUserMobile("{\"sp_save_mas_user_mcat\":{\"USER_ID\":\"\",\"USER_FNAME\":\"Somchai\","
				+ "\"USER_LNAME\":\"Jaidee\",\"USER_ADDRESS\":\"1 Sukhumvit Rd\",\"USER_TELEPHONE\":\"021234567\","
				+ "\"USER_MOBILE\":\"0812345678\",\"USER_EMAIL\":\"somchai@mail.example\",\"USER_CAR_REGNO\":\"" + carRegNo
				+ "\",\"USER_PASSWORD\":\"" + password + "\",\"USER_CAR_PROVINCEID\":\"10\",\"USER_CATALOG_ID\":\"TOY-ALTIS-14\","
				+ "\"USER_CPROJREF\":\"TA14G16\",\"USER_PAY_STATUS\":\"0\"}}");
		// This second call sets USER_PAY_STATUS to 1 for the id the save answered, which turns the
		// user into a paid one.
		connect.RegisTxnUserMobile("{\"sp_regis_txn_user_mcat\":{\"USER_ID\":\"" + userId + "\",\"USER_PAY_STATUS\":\"1\"}}");
		return userId;
	}

	/** The login screen after its dialog was sent that car and password. */
	protected static Page_Login login(String carRegNo, String password) {
		Page_Login login = start(Page_Login.class);
		((EditText) login.dia_login.findViewById(R.id.edt_user)).setText(carRegNo);
		((EditText) login.dia_login.findViewById(R.id.edt_pass)).setText(password);
		login.dia_login.findViewById(R.id.btn_login).performClick();
		// Idling delivers the login's background result, including any screen it starts or alert
		// it shows.
		ShadowLooper.idleMainLooper();
		return login;
	}

	/** Holds the screens' background tasks back until the test runs them, as a worker thread would. */
	protected static List<Runnable> holdBackground() {
		List<Runnable> background = new ArrayList<Runnable>();
		ShadowPausedAsyncTask.overrideExecutor(background::add);
		return background;
	}

	/** Runs the held tasks' background work, whose results wait for the main looper; later tasks run in line. */
	protected static void runHeld(List<Runnable> background) {
		// The inline executor is restored first. Otherwise a held task that starts another task
		// would add to the list while forEach walks it, and ArrayList rejects that with
		// ConcurrentModificationException.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		background.forEach(Runnable::run);
	}

	/**
	 * Searches the keyword on a parts screen with the background work held: the list stays empty
	 * until the main looper hands the rows over, then the list is returned.
	 */
	protected static ListView searchHeld(Activity search, String keyword) {
		List<Runnable> background = holdBackground();
		type(search, R.id.editText_search, keyword);
		click(search, R.id.btn_search);
		runHeld(background);
		ListView list = (ListView) search.findViewById(R.id.listview_searchprice);
		// An empty list at this point shows that the rows reach the adapter only through the main
		// looper, not from the background work itself.
		assertEquals(0, list.getAdapter().getCount());
		ShadowLooper.idleMainLooper();
		return list;
	}

	protected static SharedPreferences preferences() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("Data", Context.MODE_PRIVATE);
	}

	protected static Intent intent(Class<? extends Activity> screen, String... extras) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen);
		// extras holds key/value pairs: ("GMFG", "A", "GMODEL", "B") gives two extras. An odd
		// count fails on extras[i + 1].
		for (int i = 0; i < extras.length; i += 2) {
			intent.putExtra(extras[i], extras[i + 1]);
		}
		return intent;
	}

	protected static <T extends Activity> T start(Class<T> screen, String... extras) {
		return start(screen, intent(screen, extras));
	}

	protected static <T extends Activity> T start(Class<T> screen, Intent intent) {
		// setup() takes the activity through create, start and resume. Idling then delivers
		// results posted during those steps.
		T activity = Robolectric.buildActivity(screen, intent).setup().get();
		ShadowLooper.idleMainLooper();
		return activity;
	}

	/** The screen that from started last, started in its turn. */
	protected static <T extends Activity> T next(Activity from, Class<T> screen) {
		// getNextStartedActivity removes the intent it returns and gives null when the screen
		// started nothing, so the next line then fails.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		// Restarting with the recorded intent keeps the extras the screen put into it.
		return start(screen, intent);
	}

	protected static void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
		ShadowLooper.idleMainLooper();
	}

	/** Pulls the view down from its top far enough to refresh it, and lets it go. */
	protected static void pull(View view) {
		((PullToRefreshBase<?>) view).getRefreshableView().scrollTo(0, 0);
		// The inner view is first scrolled to the top, where a downward drag counts as a pull. The
		// touch goes down at y 10, moves to 30, 40 and 2000, and lifts at 2000, with event times 0
		// to 4. The long last move carries the pull past its refresh point.
		int[] actions = { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE,
				MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP };
		int[] heights = { 10, 30, 40, 2000, 2000 };
		for (int i = 0; i < actions.length; i++) {
			view.dispatchTouchEvent(MotionEvent.obtain(0, i, actions[i], 10, heights[i], 0));
		}
		ShadowLooper.idleMainLooper();
	}

	/**
	 * Unlike click, this does not idle the main looper.
	 */
	protected static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	/** The message of the alert that shows last, progress dialogs aside. */
	protected static String alertMessage() {
		List<Dialog> dialogs = ShadowDialog.getShownDialogs();
		// Walks from the newest dialog back to the oldest. ProgressDialog extends AlertDialog, so
		// it is excluded by name, and dismissed alerts are skipped. Gives null when no alert is
		// showing.
		for (int i = dialogs.size() - 1; i >= 0; i--) {
			if (dialogs.get(i) instanceof AlertDialog && !(dialogs.get(i) instanceof ProgressDialog)
					&& dialogs.get(i).isShowing()) {
				return shadowOf((AlertDialog) dialogs.get(i)).getMessage().toString();
			}
		}
		return null;
	}
}
