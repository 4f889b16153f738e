/*
 * Shows a strip of sticker thumbnails, each row sized from the screen width and loaded through
 * Picasso from assets or from a downloaded file. A row tap looks up the item at its current
 * adapter position and passes it, with that position, to the AssetPickListener.
 */
package app.ui.picker;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import foto.arte.selfie.camera.filter.beauty.R;

import java.io.File;
import java.util.List;

import shop.AssetPickListener;
import sticker.StickerItem;
import utils.LayoutUtils;

public class StickerStripAdapter extends RecyclerView.Adapter<StickerStripAdapter.StickerThumbViewHolder> {

    public class StickerThumbViewHolder extends RecyclerView.ViewHolder {
        public ImageView thumbnail;

        public StickerThumbViewHolder(View view) {
            super(view);
            this.thumbnail = view.findViewById(R.id.img);
            LinearLayout layout = view.findViewById(R.id.layout_item);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // This is the position at tap time, not the position at bind time. A row that
                    // is being removed or rebound has none, and its tap is dropped.
                    int position = getAdapterPosition();
                    // The listener may be null, and then taps do nothing.
                    if (StickerStripAdapter.this.listener != null && position != RecyclerView.NO_POSITION) {
                        StickerStripAdapter.this.listener.onAssetPicked(StickerStripAdapter.this.items.get(position), position);
                    }
                }
            });
        }
    }

    public List<StickerItem> items;
    public Context context;
    public AssetPickListener listener;
    /**
     * One instance is given to every row view in onCreateViewHolder.
     */
    public LinearLayout.LayoutParams itemLayoutParams;

    public StickerStripAdapter(List<StickerItem> list, Context context, AssetPickListener listener) {
        this.items = list;
        this.context = context;
        this.listener = listener;
        // Rows are 1.3 times as wide as they are tall, and the height is half the screen width: on
        // a 1080-pixel screen a row is 702 by 540.
        double ratio = LayoutUtils.getScreenWidth() / 2;
        this.itemLayoutParams = new LinearLayout.LayoutParams((int) (ratio * 1.3d), (int) (LayoutUtils.getScreenWidth() / 2));
    }

    @Override
    public void onBindViewHolder(final StickerThumbViewHolder holder, int position) {
        StickerItem item = this.items.get(position);
        RequestCreator request;
        // Type 0 loads from assets and type 2 from the downloaded file. Any other type, or a
        // missing file, returns early with the recycled thumbnail's pending load and image cleared.
        Picasso.get().cancelRequest(holder.thumbnail);
        holder.thumbnail.setImageDrawable(null);
        if (item.getType() == 0) {
            // Type 0 builds its asset URI from assetPath.
            request = Picasso.get().load("file:///android_asset/" + this.items.get(position).assetPath);
        } else {
            if (item.getType() != 2) {
                return;
            }
            File file = new File(item.getDownloadPath());
            if (!file.exists()) {
                return;
            }
            request = Picasso.get().load(Uri.fromFile(file));
        }
        // The tag lets requests be paused or cancelled together by context, and a failed load
        // shows the place_holder_even colour.
        request.tag(this.context).error(R.color.place_holder_even).into(holder.thumbnail);
    }

    @Override
    public StickerThumbViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_sticker, parent, false);
        // The shared size is applied before the holder is built, and it overrides the sizes in the
        // layout file.
        view.setLayoutParams(this.itemLayoutParams);
        return new StickerThumbViewHolder(view);
    }

    @Override
    public int getItemCount() {
        // items is read directly, so changes to the list show once the caller notifies the
        // adapter.
        return this.items.size();
    }
}
