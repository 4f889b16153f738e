/*
 * Shows a grid of PhotoItem thumbnails, each cell a square a third of the screen wide, with a mark
 * on items flagged as chosen. Thumbnails load through Picasso, from a URL for remote items or from
 * a file for local ones that exist. Taps on a cell's layout go to the OnItemSelectListener. The
 * adapter keeps no selection of its own, so the chosen mark changes only when an item's flag
 * changes and its row is rebound.
 */
package app.ui.picker;

import android.content.Context;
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
import java.util.ArrayList;

import utils.LayoutUtils;
import listener.OnItemSelectListener;
import model.PhotoItem;

public class PhotoChooseAdapter extends RecyclerView.Adapter<PhotoChooseAdapter.PhotoViewHolder> {
    public ArrayList<PhotoItem> items;
    public Context context;
    public LinearLayout.LayoutParams itemLayoutParams;
    public OnItemSelectListener listener;

    public PhotoChooseAdapter(ArrayList<PhotoItem> list, Context context, int orientation, OnItemSelectListener listener) {
        this.items = list;
        this.context = context;
        this.listener = listener;
        // Integer division, so a 1080-pixel screen gives 360x360 cells; this one LayoutParams
        // object is set on every cell.
        int width = LayoutUtils.screenWidth / 3;
        this.itemLayoutParams = new LinearLayout.LayoutParams(width, width);
    }

    public static OnItemSelectListener getListener(PhotoChooseAdapter photoChooseAdapter) {
        return photoChooseAdapter.listener;
    }

    @Override
    public void onBindViewHolder(PhotoViewHolder holder, final int position) {

        if (this.items.get(position).isChosen()) {
            PhotoViewHolder.getChooseMark(holder).setVisibility(View.VISIBLE);
        } else {
            PhotoViewHolder.getChooseMark(holder).setVisibility(View.GONE);
        }
        RequestCreator requestCreator = null;
        PhotoItem item = this.items.get(position);
        // A local path with no file behind it leaves requestCreator null, and no load is started
        // for that row.
        if (item.isRemote()) {
            requestCreator = Picasso.get().load(item.getUrl());
        } else {
            File file = new File(item.getPath());
            if (file.exists()) {
                requestCreator = Picasso.get().load(file);
            }
        }
        if (requestCreator != null) {
            // Tagging with the context lets Picasso pause, resume or cancel all of this adapter's
            // requests by that tag; the placeholder color is used both while loading and on error.
            requestCreator.placeholder(R.color.place_holder_even).tag(this.context).error(R.color.place_holder_even);
            // fit waits until the view is measured and resizes to its bounds, and centerCrop fills
            // the square cell.
            requestCreator.fit().centerCrop();
            requestCreator.into(PhotoViewHolder.getThumbnail(holder));
        }
        // A new listener is set on each bind and reports the position captured at that bind. The
        // listener field is read at click time, so with no listener the tap does nothing.
        PhotoViewHolder.getLayoutItem(holder).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (PhotoChooseAdapter.getListener(PhotoChooseAdapter.this) != null) {
                    PhotoChooseAdapter.getListener(PhotoChooseAdapter.this).onItemSelected(position);
                }
            }
        });
    }

    @Override
    public PhotoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_choose_photo, parent, false);
        v.setLayoutParams(this.itemLayoutParams);
        PhotoViewHolder vh = new PhotoViewHolder(v);
        return vh;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public class PhotoViewHolder extends RecyclerView.ViewHolder {
        public View chooseMark;
        public ImageView thumbnail;
        public View layoutItem;

        public PhotoViewHolder(View itemView) {
            super(itemView);
            this.layoutItem = itemView.findViewById(R.id.layout_item);
            this.thumbnail = itemView.findViewById(R.id.img);
            this.chooseMark = itemView.findViewById(R.id.choose);
        }

        public static View getChooseMark(PhotoViewHolder photoViewHolder) {
            return photoViewHolder.chooseMark;
        }

        public static ImageView getThumbnail(PhotoViewHolder photoViewHolder) {
            return photoViewHolder.thumbnail;
        }

        public static View getLayoutItem(PhotoViewHolder photoViewHolder) {
            return photoViewHolder.layoutItem;
        }
    }
}
