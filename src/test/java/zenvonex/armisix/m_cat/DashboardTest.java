/*
 * Tests the dashboard that a paid user reaches after login. It covers the car text, the catalogue
 * search, launching a companion app only when that app resolves, and the settings menu that leads
 * to Page_Edit.
 */
package zenvonex.armisix.m_cat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.view.Menu;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;


import org.junit.Test;
import org.robolectric.fakes.RoboMenu;

public class DashboardTest extends AppTestBase {
	/**
	 * Seeds a paid user through the service, logs in through the UI and opens the dashboard from
	 * the intent that the login started.
	 */
	private Page_Dashboard dashboard() {
		register("1กข 1234", "secret");
		return next(login("1กข 1234", "secret"), Page_Dashboard.class);
	}

	@Test
	public void showsTheOwnCarAndCatalogueSearchesItsParts() {
		Page_Dashboard dashboard = dashboard();
		assertEquals("COROLLA ALTIS", ((TextView) dashboard.findViewById(R.id.text_cmodel)).getText().toString());
		click(dashboard, R.id.btn_catalogue);
		Page_Search_In search = next(dashboard, Page_Search_In.class);
		// The search screen's title comes from the trim stored at login.
		assertEquals("1.6 G AT", ((TextView) search.findViewById(R.id.text_title)).getText().toString());
		ListView list = searchHeld(search, "brake");
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("04465-02220", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.text1))
				.getText().toString());
		// After a result is listed, the box view is visible.
		assertEquals(View.VISIBLE, search.findViewById(R.id.box).getVisibility());

		shadowOf(search).clickMenuItem(R.id.menu_setting);
		next(search, Page_Edit.class);
	}

	@Test
	public void travelMateStartsOnlyWhenInstalledAndTheMenuOpensEdit() {
		Page_Dashboard dashboard = dashboard();
		click(dashboard, R.id.btn_travelmate);
		// With nothing resolving the companion app's launcher intent, the button starts nothing.
		assertNull(shadowOf(dashboard).getNextStartedActivity());

		ResolveInfo travelMate = new ResolveInfo();
		travelMate.activityInfo = new ActivityInfo();
		travelMate.activityInfo.packageName = "com.zenvonex.travelmate";
		travelMate.activityInfo.name = "com.zenvonex.travelmate.MainActivity";
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage("com.zenvonex.travelmate");
		// Registering a launcher activity for that package lets the package manager resolve it, so
		// the next click starts the package.
		shadowOf(dashboard.getPackageManager()).addResolveInfoForIntent(launcher, travelMate);
		click(dashboard, R.id.btn_travelmate);
		assertEquals("com.zenvonex.travelmate", shadowOf(dashboard).getNextStartedActivity().getComponent().getPackageName());

		Menu menu = new RoboMenu(dashboard);
		dashboard.onCreateOptionsMenu(menu);
		// The settings item is hidden in the options menu. Clicking it through the shadow still
		// runs the handler and opens Page_Edit.
		assertFalse(menu.findItem(R.id.menu_setting).isVisible());
		shadowOf(dashboard).clickMenuItem(R.id.menu_setting);
		next(dashboard, Page_Edit.class);
	}
}
