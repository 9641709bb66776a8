/*
 * Walks the car-selection screens in order: the example dialog, makes, models, body models, then
 * the year and trim screen. Each screen is opened from the intent the previous one started, so the
 * extras carry forward. The grids sit inside PullToRefreshGridView, so the helpers unwrap the
 * inner GridView, build a fresh cell view to read a caption and tap positions with
 * performItemClick. Some steps hold background work to show that a grid stays empty until the main
 * looper delivers results.
 */
package zenvonex.armisix.m_cat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshGridView;

import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

public class SelectFlowTest extends AppTestBase {

	@Test
	public void exampleNeedsThreeBrandsThenSetsHeaderAndOpensMakes() {
		Page_Example example = start(Page_Example.class);
		// Accepting with no brands entered gives a toast instead of moving on.
		example.dialog.findViewById(R.id.btn_accept).performClick();
		assertEquals("ยังไม่ได้กรอกข้อมูล", ShadowToast.getTextOfLatestToast());

		((EditText) example.dialog.findViewById(R.id.txt_brand_1)).setText("Toyota");
		((EditText) example.dialog.findViewById(R.id.txt_brand_2)).setText("Honda");
		((EditText) example.dialog.findViewById(R.id.txt_brand_3)).setText("Isuzu");
		example.dialog.findViewById(R.id.btn_accept).performClick();
		// The three brands are joined with " / " into a static field, and the makes screen then
		// shows it as its header.
		assertEquals("Toyota / Honda / Isuzu", Properties.data_top_txt);
		Page_SelectGmfg makes = next(example, Page_SelectGmfg.class);
		assertEquals("Toyota / Honda / Isuzu", text(makes, R.id.textViewHead));
	}

	@Test
	public void makesGridOpensModelsOfTheTappedMakeAndReloadsOnPull() {
		Page_SelectGmfg makes = start(Page_SelectGmfg.class);
		PullToRefreshGridView pull = (PullToRefreshGridView) makes.findViewById(R.id.gridView1);
		GridView grid = pull.getRefreshableView();
		// The fresh service seeds three makes.
		assertEquals(3, grid.getAdapter().getCount());
		assertEquals("Toyota", cellText(grid, 0));

		List<Runnable> background = holdBackground();
		pull(pull);
		runHeld(background);
		// After the held work ran but before idling, the grid is empty: the refresh clears it, and
		// the rows come back only through the looper.
		assertEquals(0, grid.getAdapter().getCount());
		ShadowLooper.idleMainLooper();
		assertEquals(3, grid.getAdapter().getCount());

		tap(grid, 1);
		// peekNextStartedActivity leaves the intent in place, so next() below can still consume
		// it. The make extra is upper case, while the captions are mixed case.
		assertEquals("HONDA", shadowOf(makes).peekNextStartedActivity().getStringExtra("GMFG"));
		Page_SelectGmodel models = next(makes, Page_SelectGmodel.class);
		assertEquals("CIVIC", cellText(grid(models), 0));
	}

	@Test
	public void makesFailToLoadWhenServiceIsDown() {
		service.stop();
		Page_SelectGmfg makes = start(Page_SelectGmfg.class);
		assertEquals(makes.getString(R.string.summary_reload), alertMessage());
		// Reload comes from MCatActivity.onReload: it finishes the screen and starts it again with
		// its own intent, which next() then follows.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertTrue(makes.isFinishing());
		next(makes, Page_SelectGmfg.class);
	}

	@Test
	public void modelsAndBodyModelsHandOnTheChoice() {
		Page_SelectGmodel models = start(Page_SelectGmodel.class, "GMFG", "TOYOTA");
		assertEquals(2, grid(models).getAdapter().getCount());
		assertEquals("HILUX", cellText(grid(models), 1));
		tap(grid(models), 0);
		// Background work is held before the body-model screen starts, so its first load waits and
		// the grid is seen empty until idling.
		List<Runnable> background = holdBackground();
		Page_SelectCmodel bodies = next(models, Page_SelectCmodel.class);
		runHeld(background);
		assertEquals(0, grid(bodies).getAdapter().getCount());
		ShadowLooper.idleMainLooper();
		assertEquals(2, grid(bodies).getAdapter().getCount());
		assertEquals("COROLLA ALTIS E210", cellText(grid(bodies), 1));

		tap(grid(bodies), 0);
		// The chosen body model's intent carries the make, model, body model, catalogue id and
		// front picture address.
		Intent chosen = shadowOf(bodies).peekNextStartedActivity();
		assertEquals("TOYOTA", chosen.getStringExtra("GMFG"));
		assertEquals("COROLLA", chosen.getStringExtra("GMODEL"));
		assertEquals("COROLLA ALTIS", chosen.getStringExtra("CMODEL"));
		assertEquals("TOY-ALTIS-14", chosen.getStringExtra("CATALOG_ID"));
		assertEquals("http://catalog-images.example/image_catalog/model/TOY/TOY-ALTIS-14F.jpg",
				chosen.getStringExtra("IMG_PATH_F"));
		next(bodies, Page_SelectYearTrimLevel.class);
	}

