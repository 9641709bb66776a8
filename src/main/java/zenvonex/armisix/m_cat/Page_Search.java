/*
 * Shows one catalog model's front and rear images with its model and title text, and lets the user
 * search that model's parts by keyword, listing each part's number, description and price.
 * onCreate reads the intent extras and stored credentials, finds the widgets, shows a progress
 * dialog and starts LoadDataFromServer, whose completion fills the header area and wires the
 * search button. Each search runs SearchPartFromServer, which turns the server's JSON array into
 * row maps, swaps them into MyArrList and refreshes the list, then reveals the register button.
 * ListAdapter reads MyArrList on every call, and one progress dialog is shown and dismissed around
 * both tasks.
 */
package zenvonex.armisix.m_cat;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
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

public class Page_Search extends MCatActivity implements View.OnClickListener {

	private DataBaseAdapter database;
	private ProgressDialog progress;
	/**
	 * Filled in onCreate, the credentials from preferences and the rest from intent extras;
	 * CPROJREF scopes each part search and eight of these fields are passed on to Page_Register.
	 */
	private String CPROJREF, CMODEL, CATALOG_ID, GMFG, GMODEL, TITLE, userName, passWord, IMG_PATH_F, IMG_PATH_R, FROMPAGE;
	SharedPreferences pref;

