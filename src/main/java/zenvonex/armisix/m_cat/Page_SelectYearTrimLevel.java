/*
 * Shows the front and rear images and the CMODEL passed in, then loads the built years for
 * CATALOG_ID into a spinner. Choosing a year runs LoadTrimLevelFromServer, whose result
 * showTrimLevel turns into radio buttons. The search button then opens Page_Search with every
 * received extra plus the chosen trim's CPROJREF and TITLE. The two AsyncTasks replace
 * MyArlBuiltYear and MyArlTrimLevel off the UI thread, and only their onPostExecute methods read
 * those lists. One ProgressDialog is shown before each request and dismissed by each task's
 * onPostExecute.
 */
package zenvonex.armisix.m_cat;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.mobsandgeeks.ui.TypefaceTextView;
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

public class Page_SelectYearTrimLevel extends MCatActivity implements View.OnClickListener {
	
	private ConnectService connectService = new ConnectService();
	private ProgressDialog progress;
	
	/**
	 * Set when the year response fails to parse; LoadBuiltYearFromServer.onPostExecute reads it to
	 * choose the no-data dialog.
	 */
	private Boolean _isError=false;
	private String userName;
	private String passWord;
	SharedPreferences pref;
	private DataBaseAdapter database;
	
	//widget
	TextView txtViewHead;
	ImageView imageView_F;
	ImageView imageView_R;
	TextView text_cmodel;
	Spinner spinner_year;
	RadioGroup rg_trimlevel;
	Button btn_gotopagesearch;
	
	private String GMFG;
	private String GMODEL;
	private String IMG_PATH_F;
	private String IMG_PATH_R;
	private String CATALOG_ID;
	private String CMODEL;

	Drawable newDrawable_F;
	Drawable newDrawable_R;

	/**
	 * Rows with BUILT_YEAR and MODEL_COUNT; when the spinner has a prompt, row i sits at spinner
	 * position i+1.
	 */
	ArrayList<HashMap<String, Object>> MyArlBuiltYear = new ArrayList<HashMap<String, Object>>();
	/**
	 * Rows with CPROJREF, TITLE and TRIMLEVEL; a row's index is also the id of its radio button.
	 */
	ArrayList<HashMap<String, Object>> MyArlTrimLevel = new ArrayList<HashMap<String, Object>>();
	
	
	LinearLayout title_trim_year_bg;
	TypefaceTextView title_trim_year;
	
