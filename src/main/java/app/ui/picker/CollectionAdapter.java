/*
 * Shows a RecyclerView grid of GridViewItem thumbnails and reports taps to a
 * CollectionClickListener. Each bind hands the row's ImageView to BitmapLoadTask, which fills it
 * asynchronously while a shared placeholder bitmap is shown. That bitmap is decoded once in the
 * constructor. Taps go from the holder's thumbnail through onThumbnailClick to whatever listener
 * setListener last stored; with none set, taps are ignored.
 */
package app.ui.picker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bramerel.ui.model.GridViewItem;

import foto.arte.selfie.camera.filter.beauty.R;

import java.util.List;

import collage.ui.BitmapLoadTask;

public class CollectionAdapter extends RecyclerView.Adapter<CollectionAdapter.CollectionViewHolder> {

    public List<GridViewItem> items;
    public Context context;
    public int thumbnailSize;
    /**
     * Decoded from empty_photo once per adapter and reused by every row's placeholder drawable.
     */
    public final Bitmap placeholder;
    public CollectionClickListener listener;

    public CollectionAdapter(Context context, List<GridViewItem> items) {
        this.items = items;
        this.context = context;
        this.placeholder = BitmapFactory.decodeResource(context.getResources(), R.drawable.empty_photo);
        // Every load requests this fixed size, taken from GridViewItem.
        this.thumbnailSize = GridViewItem.THUMBNAIL_SIZE;
    }

    public static CollectionClickListener getListener(CollectionAdapter collectionAdapter) {
        return collectionAdapter.listener;
    }

    /**
     * Load photo Item's Thumbnails using {@link BitmapLoadTask}
     */
    public void loadThumbnail(long photoId, ImageView imageView, GridViewItem item) {
        // A new task starts only when cancelPreviousLoad returns true for this id and view;
        // otherwise the view keeps its current drawable and no second load is queued.
        if (BitmapLoadTask.cancelPreviousLoad(photoId, imageView)) {

            final BitmapLoadTask task = new BitmapLoadTask(context, imageView, item, false, thumbnailSize);
            final BitmapLoadTask.TaskBitmapDrawable taskBitmapDrawable =
                    new BitmapLoadTask.TaskBitmapDrawable(context.getResources(), placeholder, task);

            // The drawable is set before start, so the view shows the placeholder and carries a
            // link to its task while the load runs.
            imageView.setImageDrawable(taskBitmapDrawable);
            task.start(new Long[]{photoId});

        }
    }

    @Override
    public void onBindViewHolder(CollectionViewHolder holder, final int position) {
        final GridViewItem item = items.get(position);
        // The adapter position itself is passed as the photo id, so a row at position 5 starts or
        // keeps a load keyed by 5.
        loadThumbnail(position, holder.thumbnail, item);
    }

    @Override
    public CollectionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_collection, parent, false);
        CollectionViewHolder vh = new CollectionViewHolder(v);
        return vh;
    }

    /**
     * Assign a listener to call back when a position is clicked.
     */
    public void setListener(CollectionClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public interface CollectionClickListener {
        /**
         * Called when an item is clicked.
         */
        void onItemClick(View v, int position);

    }

    /**
     * Inner rather than static, so the click handler can read the adapter's current listener
     * field.
     */
    public class CollectionViewHolder extends RecyclerView.ViewHolder {
        public ImageView thumbnail;

        public CollectionViewHolder(View itemView) {
            super(itemView);
            this.thumbnail = itemView.findViewById(R.id.item_collection_thumbnail);
            this.thumbnail.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    onThumbnailClick(v);
                }
            });

        }

        private void onThumbnailClick(View v) {
            // getAdapterPosition is read at click time. It is RecyclerView.NO_POSITION (-1) while
            // the item is removed or a data change awaits layout, and the tap is then dropped.
            if (listener != null && getAdapterPosition() != RecyclerView.NO_POSITION) listener.onItemClick(v, getAdapterPosition());
        }
    }


}
