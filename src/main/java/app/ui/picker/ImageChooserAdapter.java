/*
 * Shows MediaItem thumbnails in a RecyclerView, loads them with Picasso and highlights the last
 * chosen row with selectedColor. The adapter is the click listener for every row view. onClick
 * finds the tapped position through the RecyclerView saved in onAttachedToRecyclerView and passes
 * it to onItemClick. onItemClick calls the ImageChooserListener and, when selectOnClick is set,
 * moves the highlight. multiSelect decides which listener method fires and whether thumbnails are
 * center-cropped.
 */
package app.ui.picker;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.Uri;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.bramerel.helper.util.FileLocator;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import foto.arte.selfie.camera.filter.beauty.R;

import java.io.File;
import java.util.ArrayList;

import model.MediaItem;
import base.SelectionAdapter;

@SuppressLint("InflateParams")
public class ImageChooserAdapter extends SelectionAdapter<ImageChooserAdapter.ImageViewHolder> implements View.OnClickListener {


    public boolean multiSelect = false;
    public boolean selectOnClick = true;
    public ArrayList<MediaItem> items;
    public ImageChooserListener listener;
    /**
     * Starts at 0, so the first row is highlighted until resetSelection or a tap changes it.
     */
    public int selectedPosition;
    public RecyclerView recyclerView;
    public int unselectedColor, selectedColor;
    public int itemLayoutRes;

    public ImageChooserAdapter(Context context, ArrayList<MediaItem> items, ImageChooserListener listener, int unselectedColor, int selectedColor, boolean multiSelect, boolean selectOnClick, int itemLayoutRes) {
        this.items = items;
        this.listener = listener;
        this.unselectedColor = unselectedColor;
        this.selectedColor = selectedColor;

        this.multiSelect = multiSelect;
        this.selectOnClick = selectOnClick;
        this.itemLayoutRes = itemLayoutRes;
        FileLocator.toPixels(context, TypedValue.COMPLEX_UNIT_DIP, 500f);
    }

    @Override
    public void resetSelection() {
        // No notify call is made, so the old highlight stays on screen until its row is rebound.
        selectedPosition = -1;
    }

    @Override
    public void onBindViewHolder(ImageViewHolder holder, int position) {
        bindImage(holder, items.get(position), position);
        ImageViewHolder.getItemContainer(holder).setBackgroundColor(selectedPosition == position ? selectedColor : unselectedColor);
    }

    public void onItemClick(int position) {
        // In multi-select mode the listener gets the item itself and its index; otherwise it gets
        // only the index.
        if (multiSelect) {
            listener.onItemChosen(items.get(position), position);
        } else {
            listener.onItemClick(position);
        }

        if (selectOnClick) {
            setSelectedPosition(position);
        }
    }

    @Override
    public ImageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with a null parent, so the root's layout_ attributes from XML are not applied
        // and the LayoutManager supplies default params.
        View v = LayoutInflater.from(parent.getContext()).inflate(itemLayoutRes, null);
        ImageViewHolder vh = new ImageViewHolder(v, multiSelect);
        v.setOnClickListener(this);
        return vh;
    }

    public void setItems(ArrayList<MediaItem> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    public void bindImage(ImageViewHolder holder, MediaItem item, int index) {
        // A local item starts a load only if its file exists. A missing file cancels the row's
        // pending load and clears its image.
        if (item.isLocalFile) {
            File file = new File(item.path);
            if (file.exists()) {
                RequestCreator requestCreator = Picasso.get().load(Uri.fromFile(file));
                // A width of 400 with height 0 keeps the aspect ratio, and onlyScaleDown leaves
                // images narrower than 400 pixels at their own size; an 800x600 photo loads as
                // 400x300.
                requestCreator.resize(400,0).onlyScaleDown().into(holder.thumbnail);
            } else {
                Picasso.get().cancelRequest(holder.thumbnail);
                holder.thumbnail.setImageDrawable(null);
            }

        } else {
            // Non-local items load from the drawable resource id in resId.
            Picasso.get().load(item.resId).resize(400, 0).onlyScaleDown().into(holder.thumbnail);
        }
        // The placeholder color sits behind the image and shows while the load runs or when the
        // image has been cleared.
        holder.thumbnail.setBackgroundResource(R.color.place_holder_even);
    }

    public void setSelectedPosition(int position) {
        // The old position is notified first, then the new one, so both rows rebind with the right
        // background.
        notifyItemChanged(selectedPosition);
        selectedPosition = position;
        notifyItemChanged(selectedPosition);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView view) {
        recyclerView = view;
    }

    @Override
    public void onClick(View v) {
        // A row that is being removed or rebound has no position until the next layout; its tap
        // is dropped.
        int position = recyclerView.getChildAdapterPosition(v);
        if (position != RecyclerView.NO_POSITION) {
            onItemClick(position);
        }
    }

    public static class ImageViewHolder extends RecyclerView.ViewHolder {
        public ImageView thumbnail;
        public RelativeLayout itemContainer;

        public ImageViewHolder(View itemView, boolean isMulti) {
            super(itemView);
            thumbnail = itemView.findViewById(R.id.image_view_collage_icon);
            itemContainer = itemView.findViewById(R.id.itemView);
            // Single-select rows are center-cropped; multi-select rows keep the layout's scale
            // type.
            if (!isMulti) thumbnail.setScaleType(ImageView.ScaleType.CENTER_CROP);
        }

        public static RelativeLayout getItemContainer(ImageViewHolder imageViewHolder) {
            return imageViewHolder.itemContainer;
        }
    }

    /**
     * Receives taps from onItemClick; multiSelect decides which method is called.
     */
    public interface ImageChooserListener {

        void onItemClick(int index);

        void onItemChosen(MediaItem item, int index);
    }
}
