/*
 * Prints what a user would see at launch: the service address, the launcher's prompt text and any
 * alert shown at start. It then prints the screen that a single tap opens.
 */
package zenvonex.armisix.m_cat;

import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;

import org.junit.Test;

/**
 * The app's start command (README): the service replacement on this machine, then MainActivity
 * launched by Robolectric, its host, and tapped once. Not part of the test suite.
 */
public class AppStart extends AppTestBase {
	@Test
	public void launch() {
		MainActivity activity = start(MainActivity.class);
		System.out.println("M-Catalogue, service at " + System.getProperty("mcat.service.url"));
		System.out.println("Launcher shows: " + ((TextView) activity.findViewById(R.id.txt_touch)).getText()
				+ (alertMessage() == null ? "" : " / alert: " + alertMessage()));
		click(activity, R.id.screen);
		System.out.println("A tap opens: " + shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}
}
