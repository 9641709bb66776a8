/*
 * Tests the launcher screen: its prompt, the screen a tap opens for each stored CheckLogin value,
 * and the alerts shown when the service is down or there is no network.
 */
package zenvonex.armisix.m_cat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class MainActivityTest extends AppTestBase {
	@Test
	public void opensWithTouchPrompt() {
		MainActivity activity = start(MainActivity.class);
		TextView touch = (TextView) activity.findViewById(R.id.txt_touch);
		assertEquals("Touch the screen to start", touch.getText().toString());
		assertNull(alertMessage());
	}

	@Test
	public void tapOpensTheScreenOfTheLoginState() {
		// An empty CheckLogin opens Page_Example, "login" opens Page_Login and "success" opens the
		// dashboard.
		assertEquals(Page_Example.class.getName(), tapWith(""));
		assertEquals(Page_Login.class.getName(), tapWith("login"));
		assertEquals(Page_Dashboard.class.getName(), tapWith("success"));
	}

	private static String tapWith(String checkLogin) {
		preferences().edit().putString("CheckLogin", checkLogin).commit();
		MainActivity activity = start(MainActivity.class);
		click(activity, R.id.screen);
		return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
	}

	@Test
	public void serviceDownShowsTheErrorOrOffersReloadWithoutNetwork() {
		service.stop();
		start(MainActivity.class);
		// With the service stopped, the alert shows the exception text. The message is also passed
		// as the assertion's failure text.
		assertTrue(alertMessage(), alertMessage().contains("ConnectException"));

		ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network makes MCatActivity's isConnected false, so the reload alert shows
		// instead.
		shadowOf(connectivity).setActiveNetworkInfo(null);
		MainActivity offline = start(MainActivity.class);
		assertEquals(offline.getString(R.string.summary_reload), alertMessage());
	}

	@Test
	public void exitScreenShowsItsLayout() {
		System_Exit exit = start(System_Exit.class);
		// The content frame's first child is the inflated layout, and that layout's first child
		// holds the closing text.
		ViewGroup layout = (ViewGroup) ((ViewGroup) exit.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals("Thank you for using M-Catalogue", ((TextView) layout.getChildAt(0)).getText().toString());
	}
}
