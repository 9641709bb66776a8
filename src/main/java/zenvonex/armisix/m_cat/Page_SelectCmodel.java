/*
 * Shows catalog entries for the GMFG and GMODEL values it was started with, in a pull-to-refresh
 * grid, and opens Page_SelectYearTrimLevel for the tapped entry. onCreate reads both values from
 * the launching intent and starts LoadContentFromServer. Its doInBackground fetches a JSON array
 * from ConnectService and builds one map per row, holding the row's fields, front and rear image
 * URLs and downloaded drawables; onPostExecute swaps that list into MyArrList. ImageAdapter reads
 * MyArrList on every call and has ImageLoader fetch two images per cell. A pull clears the list
 * and repeats the load, and each finished load dismisses the progress dialog, ends the refresh
 * indicator and restarts the sliding bubble.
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

public class Page_SelectCmodel extends MCatActivity implements View.OnClickListener {
	
	private ProgressDialog progress;
	private DataBaseAdapter database;
	private ConnectService connectService = new ConnectService();
	private String userName, passWord;
    SharedPreferences pref;
	private String GMFG, GMODEL;
	private TextView txtViewHead;	
	/**
	 * Rows shown by the grid, one map per entry, keyed by the JSON field names plus IMG_PATH_F,
	 * IMG_PATH_R, IMG_THUMB_F and IMG_THUMB_R; onPostExecute replaces the whole reference, while
	 * onRefresh clears it in place.
	 */
	ArrayList<HashMap<String, Object>> MyArrList = new ArrayList<HashMap<String, Object>>();
	private ImageAdapter imageAdapter;
	private PullToRefreshGridView mPullRefreshGridView;
	private GridView mGridView;
	/**
	 * Passed to setNumColumns in onCreate, so each entry fills a full-width row of the grid.
	 */
	private int numColumn = 1;
	private ImageView img;
	private TranslateAnimation ani;

	/** Called when the activity is first created. */ 	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.page_selectcmodel);
		
        pref = getSharedPreferences("Data", MODE_PRIVATE);
        userName = pref.getString("ID", "");
    	passWord = pref.getString("PASS", "");

		// getExtras returns null when the launching intent carries no extras, so this screen must
		// be started with GMFG and GMODEL set; both feed the server query and are forwarded
		// unchanged on a tap.
		Bundle bundle = getIntent().getExtras();
		GMFG = bundle.getString("GMFG");
		GMODEL = bundle.getString("GMODEL");
		
		initialWidget();
		onAnimation();
		
		// Shown before the load starts and kept up until onPostExecute dismisses it; onRefresh
		// shows this same dialog instance again.
		progress = ProgressDialog.show(this, "", getResources().getString(R.string.summary_progress));
		txtViewHead.setText(Properties.data_top_txt);
		
		// Load Server Data
		new LoadContentFromServer().execute();
		
		// Starting the load before these fields are set works because onPostExecute is posted to
		// the main thread, which cannot run it until onCreate returns, and by then imageAdapter,
		// mPullRefreshGridView and img all exist.
		mPullRefreshGridView = (PullToRefreshGridView)findViewById(R.id.gridView1);
		mGridView = mPullRefreshGridView.getRefreshableView();
		imageAdapter = new ImageAdapter(this);
    	mGridView.setNumColumns(numColumn);
		mGridView.setAdapter(imageAdapter);
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

	    	@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
				
				// pos indexes MyArrList directly; the loader adds a row only after putting every
				// key read here, so each lookup finds a value for any loaded row.
				String CATALOG_ID = MyArrList.get(pos).get("CATALOG_ID").toString();
				String IMG_PATH_F = MyArrList.get(pos).get("IMG_PATH_F").toString();
				String IMG_PATH_R = MyArrList.get(pos).get("IMG_PATH_R").toString();
				String CMODEL = MyArrList.get(pos).get("CMODEL").toString();

				Toast.makeText(getApplicationContext(),CMODEL, Toast.LENGTH_SHORT).show();
				
				// Forwards the incoming GMFG and GMODEL together with the tapped row's CMODEL,
				// CATALOG_ID and both image URLs.
				Intent myIntent = new Intent(Page_SelectCmodel.this, Page_SelectYearTrimLevel.class);
				myIntent.putExtra("GMFG", GMFG);
				myIntent.putExtra("GMODEL", GMODEL);
				myIntent.putExtra("CMODEL", CMODEL);
				myIntent.putExtra("CATALOG_ID", CATALOG_ID);
				myIntent.putExtra("IMG_PATH_F", IMG_PATH_F);
				myIntent.putExtra("IMG_PATH_R", IMG_PATH_R);
				startActivity(myIntent);
			}
		});
		
		// Set a listener to be invoked when the list should be refreshed.
		mPullRefreshGridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<GridView>() {
			@Override
			public void onRefresh(PullToRefreshBase<GridView> refreshView) {
				// Clears the rows in place and detaches, then reattaches, the adapter so the grid
				// redraws empty while the new load runs; the bubble stays hidden until
				// onPostExecute restarts it.
				progress.show();
				MyArrList.clear();
				mGridView.setAdapter(null);
				imageAdapter.notifyDataSetChanged();
				mGridView.setAdapter(imageAdapter);
				
				new LoadContentFromServer().execute();
				
				img.clearAnimation();
				img.setVisibility(View.INVISIBLE);
			}
		});
		
	}

	private void onAnimation() {
		// Slides the bubble from 25 pixels left of its place back to it over 600 ms, then in
		// reverse, endlessly; it stays invisible until the first load finishes.
		ani = new TranslateAnimation(-25, 0, 0, 0);
		ani.setDuration(600);
		ani.setRepeatCount(Animation.INFINITE);
		ani.setRepeatMode(Animation.REVERSE);
		img = (ImageView)findViewById(R.id.buble_2);
		img.setVisibility(View.INVISIBLE);
	}
	
	/**
	 * Runs the server query and every image download on a worker thread, then hands the rows to
	 * the grid on the main thread.
	 */
	class LoadContentFromServer extends AsyncTask<Object, Integer, Object> {
		// Filled off the UI thread; onPostExecute hands it to the grid's adapter.
		private ArrayList<HashMap<String, Object>> rows;

		@Override
		protected Object doInBackground(Object... params) {
			
			try { 	    		

				// If the response is not a JSON array, the constructor throws before rows is
				// assigned, so rows stays null and onPostExecute leaves MyArrList as it was, which
				// is the list onRefresh just cleared.
				String strJson = connectService.GetCmodelLupVechicleGroupByGmfgGmodel(GMFG, GMODEL);
				JSONArray jsonArrayCmodel = new JSONArray(strJson);
				// A fresh list is assigned before parsing. If a row lacks a key, getString throws
				// mid-loop, and the rows parsed so far stay in rows; onPostExecute still shows
				// them.
				rows = new ArrayList<HashMap<String, Object>>();
				for (int index = 0; index < jsonArrayCmodel.length(); index++) {
	            	JSONObject jObj = jsonArrayCmodel.getJSONObject(index);
					HashMap<String, Object> map = new HashMap<String, Object>();

					String CATALOG_ID = jObj.getString("CATALOG_ID");
					String CMODEL = jObj.getString("CMODEL");
					String MFG_CODE = jObj.getString("MFG_CODE");
					String CTYPE = jObj.getString("CTYPE");
					String DOORS = jObj.getString("DOORS");
					String COUNT_CMODEL = jObj.getString("COUNT_CMODEL");
					
					// Paths join MFG_CODE and CATALOG_ID with an F or R suffix, and spaces become
					// %20: for MFG_CODE "AB C" and CATALOG_ID "42", the front path ends in
					// "AB%20C/42F.jpg".
					String IMG_PATH_F = "http://catalog-images.example/image_catalog/model/" + MFG_CODE + "/" + CATALOG_ID + "F.jpg";
					String IMG_PATH_R = "http://catalog-images.example/image_catalog/model/" + MFG_CODE + "/" + CATALOG_ID + "R.jpg";
					IMG_PATH_F = IMG_PATH_F.replace(" ", "%20");
					IMG_PATH_R = IMG_PATH_R.replace(" ", "%20");
					
					// Each row waits for two sequential downloads before the next row is parsed; a
					// failed download yields null, which is stored under IMG_THUMB_F or
					// IMG_THUMB_R.
					Drawable newDrawable_F = LoadImageFromWebOperations(IMG_PATH_F);
					Drawable newDrawable_R = LoadImageFromWebOperations(IMG_PATH_R);
					
					map.put("CATALOG_ID", CATALOG_ID);
					map.put("CMODEL", CMODEL);
					map.put("MFG_CODE", MFG_CODE);
					map.put("CTYPE", CTYPE);
					map.put("DOORS", DOORS);
					map.put("COUNT_CMODEL", COUNT_CMODEL);		
					map.put("IMG_PATH_F", IMG_PATH_F);
					map.put("IMG_PATH_R", IMG_PATH_R);
					map.put("IMG_THUMB_F", newDrawable_F);
					map.put("IMG_THUMB_R", newDrawable_R);
					rows.add(map);

					publishProgress(index);
					
				}
				
				return null;
					
	    	} catch (JSONException e) {
	    		e.printStackTrace();
	    		// onReload is posted through runOnUiThread because this catch runs on the worker
	    		// thread; the method then returns normally, so onPostExecute still runs
	    		// afterwards.
	    		runOnUiThread(new Runnable() {
					@Override
					public void run() {
						onReload(Page_SelectCmodel.this);
					}
	    		});
	    	} // End Catch
		        		
			return null;
			
		} // End doInBackground
		
		@Override
		public void onProgressUpdate(Integer... progress)
		{
		}

		@Override
		protected void onPostExecute(Object result) {
			// Assigning the reference instead of copying makes getCount see the new rows, and
			// notifyDataSetChanged makes the grid ask for them.
			if (rows != null) {
				MyArrList = rows;
			}
			imageAdapter.notifyDataSetChanged();
			progress.dismiss(); // ปิด Effect แสดงการโหลดข้อมูล
			// Ends the pull indicator after every load, the first one included, and then restarts
			// the bubble.
			mPullRefreshGridView.onRefreshComplete();
			img.startAnimation(ani);
			img.setVisibility(View.VISIBLE);
		}
		
	} // End Class LoadContentFromServer
	
	@Override
	protected void onDestroy() {
		// Stops the endlessly repeating bubble animation before the activity is torn down.
		img.clearAnimation();
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
    	switch (id) {
		default:
			break;
		}
		
	}

	private void initialWidget() {
		txtViewHead = (TextView)findViewById(R.id.textViewHead);
	}
	
	// Load Images from Server
	private Drawable LoadImageFromWebOperations(String url) {
		// Blocks on the network, so only doInBackground calls it; try-with-resources closes the
		// stream, and any exception, such as a malformed URL or a failed connection, returns null
		// instead of propagating.
		try (InputStream is = (InputStream) new URL(url).getContent()) {
			Drawable d = Drawable.createFromStream(is, "src name");
			return d;
		} catch (Exception e) {
			return null;
		}
	}
	
    /**
     * Reads MyArrList on every call instead of keeping its own reference, so the list that the
     * background load hands over in onPostExecute appears after notifyDataSetChanged.
     */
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

        /**
         * The ViewHolder tagged on each inflated cell lets recycled cells skip findViewById;
         * holder is final so the image listeners can reach it when loading ends.
         */
        public View getView(int position, View convertView, ViewGroup parent) {
            final ViewHolder holder;
            LayoutInflater inflater = (LayoutInflater)
                mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            
            if (convertView == null) {

                convertView = inflater.inflate(R.layout.grid_cmodel, null);

                holder = new ViewHolder();
                
                holder.imageView = (ImageView) convertView.findViewById(R.id.image1);
                holder.imageView2 = (ImageView) convertView.findViewById(R.id.image2);
                
                holder.txtPicName = (TextView) convertView.findViewById(R.id.text_cmodel);

                convertView.setTag(holder);

            } else {
            	holder = (ViewHolder) convertView.getTag();
            }
            
            // ImageLoader fetches the row's stored front URL using the inherited options field,
            // and on success the image fades in from transparent over 1000 ms.
            ImageLoader.getInstance().displayImage(MyArrList.get(position).get("IMG_PATH_F").toString(), holder.imageView, options, new ImageLoadingListener() {
            	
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
                	holder.imageView.setAnimation(anim);
                }
                
                @Override
                public void onLoadingCancelled(String imageUri, View view) {

                }
            });
            
            // The rear URL gets the same fetch and fade in the second ImageView.
            ImageLoader.getInstance().displayImage(MyArrList.get(position).get("IMG_PATH_R").toString(), holder.imageView2, options, new ImageLoadingListener() {
            	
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
                	holder.imageView2.setAnimation(anim);
                }
                
                @Override
                public void onLoadingCancelled(String imageUri, View view) {

                }
            });
            
            holder.txtPicName.setText(MyArrList.get(position).get("CMODEL").toString());

            return convertView;
        }
    }

    /**
     * Static, so it keeps no reference to the activity; it caches one cell's two images and its
     * label.
     */
    static class ViewHolder {
        public ImageView imageView;
        public ImageView imageView2;
        TextView txtPicName;
    }
	
}
