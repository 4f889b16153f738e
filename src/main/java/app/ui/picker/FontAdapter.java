/*
 * Loads one typeface per asset path through FontCache when the adapter is built, and shows each
 * one as a list row whose text view is drawn in the typeface at that position. Row count and row
 * content come only from the typefaces list.
 */
package app.ui.picker;

import android.content.ClipData;
import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import font.FontCache;

import foto.arte.selfie.camera.filter.beauty.R;

import java.util.ArrayList;

public class FontAdapter extends ArrayAdapter<ClipData.Item> {

    public ArrayList<Typeface> typefaces = new ArrayList<>();

    public FontAdapter(Context context, int resId, String[] assetPaths) {
        super(context, resId);
        for (String path : assetPaths) {
            Typeface typeface = FontCache.get(context, "font_text/" + path);
            // Paths that give no typeface are dropped, so positions follow the loaded fonts: if
            // the second of three paths fails, the third font sits at position 1.
            if (typeface != null) {
                this.typefaces.add(typeface);
            }
        }
    }

    @Override
    public int getCount() {
        return this.typefaces.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = ((LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.item_row_text_sticker, parent, false);
        }
        ((TextView) view.findViewById(R.id.item_text)).setTypeface(this.typefaces.get(position));
        return view;
    }
}
