/*
 * Shows StickerItem thumbnails with optional labels and a selection mask, inflating a layout
 * chosen by the caller; thumbnails load through Picasso on bind. Selection is kept two ways.
 * setSelectedPosition stores it and redraws the old and new rows, while updateSelection stores it
 * and only tells the OnSelectionChangeListener. A thumbnail tap passes the item and position
 * captured at bind time to the StickerAdapter.OnItemClickListener.
 */
package app.ui.picker;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import foto.arte.selfie.camera.filter.beauty.R;

import java.io.File;
import java.util.List;

import sticker.StickerItem;

public class ImageLabelAdapter extends RecyclerView.Adapter<ImageLabelAdapter.ImageLabelViewHolder> {

    public interface OnSelectionChangeListener {
        void onSelectionChanged(int previousPos, int currentPos);
    }

    public class ImageLabelViewHolder extends RecyclerView.ViewHolder {
        public ImageView thumbnail;
        public TextView labelText;
        public RelativeLayout textLayout;
        public RelativeLayout maskLayout;

        public ImageLabelViewHolder(View itemView) {
            super(itemView);
            thumbnail = itemView.findViewById(R.id.imvCover);
            labelText = itemView.findViewById(androidx.media.R.id.title);
            textLayout = itemView.findViewById(R.id.llText);
            maskLayout = itemView.findViewById(R.id.maskSelect);
        }
    }

    public final List<StickerItem> items;
    public final Context context;
    public StickerAdapter.OnItemClickListener clickListener;
    public OnSelectionChangeListener selectionListener;
    public boolean showIndicator = false;
    public int layoutResId;
    public List<String> labels;
    /**
     * Both positions start at NO_POSITION, so no row is masked until a position is set.
     */
    public int selectedPosition = RecyclerView.NO_POSITION;
    public int previousPosition = RecyclerView.NO_POSITION;

    public ImageLabelAdapter(List<StickerItem> list, Context context, boolean showIndicator, int layoutId) {
        this.items = list;
        this.context = context;
        this.showIndicator = showIndicator;
        this.layoutResId = layoutId;
    }

    public void setLabels(List<String> labels) {
        this.labels = labels;
    }

    /**
     * The old row is notified first, then the new one. If both are equal the same row is notified
     * twice, and a negative value on either side sends no notify for that side.
     */
    public void setSelectedPosition(int position) {
        previousPosition = selectedPosition;
        selectedPosition = position;
        if (previousPosition >= 0) {
            notifyItemChanged(previousPosition);
        }
        if (selectedPosition >= 0) {
            notifyItemChanged(selectedPosition);
        }
    }

    public void setOnItemClickListener(StickerAdapter.OnItemClickListener listener) {
        this.clickListener = listener;
    }

    public void setSelectionListener(OnSelectionChangeListener listener) {
        this.selectionListener = listener;
    }

    private void notifyItemClick(StickerItem item, int position, View view) {
        // clickListener must be set before any thumbnail is tapped, since it is called without a
        // null check.
        clickListener.onItemClick(item, position);
    }

    @NonNull
    @Override
    public ImageLabelViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(this.context).inflate(this.layoutResId, parent, false);
        return new ImageLabelViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ImageLabelViewHolder holder, int position) {
        StickerItem item = this.items.get(position);

        RequestCreator request = null;

        // Type 3 loads from assets. Type 0 prefers the local file and falls back to the url. Any
        // other type makes no request, and the row's pending load and image are cleared.
        if (item.getType() == 3) {
            request = Picasso.get().load("file:///android_asset/" + item.getPath());
        } else if (item.getType() == 0) {
            File file = new File(item.getPath());
            if (file.exists()) {
                // A missing file falls back to the url only when one is given; with neither,
                // request stays null.
                request = Picasso.get().load(new File(item.getPath()));
            } else if (!TextUtils.isEmpty(item.getUrl())) {
                request = Picasso.get().load(item.getUrl());
            }
        }

        if (request != null) {
            request.into(holder.thumbnail);
        } else {
            // Cancelling matters on a recycled row, since a load started for its earlier item
            // could finish later and overwrite the cleared image.
            Picasso.get().cancelRequest(holder.thumbnail);
            holder.thumbnail.setImageDrawable(null);
        }

        if (this.labels != null) {
            // labels is read by adapter position, so once set it needs at least as many entries as
            // items.
            holder.labelText.setText(this.labels.get(position));
        }

        if (this.showIndicator) {
            holder.textLayout.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE rather than GONE keeps the space the label area takes.
            holder.textLayout.setVisibility(View.INVISIBLE);
        }

        if (position == this.selectedPosition) {
            holder.maskLayout.setVisibility(View.VISIBLE);
        } else {
            holder.maskLayout.setVisibility(View.INVISIBLE);
        }

        // The lambda captures this bind's item and position; a later bind of the same holder
        // replaces the listener.
        holder.thumbnail.setOnClickListener(view -> notifyItemClick(item, position, view));
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    public void updateSelection(int position) {
        // Unlike setSelectedPosition, no rows are notified here, so the mask changes only when
        // rows rebind.
        previousPosition = selectedPosition;
        selectedPosition = position;
        if (selectionListener != null) {
            selectionListener.onSelectionChanged(previousPosition, selectedPosition);
        }
    }
}
