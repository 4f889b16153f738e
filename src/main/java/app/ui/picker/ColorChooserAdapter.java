/*
 * Lists color swatches in a RecyclerView, highlights the one last tapped and reports it to a
 * ColorSelectListener. The adapter registers itself as click listener on every row view. It maps
 * the tapped view back to a position through the RecyclerView captured in
 * onAttachedToRecyclerView. It then redraws the old and new rows, so onBindViewHolder repaints
 * their container backgrounds.
 */
package app.ui.picker;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import foto.arte.selfie.camera.filter.beauty.R;

import base.SelectionAdapter;

@SuppressLint("InflateParams")
public class ColorChooserAdapter extends SelectionAdapter<ColorChooserAdapter.ColorViewHolder> implements View.OnClickListener {
    public int[] colors;
    public ColorSelectListener listener;
    /**
     * Starts at 0, so the first row is drawn with selectedColor until a tap or resetSelection
     * changes it; the -1 set by a reset matches no row.
     */
    public int selectedPosition;
    public RecyclerView recyclerView;
    public View selectedView;
    public boolean useValueArray = false;
    public int unselectedColor, selectedColor;

    /**
     * useValueArray decides what the listener receives and how the swatch is scaled.
     */
    public ColorChooserAdapter(int[] items, ColorSelectListener listener, int unselectedColor, int selectedColor, boolean useValueArray, boolean isGradient) {
        this.colors = items;
        this.listener = listener;
        this.unselectedColor = unselectedColor;
        this.selectedColor = selectedColor;
        this.useValueArray = useValueArray;
    }

    @Override
    public void resetSelection() {
        selectedView = null;
        selectedPosition = -1;
    }

    @Override
    public void onBindViewHolder(ColorViewHolder holder, int position) {
        holder.setColor(colors[position]);
        holder.container.setBackgroundColor(selectedPosition == position ? selectedColor : unselectedColor);
    }

    @Override
    public ColorViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // With a null parent the root's layout_ attributes from XML are not applied, and the
        // LayoutManager supplies default params.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_recycler_view, null);
        ColorViewHolder vh = new ColorViewHolder(v, useValueArray);
        v.setOnClickListener(this);
        return vh;
    }

    public void setColors(int[] colors) {
        this.colors = colors;
    }

    @Override
    public int getItemCount() {
        return colors.length;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView view) {
        recyclerView = view;
    }

    @Override
    public void onClick(View v) {
        int position = recyclerView.getChildPosition(v);
        // The previous position is notified before it is overwritten, so its row is rebound with
        // unselectedColor and the new one with selectedColor.
        notifyItemChanged(selectedPosition);
        selectedPosition = position;
        notifyItemChanged(selectedPosition);
        // With useValueArray the listener gets the stored int, otherwise the row index; for
        // position 3 that is colors[3] or 3.
        if (useValueArray) {
            listener.onColorSelected(colors[position]);
        } else {
            listener.onColorSelected(position);
        }
    }

    public interface ColorSelectListener {
        void onColorSelected(int colorValue);
    }


    public static class ColorViewHolder extends RecyclerView.ViewHolder {

        public RelativeLayout container;
        public ImageView swatch;
        public int color;

        public ColorViewHolder(View itemView, boolean isArray) {
            super(itemView);

            swatch = itemView.findViewById(R.id.image_view_collage_icon);
            container = itemView.findViewById(R.id.itemView);
            if (isArray) {
                swatch.setScaleType(ImageView.ScaleType.CENTER_CROP);
            }
        }

        public void setColor(int color) {
            // The stored value is used as a drawable resource id, not as an ARGB color.
            this.color = color;
            swatch.setImageResource(color);
        }

    }
}