	// --------- instant widget -----------//
	ListView listview_searchprice;
	TextView txtViewHead;
	TextView text_cmodel, text_title;
	ImageView imageView_F, imageView_R;
	Drawable newDrawable_F, newDrawable_R;
	LinearLayout box;
	Button btn_search, btn_gotoPageRegister;
	EditText edt_search;
	ListAdapter listAdapter;
	/**
	 * Current search results, one map per part keyed by the JSON field names; it starts empty, so
	 * the list has no rows until a search succeeds, and each search replaces it whole rather than
	 * appending.
	 */
	ArrayList<HashMap<String, Object>> MyArrList = new ArrayList<HashMap<String, Object>>();
	private ConnectService connectService = new ConnectService();
	// --------- END instant widget -----------//

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.page_search);

		// Missing credentials read as empty strings.
		pref = getSharedPreferences("Data", MODE_PRIVATE);
		userName = pref.getString("ID", "");
		passWord = pref.getString("PASS", "");

		// The launching intent must carry extras, since getExtras would return null and the first
		// getString would throw; a key that is absent simply reads as null.
		Bundle bundle = getIntent().getExtras();
		GMFG = bundle.getString("GMFG");
		GMODEL = bundle.getString("GMODEL");
		CMODEL = bundle.getString("CMODEL");
		CATALOG_ID = bundle.getString("CATALOG_ID");
		IMG_PATH_F = bundle.getString("IMG_PATH_F");
		IMG_PATH_R = bundle.getString("IMG_PATH_R");
		CPROJREF = bundle.getString("CPROJREF");
		TITLE = bundle.getString("TITLE");
		FROMPAGE = bundle.getString("fromPage");

		initialWidget();

		// The dialog stays up until LoadDataFromServer finishes, and the same instance is shown
		// again for every search.
		progress = ProgressDialog.show(this, "", getResources().getString(R.string.summary_progress));
		txtViewHead.setText(Properties.data_top_txt);
		// The task does no background work, so its onPostExecute runs showData on the UI thread
		// once onCreate has returned.
		new LoadDataFromServer().execute();
	}

	private void initialWidget() {
		listview_searchprice = (ListView) findViewById(R.id.listview_searchprice);
		listAdapter = new ListAdapter(getApplicationContext());
		listview_searchprice.setAdapter(listAdapter);

		txtViewHead = (TextView) findViewById(R.id.textViewHead);
		imageView_F = (ImageView) findViewById(R.id.image1);
		imageView_R = (ImageView) findViewById(R.id.image2);
		text_cmodel = (TextView) findViewById(R.id.text_cmodel);
		text_title = (TextView) findViewById(R.id.text_title);
		edt_search = (EditText) findViewById(R.id.editText_search);
		btn_search = (Button) findViewById(R.id.btn_search);
		btn_gotoPageRegister = (Button) findViewById(R.id.button_gotopageregister);
		// Kept hidden until a search completes; showPartPrice makes it visible and attaches its
		// click handler.
		btn_gotoPageRegister.setVisibility(View.INVISIBLE);
		box = (LinearLayout) findViewById(R.id.box);
	}

	@Override
	public void onClick(View arg0) {
	}

	private void showData() {
		// Each image loads asynchronously through the shared ImageLoader with the inherited
		// display options; on success the view gets a one-second fade from transparent to opaque,
		// and failure or cancellation is ignored.
		ImageLoader.getInstance().displayImage(IMG_PATH_F, imageView_F, options, new ImageLoadingListener() {
			@Override
			public void onLoadingStarted(String imageUri, View view) {
			}

			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
			}

			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				Animation anim = new AlphaAnimation(0.0f, 1.0f);
				anim.setDuration(1000);
				imageView_F.setAnimation(anim);
			}

			@Override
			public void onLoadingCancelled(String imageUri, View view) {
			}
		});

		ImageLoader.getInstance().displayImage(IMG_PATH_R, imageView_R, options, new ImageLoadingListener() {
			@Override
			public void onLoadingStarted(String imageUri, View view) {
			}

			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
			}

			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				Animation anim = new AlphaAnimation(0.0f, 1.0f);
				anim.setDuration(1000);
				imageView_R.setAnimation(anim);
			}

			@Override
			public void onLoadingCancelled(String imageUri, View view) {
			}
		});

		text_cmodel.setText(CMODEL);
		text_title.setText(TITLE);

		// The search button gets its listener only here, after the initial load, so taps before
		// the header is filled do nothing.
		btn_search.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String str_search = edt_search.getText().toString();
				// Blank input is rejected after trimming: three spaces trim to length 0 and show a
				// toast, while " bolt " passes and is sent to the server untrimmed.
				if (str_search.trim().length() > 0) {
					// Starting the task before showing the dialog is fine, because onPostExecute
					// is queued on this same UI thread and cannot run until this handler returns.
					new SearchPartFromServer().execute(str_search);
					progress.show();
				} else {
					Toast.makeText(getApplicationContext(), "ระบุข้อมูลก่อนทำการค้นหา", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	/**
	 * Called after every search, so the register listener is replaced each time with a new one
	 * carrying the same fields.
	 */
	private void showPartPrice() {
		btn_gotoPageRegister.setVisibility(View.VISIBLE);
		box.setVisibility(View.VISIBLE);

		btn_gotoPageRegister.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Forwards the eight catalog fields but not FROMPAGE or the credentials.
				Intent myIntent = new Intent(Page_Search.this, Page_Register.class);
				myIntent.putExtra("GMFG", GMFG);
				myIntent.putExtra("GMODEL", GMODEL);
				myIntent.putExtra("CMODEL", CMODEL);
				myIntent.putExtra("CATALOG_ID", CATALOG_ID);
				myIntent.putExtra("IMG_PATH_F", IMG_PATH_F);
				myIntent.putExtra("IMG_PATH_R", IMG_PATH_R);
				myIntent.putExtra("CPROJREF", CPROJREF);
				myIntent.putExtra("TITLE", TITLE);
				startActivity(myIntent);
			}
		});
	}

	/**
	 * Does a blocking network read, so it has to run off the UI thread; any exception posts
	 * onReload to the UI thread and returns null, which callers must handle.
	 */
	private Drawable LoadImageFromWebOperations(String url) {
		try {
			InputStream is = (InputStream) new URL(url).getContent();
			Drawable d = Drawable.createFromStream(is, "src name");

			return d;
		} catch (Exception e) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Page_Search.this.onReload(Page_Search.this);
				}
			});
			return null;
		}
	}

	class LoadDataFromServer extends AsyncTask<Object, Integer, Object> {

		@Override
		protected Object doInBackground(Object... arg0) {
			return null;
		}

		@Override
		public void onProgressUpdate(Integer... progress) {
		}

		@Override
		protected void onPostExecute(Object result) {
			showData();
			// showData only queues the image loads, so the dialog closes before the images have
			// arrived.
			progress.dismiss();
		}
	}

	class SearchPartFromServer extends AsyncTask<Object, Integer, Object> {
		// Filled off the UI thread; onPostExecute hands it to the list's adapter.
		private ArrayList<HashMap<String, Object>> rows;

		@Override
		protected Object doInBackground(Object... params) {
			try {
				// The response must be a JSON array of objects each holding all six keys read
				// below, since getString throws JSONException when a key is missing.
				String strJson = connectService.SearchPartMasPartByCprojrefKeyword(CPROJREF, params[0].toString());
				JSONArray jsonArrayPartDetail = new JSONArray(strJson);

				// Allocated before the loop, so a JSONException part way through keeps the rows
				// parsed so far for display, while one thrown earlier leaves rows null.
				rows = new ArrayList<HashMap<String, Object>>();
				for (int index = 0; index < jsonArrayPartDetail.length(); index++) {
					JSONObject jObj = jsonArrayPartDetail.getJSONObject(index);
					HashMap<String, Object> map = new HashMap<String, Object>();

					// These locals shadow the activity's CMODEL and TITLE fields; only the row map
					// receives them.
					String CMODEL = jObj.getString("CMODEL");
					String TITLE = jObj.getString("TITLE");
					String CMFGPARTNO = jObj.getString("CMFGPARTNO");
					String CMFGPRTDESC = jObj.getString("CMFGPRTDESC");
					String CMFGPRTDESCTHAI = jObj.getString("CMFGPRTDESCTHAI");
					String FPRICE = jObj.getString("FPRICE");

					map.put("CMODEL", CMODEL);
					map.put("TITLE", TITLE);
					map.put("CMFGPARTNO", CMFGPARTNO);
					map.put("CMFGPRTDESC", CMFGPRTDESC);
					map.put("CMFGPRTDESCTHAI", CMFGPRTDESCTHAI);
					map.put("FPRICE", FPRICE);

					rows.add(map);
				}

			} catch (JSONException e) {
				e.printStackTrace();
				// Posted to the UI thread because doInBackground runs on a worker thread.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						onReload(Page_Search.this);
					}
				});
			}

			return null;

		}

		@Override
		public void onProgressUpdate(Integer... progress) {
		}

		@Override
		protected void onPostExecute(Object result) {
			// Null rows means parsing failed early and the previous results stay on screen; an
			// empty array instead replaces them with an empty list.
			if (rows != null) {
				MyArrList = rows;
			}
			// The adapter reads MyArrList on each call, so reassigning the field and notifying is
			// enough for it to see the new rows; the selection call scrolls back to the first row.
			listAdapter.notifyDataSetChanged();
			listview_searchprice.invalidateViews();
			listview_searchprice.setSelectionAfterHeaderView();

			// The register button and result box appear even when the search returned no rows or
			// failed.
			showPartPrice();
			progress.dismiss();
		}
	}

	class ListAdapter extends BaseAdapter {
		private Context mContext;

		public ListAdapter(Context context) {
			mContext = context;

		}

		@Override
		public int getCount() {
			return MyArrList.size();
		}

		@Override
		public Object getItem(int position) {
			return MyArrList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			// Recycled rows are reused as they are, so all three text views must be rewritten for
			// every position.
			if (convertView == null) {

				convertView = inflater.inflate(R.layout.list_searchprice, null);

			}
			TextView txtPartNo = (TextView) convertView.findViewById(R.id.text1);
			TextView txtPartDesc = (TextView) convertView.findViewById(R.id.text2);
			TextView txtPartPrice = (TextView) convertView.findViewById(R.id.text3);

			// Every row map must hold these four keys with non-null values or toString throws; for
			// example descriptions "Bolt" and "B" display as "Bolt - B".
			String partNo = MyArrList.get(position).get("CMFGPARTNO").toString();
			String partDesc = MyArrList.get(position).get("CMFGPRTDESC").toString() + " - " + MyArrList.get(position).get("CMFGPRTDESCTHAI").toString();
			String partPrice = MyArrList.get(position).get("FPRICE").toString();

			txtPartNo.setText(partNo);
			txtPartDesc.setText(partDesc);
			txtPartPrice.setText(partPrice);

			return convertView;
		}

	}
}
