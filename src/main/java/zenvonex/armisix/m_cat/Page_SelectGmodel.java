/*
 * Shows a grid of models for the value passed in the "GMFG" extra and opens Page_SelectCmodel with
 * that value and the tapped cell's GMODEL. LoadContentFromServer fetches a JSON array through
 * ConnectService off the UI thread and builds one row map per element. Its onPostExecute swaps the
 * rows into MyArrList, dismisses the progress dialog, ends the pull-to-refresh and starts the
 * bubble animation. ImageAdapter and the click listener both read MyArrList by position. A
 * pull-to-refresh clears the list, hides the bubble and runs the task again.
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
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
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

public class Page_SelectGmodel extends MCatActivity implements View.OnClickListener {

	private ConnectService connectService = new ConnectService();

	private ProgressDialog progress;
	private TranslateAnimation ani;
	private ImageView img;

	private String userName;
	private String passWord;
	SharedPreferences pref;
	private DataBaseAdapter database;

	// widget
	private TextView txtViewHead;

	/**
	 * Read from the launching Intent; it goes into the web-service query, into every image path
	 * and on to the next page.
	 */
	private String GMFG;

	private PullToRefreshGridView mPullRefreshGridView;
	private GridView mGridView;
	private ImageAdapter imageAdapter;
	/**
	 * Each row holds GMODEL, COUNT_GMODEL, IMG_PATH and IMG_THUMB; the grid shows only GMODEL and
	 * the image at IMG_PATH.
	 */
	ArrayList<HashMap<String, Object>> MyArrList = new ArrayList<HashMap<String, Object>>(); // Use for Web service
	private int numColumn = 3;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.page_selectcmfg);

		Bundle bundle = this.getIntent().getExtras();
		// The launching Intent must carry extras, since getExtras returns null when it has none.
		GMFG = bundle.getString("GMFG");
		pref = getSharedPreferences("Data", MODE_PRIVATE);
		userName = pref.getString("ID", "");
		passWord = pref.getString("PASS", "");

		initialWidget();
		// Must run before the task completes, because onPostExecute starts ani on img.
		onAnimation();

		progress = ProgressDialog.show(
				Page_SelectGmodel.this,
				"",
				Page_SelectGmodel.this.getResources().getString(
						R.string.summary_progress));

		txtViewHead.setText(Properties.data_top_txt);

		// The task starts before mPullRefreshGridView and imageAdapter are assigned. This holds up
		// because onPostExecute is posted to the main thread and cannot run until onCreate has
		// returned.
		new LoadContentFromServer().execute();

		/**
		 * Start Pull To Refresh
		 */
		mPullRefreshGridView = (PullToRefreshGridView) findViewById(R.id.gridView1);
		mGridView = mPullRefreshGridView.getRefreshableView();

		imageAdapter = new ImageAdapter(getApplicationContext());

		mGridView.setNumColumns(numColumn);
		mGridView.setAdapter(imageAdapter);
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> arg0, View v, int position,
					long arg3) {
				// The grid position is used directly as the MyArrList index, the same index
				// getItem and getItemId use.
				String GMODEL = MyArrList.get(position).get("GMODEL")
						.toString();

				Toast.makeText(getApplicationContext(), GMODEL,
						Toast.LENGTH_SHORT).show();
				Intent myIntent = new Intent(Page_SelectGmodel.this,
						Page_SelectCmodel.class);

				myIntent.putExtra("GMFG", GMFG);
				myIntent.putExtra("GMODEL", GMODEL);
				startActivity(myIntent);
			}

		});

		// Set a listener to be invoked when the list should be refreshed.
		mPullRefreshGridView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<GridView>() {

					@Override
					public void onRefresh(PullToRefreshBase<GridView> refreshView) {
						progress.show();
						MyArrList.clear();
						// Detaching and reattaching the adapter makes the grid drop its recycled
						// cells, so no old model stays on screen while the new request runs.
						mGridView.setAdapter(null);
						imageAdapter.notifyDataSetChanged();
						mGridView.setAdapter(imageAdapter);

						new LoadContentFromServer().execute();
						img.clearAnimation();
						// onPostExecute shows the bubble again and restarts its animation.
						img.setVisibility(View.INVISIBLE);
					}
				});

	}

	/**
	 * Kept in each cell's tag so that a recycled cell reuses its views without another
	 * findViewById.
	 */
	static class ViewHolder {
		ImageView imageView;
		TextView txtPicName;
	}

	class ImageAdapter extends BaseAdapter {
		private Context mContext;

		public ImageAdapter(Context context) {
			mContext = context;
		}

		public int getCount() {
			return MyArrList.size();
		}

		public Object getItem(int position) {
			return MyArrList.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder holder;
			final LayoutInflater inflater = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// A cell is inflated only when the grid offers no recycled view; otherwise its holder
			// comes back from the tag.
			if (convertView == null) {

				convertView = inflater.inflate(R.layout.grid2, null);
				holder = new ViewHolder();
				holder.imageView = (ImageView) convertView
						.findViewById(R.id.image1);
				holder.txtPicName = (TextView) convertView
						.findViewById(R.id.text_cmodel);
				convertView.setTag(holder);

			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// The image is fetched by its path through the shared ImageLoader with the inherited
			// options; every callback is left empty.
			ImageLoader.getInstance().displayImage(
					MyArrList.get(position).get("IMG_PATH").toString(),
					holder.imageView, options, new ImageLoadingListener() {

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
						}

						@Override
						public void onLoadingCancelled(String arg0, View arg1) {
						}
					});

			holder.txtPicName.setText(MyArrList.get(position).get("GMODEL")
					.toString());

			return convertView;
		}
	}

	class LoadContentFromServer extends AsyncTask<Object, Integer, Object> {
		// Filled off the UI thread; onPostExecute hands it to the grid's adapter.
		private ArrayList<HashMap<String, Object>> rows;

		@Override
		protected Object doInBackground(Object... params) {
			try {

				String strJson = connectService
						.GetGmodelLupVechicleGroupByGmfg(GMFG);

				JSONArray jsonArrayGmodel = new JSONArray(strJson);
				// A fresh list is built here and replaces the field in onPostExecute. The adapter
				// and the click listener read MyArrList on every call, so they see the new list
				// once onPostExecute calls notifyDataSetChanged.
				rows = new ArrayList<HashMap<String, Object>>();

				for (int i = 0; i < jsonArrayGmodel.length(); i++) {
					JSONObject jObj = jsonArrayGmodel.getJSONObject(i);
					HashMap<String, Object> map = new HashMap<String, Object>();

					String GMODEL = jObj.getString("GMODEL");
					String COUNT_GMODEL = jObj.getString("COUNT_GMODEL");
					// The path is built from GMFG and the model name. Only spaces are then
					// encoded: a model "AB C" gives ".../AB%20C.jpg", and every other character
					// stays as it is.
					String IMG_PATH = "http://ecat.example/image_catalog/model/" + GMFG + "/"
							+ GMODEL + ".jpg";
					IMG_PATH = IMG_PATH.replace(" ", "%20");

					// Downloads on the background thread one row at a time; a null result from a
					// failed download still lets the row be added.
					Drawable newDrawable = LoadImageFromWebOperations(IMG_PATH);

					map.put("GMODEL", GMODEL);
					map.put("COUNT_GMODEL", COUNT_GMODEL);
					map.put("IMG_PATH", IMG_PATH);
					map.put("IMG_THUMB", newDrawable);

					rows.add(map);

					publishProgress(i);

				}

			} catch (JSONException e) {
				e.printStackTrace();
				// onReload is posted to the UI thread because doInBackground runs off it. If new
				// JSONArray threw, rows stays null.
				runOnUiThread(new Runnable() {
					public void run() {
						onReload(Page_SelectGmodel.this);
					}
				});
			}

			return null;
		}

		public void onProgressUpdate(Integer... progress) {
		}

		@Override
		protected void onPostExecute(Object result) {
			// rows is null only when parsing failed before the list was created; the current list
			// is then kept, and it is empty after a refresh.
			if (rows != null) {
				MyArrList = rows;
			}
			progress.dismiss();
			mPullRefreshGridView.onRefreshComplete();
			img.startAnimation(ani);
			img.setVisibility(View.VISIBLE);
			// Must follow the swap so that getCount and getView read the new list.
			imageAdapter.notifyDataSetChanged();
		}

	}

	private void onAnimation() {
		// Starts 25 pixels left of its place and slides back over 600 ms. Reverse mode with
		// infinite repeats makes the bubble swing back and forth until cleared.
		ani = new TranslateAnimation(-25, 0, 0, 0);
		ani.setDuration(600);
		ani.setRepeatCount(Animation.INFINITE);
		ani.setRepeatMode(Animation.REVERSE);

		img = (ImageView) findViewById(R.id.buble_2);
		// Hidden until the first load finishes.
		img.setVisibility(View.INVISIBLE);

	}

	@Override
	public void onClick(View v) {

	}

	private void initialWidget() {
		txtViewHead = (TextView) findViewById(R.id.textViewHead);
	}

	private Drawable LoadImageFromWebOperations(String url) {
		// try-with-resources closes the stream. Any exception, such as a bad URL or an unreachable
		// host, gives null, and createFromStream gives null for data it cannot decode.
		try (InputStream is = (InputStream) new URL(url).getContent()) {
			Drawable d = Drawable.createFromStream(is, "src name");
			return d;
		} catch (Exception e) {
			return null;
		}
	}

	@Override
	protected void onDestroy() {
		// The infinite animation is stopped before the activity goes away.
		img.clearAnimation();
		super.onDestroy();
	}

}
