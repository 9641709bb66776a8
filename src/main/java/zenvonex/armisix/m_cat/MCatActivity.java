/*
 * Base activity for the app's screens. onCreate sets up the shared image loader if needed and
 * builds the display options that subclasses pass to displayImage. It also records whether a
 * network was connected when the screen was created. Any screen can call onReload after a failed
 * load to show the reload alert.
 */
package zenvonex.armisix.m_cat;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;

import com.actionbarsherlock.app.SherlockActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * Base of the app's screens: the image options of every displayImage call, the network state
 * and the alert that offers to load a screen again.
 */
public class MCatActivity extends SherlockActivity {
	protected DisplayImageOptions options;
	protected boolean isConnected;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The loader is a process-wide singleton, so whichever screen or adapter gets here first
		// sets it up, and later calls leave it alone.
		if (!ImageLoader.getInstance().isInited()) {
			ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(getApplicationContext()));
		}
		options = new DisplayImageOptions.Builder().showImageOnFail(R.drawable.icon_blank)
				.cacheInMemory(true).cacheOnDisk(true).build();
		NetworkInfo network = ((ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		// Read only once, in onCreate. A null active network, as when there is no connectivity,
		// counts as offline.
		isConnected = network != null && network.isConnected();
	}

	/**
	 * Tells that a load failed and offers to start the screen again with the same intent.
	 */
	public void onReload(final Activity activity) {
		new AlertDialog.Builder(activity)
				.setTitle("M-Catalogue")
				.setMessage(R.string.summary_reload)
				.setPositiveButton("Reload", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The screen finishes before restarting with getIntent(), so it is
						// replaced by a fresh copy that carries the same extras.
						activity.finish();
						activity.startActivity(activity.getIntent());
					}
				}).setNegativeButton("Cancel", null).show();
	}
}
