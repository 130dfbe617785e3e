/*
 * Supplies square color swatches for a Gallery, each an ImageView filled with one of the
 * activity's screen colors and sized from the screen's horizontal density.
 */
package com.calteno.light;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

public class ColorGalleryAdapter extends BaseAdapter {
    private Context context;
    private Integer[] colors = ColorLightActivity.screenColors;
    /**
     * -1.5f marks that xdpi has not been read yet.
     */
    float xdpi = -1.5f;

    public ColorGalleryAdapter(Context c) {
        context = c;
    }

    public int dpToPixels(int dp) {
        if (xdpi == -1.5f) {
            Resources resources = context.getResources();
            DisplayMetrics metrics = resources.getDisplayMetrics();
            xdpi = metrics.xdpi;
        }
        // Scales by xdpi over the default density of 160, so 75 dp on a 320 xdpi screen gives 150
        // px.
        return Math.round(dp * (xdpi / DisplayMetrics.DENSITY_DEFAULT));
    }

    @Override
    public int getCount() {
        // Reports three times the color count so the strip holds the color list three times in a
        // row.
        return colors.length * 3;
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Wraps the position into the color array, so with 5 colors position 7 shows color 2.
        position = position % colors.length;
        ImageView i = new ImageView(context);

        i.setBackgroundColor(context.getResources().getColor(
                colors[position]));
        int size = dpToPixels(75);
        i.setLayoutParams(new Gallery.LayoutParams(size, size));

        i.setScaleType(ImageView.ScaleType.FIT_XY);

        return i;
    }
}
