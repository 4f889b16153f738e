/*
 * Shows a list of ColorItem swatches whose first row is a button that opens a color picker, and
 * marks the last tapped swatch with a check mark. A row tap goes to the OnItemSelectListener given
 * to the constructor, stores the position and rebinds every row. The picker button calls the
 * ColorPickerListener set by setCallback. Selection lives only in selectedPosition, which
 * onBindViewHolder reads to show or hide each check mark.
 */
package app.ui.picker;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import foto.arte.selfie.camera.filter.beauty.R;

import java.util.ArrayList;

import listener.OnItemSelectListener;
import color.ColorItem;

public class ColorListAdapter extends RecyclerView.Adapter<ColorListAdapter.ColorListViewHolder> {
    /**
     * -1 matches no row, so no check mark shows until the first tap.
     */
    public int selectedPosition = -1;
    public ArrayList<ColorItem> items;
    public OnItemSelectListener listener;
    public ColorPickerListener pickerListener;

    public interface ColorPickerListener {
        public void onColorPickerRequested();
    }

    public ColorListAdapter(ArrayList<ColorItem> items, Context context, OnItemSelectListener listener) {
        this.items = items;
        this.listener = listener;
    }

    public static OnItemSelectListener getListener(ColorListAdapter colorListAdapter) {
        return colorListAdapter.listener;
    }

    /**
     * Stores the value as the selection and returns it unchanged.
     */
    public static int setSelected(ColorListAdapter colorListAdapter, int value) {
        colorListAdapter.selectedPosition = value;
        return value;
    }

    public static ColorPickerListener getCallback(ColorListAdapter colorListAdapter) {
        return colorListAdapter.pickerListener;
    }

    @Override
    public void onBindViewHolder(ColorListViewHolder holder, int position) {
        // Row 0 never shows a swatch or check mark, even when selectedPosition is 0 after a tap on
        // it, and its ColorItem color is never read.
        if (position == 0) {
            ColorListViewHolder.getPickerButton(holder).setVisibility(View.VISIBLE);
            ColorListViewHolder.getColorCard(holder).setCardBackgroundColor(Color.TRANSPARENT);
            ColorListViewHolder.getCheckMark(holder).setVisibility(View.INVISIBLE);
            return;
        }

        ColorListViewHolder.getPickerButton(holder).setVisibility(View.INVISIBLE);
        // getColor must return a string Color.parseColor accepts, such as "#FF0000"; an unknown
        // format throws IllegalArgumentException.
        ColorListViewHolder.getColorCard(holder).setCardBackgroundColor(Color.parseColor(this.items.get(position).getColor()));
        int selected = this.selectedPosition;
        View mark = ColorListViewHolder.getCheckMark(holder);
        if (selected == position) {
            mark.setVisibility(View.VISIBLE);
        } else {
            mark.setVisibility(View.GONE);
        }
    }

    @Override
    public ColorListViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_color, parent, false);
        return new ColorListViewHolder(v);
    }


    public void setCallback(ColorPickerListener pickerListener) {
        this.pickerListener = pickerListener;
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    public class ColorListViewHolder extends RecyclerView.ViewHolder {
        public CardView colorCard;
        public ImageButton pickerButton;
        public View checkMark;

        public ColorListViewHolder(View itemView) {
            super(itemView);
            this.colorCard = itemView.findViewById(R.id.item_layout);
            this.checkMark = itemView.findViewById(R.id.v_choose);
            this.pickerButton = itemView.findViewById(R.id.btnPicker);
            itemView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    // A row being removed or awaiting layout has no position, and its tap is
                    // dropped.
                    if (getAdapterPosition() == RecyclerView.NO_POSITION) return;
                    // The listener is called before the selection changes and is not null-checked,
                    // so the constructor's listener must be non-null.
                    ColorListAdapter.getListener(ColorListAdapter.this).onItemSelected(getAdapterPosition());
                    ColorListAdapter.setSelected(ColorListViewHolder.this.getOuter(), ColorListViewHolder.this.getAdapterPosition());
                    // A full rebind clears the old check mark and shows the new one without
                    // tracking which row held it.
                    ColorListAdapter.this.notifyDataSetChanged();
                }
            });

            this.pickerButton.setOnClickListener(new View.OnClickListener() {

                @Override public void onClick(View v) {
                    onPickerClick(v);
                }
            });
        }

        public static ImageButton getPickerButton(ColorListViewHolder colorListViewHolder) {
            return colorListViewHolder.pickerButton;
        }

        public static CardView getColorCard(ColorListViewHolder colorListViewHolder) {
            return colorListViewHolder.colorCard;
        }

        public static View getCheckMark(ColorListViewHolder colorListViewHolder) {
            return colorListViewHolder.checkMark;
        }

        private void onPickerClick(View v) {
            // setCallback must have been called before the picker button is tapped, since this
            // call is not null-checked.
            pickerListener.onColorPickerRequested();
        }

        /**
         * Returns the enclosing adapter for the static setSelected accessor.
         */
        final ColorListAdapter getOuter() {
            return ColorListAdapter.this;
        }
    }
}
