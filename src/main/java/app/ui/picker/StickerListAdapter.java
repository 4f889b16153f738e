/*
 * Binds a square thumbnail per StickerItem and shows the mark only on selectedPosition. A
 * downloaded pack (type 2) loads from its file, and any other type loads from the assets. Taps do
 * not move the mark: the listener only gets the position, and the mark moves only through
 * setSelectedPosition.
 */
package app.ui.picker;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import foto.arte.selfie.camera.filter.beauty.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import listener.OnItemSelectListener;
import sticker.StickerItem;
import utils.LayoutUtils;

/**
 * The strip of sticker packs above their pages: one thumbnail per pack, the selected one marked.
 * A tap reports the pack's position.
 */
public class StickerListAdapter extends RecyclerView.Adapter<StickerListAdapter.PackViewHolder> {

    public class PackViewHolder extends RecyclerView.ViewHolder {
        public ImageView thumbnail;
        public View selectedMark;

        public PackViewHolder(View view) {
            super(view);
            thumbnail = view.findViewById(R.id.img);
            selectedMark = view.findViewById(R.id.choose);
            view.setOnClickListener(v -> {
                // Ignores the tap when there is no listener, or when the row has no adapter
                // position, such as one being removed.
                if (listener != null && getAdapterPosition() != RecyclerView.NO_POSITION) {
                    listener.onItemSelected(getAdapterPosition());
                }
            });
        }
    }

    public List<StickerItem> items;
    public Context context;
    public OnItemSelectListener listener;
    /**
     * Starts at 0, the int default, so the first pack is marked until setSelectedPosition is
     * called.
     */
    public int selectedPosition;

    public StickerListAdapter(List<StickerItem> items, Context context, OnItemSelectListener listener) {
        // A null list becomes an empty one, so getItemCount returns 0.
        this.items = items == null ? new ArrayList<>() : items;
        this.context = context;
        this.listener = listener;
    }

    public void setItems(List<StickerItem> items) {
        this.items = items;
        // Rebinds all rows, since any thumbnail may have changed.
        notifyDataSetChanged();
    }

    public void setSelectedPosition(int position) {
        selectedPosition = position;
        // Rebinds all rows, which clears the old mark and draws the new one.
        notifyDataSetChanged();
    }

    @Override
    public PackViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_choose_photo, parent, false);
        // Each cell is a square whose side is the header height.
        view.setLayoutParams(new RecyclerView.LayoutParams(LayoutUtils.getHeaderHeight(), LayoutUtils.getHeaderHeight()));
        return new PackViewHolder(view);
    }

    @Override
    public void onBindViewHolder(PackViewHolder holder, int position) {
        holder.selectedMark.setVisibility(position == selectedPosition ? View.VISIBLE : View.GONE);
        StickerItem item = items.get(position);
        // A pack of the assets shows its first asset, a downloaded one its first image file.
        RequestCreator request = item.getType() == 2 ? Picasso.get().load(new File(item.getDownloadPath()))
                : Picasso.get().load("file:///android_asset/" + item.assetPath);
        // Tagging with the context groups these Picasso loads so they can be paused or cancelled
        // together. A failed load shows the place_holder_even colour.
        request.tag(context).error(R.color.place_holder_even).into(holder.thumbnail);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
