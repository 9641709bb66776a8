/*
 * Tests the local database adapter and the grid adapter outside the screens' flows. A user row
 * imported from the service is read, updated and deleted. Grid cells get their captions and hand
 * picture addresses to the shared image loader.
 */
package zenvonex.armisix.m_cat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import org.json.JSONArray;
import org.junit.Test;

import zenvonex.armisix.adapter.GridAdapter;
import zenvonex.armisix.database.DataBaseAdapter;
import zenvonex.armisix.webservice.ConnectService;

public class DataTest extends AppTestBase {
	@Test
	public void importKeepsOneUserRowThatCanBeReadChangedAndDeleted() throws Exception {
		register("1กข 1234", "secret");
		JSONArray user = new JSONArray(new ConnectService().CheckUserLoginMcatalog("1กข 1234", "secret"));
		// The started System_Exit activity supplies the context that DataBaseAdapter is built
		// with.
		DataBaseAdapter database = new DataBaseAdapter(start(System_Exit.class)).open();
		database.ImportUserLogin(user);
		// Importing the same user twice still leaves one row.
		database.ImportUserLogin(user);
		assertEquals(1, (int) database.countRow("MAS_USERLOGIN", null));
		assertTrue(database.hasRow("MAS_USERLOGIN"));
		// USER_ID 1 is the id the fresh service gave its only registered user.
		Cursor row = database.GetData("MAS_USERLOGIN", "USER_ID = 1");
		row.moveToFirst();
		assertEquals("COROLLA ALTIS", row.getString(row.getColumnIndex("CMODEL")));
		assertEquals("TA14G16", row.getString(row.getColumnIndex("USER_CPROJREF")));
		row.close();

		ContentValues values = new ContentValues();
		values.put("USER_FNAME", "Somsak");
		// UpdateData and DeleteTable answer the number of rows affected, here the single user.
		assertEquals(1, database.UpdateData("MAS_USERLOGIN", values, "USER_ID = 1"));
		assertEquals(1, (int) database.countRow("MAS_USERLOGIN", "USER_FNAME = 'Somsak'"));
		assertEquals(1, database.DeleteTable("MAS_USERLOGIN", null));
		assertFalse(database.hasRow("MAS_USERLOGIN"));
		database.close();
	}

	@Test
	public void gridCellsShowCaptionsAndHandThePicturesToTheLoader() {
		System_Exit activity = start(System_Exit.class);
		String picture = "http://catalog-images.example/image_catalog/logo/TOY.jpg";
		// The second picture address is empty, so only the first cell is checked against the
		// loader.
		GridAdapter adapter = new GridAdapter(activity, new String[] { picture, "" }, new String[] { "Toyota", "Honda" });
		ViewGroup parent = new LinearLayout(activity);
		View cell = adapter.getView(0, null, parent);
		assertEquals(2, adapter.getCount());
		assertEquals("Toyota", ((TextView) cell.findViewById(R.id.text_cmodel)).getText().toString());
		ImageView image = (ImageView) cell.findViewById(R.id.image1);
		// The loader keys a view by the address plus the target size, so startsWith is used
		// instead of an exact match.
		assertTrue(ImageLoader.getInstance().getLoadingUriForView(image).startsWith(picture));
		// Passing the first cell back as convertView shows that a reused cell gets the new
		// caption.
		assertEquals("Honda", ((TextView) adapter.getView(1, cell, parent).findViewById(R.id.text_cmodel)).getText()
				.toString());
	}
}
