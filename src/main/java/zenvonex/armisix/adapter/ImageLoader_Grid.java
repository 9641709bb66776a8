/*
 * Wraps the process-wide Universal Image Loader singleton. The constructor gives it a default
 * configuration only if nothing has yet, and DisplayImage passes a URL and an ImageView straight
 * to the loader.
 */
package zenvonex.armisix.adapter;

import android.app.Activity;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * Shows the grid's pictures through Universal Image Loader.
 */
public class ImageLoader_Grid {
	private ImageLoader imageLoader = ImageLoader.getInstance();

	public ImageLoader_Grid(Activity activity) {
		if (!imageLoader.isInited()) {
			imageLoader.init(ImageLoaderConfiguration.createDefault(activity.getApplicationContext()));
		}
	}

	public void DisplayImage(Activity activity, String url, ImageView imageView) {
		imageLoader.displayImage(url, imageView);
	}
}
