/*
 * Settings screen loaded from the perferance XML resource, whose "clearapp" entry opens an exit
 * confirmation dialog. Confirming wipes every key in the private "Data" preferences file, closes
 * this screen and opens Page_Login, while No only dismisses the dialog. The preferences handle
 * fetched in onCreate is reused by the dialog's click handler.
 */
package zenvonex.armisix.m_cat;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.view.Window;

import zenvonex.armisix.database.DataBaseAdapter;

public class Page_Setting extends PreferenceActivity {
	SharedPreferences pref;
	private DataBaseAdapter database;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before any content is set, and PreferenceActivity's
		// own onCreate sets its layout, so this request has to come before super.onCreate.
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);

		super.onCreate(savedInstanceState);

		addPreferencesFromResource(R.xml.perferance);

		pref = getSharedPreferences("Data", MODE_PRIVATE);



		Preference btn_exit = findPreference("clearapp");

		btn_exit.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference) {
				new AlertDialog.Builder(Page_Setting.this)
						.setTitle("Application")
						.setMessage("Do You Want Exit ?")
						.setPositiveButton("Exit", new DialogInterface.OnClickListener()
						{
							public void onClick(DialogInterface dialog, int id) {
								// Clear stored session data and return to the login page
								pref.edit().clear().commit();

								Page_Setting.this.finish();
								Intent i = new Intent(Page_Setting.this, Page_Login.class);
								startActivity(i);
							}
						}).setNegativeButton("No", null)
						.show();
				// Returning true marks the click as handled, so no default preference action
				// follows it.
				return true;
			}
		});
	}
}
