/*
 * Entry screen that hides the action bar, fades a touch prompt in and out, and reads the
 * CheckLogin flag from the "Data" preferences. Each time the screen resumes, CheckSystem asks the
 * web service whether the app may run, behind a progress dialog. A result of "True" lets the user
 * continue. A null or empty result calls the inherited onReload. Any other text is shown in a
 * non-cancelable dialog whose Exit button kills the process, but only when the inherited
 * isConnected is true. Tapping the screen opens the dashboard, the login page or the example page,
 * depending on CheckLogin.
 */
package zenvonex.armisix.m_cat;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.RelativeLayout;
import android.widget.TextView;

import zenvonex.armisix.permission.MyPermission;
import zenvonex.armisix.webservice.ConnectService;

import org.json.JSONArray;

public class MainActivity extends MCatActivity implements View.OnClickListener{
    private ProgressDialog progress;
    private MyPermission myPermission = new MyPermission();
    private ConnectService connectService = new ConnectService();
    private SharedPreferences pref;
    private String check;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().hide();
        setContentView(R.layout.activity_main);
        myPermission.StrictModePermitAll();

        initialWidget();
        onAnimation();
        pref = getSharedPreferences("Data",MODE_PRIVATE);
        // A missing key gives "", never null, so onClick can call check.equals safely and sends
        // such users to Page_Example.
        check = pref.getString("CheckLogin","");
    }

    @Override
    protected void onResume() {
        // Runs on the first start and on every return to this screen, so the system check repeats
        // each time.
        new CheckSystem().execute();
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    private void onAnimation() {
        // Fades from fully visible to invisible over 400 ms and then reverses without end, so the
        // prompt blinks every 800 ms.
        AlphaAnimation alpha = new AlphaAnimation(1, 0);

        alpha.setDuration(400);
        alpha.setRepeatCount(Animation.INFINITE);
        alpha.setRepeatMode(Animation.REVERSE);
        TextView txt_touch = (TextView)findViewById(R.id.txt_touch);
        txt_touch.startAnimation(alpha);
    }

    private void initialWidget() {
        RelativeLayout layout = (RelativeLayout)findViewById(R.id.screen);
        layout.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.screen:
            {
                // "success" is written by Page_Dashboard.onStop, so a user who has reached the
                // dashboard goes straight back there. "login" opens Page_Login, and any other
                // value opens Page_Example.
                if (check.equals("success")){
                    Intent myIntentDash = new Intent(this, Page_Dashboard.class);
                    startActivity(myIntentDash);
                } else if (check.equals("login")){
                    Intent myIntentDash = new Intent(this, Page_Login.class);
                    startActivity(myIntentDash);
                } else{
                    Intent myIntentDash = new Intent(this, Page_Example.class);
                    startActivity(myIntentDash);
                }
            }
            break;
        }
    }

    @Override
    protected void onRestart() {
        // Re-reads the flag so that values written by later screens while this one was stopped,
        // such as "success", decide the next tap.
        check = pref.getString("CheckLogin","");
        super.onRestart();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    class CheckSystem extends AsyncTask<Object, Integer, String> {
        @Override
        protected String doInBackground(Object... arg0) {
            // Stays null only if CheckAppSystem throws, which onPostExecute treats as the reload
            // case.
            String strJson = null;

            try {
                strJson = connectService.CheckAppSystem();
                // Parses only as a check, and the result is discarded. A parse failure is caught
                // after strJson is set, so non-JSON text such as "True" is still returned
                // unchanged.
                new JSONArray(strJson);
            } catch (Exception e) {

            }
            return strJson;
        }

        @Override
        protected void onPreExecute() {
            // Stored in the activity field so that onPostExecute can dismiss it.
            progress = ProgressDialog.show(MainActivity.this, "", getResources().getString(R.string.summary_progress));
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(String result) {
            progress.dismiss();
            // Puts the literal first so that a null result reaches the next branch instead of
            // throwing.
            if ("True".equals(result)){
                // system available, nothing to do
            } else if (result == null || result.equals("")){
                onReload(MainActivity.this);
            } else {
                if (isConnected){
                    new AlertDialog.Builder(MainActivity.this)
                            .setCancelable(false)
                            .setTitle("M-Catalogue")
                            .setMessage(result)
                            .setPositiveButton("Exit", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    // Closes the activity, moves the task to the background and
                                    // then ends the process.
                                    MainActivity.this.finish();
                                    MainActivity.this.moveTaskToBack(true);
                                    android.os.Process.killProcess(android.os.Process.myPid());
                                }
                            }).show();
                } else {
                    onReload(MainActivity.this);
                }
            }
        }
    }
}
