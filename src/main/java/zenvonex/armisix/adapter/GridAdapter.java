/*
 * Binds two parallel string arrays, image paths and captions, to grid cells. Each cell is inflated
 * from the grid layout once, and its image and text views are cached in a ViewHolder set as the
 * view's tag. Every later call reuses that holder to set the caption and to pass the path to
 * ImageLoader_Grid. The item count comes from the path array, so the caption array must be at
 * least as long.
 */
package zenvonex.armisix.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import zenvonex.armisix.m_cat.R;

public class GridAdapter extends BaseAdapter {

    private Activity activity;
    private String[] picPath;
    private String[] textTh;
    /**
     * Static, so every adapter shares one inflater, and each new adapter replaces it with one from
     * its own activity.
     */
    private static LayoutInflater inflater=null;
    public ImageLoader_Grid imageLoader_grid;
    Bitmap show_bitmap;

    public GridAdapter(Activity a, String[] picPathData, String[] textThData) {
        activity = a;
        picPath = picPathData;
        textTh = textThData;
        inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        imageLoader_grid = new ImageLoader_Grid(activity);
    }

    public int getCount() {
        // Only picPath sets the count, so if textTh is shorter, getView throws
        // ArrayIndexOutOfBoundsException at the first position past its end.
        return picPath.length;
    }

    /**
     * Returns the position itself rather than a data object, so callers get an Integer index back.
     */
    public Object getItem(int position) {
        return position;
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        View vi = convertView;
        ViewHolder holder;
        // A null convertView means there is no recycled cell, so the cell is inflated and its
        // holder is created and stored in the tag once; recycled cells skip the findViewById
        // lookups.
        if(convertView == null){
            vi = inflater.inflate(R.layout.grid, null);
            holder = new ViewHolder();

            holder.image = (ImageView) vi.findViewById(R.id.image1);
            holder.txt_detail = (TextView)vi.findViewById(R.id.text_cmodel);

            vi.setTag(holder);
        } else {
            holder = (ViewHolder)vi.getTag();
        }

        holder.txt_detail.setText(textTh[position]);
        // Called on every bind, recycled or not, so a reused cell always gets the image for its
        // current position.
        imageLoader_grid.DisplayImage(activity, picPath[position], holder.image);
        return vi;
    }

    public static class ViewHolder {
        public ImageView image;
        public TextView txt_detail;
    }
}
