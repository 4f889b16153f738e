/*
 * Backs a grid of round color cells: a leading entry for the given color, then a fixed hue sweep
 * and a gray ramp, 121 entries in all. getView builds a RoundedImageView for a cell on first use
 * and recycles it afterward. Only its image and background change per position.
 */
package app.ui.picker;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import androidx.core.content.ContextCompat;

import com.makeramen.roundedimageview.RoundedImageView;

import foto.arte.selfie.camera.filter.beauty.R;

import java.util.ArrayList;
import java.util.List;

public class ColorPaletteAdapter extends BaseAdapter {

    // color grid size
    public int columnWidth;
    public List<Integer> colors;
    public Context context;

    public ColorPaletteAdapter(Context c, int fgColor) {

        this.colors = new ArrayList<Integer>();
        this.context = c;

        // first entry is the given color
        this.colors.add(fgColor);

        // Dimension in pixels, truncated to int, used for both sides of each cell.
        columnWidth = (int) context.getResources().getDimension(R.dimen.colorGridColumnWidth);

        // increasing middle color
        for (int i = 0; i <= 255; i += 16) {
            this.colors.add(Color.rgb(255, i, 0));
        }

        // decreasing first color
        for (int i = 255; i >= 0; i -= 16) {
            this.colors.add(Color.rgb(i, 255, 0));
        }

        // increasing last color
        for (int i = 0; i <= 255; i += 16) {
            this.colors.add(Color.rgb(0, 255, i));
        }

        // decreasing middle color
        for (int i = 255; i >= 0; i -= 16) {
            this.colors.add(Color.rgb(0, i, 255));
        }

        // increasing first color
        for (int i = 0; i <= 255; i += 16) {
            this.colors.add(Color.rgb(i, 0, 255));
        }

        // decreasing last color
        for (int i = 255; i >= 0; i -= 16) {
            this.colors.add(Color.rgb(255, 0, i));
        }

        // adding grayscale colors
        for (int i = 255; i >= 0; i -= 11) {
            this.colors.add(Color.rgb(i, i, i));
        }
    }

    @Override
    public Integer getItem(int pos) {
        return this.colors.get(pos);
    }

    @Override
    public int getCount() {
        return this.colors.size();
    }

    @Override
    public long getItemId(int pos) {
        // Every entry reports id 0.
        return 0;
    }

    @Override
    public View getView(int pos, View convertView, ViewGroup parent) {

        RoundedImageView imageView;

        int color = 0;

        if (convertView == null) {
            imageView = new RoundedImageView(this.context);
            imageView.setLayoutParams(new AbsListView.LayoutParams(columnWidth, columnWidth));
            imageView.setCornerRadius(60.0F);
            imageView.mutateBackground(true);
            imageView.setOval(true);
        } else {
            imageView = (RoundedImageView) convertView;
        }

        // Position 0 shows the color_none image over a transparent background, so the fgColor
        // stored at index 0 is never drawn, though getItem(0) still returns it.
        if (pos == 0) {

            imageView.setImageResource(R.drawable.color_none);
            color = ContextCompat.getColor(context, R.color.transparent);
        } else {
            imageView.setImageResource(R.color.transparent);
            color = this.colors.get(pos);
        }

        imageView.setBackgroundColor(color);
        // The view id becomes the position, so a click handler can read it back with getId().
        imageView.setId(pos);

        return imageView;
    }

}
