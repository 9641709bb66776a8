/*
 * Shows the user's vehicle. onCreate reads the user and vehicle values from the "Data" preferences
 * and shows a progress dialog. ShowData then loads the front image with Universal Image Loader,
 * using the inherited options, and dismisses the dialog when the load finishes or fails. The
 * catalogue button forwards the stored values to Page_Search_In, and the second button opens
 * another installed app if one is found. onStop records CheckLogin as "success", so MainActivity
 * routes later taps straight back here.
 */
package zenvonex.armisix.m_cat;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import zenvonex.armisix.database.DataBaseAdapter;
import zenvonex.armisix.webservice.ConnectService;

import java.io.InputStream;
import java.net.URL;

public class Page_Dashboard extends MCatActivity implements View.OnClickListener {
    SharedPreferences pref;
    private ProgressDialog progress;
    private DataBaseAdapter database;
    private ImageView imageView_F,imageView_R;
    private Button btn_catalogue,btn_travelmate;
    private TextView text_cmodel;
    private ConnectService connectService = new ConnectService();
    private Drawable newDrawable_F,newDrawable_R;
    /**
     * Filled once in onCreate from preferences; any missing key becomes an empty string.
     */
    private String userName,passWord,GMODEL,GMFG,CMODEL,CATALOG_ID,IMG_PATH_F,IMG_PATH_R,CPROJREF,TITLE,FROMPAGE;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.page_dashboard);

        pref = getSharedPreferences("Data",MODE_PRIVATE);
        userName = pref.getString("ID","");
        passWord = pref.getString("PASS","");
        GMFG = pref.getString("GMFG","");
        CMODEL = pref.getString("CMODEL","");
        CATALOG_ID = pref.getString("CATALOG_ID","");
        IMG_PATH_F = pref.getString("IMG_PATH_F","");
        IMG_PATH_R = pref.getString("IMG_PATH_R", "");
        CPROJREF = pref.getString("CPROJREF","");
        TITLE = pref.getString("TITLE","");
        FROMPAGE = pref.getString("FROMPAGE","");

        initialWidget();

        // The dialog blocks the screen until ShowData's listener dismisses it, when the front
        // image completes or fails.
        progress = ProgressDialog.show(Page_Dashboard.this, "", getResources().getString(R.string.summary_progress));
        ActionBar actionbar = getSupportActionBar();
        actionbar.setHomeButtonEnabled(false);
        actionbar.setIcon(R.drawable.tab_menu);
        ShowData();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_catalogue:
            {
                Intent intent_search = new Intent(this,Page_Search_In.class);
                // Sends the values read in onCreate, so preference changes made later are not
                // forwarded until this activity is created again.
                intent_search.putExtra("GMFG",GMFG);
                intent_search.putExtra("CMODEL",CMODEL);
                intent_search.putExtra("CATALOG_ID",CATALOG_ID);
                intent_search.putExtra("IMG_PATH_F",IMG_PATH_F);
                intent_search.putExtra("IMG_PATH_R",IMG_PATH_R);
                intent_search.putExtra("TITLE",TITLE);
                intent_search.putExtra("CPROJREF",CPROJREF);
                intent_search.putExtra("fromPage", "DashBoard");
                startActivity(intent_search);
            }
            break;
            case R.id.btn_travelmate:
            {
                PackageManager packageManager = getPackageManager();
                try {
                    // Returns null when no launchable package with that name is installed. The
                    // throw sends that case to the empty catch, so the tap then does nothing.
                    Intent i = packageManager.getLaunchIntentForPackage("com.zenvonex.travelmate");
                    if (i==null){
                        throw new PackageManager.NameNotFoundException();
                    }
                    i.addCategory(Intent.CATEGORY_LAUNCHER);
                    startActivity(i);
                } catch (PackageManager.NameNotFoundException e) {

                }
            }
            break;
        }
    }

    @Override
    protected void onStop() {
        // Uses commit, so the write is finished when this returns, and it is repeated every time
        // the dashboard stops.
        pref.edit().putString("CheckLogin","success").commit();
        super.onStop();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getSupportMenuInflater().inflate(R.menu.main,menu);
        // The settings item is hidden right after inflation, so this menu does not offer the
        // Page_Edit case below.
        menu.findItem(R.id.menu_setting).setVisible(false);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId())
        {
            case R.id.menu_setting:
            {
                Intent setting = new Intent(this, Page_Edit.class);
                startActivity(setting);
            }
            break;
        }
        return super.onOptionsItemSelected(item);
    }

    private void initialWidget() {
        text_cmodel = (TextView)findViewById(R.id.text_cmodel);
        imageView_F = (ImageView)findViewById(R.id.image1);
        // onClick has no case for this view's id, so taps on the front image match nothing in the
        // switch.
        imageView_F.setOnClickListener(this);
        btn_catalogue = (Button)findViewById(R.id.btn_catalogue);
        btn_catalogue.setOnClickListener(this);
        btn_travelmate = (Button)findViewById(R.id.btn_travelmate);
        btn_travelmate.setOnClickListener(this);
    }

    private void ShowData() {
        // IMG_PATH_F is empty if the preference was never set; the listener's failed and complete
        // callbacks are the only places that dismiss the dialog.
        ImageLoader.getInstance().displayImage(IMG_PATH_F, imageView_F, options, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String s, View view) {

            }

            @Override
            public void onLoadingFailed(String s, View view, FailReason failReason) {
                progress.dismiss();
            }

            @Override
            public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                progress.dismiss();
                // Fades the loaded front image in from transparent over one second.
                Animation anim = new AlphaAnimation(0.0f, 1.0f);
                anim.setDuration(1000);
                imageView_F.setAnimation(anim);
            }

            @Override
            public void onLoadingCancelled(String s, View view) {

            }
        });
        // Sets the caption right away, without waiting for the image load.
        text_cmodel.setText(CMODEL);
    }

    /**
     * Opens the URL and decodes the stream into a Drawable, which is blocking network work. Any
     * exception, including a malformed URL, returns null.
     */
    private Drawable LoadImageFromWebOperations(String url) {
        try{
            InputStream is = (InputStream) new URL(url).getContent();
            Drawable d = Drawable.createFromStream(is, "src name");
            return d;
        }catch (Exception e) {
            return null;
        }
    }

    /**
     * The background step does no work and returns null. onPostExecute then runs ShowData again on
     * the UI thread and dismisses the progress dialog.
     */
    class LoadDataFromServer extends AsyncTask<Object, Integer, Object> {

        @Override
        protected Object doInBackground(Object... arg0) {

            return null;
        }

        public void onProgressUpdate(Integer... progress) {

        }

        @Override
        protected void onPostExecute(Object result) {
            ShowData();
            progress.dismiss();
        }

    }
}
