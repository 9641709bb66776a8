/*
 * Shows a registration form for the catalogue entry passed in through intent extras, loads the
 * province list from a web service in the background, and submits the form as JSON. onCreate reads
 * the extras, binds the widgets, queries in-app billing inventory and starts LoadDataFromServer,
 * whose onPostExecute fills the images and the province spinner through showData. The register
 * button checks the form with isFullFill, builds the save payload with generateJSON and runs
 * SaveDataToServer. The reply leads to a dialog or to UpdateData with generateUpdateJSON, which
 * then calls finishRegister to open the login page. The fields getUSERID and sendPurchase carry
 * state between these steps, and the "Data" preferences hold car-registration-to-user-ID entries
 * plus "USER_ID" and "CheckLogin".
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
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.android.vending.ultils.IabHelper;
import com.android.vending.ultils.IabResult;
import com.android.vending.ultils.Inventory;
import com.android.vending.ultils.Purchase;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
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

public class Page_Register extends MCatActivity implements View.OnClickListener {
	// --------------------------------------
	ImageView imageView_F, imageView_R;
	TextView text_cmodel, text_title, txtViewHead;
	EditText edit_fname, edit_lname, edit_address, edit_telephone,
			edit_mobile, edit_email, edit_carreg, edit_pass;
	Spinner spinner_carprovince;
	Button btn_register;

	Drawable newDrawable_F, newDrawable_R;
	// --------------------------------------
	private ConnectService connectService = new ConnectService();
	/**
	 * Each map holds the string keys PROVINCEID and PROVINCENAME. Spinner position p maps to list
	 * index p - 1 because showData puts a prompt entry at position 0.
	 */
	ArrayList<HashMap<String, Object>> MyArrListProvince = new ArrayList<HashMap<String, Object>>();

	/**
	 * getUSERID is set to "" for a new user on submit and later to the ID the server returns.
	 * sendPurchase is "0" in the save payload and "1" before the update payload is sent.
	 */
	private String sendUSERID, sendUSERID_Purchased, GMFG, GMODEL, CMODEL,
			CATALOG_ID, IMG_PATH_F, IMG_PATH_R, CPROJREF, TITLE, getUSERID,
			sendPurchase;

	private ProgressDialog progress;
	PullToRefreshScrollView mPullRefreshScrollView;
	ScrollView mScrollView;
	private DataBaseAdapter database;
	SharedPreferences pref;
	SharedPreferences pref_id;

	private Boolean _IsSuccess = false;
	/**
	 * Read and reset to false in SaveDataToServer.onPostExecute. If it is true when a save reply
	 * arrives (and the reply is not the duplicate message), the reload dialog is shown instead of
	 * storing the reply.
	 */
	public static Boolean _isError = false;

	// Car registration already stored on this device
	private Boolean _IsRepeat = false;

	// Vending
	private IabHelper mHelper;
	private static final String PUBKEY = "YOUR_BASE64_PUBLIC_KEY";
	public ProgressDialog mProgressDialog;
	private Purchase purchase;

	protected static final String SKU = "android.test.purchased";
	protected static final int BUY_REQUEST_CODE = 1002;
	public static final int DIALOG_DOWNLOAD_PROGRESS = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.page_register);

		// The activity must be started with extras: getExtras returns null when there are none,
		// and the getString calls below would then throw.
		Bundle bundle = this.getIntent().getExtras();
		GMFG = bundle.getString("GMFG");
		GMODEL = bundle.getString("GMODEL");
		CMODEL = bundle.getString("CMODEL");
		CATALOG_ID = bundle.getString("CATALOG_ID");
		IMG_PATH_F = bundle.getString("IMG_PATH_F");
		IMG_PATH_R = bundle.getString("IMG_PATH_R");
		CPROJREF = bundle.getString("CPROJREF");
		TITLE = bundle.getString("TITLE");
		// Both handles open the same "Data" file. pref_id is used with car registrations as keys,
		// and pref holds "USER_ID" and "CheckLogin".
		pref = this.getSharedPreferences("Data", MODE_PRIVATE);
		pref_id = this.getSharedPreferences("Data", MODE_PRIVATE);

		// Must run before inventoryVending and txtViewHead.setText, because the inventory callback
		// writes to btn_register.
		initialWidget();
		mHelper = new IabHelper(this, PUBKEY);
		inventoryVending();
		// Dismissed in LoadDataFromServer.onPostExecute once the province list has been shown.
		progress = ProgressDialog.show(this, "", getResources().getString(
				R.string.summary_progress));
		txtViewHead.setText(Properties.data_top_txt);

		new LoadDataFromServer().execute();
		// Pull To Refresh ScrollView ========================================================
		mPullRefreshScrollView = (PullToRefreshScrollView) findViewById(R.id.pull_refresh_scrollview);
		mPullRefreshScrollView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {

					@Override
					public void onRefresh(
							PullToRefreshBase<ScrollView> refreshView) {
						// A refresh empties the images and every field, moves the spinner back to
						// the prompt, clears the province list and loads it again. The same
						// progress dialog is reused and dismissed by the new load.
						progress.show();
						imageView_F.setImageDrawable(null);
						imageView_R.setImageDrawable(null);
						edit_fname.setText("");
						edit_lname.setText("");
						edit_address.setText("");
						edit_telephone.setText("");
						edit_mobile.setText("");
						edit_email.setText("");
						edit_carreg.setText("");
						edit_pass.setText("");
						spinner_carprovince.setSelection(0);
						MyArrListProvince.clear();
						new LoadDataFromServer().execute();

					}

				});
		// -----------------------------Pull To Refresh ----------//		
		mScrollView = mPullRefreshScrollView.getRefreshableView();
	}

	/**
	 * Looks up every view once and registers this activity as the register button's click handler.
	 * All later methods rely on these fields being non-null.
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
		edit_carreg = (EditText) findViewById(R.id.edit_carreg);
		edit_pass = (EditText) findViewById(R.id.edit_pass);

		spinner_carprovince = (Spinner) findViewById(R.id.spinner_carprovince);
		btn_register = (Button) findViewById(R.id.button_register);
		btn_register.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button_register:
			// Only a complete form is sent. An incomplete one shows a short toast and leaves all
			// state unchanged.
			if (isFullFill()) // ENTER ALL DATA FILL.
			{
				progress.show();
				// Starting from an empty ID and pay status "0" marks the save as a new, unpaid
				// registration. The reply handling later sets both values before the update call.
				getUSERID = ""; // Empty ID for a new user.
				sendPurchase = "0";
				String strJson = generateJSON();
				new SaveDataToServer().execute(strJson);
			} else {
				Toast.makeText(getApplicationContext(), "ข้อมูลไม่ครบ", Toast.LENGTH_SHORT)
						.show();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Asks billing for the single SKU. If a purchase is owned, the button is disabled and labelled
	 * Purchased, and the purchase is then consumed. When consumption succeeds, the button is
	 * re-enabled with the price label. If the query or consumption fails, the button keeps its
	 * last state.
	 */
	public void inventoryVending() {
		ArrayList<String> arr_vending = new ArrayList<String>();
		arr_vending.add(SKU);
		mHelper.queryInventoryAsync(true, arr_vending,
				new IabHelper.QueryInventoryFinishedListener() {

					@Override
					public void onQueryInventoryFinished(IabResult result,
							Inventory inv) {
						if (result.isSuccess()) {
							purchase = inv.getPurchase(SKU);
							if (purchase != null) {
								btn_register.setText("Purchased");
								btn_register.setEnabled(false);
							}
							if (inv.hasPurchase(SKU)) {
								mHelper.consumeAsync(purchase,
										new IabHelper.OnConsumeFinishedListener() {
											@Override
											public void onConsumeFinished(
													Purchase purchase,
													IabResult result) {
												if (result.isSuccess()) {
													btn_register
															.setText("0.99$ / Register");
													btn_register.setEnabled(true);
												}
											}
										});
							}
						}

					}
				});
	}

	/**
	 * Drops the local entry for the current registration text, marks the device as logged in and
	 * opens Page_Login.
	 */
	private void finishRegister() {
		pref_id.edit().remove(edit_carreg.getText().toString()).commit();
		pref.edit().putString("CheckLogin", "login").commit();
		Intent intent = new Intent(this, Page_Login.class);
		startActivity(intent);
	}

	/**
	 * Runs on the UI thread from LoadDataFromServer.onPostExecute. It starts both image loads,
	 * sets the model and title text, and rebuilds the spinner adapter from MyArrListProvince.
	 */
	private void showData() {
		// ------------------------------------------------------------------------

		ImageLoader.getInstance().displayImage(IMG_PATH_F, imageView_F,
				options, new ImageLoadingListener() {

					@Override
					public void onLoadingStarted(String arg0, View arg1) {

					}

					@Override
					public void onLoadingFailed(String arg0, View arg1,
							FailReason arg2) {

					}

					@Override
					public void onLoadingComplete(String arg0, View arg1,
							Bitmap arg2) {
						// Fades the image in over 1000 ms once it has loaded. A failed or
						// cancelled load leaves the view empty.
						Animation anim = new AlphaAnimation(0.0f, 1.0f);
						anim.setDuration(1000);
						imageView_F.setAnimation(anim);
					}

					@Override
					public void onLoadingCancelled(String arg0, View arg1) {

					}
				});

		ImageLoader.getInstance().displayImage(IMG_PATH_R, imageView_R,
				options, new ImageLoadingListener() {

					@Override
					public void onLoadingStarted(String arg0, View arg1) {

					}

					@Override
					public void onLoadingFailed(String arg0, View arg1,
							FailReason arg2) {

					}

					@Override
					public void onLoadingComplete(String arg0, View arg1,
							Bitmap arg2) {
						Animation anim = new AlphaAnimation(0.0f, 1.0f);
						anim.setDuration(1000);
						imageView_R.setAnimation(anim);
					}

					@Override
					public void onLoadingCancelled(String arg0, View arg1) {

					}
				});
		// ------------------------------------------------------------------------
		text_cmodel.setText(CMODEL);
		text_title.setText(TITLE);
		ArrayList<String> arlProvince = new ArrayList<String>();

		// The prompt is added only before the first province. For example, 3 provinces give 4
		// entries with the prompt at position 0, and an empty list gives an empty spinner with no
		// prompt.
		for (int i = 0; i < MyArrListProvince.size(); i++) {
			HashMap<String, Object> map = MyArrListProvince.get(i);
			if ((arlProvince.isEmpty())) {
				arlProvince
						.add("กรุณาเลือกจังหวัด");
			}
			arlProvince.add(map.get("PROVINCENAME").toString());
		}
		// Spinner Province
		String[] array_province = arlProvince.toArray(new String[arlProvince
				.size()]);
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, array_province);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner_carprovince.setAdapter(adapter);
		// ------------------------------------------------------------------------
		
	}

	/**
	 * Reads the URL content on the calling thread, so it performs network I/O wherever it is
	 * called. Any exception is swallowed and null is returned.
	 */
	private Drawable LoadImageFromWebOperations(String url) {
		Drawable d = null;
		try {
			InputStream is = (InputStream) new URL(url).getContent();
			d = Drawable.createFromStream(is, "src name");
		} catch (Exception e) {
		}
		return d;
	}

	// Check EditText fullfill.================================================
	private boolean isFullFill() {
		// Every text field is trimmed first, so input made only of spaces counts as empty. The
		// province must be moved off position 0, the prompt.
		boolean isFull = false;
		// 1.fName 2.LName 3.Addr 4.Tel 5.Mobile 6.Email 7.CarReg 8.Pass
		// 9.carPro;
		String strFname = edit_fname.getText().toString().trim();
		String strLname = edit_lname.getText().toString().trim();
		String strAddress = edit_address.getText().toString().trim();
		String strTelephone = edit_telephone.getText().toString().trim();
		String strMobile = edit_mobile.getText().toString().trim();
		String strEmail = edit_email.getText().toString().trim();
		String strCarReg = edit_carreg.getText().toString().trim();
		String strCarPass = edit_pass.getText().toString().trim();
		int posCarProvince = spinner_carprovince.getSelectedItemPosition();

		if (!strFname.equals("") && !strLname.equals("")
				&& !strAddress.equals("") && !strTelephone.equals("")
				&& !strMobile.equals("") && !strEmail.equals("")
				&& !strCarPass.equals("") && !strCarReg.equals("")
				&& (posCarProvince != 0)) {
			isFull = true;
		}
		return isFull;
	}// *************************isFullFill*******************************************//


	/**
	 * Assumes isFullFill has passed, so the spinner position is at least 1. For example, position
	 * 2 selects list index 1. The fields are wrapped under the key "sp_save_mas_user_mcat". If a
	 * JSONException occurs, it is printed and an empty string is returned.
	 */
	private String generateJSON() {
		String strJSON = "";
		String strFname = edit_fname.getText().toString().trim();
		String strLname = edit_lname.getText().toString().trim();
		String strAddress = edit_address.getText().toString().trim();
		String strTelephone = edit_telephone.getText().toString().trim();
		String strMobile = edit_mobile.getText().toString().trim();
		String strEmail = edit_email.getText().toString().trim();
		String strCarReg = edit_carreg.getText().toString().trim(); // CarReg
		String strCarPass = edit_pass.getText().toString().trim(); // Pass
		int posCarProvince = spinner_carprovince.getSelectedItemPosition();
		// Spinner position 0 is the prompt, so shift by one.
		String carProvinceId = MyArrListProvince.get(posCarProvince - 1).get(
				"PROVINCEID").toString();

		JSONObject jsonMain = new JSONObject();
		JSONObject jsonObj = new JSONObject();
		try {
			jsonObj.put("USER_ID", getUSERID);
			jsonObj.put("USER_FNAME", strFname);
			jsonObj.put("USER_LNAME", strLname);
			jsonObj.put("USER_ADDRESS", strAddress);
			jsonObj.put("USER_TELEPHONE", strTelephone);
			jsonObj.put("USER_MOBILE", strMobile);
			jsonObj.put("USER_EMAIL", strEmail);
			jsonObj.put("USER_CAR_REGNO", strCarReg);
			jsonObj.put("USER_PASSWORD", strCarPass);
			jsonObj.put("USER_CAR_PROVINCEID", carProvinceId);
			jsonObj.put("USER_CATALOG_ID", CATALOG_ID);
			jsonObj.put("USER_CPROJREF", CPROJREF);
			jsonObj.put("USER_PAY_STATUS", sendPurchase);

			jsonMain.put("sp_save_mas_user_mcat", jsonObj);
			strJSON = jsonMain.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return strJSON;
	}

	/**
	 * Carries only the user ID and pay status, wrapped under "sp_regis_txn_user_mcat". It reads
	 * getUSERID and sendPurchase, so both must be set before it is called.
	 */
	private String generateUpdateJSON() {
		String strJSON = "";
		JSONObject jsonMain = new JSONObject();
		JSONObject jsonObj = new JSONObject();
		try {
			jsonObj.put("USER_ID", getUSERID);
			jsonObj.put("USER_PAY_STATUS", sendPurchase);
			jsonMain.put("sp_regis_txn_user_mcat", jsonObj);
			strJSON = jsonMain.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return strJSON;
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	/**
	 * Fetches and parses the province list off the UI thread, then shows it and ends the progress
	 * and refresh indicators on the UI thread.
	 */
	class LoadDataFromServer extends AsyncTask<Object, Integer, Object> {

		@Override
		protected Object doInBackground(Object... params) {
			try {
				// Fetch the province list.
				String strJson = connectService.GetProvince();
				// If the reply is not a JSON array, this throws before the list is replaced, so
				// the old list stays in place. After a refresh that list is empty.
				JSONArray jsonArrayProvince = new JSONArray(strJson);
				// Replaced with a new list instead of appended to, so a reload never duplicates
				// provinces.
				MyArrListProvince = new ArrayList<HashMap<String, Object>>();

				for (int i = 0; i < jsonArrayProvince.length(); i++) {
					JSONObject jObj = jsonArrayProvince.getJSONObject(i);
					HashMap<String, Object> map = new HashMap<String, Object>();

					String PROVINCEID = jObj.getString("PROVINCEID");
					String PROVINCENAME = jObj.getString("PROVINCENAME");
					map.put("PROVINCEID", PROVINCEID);
					map.put("PROVINCENAME", PROVINCENAME);

					MyArrListProvince.add(map);
				}

			} catch (JSONException e) {
				e.printStackTrace();
				// onReload needs the UI thread, so it is posted there. onPostExecute still runs
				// after this with whatever was parsed before the failure.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						onReload(Page_Register.this);
					}
				});
			}
			return null;
		}// End doInBackground

		@Override
		public void onProgressUpdate(Integer... progress) {
		}

		@Override
		protected void onPostExecute(Object result) {
			showData();

			progress.dismiss();
			mPullRefreshScrollView.onRefreshComplete();
		}
	}

	/**
	 * Sends the save payload in params[0] and handles the server's reply text on the UI thread.
	 */
	class SaveDataToServer extends AsyncTask<Object, Integer, Object> {
		private String strJson = "";

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progress.show();
		}

		@Override
		protected Object doInBackground(Object... params) {

			try {
				// If the call throws, strJson stays "" and the reply handling below takes its last
				// branch with that empty value.
				strJson = connectService.SaveMasUserMobile(params[0].toString());
			} catch (Exception e) {
			}
			return null;
		}// End doInBackground

		@Override
		public void onProgressUpdate(Integer... progress) {
		}

		@Override
		protected void onPostExecute(Object result) {

			System.out.println(strJson);
			// Assigned here but not read anywhere in the code shown.
			sendUSERID = strJson;
			// _IsRepeat is true when this device already stored an ID under the raw registration
			// text.
			if (!pref_id
					.getString(edit_carreg.getText().toString(), "")
					.equals("")) {
				_IsRepeat = true; // Already registered from this device.
			} else {
				_IsRepeat = false;
			}

			// Check server reply ==========
			if (strJson.equals("Car RegNo already exists, please change your Car RegNo")) {
				// Duplicate with no local record: the registration belongs to someone else, so
				// only a dialog is shown and nothing is stored.
				if (!_IsRepeat) {
					new AlertDialog.Builder(Page_Register.this)
							.setTitle("M-Catalogue")
							.setMessage(R.string.summary_repeat) // Check ทะเบียน ซ้ำ
							.setPositiveButton("Cancel",
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											dialog.dismiss();
										}
									}).show();
				} else {
					// Duplicate that this device registered itself: the registration is locked,
					// the stored USER_ID is reused and the paid update is sent.
					edit_carreg.setFocusable(false);
					getUSERID = pref.getString("USER_ID", ""); // Stored USER_ID of this device.
					System.out.println("ID Not Purchase" + getUSERID);
					Toast.makeText(
							Page_Register.this,
							getResources().getString(
									R.string.summary_purchase_success), Toast.LENGTH_SHORT)
							.show();
					sendPurchase = "1";
					System.out.println("SendID:" + getUSERID);
					String strJson = generateUpdateJSON();
					new UpdateData().execute(strJson);
					pref.edit().putString("CheckLogin", "login").commit();
					progress.show();
				}
			} else if (_isError) {
				_isError = false;
				new AlertDialog.Builder(Page_Register.this)
						.setCancelable(false)
						.setMessage(R.string.summary_reload)
						.setPositiveButton("Accept",
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										dialog.dismiss();
									}
								}).show();
			} else {
				// Any other reply is taken as the new user's ID. It is stored under the
				// registration text and as USER_ID, then sent in the paid update.
				pref_id.edit()
						.putString(edit_carreg.getText().toString(), strJson)
						.commit();
				edit_carreg.setFocusable(false);
				_IsRepeat = true;
				getUSERID = strJson;
				pref.edit().putString("USER_ID", strJson).commit();
				System.out.println("ID :" + getUSERID);
				sendPurchase = "1";
				String strJson = generateUpdateJSON();
				new UpdateData().execute(strJson);
				pref.edit().putString("CheckLogin", "login").commit();
				
			}

			// Runs after every branch, so the dialog shown by onPreExecute never outlives the
			// reply handling.
			progress.dismiss();
		}
	}
	
	  /**
	   * Sends the pay-status update and finishes registration when it reports pay status "1". Both
	   * shown callers set sendPurchase to "1" before running it.
	   */
	  class UpdateData extends AsyncTask<Object, Integer, Object> {		
			private String strJson ="";
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
			}
			
			@Override
			protected Object doInBackground(Object... params) {
				// No exception handling surrounds this call, unlike the save task.
				strJson = connectService.RegisTxnUserMobile(params[0].toString());
				return null;
			}
			
			@Override
			public void onProgressUpdate(Integer... progress) {
			}

			@Override
			protected void onPostExecute(Object result) {
				System.out.println("Update :" + strJson);
				progress.dismiss();
				// The check reads the shared field when the task completes, not the value used
				// when the payload was built.
				if (sendPurchase.equals("1")) {
					finishRegister();
				}
			}
		}
}
