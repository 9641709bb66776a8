/*
 * Shows an untitled modal dialog with three text fields as soon as the screen opens. Accept
 * requires all three fields, joins them and stores the result in the static
 * Properties.data_top_txt, then opens Page_SelectGmfg. Pressing Back in the dialog closes both the
 * dialog and the activity.
 */
package zenvonex.armisix.m_cat;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;

import zenvonex.armisix.webservice.ConnectService;

public class Page_Example extends MCatActivity implements View.OnClickListener {

	String USER_FNAME, CMODEL, CATALOG_ID, CPROJREF, TITLE, GMODEL, GMFG,
			IMG_PATH_F, IMG_PATH_R, FROMPAGE, userName, passWord;
	private Button btn_tourial, btn_accept, btn_login, btn_show_login;
	private EditText txt_1, txt_2, txt_3;
	private String get_all_top,get_id,get_pass;
	Dialog dialog, dia_login;

	SharedPreferences pref;
	SharedPreferences.Editor pref_edit;
	private ProgressDialog progress;
	private ConnectService connectService = new ConnectService();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.page_example);

		pref = getSharedPreferences("Data", MODE_PRIVATE);
		pref_edit = pref.edit();
		
		final ActionBar actionbar = getSupportActionBar();
		actionbar.setIcon(R.drawable.icon_blank);
		actionbar.setHomeButtonEnabled(false);
		
		// The dialog's layout is set before initialWidget, because initialWidget looks up the
		// accept button and text fields inside it. Touching outside does not cancel it.
		dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog_page);
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
		dialog.setOnKeyListener(new Dialog.OnKeyListener() {

			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				// Back cancels the dialog and finishes the activity; returning true consumes the
				// key, while every other key returns false and keeps its default handling.
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					dialog.cancel();
					onBackPressed();
					Page_Example.this.finish();
					return true;
				}

				return false;
			}
		});

		initialWidget();
	}

	@Override
	protected void onDestroy() {
		// Dismissing here keeps the dialog window from staying attached to the destroyed activity.
		dialog.dismiss();
		super.onDestroy();

	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	private void initialWidget() {
		// Display Tourial
		btn_tourial = (Button) findViewById(R.id.btn_tourial);
		btn_tourial.setOnClickListener(this);
		Typeface font = Typeface.createFromAsset(getAssets(),
				"ThaiSansNeue-SemiBold.ttf");
		btn_tourial.setTypeface(font);

		btn_accept = (Button) dialog.findViewById(R.id.btn_accept);
		btn_accept.setOnClickListener(this);

		txt_1 = (EditText) dialog.findViewById(R.id.txt_brand_1);
		txt_2 = (EditText) dialog.findViewById(R.id.txt_brand_2);
		txt_3 = (EditText) dialog.findViewById(R.id.txt_brand_3);

	}
	
	/**
	 * Builds a separate login dialog and routes its button to this activity's onClick.
	 */
	private void onPageLogin(){
		dia_login = new Dialog(this);
		dia_login.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dia_login.setContentView(R.layout.login);
		dia_login.show();
		
		btn_login= (Button) dia_login.findViewById(R.id.btn_login);
		btn_login.setOnClickListener(this);
	}
	
	/**
	 * Reads only the username field into userName.
	 */
	private void Login(){
		EditText edt_username= (EditText)dia_login.findViewById(R.id.edt_user);
		userName=edt_username.getText().toString();
		
		
	}
	
	// set Listener per View
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_accept:

			// Check Conditional Fill data
			String input1 = txt_1.getText().toString();
			String input2 = txt_2.getText().toString();
			String input3 = txt_3.getText().toString();

			// The text is not trimmed, so a field holding only spaces passes this check.
			if (input1.equals("") || input2.equals("") || input3.equals("")) {
				Toast.makeText(getApplicationContext(),
						"ยังไม่ได้กรอกข้อมูล", Toast.LENGTH_SHORT).show();
			} else {
				// For example, the inputs "A", "B" and "C" give "A / B / C".
				get_all_top = txt_1.getText() + " / " + txt_2.getText() + " / "
						+ txt_3.getText();
				Properties.data_top_txt = get_all_top;
				
				Intent myIntentDash = new Intent(Page_Example.this,
						Page_SelectGmfg.class);
				startActivity(myIntentDash);

			}

			break;

		default:
			break;
		}
	}
}
