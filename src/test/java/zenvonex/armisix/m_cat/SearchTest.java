/*
 * Tests the search screen a visitor uses before registering. A blank keyword is refused, a search
 * lists part rows, and the register button then carries the car's catalogue keys to Page_Register.
 */
package zenvonex.armisix.m_cat;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;


import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class SearchTest extends AppTestBase {
	/**
	 * Key/value extras for the 1.6 G trim, passed to Page_Search through intent().
	 */
	private static final String[] CAR = { "GMFG", "TOYOTA", "GMODEL", "COROLLA", "CMODEL", "COROLLA ALTIS",
			"CATALOG_ID", "TOY-ALTIS-14", "CPROJREF", "TA14G16", "TITLE", "1.6 G AT" };

	@Test
	public void blankKeywordToastsAndASearchListsPartsThenOffersRegister() {
		Page_Search search = start(Page_Search.class, CAR);
		assertEquals("1.6 G AT", ((TextView) search.findViewById(R.id.text_title)).getText().toString());
		// The register button is hidden before any search.
		assertEquals(View.INVISIBLE, search.findViewById(R.id.button_gotopageregister).getVisibility());
		// A keyword of spaces only counts as blank and gives a toast.
		type(search, R.id.editText_search, "  ");
		click(search, R.id.btn_search);
		assertEquals("ระบุข้อมูลก่อนทำการค้นหา", ShadowToast.getTextOfLatestToast());

		ListView list = searchHeld(search, "filter");
		assertEquals(2, list.getAdapter().getCount());
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("90915-YZZE1", ((TextView) row.findViewById(R.id.text1)).getText().toString());
		assertEquals("OIL FILTER - ไส้กรองน้ำมันเครื่อง", ((TextView) row.findViewById(R.id.text2)).getText().toString());
		// Each row shows the part number, name and price in text1 to text3.
		assertEquals("220.00", ((TextView) row.findViewById(R.id.text3)).getText().toString());

		click(search, R.id.button_gotopageregister);
		Intent register = shadowOf(search).getNextStartedActivity();
		assertEquals(Page_Register.class.getName(), register.getComponent().getClassName());
		assertEquals("TA14G16", register.getStringExtra("CPROJREF"));
		assertEquals("TOY-ALTIS-14", register.getStringExtra("CATALOG_ID"));
	}
}
