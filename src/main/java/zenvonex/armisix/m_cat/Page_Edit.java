/*
 * Shows the signed-in user's profile for editing and sends changes back to the web service.
 * onCreate shows a progress dialog and starts LoadInfo. LoadInfo logs in again with the
 * registration number and password held in the "Data" preferences, copies the returned user fields
 * into those preferences, then fills the form and loads two images. The edit button checks that
 * every field is filled, builds a request with generateJSON and sends it through SaveDataToServer.
 * SaveDataToServer keeps the new password only if the service answers with the stored USER_ID. The
 * preferences are the state these steps share: the USER_ID that generateJSON sends is whatever
 * LoadInfo last committed.
 */
package zenvonex.armisix.m_cat;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import zenvonex.armisix.database.DataBaseAdapter;
import zenvonex.armisix.webservice.ConnectService;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Page_Edit extends MCatActivity implements View.OnClickListener {

	TextView txtViewHead;
	ImageView imageView_F, imageView_R;
	Button btn_edit, btn_signout;
	TextView text_title, text_cmodel;
	EditText edit_fname, edit_lname, edit_address, edit_telephone, edit_mobile,
			edit_email, edit_pass, edit_carreg;
	private String CATALOG_ID, CPROJREF, TITLE, CMODEL, GMODEL, GMFG,
			IMG_PATH_F, IMG_PATH_R;
	Drawable newDrawable_F, newDrawable_R;
	private ProgressDialog progress;
	private ConnectService connectService = new ConnectService();
	ArrayList<HashMap<String, Object>> MyArrListProvince = new ArrayList<HashMap<String, Object>>();
	private DataBaseAdapter database;
	SharedPreferences pref;
	SharedPreferences.Editor pref_edit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.page_edit);

		// Both screens use the "Data" preferences; pref_edit is a single editor that LoadInfo and
		// SaveDataToServer reuse, and each commit writes everything put into it so far.
		pref = getSharedPreferences("Data", MODE_PRIVATE);
		pref_edit = pref.edit();

		initialWidget();
		// The dialog is created already showing, and LoadInfo dismisses it when it finishes;
		// SaveDataToServer shows this same instance again, so it has to exist before any save
		// starts.
		progress = ProgressDialog.show(this, "", getResources().getString(R.string.summary_progress));
		new LoadInfo().execute();
		text_cmodel.setText(getResources().getString(R.string.summary_info_edit));
		
	}

	/**
	 * Binds the header, the two image views, the title texts and the seven profile fields, and
	 * makes this activity the click handler for both buttons.
	 */
	private void initialWidget() {

		txtViewHead = (TextView) findViewById(R.id.textViewHead);
		imageView_F = (ImageView) findViewById(R.id.image1);
		imageView_R = (ImageView) findViewById(R.id.image2);
		text_cmodel = (TextView) findViewById(R.id.text_cmodel);
		text_title = (TextView) findViewById(R.id.text_title);

		edit_fname = (EditText) findViewById(R.id.edit_fname);
		edit_lname = (EditText) findViewById(R.id.edit_lname);
		edit_address = (EditText) findViewById(R.id.edit_address);
		edit_telephone = (EditText) findViewById(R.id.edit_telephone);
		edit_mobile = (EditText) findViewById(R.id.edit_mobile);
		edit_email = (EditText) findViewById(R.id.edit_email);
		edit_pass = (EditText) findViewById(R.id.edit_pass);

		// ##### Button ########
		btn_edit = (Button) findViewById(R.id.button_edit);
		btn_edit.setOnClickListener(this);
		btn_signout = (Button) findViewById(R.id.button_signout);
		btn_signout.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.button_edit:

			// A single blank field blocks the save, and only a toast is shown.
			if (isFullFill()) {

				// save to server
				String strJson = generateJSON();
				// The JSON string reaches the task as params[0].
				new SaveDataToServer().execute(strJson);

			} else {
				Toast.makeText(getApplicationContext(), "ข้อมูลไม่ครบ",
						Toast.LENGTH_SHORT).show();

			}

			break;

		case R.id.button_signout:

			new AlertDialog.Builder(this)
					.setTitle("Application")
					.setMessage("Do You Want To Sign Out ?")
					.setPositiveButton("Sign Out",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									// commit writes synchronously, so the value is stored before
									// the process is killed a few lines below; an asynchronous
									// apply could be lost.
									pref.edit().putString("CheckLogin", "login")
											.commit();
									Page_Edit.this.finish();

									// After finishing, the task goes to the background and the
									// process is killed, so no other screen of the app stays
									// alive.
									moveTaskToBack(true);
									android.os.Process
											.killProcess(android.os.Process
													.myPid());
								}
							}).setNegativeButton("No", null).show();

			break;
		default:
			break;
		}
	}

	/**
	 * Wraps the user object under "sp_save_mas_user_mobile". For example,
	 * {"sp_save_mas_user_mobile":{"USER_ID":"…","USER_FNAME":"…",…,"USER_PAY_STATUS":"1"}}.
	 * USER_ID is read from preferences and is empty if it was never stored. On a JSONException the
	 * method returns an empty string after posting onReload to the UI thread.
	 */
	private String generateJSON() {
		String strJSON = "";

		// get value control
		String strFname = edit_fname.getText().toString().trim();
		String strLname = edit_lname.getText().toString().trim();
		String strAddress = edit_address.getText().toString().trim();
		String strTelephone = edit_telephone.getText().toString().trim();
		String strMobile = edit_mobile.getText().toString().trim();
		String strEmail = edit_email.getText().toString().trim();
		String strPass = edit_pass.getText().toString().trim();

		JSONObject jsonMain = new JSONObject();
		JSONObject jsonObj = new JSONObject();

		try {
			jsonObj.put("USER_ID", pref.getString("USER_ID", ""));
			jsonObj.put("USER_FNAME", strFname);
			jsonObj.put("USER_LNAME", strLname);
			jsonObj.put("USER_ADDRESS", strAddress);
			jsonObj.put("USER_TELEPHONE", strTelephone);
			jsonObj.put("USER_MOBILE", strMobile);
			jsonObj.put("USER_EMAIL", strEmail);
			jsonObj.put("USER_PASSWORD", strPass);
			// The pay status is always sent as the constant "1", whatever the form holds.
			jsonObj.put("USER_PAY_STATUS", "1");

			jsonMain.put("sp_save_mas_user_mobile", jsonObj);

			strJSON = jsonMain.toString();
		} catch (JSONException e) {
			e.printStackTrace();
			this.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					onReload(Page_Edit.this);
				}
			});
		}

		return strJSON;
	}

	/**
	 * Because each value is trimmed, a field holding only spaces counts as empty. The result is
	 * true only when all seven fields have text.
	 */
	private boolean isFullFill() {
		boolean isFull = false;

		String strFname = edit_fname.getText().toString().trim();
		String strLname = edit_lname.getText().toString().trim();
		String strAddress = edit_address.getText().toString().trim();
		String strTelephone = edit_telephone.getText().toString().trim();
		String strMobile = edit_mobile.getText().toString().trim();
		String strEmail = edit_email.getText().toString().trim();
		String strPass = edit_pass.getText().toString().trim();
		if (!strFname.equals("") && !strLname.equals("")
				&& !strAddress.equals("") && !strTelephone.equals("")
				&& !strPass.equals("") && !strMobile.equals("")
				&& !strEmail.equals(""))
			isFull = true;

		return isFull;
	}

	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Reads the URL's content as a stream and decodes it into a Drawable; any exception, whether
	 * from the network or from decoding, yields null.
	 */
	private Drawable LoadImageFromWebOperations(String url) {
		try {
			InputStream is = (InputStream) new URL(url).getContent();
			Drawable d = Drawable.createFromStream(is, "src name");
			return d;
		} catch (Exception e) {
			return null;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	// Fetches the user's info from the server and stores it in the preferences
	class LoadInfo extends AsyncTask<Object, Integer, Object> {

		@Override
		protected Object doInBackground(Object... params) {

			String strJson = "";

			try {

				// The service is expected to answer with a JSON array of user objects; if that
				// text does not parse, the catch below runs.
				strJson = connectService.CheckUserLoginMcatalog(
						pref.getString("USER_CAR_REGNO", ""),
						pref.getString("USER_PASSWORD", ""));

				JSONArray jsonArrayLogin = new JSONArray(strJson);
				// Every element writes the same keys and commits, so with several elements the
				// last one wins. An empty array leaves the preferences unchanged. A missing key
				// makes getString throw; values already put in that pass stay pending in pref_edit
				// and are written by its next commit.
				for (int i = 0; i < jsonArrayLogin.length(); i++) {
					JSONObject jObj = jsonArrayLogin.getJSONObject(i);
					pref_edit.putString("USER_ID", jObj.getString("USER_ID"));
					pref_edit.putString("USER_FNAME",
							jObj.getString("USER_FNAME"));
					pref_edit.putString("USER_LNAME",
							jObj.getString("USER_LNAME"));
					pref_edit.putString("USER_ADDRESS",
							jObj.getString("USER_ADDRESS"));
					pref_edit.putString("USER_TELEPHONE",
							jObj.getString("USER_TELEPHONE"));
					pref_edit.putString("USER_MOBILE",
							jObj.getString("USER_MOBILE"));
					pref_edit.putString("USER_EMAIL",
							jObj.getString("USER_EMAIL"));
					pref_edit.putString("USER_PASSWORD",
							jObj.getString("USER_PASSWORD"));

					pref_edit.commit();
				}

			} catch (JSONException e) {
				e.printStackTrace();
				// A JSON failure here happens on the worker thread, so onReload is posted to the
				// UI thread.
				Page_Edit.this.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						onReload(Page_Edit.this);
					}
				});
			}

			// onPostExecute runs even after a failure, so the form is then filled from whatever
			// the preferences already hold.
			return null;

		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(Object result) {

			progress.dismiss();

			// The image URLs come from the IMG_PATH_F and IMG_PATH_R preferences, which this class
			// never writes; an absent key gives an empty URI.
			ImageLoader.getInstance().displayImage(
					pref.getString("IMG_PATH_F", ""), imageView_F, options,
					new ImageLoadingListener() {
						@Override
						public void onLoadingStarted(String imageUri, View view) {
						}

						@Override
						public void onLoadingFailed(String imageUri, View view,
								FailReason failReason) {
						}

						@Override
						public void onLoadingComplete(String imageUri,
								View view, Bitmap loadedImage) {
							// On success the image fades in over 1000 ms; a failure or
							// cancellation leaves the view unchanged.
							Animation anim = new AlphaAnimation(0.0f, 1.0f);
							anim.setDuration(1000);
							imageView_F.setAnimation(anim);
						}

						@Override
						public void onLoadingCancelled(String imageUri, View view) {
						}
					});

			ImageLoader.getInstance().displayImage(
					pref.getString("IMG_PATH_R", ""), imageView_R, options,
					new ImageLoadingListener() {
						@Override
						public void onLoadingStarted(String imageUri, View view) {
						}

						@Override
						public void onLoadingFailed(String imageUri, View view,
								FailReason failReason) {
						}

						@Override
						public void onLoadingComplete(String imageUri,
								View view, Bitmap loadedImage) {
							Animation anim = new AlphaAnimation(0.0f, 1.0f);
							anim.setDuration(1000);
							imageView_R.setAnimation(anim);
						}

						@Override
						public void onLoadingCancelled(String imageUri, View view) {
						}
					});

			// The form is filled only here, after doInBackground has committed, so it shows the
			// values just returned by the service.
			edit_fname.setText(pref.getString("USER_FNAME", ""));
			edit_lname.setText(pref.getString("USER_LNAME", ""));
			edit_address.setText(pref.getString("USER_ADDRESS", ""));
			edit_telephone.setText(pref.getString("USER_TELEPHONE", ""));
			edit_mobile.setText(pref.getString("USER_MOBILE", ""));
			edit_email.setText(pref.getString("USER_EMAIL", ""));
			edit_pass.setText(pref.getString("USER_PASSWORD", ""));
			
			super.onPostExecute(result);
		}
	}

	/**
	 * Sends the JSON built by generateJSON and decides from the service's plain-text answer
	 * whether the save worked.
	 */
	class SaveDataToServer extends AsyncTask<Object, Integer, Object> {

		private String strJson = "";

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Shows again the dialog created in onCreate, which LoadInfo dismissed earlier.
			progress.show();

		}

		@Override
		protected Object doInBackground(Object... params) {
			// The answer is kept in a field because doInBackground returns null and onPostExecute
			// needs it.
			strJson = connectService.SaveMasUserMobile(params[0].toString());

			return null;
		}

		@Override
		public void onProgressUpdate(Integer... progress) {

		}

		@Override
		protected void onPostExecute(Object result) {

			// The raw answer is printed to standard output.
			System.out.println(strJson);
			// The service answers the saved user's USER_ID; any other answer is a failed save.
			if (strJson.equals(pref.getString("USER_ID", ""))) {
				// LoadInfo logs in again with the stored password, so it follows the new one.
				pref_edit.putString("USER_PASSWORD",
						edit_pass.getText().toString().trim()).commit();
			} else {
				// On any other answer an alert shows the reload message; its Accept button only
				// closes the dialog.
				new AlertDialog.Builder(Page_Edit.this)
						.setMessage(R.string.summary_reload)
						.setPositiveButton("Accept", null).show();
			}

			// The dialog is dismissed on both paths.
			progress.dismiss();
		}

	}
}
