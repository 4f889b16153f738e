/*
 * Lists one swatch per entry of the static colors array, in array order, and marks a single chosen
 * row through its background colour. A tap stores the position, redraws every row and then passes
 * the position to the ImageChooserListener. The listener therefore gets an index into colors, not
 * a colour.
 */
package app.ui.picker;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import foto.arte.selfie.camera.filter.beauty.R;

/**
 * The collage background's colours, and a list of them that reports the tapped position. The two
 * ints of the constructor are the background colours of a row and of the chosen row, as in
 * ImageChooserAdapter.
 */
public class SwatchPalette extends RecyclerView.Adapter<SwatchPalette.SwatchHolder> {

    /** Index 0 is the colour picker's slot where HorizontalColorAdapter shows them. */
    public static int[] colors = {Color.WHITE, Color.WHITE, Color.BLACK, 0xFF9E9E9E, 0xFFE53950, 0xFFFF9800,
            0xFFFFEB3B, 0xFF4CAF50, 0xFF2196F3, 0xFF3F51B5, 0xFF9C27B0, 0xFFF8BBD0};

    private final ImageChooserAdapter.ImageChooserListener listener;
    private final int unselectedColor;
    private final int selectedColor;
    /**
     * -1 matches no row, so every swatch starts in the unselected colour until the first tap.
     */
    private int selectedPosition = -1;

    public SwatchPalette(ImageChooserAdapter.ImageChooserListener listener, int unselectedColor, int selectedColor) {
        this.listener = listener;
        this.unselectedColor = unselectedColor;
        this.selectedColor = selectedColor;
    }

    @NonNull
    @Override
    public SwatchHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new SwatchHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_collage_pattern, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull SwatchHolder holder, int position) {
        // colors[position] is always in range, since the row count is the array's length.
        holder.swatch.setImageDrawable(new ColorDrawable(colors[position]));
        holder.itemView.setBackgroundColor(position == selectedPosition ? selectedColor : unselectedColor);
    }

    @Override
    public int getItemCount() {
        // The array holds twelve colours, so there are twelve rows. It is static, so every
        // SwatchPalette shares it.
        return colors.length;
    }

    public class SwatchHolder extends RecyclerView.ViewHolder {
        public ImageView swatch;

        public SwatchHolder(View itemView) {
            super(itemView);
            swatch = itemView.findViewById(R.id.image_view_collage_icon);
            itemView.setOnClickListener(v -> {
                // A tap on a row with no adapter position is dropped.
                if (getAdapterPosition() == RecyclerView.NO_POSITION) return;
                selectedPosition = getAdapterPosition();
                // The selection is saved and all rows redrawn before the listener hears of the
                // tap.
                notifyDataSetChanged();
                listener.onItemClick(selectedPosition);
            });
        }
    }
}
