/*
 * Shows a horizontal strip of color swatches whose first entry is replaced by a button that opens
 * a color wheel dialog. selectedIndex marks the stroked swatch, and onBindViewHolder draws the
 * stroke from it. Container taps update the visible holders directly and then store the new index;
 * updateSelection and resetSelection redraw through notify calls instead. A color picked in the
 * dialog goes to the HorizontalColorListener as a value and sends the selection back to index 0,
 * the picker entry.
 */
package app.ui.picker;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.flask.colorpicker.ColorPickerView;
import com.makeramen.roundedimageview.RoundedImageView;

import foto.arte.selfie.camera.filter.beauty.R;

import com.flask.colorpicker.builder.ColorPickerDialogBuilder;
import base.SelectionAdapter;

public class HorizontalColorAdapter extends SelectionAdapter<HorizontalColorAdapter.HorizontalColorViewHolder> {

    public RecyclerView recyclerView;
    public int[] colors;
    /**
     * Starts at 1, the first real swatch; 0 is the picker entry, so 0 means no swatch is selected.
     */
    public int selectedIndex = 1;
    public HorizontalColorListener listener;
    public Context context;

    public HorizontalColorAdapter(Context context, RecyclerView recyclerView, int[] colors) {
        this.context = context;
        this.recyclerView = recyclerView;
        this.colors = colors;
    }

    @Override
    public void onBindViewHolder(@NonNull HorizontalColorViewHolder holder, int position) {
        // Position 0 hides its container and shows the picker button instead, whatever colors[0]
        // holds.
        holder.colorPlace.setBackgroundColor(colors[position]);
        holder.selectedStroke.setVisibility(position == selectedIndex ? View.VISIBLE : View.INVISIBLE);
        holder.pickerButton.setVisibility(position == 0 ? View.VISIBLE : View.GONE);
        holder.container.setVisibility(position == 0 ? View.GONE : View.VISIBLE);
    }

    @NonNull
    @Override
    public HorizontalColorViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(context).inflate(R.layout.item_color_horizontal, parent, false);
        return new HorizontalColorViewHolder(v);
    }

    @Override
    public int getItemCount() {
        return colors.length;
    }

    public void setListener(HorizontalColorListener listener) {
        this.listener = listener;
    }

    /** No swatch shows as selected any more. */
    @Override
    public void resetSelection() {
        resetSelectedIndex();
        notifyDataSetChanged();
    }

    public void resetSelectedIndex() {
        selectedIndex = 0;
    }

    public void setSelectedIndex(int position) {
        selectedIndex = position;
    }

    public void updateSelection(int position) {
        // The old index is notified before it is overwritten, so both the old and new rows rebind
        // and the stroke moves.
        notifyItemChanged(selectedIndex);
        selectedIndex = position;
        notifyItemChanged(position);
    }

    public interface HorizontalColorListener {
        public void onColorChanged(int position, int previousPosition);

        public void onColorSelected(int value);
    }

    public class HorizontalColorViewHolder extends RecyclerView.ViewHolder {
        public FrameLayout container;
        public RoundedImageView selectedStroke;
        public ImageButton pickerButton;
        public RoundedImageView colorPlace;

        @SuppressLint("CutPasteId") public HorizontalColorViewHolder(View itemView) {
            super(itemView);
            container = itemView.findViewById(R.id.containerColor);
            pickerButton = itemView.findViewById(R.id.btnPickerColor);
            colorPlace = itemView.findViewById(R.id.colorPlace);
            selectedStroke = itemView.findViewById(R.id.selectedColorStroke);
            container.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View view) {
                    // A row being removed or waiting for layout has no position, and its tap is
                    // ignored.
                    if (getAdapterPosition() == RecyclerView.NO_POSITION) return;
                    // Strokes are toggled directly on bound holders. A holder for an off-screen
                    // position is null, and that row picks up the right state from selectedIndex
                    // when it is next bound.
                    HorizontalColorViewHolder prevSelected = (HorizontalColorViewHolder) recyclerView.findViewHolderForAdapterPosition(selectedIndex);
                    if (prevSelected != null) prevSelected.selectedStroke.setVisibility(View.GONE);
                    HorizontalColorViewHolder currentSelected = (HorizontalColorViewHolder) recyclerView.findViewHolderForAdapterPosition(getAdapterPosition());
                    if (currentSelected != null) currentSelected.selectedStroke.setVisibility(View.VISIBLE);
                    // Runs before setSelectedIndex, so the listener receives the old index as
                    // previousPosition; tapping swatch 3 after swatch 1 gives onColorChanged(3,
                    // 1).
                    if (listener != null) listener.onColorChanged(getAdapterPosition(), selectedIndex);
                    getOuter().setSelectedIndex(getAdapterPosition());
                }
            });

            pickerButton.setOnClickListener(new View.OnClickListener() {

                @Override public void onClick(View v) {
                    showColorPicker(v);
                }
            });
        }

        private void onColorPicked(DialogInterface dialogInterface, int color, Integer[] ints) {

            // The picked ARGB int goes to onColorSelected. The stroked swatch is then hidden and
            // the index reset to 0, so no list swatch stays marked for a color that came from the
            // wheel.
            if (listener != null) listener.onColorSelected(color);
            HorizontalColorViewHolder holder = (HorizontalColorViewHolder) recyclerView.findViewHolderForAdapterPosition(selectedIndex);
            if (holder != null) holder.selectedStroke.setVisibility(View.GONE);

            resetSelectedIndex();
        }

        /**
         * Dismissing with Cancel changes nothing.
         */
        public static void onCancel(DialogInterface dialogInterface, int i) {

        }

        private void showColorPicker(View v) {
            // Opens a flower-style color wheel that starts at white with density 12; OK routes the
            // color to onColorPicked and Cancel to onCancel.
            ColorPickerDialogBuilder.with(context).setTitle("Color Picker").initialColor(Color.WHITE).wheelType(ColorPickerView.WHEEL_TYPE.FLOWER).density(12).setPositiveButton("OK",
                    (dialogInterface, color, ints) -> onColorPicked(dialogInterface, color, ints)).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                @Override public void onClick(DialogInterface dialogInterface, int i) {
                    onCancel(dialogInterface, i);
                }
            }).build().show();

        }

        /**
         * Returns the enclosing adapter so the click handler can call setSelectedIndex on it.
         */
        final HorizontalColorAdapter getOuter() {
            return HorizontalColorAdapter.this;
        }
    }
}
