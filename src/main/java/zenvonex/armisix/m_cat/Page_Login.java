/*
 * Shows a login dialog over this activity, sends the typed user name and password to the web
 * service on a background task, and copies the returned user row into the "Data" shared
 * preferences. onCreate builds the dialog and a progress dialog, and the login button reaches
 * Login through onClick. Login checks the fields, shows the progress and starts LoginOnServer.
 * doInBackground parses the reply and sets _isSuccess, then onPostExecute either opens
 * Page_Dashboard or shows an alert whose button reopens the login dialog. pref and pref_edit are
 * shared by the UI methods and the task.
 */
package zenvonex.armisix.m_cat;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;

import zenvonex.armisix.webservice.ConnectService;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Page_Login extends MCatActivity implements View.OnClickListener {
	private Button btn_login, btn_show_login, btn_tourial, btn_accept;
	/** เรียกใช้ service */
	private ConnectService connectService = new ConnectService();
	private String get_id;
	private String get_pass;
	private String get_all_top;
	private String check;
	private EditText txt_1, txt_2, txt_3;
	/** progress dialog */
	private ProgressDialog progress;
	/** ตัวแปร */
	Dialog dia_login, dialog;
	String userName, passWord;
	SharedPreferences pref;
	SharedPreferences.Editor pref_edit;
	Boolean _isSuccess = false;
	public static Boolean _isError = false;
	String IMG_PATH_F, IMG_PATH_R, CATALOG_ID;
	String USER_FNAME;
	String GMFG;
	String GMODEL;
	String CMODEL, TITLE, FROMPAGE, CPROJREF;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.page_login);

		/*--------------- Get Check -----------------*/
		pref = getSharedPreferences("Data", MODE_PRIVATE);
		// Only the exact value "login" makes the dialog impossible to dismiss with back. The empty
		// default, and the "success" that onPostExecute writes, both take the back-key branch in
		// onPageLogin.
		check = pref.getString("CheckLogin", "");
		/*--------------- Set Check -----------------*/
		pref_edit = pref.edit();
		/*--------------- ActionBar -----------------*/
		ActionBar actionbar = getSupportActionBar();
		actionbar.setIcon(R.drawable.icon_blank);
		actionbar.setHomeButtonEnabled(false);

		/*--------------- Page ---------------------*/
		onPageLogin();
		/******************************/
		progress = ProgressDialog.show(this, "",
				getResources().getString(R.string.summary_progress));
		// Creating the progress dialog here and hiding it at once leaves one instance that Login
		// and onPostExecute later show and dismiss. Without it, progress would be null when Login
		// calls show.
		progress.dismiss();
		/******************************/
	}

	/**
	 * Page_Login Dialog
	 */
	private void onPageLogin() {
		dia_login = new Dialog(this);
		dia_login.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dia_login.setContentView(R.layout.login);
		dia_login.setCanceledOnTouchOutside(false);
		dia_login.show();
		// show has already run, so the cancelable setting and key listener are applied to a dialog
		// that is on screen.
		if (check.equals("login")) {
			dia_login.setCancelable(false);
		} else {
			dia_login.setOnKeyListener(new DialogInterface.OnKeyListener() {
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode,
						KeyEvent event) {
					boolean bPressBack = false;
					// Back cancels the dialog and finishes the activity. Other keys return false,
					// so the dialog keeps handling them normally.
					if (keyCode == KeyEvent.KEYCODE_BACK) {
						dialog.cancel();
						Page_Login.this.onBackPressed();
						Page_Login.this.finish();
						bPressBack = true;
					}
					return bPressBack;
				}
			});

		}
		/* ----------- Button ----------- */
		btn_login = (Button) dia_login.findViewById(R.id.btn_login);
		// The activity is the listener, and onClick tells buttons apart by view id.
		btn_login.setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		// onStop dismisses the dialog, so onResume must show it again each time the activity
		// returns to the front.
		dia_login.show();
		super.onResume();
	}

	/**
	 * Function ตรวจสอบการ Login
	 */
	private void Login() {
		EditText edt_username = (EditText) dia_login
				.findViewById(R.id.edt_user);
		EditText edt_password = (EditText) dia_login
				.findViewById(R.id.edt_pass);
		userName = edt_username.getText().toString();
		passWord = edt_password.getText().toString();

		// Either field being empty stops the request with a toast. Whitespace-only input is not
		// empty and is sent.
		if (userName.equals("") || passWord.equals("")) {
			Toast.makeText(getApplicationContext(),
					"ข้อมูลไม่ถูกต้อง/ใส่ข้อมูลไม่ครบ", Toast.LENGTH_SHORT)
					.show();
		} else {
			progress.show();
			// execute returns at once, so the lines below run before the server replies. The login
			// dialog is dismissed here and only reopens through the alerts in onPostExecute.
			new LoginOnServer().execute();
			pref_edit.putString("ID", get_id);
			pref_edit.putString("PASS", get_pass);
			pref_edit.commit();
			dia_login.dismiss();
		}

	}

	@Override
	protected void onStop() {
		// Dismissing here keeps the dialog window from staying attached while the activity is not
		// visible.
		dia_login.dismiss();
		super.onStop();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_login:
			Login();
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Runs the network call off the UI thread. It reports through _isSuccess and the preferences
	 * rather than through its result, which is always null.
	 */
	class LoginOnServer extends AsyncTask<Object, Integer, Object> {

		@Override
		protected Object doInBackground(Object... params) {

			try {
				String strJson = connectService.CheckUserLoginMcatalog(
						userName, passWord);
				JSONArray jsonArrayLogin = new JSONArray(strJson);
				// Every row writes the same keys and commits, so with several rows the last one's
				// values are what remain.
				for (int i = 0; i < jsonArrayLogin.length(); i++) {
					JSONObject jObj = jsonArrayLogin.getJSONObject(i);
					pref_edit.putString("USER_FNAME",
							jObj.getString("USER_FNAME"));
					pref_edit.putString("GMFG", jObj.getString("GMFG"));
					pref_edit.putString("CMODEL", jObj.getString("CMODEL"));
					pref_edit.putString("CATALOG_ID",
							jObj.getString("USER_CATALOG_ID"));
					pref_edit.putString("USER_CAR_REGNO",
							jObj.getString("USER_CAR_REGNO"));
					pref_edit.putString("USER_PASSWORD",
							jObj.getString("USER_PASSWORD"));
					pref_edit.putString("IMG_PATH_F",
							jObj.getString("IMG_PATH_F"));
					pref_edit.putString("IMG_PATH_R",
							jObj.getString("IMG_PATH_R"));
					pref_edit.putString("TITLE", jObj.getString("TITLE_TRIM"));
					pref_edit.putString("FROMPAGE", "Login");
					pref_edit.putString("CPROJREF",
							jObj.getString("USER_CPROJREF"));
					pref_edit.putString("PAYMENT",
							jObj.getString("USER_PAY_STATUS"));
					pref_edit.commit();
				}

				// the response carries the password, so only its size is logged
				System.out.println("Status :" + jsonArrayLogin.length());
				// No row means the car and password matched no user.
				_isSuccess = jsonArrayLogin.length() > 0;
			} catch (JSONException e1) {
				e1.printStackTrace();
				// A reply that is not a JSON array, or a row missing a key, counts as a failed
				// login, so onPostExecute takes the failure branch.
				_isSuccess = false;
			}
			return null;
		}

		@Override
		protected void onPostExecute(Object result) {
			progress.dismiss();
			if (!progress.isShowing()) {
				if (_isSuccess) {
					// PAYMENT was stored by doInBackground from USER_PAY_STATUS. The comparison is
					// exact and case-sensitive, so "true" or an empty value shows the alert
					// instead of the dashboard.
					if (pref.getString("PAYMENT", "").equals("True")) {
						// "success" is committed before the dashboard starts, so it is already
						// saved when the next screen opens.
						pref_edit.putString("CheckLogin", "success").commit();
						Intent myIntent = new Intent(Page_Login.this,
								Page_Dashboard.class);
						startActivity(myIntent);
					} else {
						new AlertDialog.Builder(Page_Login.this)
								.setMessage(R.string.summary_reload)
								.setPositiveButton("Cancel",
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												dialog.dismiss();
												dia_login.show();
											}
										}).show();
					}
				} else {
					// Both failure alerts show the same summary_reload message and reopen the
					// login dialog. The static _isError only chooses the button label, "Accept" or
					// "Cancel".
					if (_isError) {
						new AlertDialog.Builder(Page_Login.this)
								.setMessage(R.string.summary_reload)
								.setPositiveButton("Accept",
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												dialog.dismiss();
												dia_login.show();
											}
										}).show();
					} else {
						new AlertDialog.Builder(Page_Login.this)
								.setMessage(R.string.summary_reload)
								.setPositiveButton("Cancel",
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												dialog.dismiss();
												dia_login.show();
											}
										}).show();
					}
				}
			}
			// Called after the result has been handled; the result is always null.
			super.onPostExecute(result);
		}
	}
}