	//scroll view
	ScrollView mScrollView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.page_selectyeartrimlevel);	
		
		pref = getSharedPreferences("Data", MODE_PRIVATE);
		userName = pref.getString("ID", "");
		passWord = pref.getString("PASS", "");
		
		Bundle bundle = this.getIntent().getExtras();
		GMFG = bundle.getString("GMFG");
		GMODEL = bundle.getString("GMODEL");
		CMODEL = bundle.getString("CMODEL");
		CATALOG_ID = bundle.getString("CATALOG_ID");
		IMG_PATH_F = bundle.getString("IMG_PATH_F");
		IMG_PATH_R = bundle.getString("IMG_PATH_R");
		
		initialWidget();
		// Both tasks dismiss this same dialog, and the spinner listener shows it again for each
		// year request.
		progress = ProgressDialog.show(Page_SelectYearTrimLevel.this, "", Page_SelectYearTrimLevel.this.getResources().getString(R.string.summary_progress));
		txtViewHead.setText(Properties.data_top_txt);
		
		new LoadBuiltYearFromServer().execute();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		
		default:
			break;
		}
		
	}
	
	private void initialWidget() {
		txtViewHead = (TextView) findViewById(R.id.textViewHead);
		imageView_F = (ImageView) findViewById(R.id.image1);
		imageView_R = (ImageView) findViewById(R.id.image2);
		text_cmodel = (TextView) findViewById(R.id.text_cmodel);
		spinner_year = (Spinner) findViewById(R.id.spinner_year);
		rg_trimlevel = (RadioGroup) findViewById(R.id.rg_trimlevel);
		btn_gotopagesearch = (Button) findViewById(R.id.button_gotopagesearch);
		// Stays hidden until showTrimLevel has built the trim buttons.
		btn_gotopagesearch.setVisibility(View.INVISIBLE);
		  
	}

	/**
	 * Runs only after at least one year has loaded. It shows the images and model name, fills the
	 * spinner, and either loads trim levels at once or waits for a year to be chosen.
	 */
	private void showBuildYear() {
		try {
			// Each image gets a one-second fade from transparent to opaque once it has loaded.
			ImageLoader.getInstance().displayImage(IMG_PATH_F, imageView_F, options, new ImageLoadingListener() {

				@Override
				public void onLoadingStarted(String arg0, View arg1) {
				}

				@Override
				public void onLoadingFailed(String arg0, View arg1, FailReason arg2) {
				}

				@Override
				public void onLoadingComplete(String arg0, View arg1, Bitmap arg2) {
					Animation mTransform = new AlphaAnimation(0, 1);
					mTransform.setDuration(1000);
					imageView_F.setAnimation(mTransform);
				}

				@Override
				public void onLoadingCancelled(String arg0, View arg1) {
				}
			});

			ImageLoader.getInstance().displayImage(IMG_PATH_R, imageView_R, options, new ImageLoadingListener() {

				@Override
				public void onLoadingStarted(String arg0, View arg1) {
				}

				@Override
				public void onLoadingFailed(String arg0, View arg1, FailReason arg2) {
				}

				@Override
				public void onLoadingComplete(String arg0, View arg1, Bitmap arg2) {
					Animation mTransform = new AlphaAnimation(0, 1);
					mTransform.setDuration(1000);
					imageView_R.setAnimation(mTransform);
				}

				@Override
				public void onLoadingCancelled(String arg0, View arg1) {
				}
			});

			text_cmodel.setText(CMODEL);
			
			
			ArrayList<String> buildYear = new ArrayList<String>();
			
			for (int i = 0; i < MyArlBuiltYear.size(); i++) {
				HashMap<String, Object> map = MyArlBuiltYear.get(i);
				// The prompt is added once, ahead of the first year, and only when there are two
				// or more years.
				if(buildYear.isEmpty() && MyArlBuiltYear.size() > 1){
					buildYear.add("กรุณาเลือกปีรถ");
				}
				buildYear.add(map.get("BUILT_YEAR").toString());
			}
			String[] array_buildYear = buildYear.toArray(new String[buildYear.size()]);
			System.out.println("ListYear :"+MyArlBuiltYear);
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item,array_buildYear);
			adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			spinner_year.setAdapter(adapter);

			// An empty year list never comes here: onPostExecute shows the no-data dialog instead.
			System.out.println(MyArlBuiltYear.get(0).get("BUILT_YEAR"));
			
			// With a single year there is no prompt, so that year sits at spinner position 0,
			// which the listener ignores. Its trim levels are therefore requested here.
			if(MyArlBuiltYear.size() == 1){
				String builtYearOne = MyArlBuiltYear.get(0).get("BUILT_YEAR").toString();
				new LoadTrimLevelFromServer().execute(builtYearOne);
				progress.show();
			}
			
			spinner_year.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				public void onItemSelected(AdapterView<?> arg0, View v, int position, long arg3) {
					String builtYear= "";
					
					// position 0 is the prompt entry
					if(position != 0){
						// The prompt shifts the entries by one. With years [2010, 2012], the
						// spinner holds [prompt, 2010, 2012], and choosing position 2 reads index
						// 1, 2012.
						builtYear = MyArlBuiltYear.get(position-1).get("BUILT_YEAR").toString();
						Toast.makeText(getApplicationContext(), builtYear, Toast.LENGTH_LONG).show();
						new LoadTrimLevelFromServer().execute(builtYear);
						progress.show();
						}
				}

				public void onNothingSelected(AdapterView<?> arg0) {
				}
			});
		} catch (Exception e) {
		
		}
	}

	private void showTrimLevel() {
		
		// The button and the trim header appear only once trim levels are shown.
		btn_gotopagesearch.setVisibility(View.VISIBLE);
		title_trim_year = (TypefaceTextView) findViewById(R.id.title_trim_year);
		title_trim_year.setVisibility(View.VISIBLE);
		title_trim_year_bg = (LinearLayout) findViewById(R.id.title_trim_year_bg);
		title_trim_year_bg.setVisibility(View.VISIBLE);
		// Clearing first means that choosing another year replaces the buttons rather than adding
		// to them and drops the check of the last year's buttons. The ids again run from 0 to
		// size-1, matching MyArlTrimLevel.
		rg_trimlevel.clearCheck();
		rg_trimlevel.removeAllViews();

		for(int i=0; i < MyArlTrimLevel.size(); i++){
			
			getResources().getDrawable(R.drawable.radio);
			HashMap<String, Object> map = MyArlTrimLevel.get(i);

			RadioButton radioButton = new RadioButton(this);
			// the id is the index into MyArlTrimLevel
			radioButton.setId(i);
			radioButton.setTextColor(getResources().getColor(R.color.blue3));
			radioButton.setText(map.get("TITLE").toString());
			
			// The typeface is loaded from assets again for each button.
			Typeface font = Typeface.createFromAsset(getAssets(), "ThaiSansNeue-SemiBold.ttf"); 
			radioButton.setTypeface(font);
			
			rg_trimlevel.addView(radioButton);
			
		}
		
		// Left empty; the checked id is read only when the search button is pressed.
		rg_trimlevel.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			public void onCheckedChanged(RadioGroup group, int checkedId) {
			}
		});
			
			// Set again on each run of showTrimLevel, and the new listener replaces the old one.
			btn_gotopagesearch.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// NO_ID is the RadioGroup value for no button checked.
				if (rg_trimlevel.getCheckedRadioButtonId() != View.NO_ID) {
					int id = rg_trimlevel.getCheckedRadioButtonId();
					// The checked id is the row index set in the loop. With three trims, checking
					// the second gives id 1, so row 1 supplies CPROJREF and TITLE.
					String CPROJREF = MyArlTrimLevel.get(id).get("CPROJREF").toString();
					String TITLE= MyArlTrimLevel.get(id).get("TITLE").toString();
					Toast.makeText(getApplicationContext(), CPROJREF, Toast.LENGTH_SHORT) .show();
					Intent myIntent = new Intent(Page_SelectYearTrimLevel.this, Page_Search.class);
					
					myIntent.putExtra("GMFG", GMFG);
					myIntent.putExtra("GMODEL", GMODEL);
					myIntent.putExtra("CMODEL", CMODEL);
					myIntent.putExtra("CATALOG_ID", CATALOG_ID);
					myIntent.putExtra("IMG_PATH_F", IMG_PATH_F);
					myIntent.putExtra("IMG_PATH_R", IMG_PATH_R);
					myIntent.putExtra("CPROJREF", CPROJREF);
					myIntent.putExtra("TITLE", TITLE);
					// Tells Page_Search which page launched it.
					myIntent.putExtra("fromPage", "TOURIAL");
					
					startActivity(myIntent);
				} else {
					Toast.makeText(getApplicationContext(),
							"Please select TrimLevel", Toast.LENGTH_SHORT)
							.show();
				}

			}
		});
		
	}
	
	/**
	 * Returns null on any exception, including a bad URL or a failed download.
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
	
	class LoadBuiltYearFromServer extends AsyncTask<Object, Integer, Object> {
		@Override
		protected Object doInBackground(Object... params) {
				try {
					String strJson = connectService.GetBuiltYearLupModelGroupingByCatalogId(CATALOG_ID);
					
					JSONArray jsonArrayBuiltYear = new JSONArray(strJson);
					// The list is replaced only after the JSON array parses. If new JSONArray
					// throws, the earlier list, empty at first, stays, and _isError leads to the
					// no-data dialog.
					MyArlBuiltYear = new ArrayList<HashMap<String, Object>>();
					
					for (int i = 0; i < jsonArrayBuiltYear.length(); i++) {
						JSONObject jObj = jsonArrayBuiltYear.getJSONObject(i);
						
						HashMap<String, Object> map = new HashMap<String, Object>();
						String BUILT_YEAR = jObj.getString("BUILT_YEAR");
						String MODEL_COUNT = jObj.getString("MODEL_COUNT");
						
						map.put("BUILT_YEAR", BUILT_YEAR);
						map.put("MODEL_COUNT", MODEL_COUNT);
						MyArlBuiltYear.add(map);
						publishProgress(i);
					}
					
				} catch (JSONException e) {
					e.printStackTrace();
					_isError=true;
				}
				
			return null;
		}
		@Override
		public void onProgressUpdate(Integer... progress) {
		}
		@Override
		protected void onPostExecute(Object result) {
			
			// Covers both a parse failure and an empty array, which is why showBuildYear can read
			// index 0.
			if(_isError || MyArlBuiltYear.isEmpty()){
				new AlertDialog.Builder(Page_SelectYearTrimLevel.this).setMessage(R.string.summary_nodata)
		        .setPositiveButton("Cancel", new DialogInterface.OnClickListener() {
				        public void onClick(DialogInterface dialog, int which) {
				            dialog.dismiss();
				        }
				 }).show();
			}else{
				showBuildYear();
			}
			// Runs on both branches, so the dialog closes whether or not years arrived.
			progress.dismiss();
		}
	}
	
	class LoadTrimLevelFromServer extends AsyncTask<Object, Integer, Object> {
		@Override
		protected Object doInBackground(Object... params) {
			
				try {
					// params[0] is the year string passed to execute by the spinner listener or
					// the single-year path.
					String strJson = connectService.GetTrimLevelLupModelGroupingByCatalogIdBuiltFrom(CATALOG_ID, params[0].toString());
					
					JSONArray jsonArrayTrimLevel = new JSONArray(strJson);
					// A parse failure before this assignment keeps the previous year's list, and
					// showTrimLevel still builds its buttons from it.
					MyArlTrimLevel = new ArrayList<HashMap<String, Object>>();
					
					
					for (int i = 0; i < jsonArrayTrimLevel.length(); i++) {
						JSONObject jObj = jsonArrayTrimLevel.getJSONObject(i);
						
						HashMap<String, Object> map = new HashMap<String, Object>();
						String CPROJREF = jObj.getString("CPROJREF");
						String TITLE = jObj.getString("TITLE");
						String TRIMLEVEL = jObj.getString("TRIMLEVEL");
						
						
						map.put("CPROJREF", CPROJREF);
						map.put("TITLE", TITLE);
						map.put("TRIMLEVEL", TRIMLEVEL);
						
						
						MyArlTrimLevel.add(map);
						publishProgress(i);
					}
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
			return null;
		}
		@Override
		public void onProgressUpdate(Integer... progress) {
		}
		@Override
		protected void onPostExecute(Object result) {
			// Called even after a parse failure, so the buttons reflect whatever list the field
			// holds.
			showTrimLevel();
			progress.dismiss();
		}
	}
	
}
