/*
 * Relaxes StrictMode for the calling thread only, so its network and disk calls pass.
 */
package zenvonex.armisix.permission;

import android.os.StrictMode;

public class MyPermission {
	/**
	 * Lets the calling thread use the network and disk.
	 */
	public void StrictModePermitAll() {
		StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().permitAll().build());
	}
}
