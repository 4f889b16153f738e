/*
 * Keeps the full pack list and a narrowed list that the RecyclerView shows. The topic calls and
 * the text Filter both rebuild the narrowed list through matching, which applies the current
 * topics and the current query together. Every rebuild goes through show, which swaps the list,
 * redraws all rows and reports whether it is empty. The query is stored only when a filter result
 * is published, so a later topic change reapplies the last published search text.
 */
package app.ui.picker;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import foto.arte.selfie.camera.filter.beauty.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import loading.LoadingDialog;
import sticker.StickerItem;

/**
 * The downloaded packs, narrowed by topic (the packs' keywords) and by a name search; the two
 * apply together. The listener hears a tap and whether the shown list is empty.
 */
public class MaterialAdapter extends RecyclerView.Adapter<MaterialAdapter.MaterialViewHolder> implements Filterable {

    public interface MaterialListener {
        void onItemClick(StickerItem item, String url, int position);

        void onEmptyChanged(boolean isEmpty);
    }

    public static class MaterialViewHolder extends RecyclerView.ViewHolder {
        public ImageView cover;
        public TextView name;
        public TextView count;

        public MaterialViewHolder(View view) {
            super(view);
            cover = view.findViewById(R.id.imv_material_cover);
            name = view.findViewById(R.id.txt_material_name);
            count = view.findViewById(R.id.txt_material_count);
        }
    }

    private final Context context;
    /**
     * Never changed here: every narrowing starts again from this list, so packs dropped by one
     * filter come back under the next.
     */
    private final List<StickerItem> allItems;
    private final MaterialListener listener;
    /**
     * The list on screen. It starts as the same list object as allItems and is replaced, not
     * edited, by show.
     */
    private List<StickerItem> items;
    private List<String> topics = new ArrayList<>();
    /**
     * The last published search text. It starts empty, which matches every name, so at first only
     * topics narrow the list.
     */
    private String query = "";

    public MaterialAdapter(Context context, List<StickerItem> items, LoadingDialog progress, MaterialListener listener) {
        this.context = context;
        this.allItems = items;
        this.items = items;
        this.listener = listener;
    }

    @Override
    public MaterialViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MaterialViewHolder(LayoutInflater.from(context).inflate(R.layout.item_material_downloaded, parent, false));
    }

    @Override
    public void onBindViewHolder(MaterialViewHolder holder, int position) {
        StickerItem item = items.get(position);
        Picasso.get().load(new File(item.getDownloadPath())).placeholder(R.color.placeholder_bg).error(R.color.placeholder_bg)
                .fit().centerCrop().into(holder.cover);
        holder.name.setText(item.getName());
        holder.count.setText(context.getString(R.string.material_count, item.getStickerCount()));
        // The item is fixed when the row is bound, but the position is read at tap time, so it
        // follows later moves of the row.
        holder.itemView.setOnClickListener(v -> listener.onItemClick(item, item.getDownloadPath(), holder.getAdapterPosition()));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public void showAll() {
        // Clears the topics but keeps the search text, so "All" still honours a typed query.
        topics = new ArrayList<>();
        show(matching(query));
    }

    public void filterByTopics(ArrayList<String> topics) {
        this.topics = topics;
        show(matching(query));
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults results = new FilterResults();
                results.values = matching(constraint.toString());
                return results;
            }

            @Override
            @SuppressWarnings("unchecked")
            protected void publishResults(CharSequence constraint, FilterResults results) {
                query = constraint.toString();
                show((List<StickerItem>) results.values);
            }
        };
    }

    /** The packs of the chosen topics (all when none is chosen) whose name holds text, ignoring case. */
    private List<StickerItem> matching(String text) {
        List<StickerItem> result = new ArrayList<>();
        for (StickerItem item : allItems) {
            // With topics [Love] and text "CA", a pack named "Cats" whose keyword is Love passes,
            // while one keyed Food fails whatever its name.
            if ((topics.isEmpty() || topics.contains(item.getKeyword()))
                    && item.getName().toLowerCase().contains(text.toLowerCase())) {
                result.add(item);
            }
        }
        return result;
    }

    private void show(List<StickerItem> shown) {
        items = shown;
        notifyDataSetChanged();
        // Reported on every update, even when emptiness has not changed.
        listener.onEmptyChanged(items.isEmpty());
    }
}
