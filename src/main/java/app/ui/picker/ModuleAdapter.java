/*
 * Shows one thumbnail and name per preset and keeps one selected position, marked by the name's
 * background colour. A tap moves the selection, redraws all rows and then tells the
 * EffectClickListener which preset and position were chosen. setSelectedPosition lets the owner
 * move the mark without a tap.
 */
package app.ui.picker;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import foto.arte.selfie.camera.filter.beauty.R;
import listener.EffectClickListener;
import model.FilterThumbnail;

/** Preset filter previews with their names; the first one ("None") starts selected. */
public class ModuleAdapter extends RecyclerView.Adapter<ModuleAdapter.ModuleViewHolder> {
    private final List<FilterThumbnail> items;
    private final Context context;
    private final EffectClickListener listener;
    private int selectedPosition = 0;

    public ModuleAdapter(List<FilterThumbnail> items, Context context, EffectClickListener listener) {
        this.items = items;
        this.context = context;
        this.listener = listener;
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    public void setSelectedPosition(int position) {
        selectedPosition = position;
        // Redraws every row, because the row that loses the mark must be rebound as well as the
        // one that gains it.
        notifyDataSetChanged();
    }

    @Override
    public ModuleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ModuleViewHolder(LayoutInflater.from(context).inflate(R.layout.item_module, parent, false));
    }

    @Override
    public void onBindViewHolder(ModuleViewHolder holder, int position) {
        FilterThumbnail item = items.get(position);
        holder.thumbnail.setImageBitmap(item.bitmap);
        holder.name.setText(item.effect.getName());
        holder.name.setBackgroundColor(ContextCompat.getColor(context, position == selectedPosition ? R.color.red_main : R.color.bg_main4));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Not static, so its click listener can reach the adapter's onTap.
     */
    public class ModuleViewHolder extends RecyclerView.ViewHolder {
        public ImageView thumbnail;
        public TextView name;

        public ModuleViewHolder(View view) {
            super(view);
            thumbnail = view.findViewById(R.id.imv_module_thumb);
            name = view.findViewById(R.id.txt_module_name);
            view.setOnClickListener(v -> onTap(getAdapterPosition()));
        }
    }

    private void onTap(int position) {
        // A tap on a row that is being removed or rebound has no adapter position and is ignored.
        if (position == RecyclerView.NO_POSITION) return;
        // The selection moves before the listener runs, so getSelectedPosition already returns the
        // tapped row inside onEffectClick.
        setSelectedPosition(position);
        FilterThumbnail item = items.get(position);
        listener.onEffectClick(item, item.effect, position);
    }
}