	@Test
	public void severalYearsAskForOneThenTheTrimLevelOpensTheSearch() {
		Page_SelectYearTrimLevel screen = start(Page_SelectYearTrimLevel.class, "GMFG", "TOYOTA", "GMODEL",
				"COROLLA", "CMODEL", "COROLLA ALTIS", "CATALOG_ID", "TOY-ALTIS-14");
		Spinner years = (Spinner) screen.findViewById(R.id.spinner_year);
		assertEquals(3, years.getCount());
		assertEquals("2016", years.getItemAtPosition(2));
		// The spinner listener is called directly with position 1. Idling the main looper delivers
		// the trim levels loaded for that year.
		years.getOnItemSelectedListener().onItemSelected(years, null, 1, 1);
		shadowOf(screen.getMainLooper()).idle();
		RadioGroup trims = (RadioGroup) screen.findViewById(R.id.rg_trimlevel);
		assertEquals(2, trims.getChildCount());

		click(screen, R.id.button_gotopagesearch);
		// No trim is checked yet, so the toast stops the search.
		assertEquals("Please select TrimLevel", ShadowToast.getTextOfLatestToast());
		// RadioGroup.check takes a view id, so this relies on the screen giving one radio button
		// id 1.
		trims.check(1);
		// After switching to the third year, the search is refused again even though a button was
		// checked before.
		years.getOnItemSelectedListener().onItemSelected(years, null, 2, 2);
		shadowOf(screen.getMainLooper()).idle();
		click(screen, R.id.button_gotopagesearch);
		assertEquals("Please select TrimLevel", ShadowToast.getTextOfLatestToast());
		// Back on the second year, checking id 1 lets the search open with that trim's project
		// reference and title.
		years.getOnItemSelectedListener().onItemSelected(years, null, 1, 1);
		shadowOf(screen.getMainLooper()).idle();
		trims.check(1);
		click(screen, R.id.button_gotopagesearch);
		Intent search = shadowOf(screen).getNextStartedActivity();
		assertEquals(Page_Search.class.getName(), search.getComponent().getClassName());
		assertEquals("TA14S18", search.getStringExtra("CPROJREF"));
		assertEquals("1.8 S AT", search.getStringExtra("TITLE"));
		assertEquals("COROLLA ALTIS", search.getStringExtra("CMODEL"));
	}

	@Test
	public void oneYearLoadsItsTrimLevelsAndAFailedLoadSaysNoData() {
		// With a single year, the trims load at once without any spinner selection.
		Page_SelectYearTrimLevel screen = start(Page_SelectYearTrimLevel.class, "CATALOG_ID", "TOY-REVO-15");
		assertEquals(1, ((Spinner) screen.findViewById(R.id.spinner_year)).getCount());
		RadioGroup trims = (RadioGroup) screen.findViewById(R.id.rg_trimlevel);
		assertEquals("2.8 G AT", ((Button) trims.getChildAt(1)).getText().toString());

		service.stop();
		// A new screen started with the service down shows the no-data alert, not the reload one.
		start(Page_SelectYearTrimLevel.class, "CATALOG_ID", "TOY-REVO-15");
		assertEquals(screen.getString(R.string.summary_nodata), alertMessage());
	}

	private static GridView grid(android.app.Activity activity) {
		return ((PullToRefreshGridView) activity.findViewById(R.id.gridView1)).getRefreshableView();
	}

	private static String cellText(GridView grid, int position) {
		return ((TextView) grid.getAdapter().getView(position, null, grid).findViewById(R.id.text_cmodel)).getText()
				.toString();
	}

	private static void tap(AdapterView<?> grid, int position) {
		// The position is passed as the row id as well.
		grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
	}

	private static String text(android.app.Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}
}
