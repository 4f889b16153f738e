/*
 * Binds StickerItem rows for sticker lists and shop pages. Each row loads an image through
 * Picasso, picked by item type, then fills whichever optional views the row layout has, such as
 * title, sticker count, type label, selection mask and badge. Listeners set by the caller receive
 * taps on the image and on the free area, and OnBindListener may restyle a row after it is bound.
 * Selection lives in selectedPosition and is redrawn through setSelectedPosition. Filtering swaps
 * items for a subset of allItems on the main thread.
 */
package app.ui.picker;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import foto.arte.selfie.camera.filter.beauty.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import sticker.StickerItem;
import jp.wasabeef.picasso.transformations.RoundedCornersTransformation;

/**
 * Adapter over StickerItem rows that can be narrowed by name through getFilter. Binding and
 * counting read from items; filtering always starts from allItems.
 */
public class StickerAdapter extends RecyclerView.Adapter<StickerAdapter.StickerViewHolder> implements Filterable {

    /**
     * The colour resource whose value is the placeholder colour until an item gives its own, and
     * the fallback when an item's color string fails to parse.
     */
    private static final int DEFAULT_COLOR = R.color.placeholder_bg;

    /**
     * Receives the tapped item and the position it was bound at.
     */
    public interface OnItemClickListener {
        void onItemClick(StickerItem item, int position);
    }

    public interface OnDeleteListener {
        void onDelete(StickerItem item);
    }

    /**
     * Called after the image request is set up, and only for rows whose layout has a status image,
     * so the caller can change that holder.
     */
    public interface OnBindListener {
        void onBind(StickerItem item, StickerViewHolder holder);
    }

    public interface PlaceholderListener {
    }

    /**
     * Receives the tapped item, the list being shown and the bound position; after a filter, that
     * list is the filtered subset.
     */
    public interface ItemActionListener {
        void onItemAction(StickerItem item, List<StickerItem> items, int position);
    }

    /**
     * Each view is found by id in whatever layout the adapter inflates, so any of them can be null
     * when the layout lacks that id. onBindViewHolder null-checks several of them before use.
     */
    public static class StickerViewHolder extends RecyclerView.ViewHolder {
        public ImageView frameImage;
        public ImageView statusImage;
        public ImageView selectedMask;
        public TextView titleText;
        public TextView typeText;
        public RelativeLayout badgeLayout;
        public TextView subText;
        public LinearLayout freeLayout;
        public FrameLayout bannerAdContainer;

        public StickerViewHolder(View view) {
            super(view);
            this.frameImage = view.findViewById(R.id.imv_item_sticker_frame);
            this.statusImage = view.findViewById(R.id.imv_item_sticker_status);
            this.selectedMask = view.findViewById(R.id.imv_item_selected);
            this.titleText = view.findViewById(R.id.txt_shop_title);
            this.typeText = view.findViewById(R.id.txtType);
            this.subText = view.findViewById(R.id.txt_shop_sub);
            this.freeLayout = view.findViewById(R.id.ll_shop_free);
            this.bannerAdContainer = view.findViewById(R.id.rlt_item_sticker_banner_ads);
        }

        /**
         * Values of 0 or less keep the size from the layout, so an adapter whose itemWidth and
         * itemHeight were never set leaves rows as inflated.
         */
        public void setItemSize(int w, int h) {
            if (w > 0) {
                this.frameImage.getLayoutParams().width = w;
            }
            if (h > 0) {
                this.frameImage.getLayoutParams().height = h;
            }
        }
    }

    public List<StickerItem> items;
    public List<StickerItem> allItems;
    public OnItemClickListener itemClickListener;
    public PlaceholderListener placeholderListener;
    public ItemActionListener itemActionListener;
    public OnBindListener bindListener;
    public OnDeleteListener deleteListener;
    public Context context;
    public int layoutResId;
    /**
     * itemHeight and itemWidth are in pixels and are cast to int when each holder is created.
     */
    public float itemHeight;
    public float itemWidth;
    public boolean roundCorners;
    public int cornerRadius;
    /**
     * Used only when fadeIn is false; it makes loads fit and center-crop to the frame.
     */
    public boolean animateLoad = true;
    public boolean showPlaceholderBg = true;
    /**
     * When true, images are scaled down to 400 pixels wide instead of fitted, and animateLoad is
     * ignored.
     */
    public boolean fadeIn;
    /**
     * Shows the badge on the last row only.
     */
    public boolean showLastItemBadge = false;
    /**
     * NO_POSITION by default, so no selection mask shows until a position is set.
     */
    public int selectedPosition = RecyclerView.NO_POSITION;
    /** A colour value, shown while the image loads and behind it. */
    public int placeholderColor;

    public StickerAdapter(List<StickerItem> list, Context context, int layoutId) {
        this.items = list;
        // Both fields start as the same list. A later query searches allItems, so each query
        // narrows the full list rather than the previous result.
        this.allItems = list;
        this.context = context;
        this.layoutResId = layoutId;
        // getDimension returns pixels as a float, and the cast drops the fraction, so 12.75
        // becomes 12.
        this.cornerRadius = (int) context.getResources().getDimension(R.dimen.radius_item_main_list);
        this.placeholderColor = context.getResources().getColor(DEFAULT_COLOR);
    }


    public void setShowPlaceholderBg(boolean show) {
        this.showPlaceholderBg = show;
    }

    public void setAnimateLoad(boolean animate) {
        this.animateLoad = animate;
    }

    public void setAllowSelection(boolean allow) {
    }

    public void setRoundCorners(boolean round) {
        this.roundCorners = round;
    }

    /**
     * The new row is notified first, then the old one. The previous position is kept only long
     * enough to redraw it.
     */
    public void setSelectedPosition(int position) {
        int previous = selectedPosition;
        this.selectedPosition = position;
        if (position >= 0) {
            notifyItemChanged(position);
        }
        if (previous >= 0) {
            notifyItemChanged(previous);
        }
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.itemClickListener = listener;
    }

    @Override
    public void onBindViewHolder(StickerViewHolder holder, int position) {
        StickerItem item = this.items.get(position);
        // Type 4 rows get no binding at all.
        if (item.getType() != 4) {
            // The image source depends on the item type
            RequestCreator transform = null;
            if (item.getType() == 1) {
                transform = Picasso.get().load(item.getUrl());
            } else if (item.getType() == 2) {
                // Type 2 prefers the downloaded copy and falls back to the url while the file is
                // missing.
                File file = new File(item.getDownloadPath());
                transform = file.exists()
                        ? Picasso.get().load(Uri.fromFile(file))
                        : Picasso.get().load(item.getUrl());
            } else if (item.getType() == 3) {
                transform = Picasso.get().load("file:///android_asset/" + item.getPath());
            } else if (item.getType() == 0) {
                // Type 0 uses the drawable resource unless resId is -1, and then a non-empty file
                // path. With neither, no image loads.
                if (item.resId != -1) {
                    transform = Picasso.get().load(item.resId);
                } else if (!item.getPath().isEmpty()) {
                    transform = Picasso.get().load(new File(item.getPath()));
                }
            }
            if (transform != null) {
                try {
                    // Color.parseColor accepts forms such as "#FF0000", which gives opaque red. A
                    // malformed string throws, and the default colour is used instead.
                    if (!TextUtils.isEmpty(item.getColor())) {
                        this.placeholderColor = Color.parseColor(item.getColor());
                    }
                } catch (Exception e) {
                    this.placeholderColor = this.context.getResources().getColor(DEFAULT_COLOR);
                }
                 // The same colour fills the frame while the image loads and stays if the load
                 // fails. The context tag groups requests so Picasso can pause or cancel them
                 // together.
                 transform.placeholder(new ColorDrawable(this.placeholderColor)).tag(this.context).error(new ColorDrawable(this.placeholderColor));
                if (this.showPlaceholderBg) {
                    holder.frameImage.setBackgroundColor(this.placeholderColor);
                }
                if (this.roundCorners) {
                     // The radius is in pixels and the margin is 0, so corners are rounded at the
                     // image edge.
                     transform.transform(new RoundedCornersTransformation(this.cornerRadius, 0));
                }
                if (this.fadeIn) {
                     // Width 400 with height 0 keeps the aspect ratio, and onlyScaleDown leaves
                     // smaller images as they are. So 1200 by 800 becomes 400 by 267, while 300 by
                     // 200 stays as it is.
                     transform.resize(400, 0).onlyScaleDown();
                } else if (this.animateLoad) {
                     // fit waits for the frame to be measured and scales the image to that size;
                     // centerCrop fills the frame and cuts off the overflow.
                     transform.fit().centerCrop();
                }
                 transform.into(holder.frameImage);
            }
            if (holder.statusImage != null && this.bindListener != null) {
                this.bindListener.onBind(item, holder);
            }
            if (this.itemClickListener != null) {
                holder.frameImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        StickerAdapter.this.itemClickListener.onItemClick(item, position);
                    }
                });
            }
            if (this.itemActionListener != null) {
                // This replaces the click listener set just above, so when both listeners are
                // present only itemActionListener hears frame taps.
                holder.frameImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        StickerAdapter.this.itemActionListener.onItemAction(item, items, position);
                    }
                });
            }
            if (holder.badgeLayout != null && this.showLastItemBadge) {
                // Worked case: with 5 rows only position 4 shows the badge. deleteListener is
                // looked up when the badge is tapped.
                if (position == getItemCount() - 1) {
                    holder.badgeLayout.setVisibility(View.VISIBLE);
                } else {
                    holder.badgeLayout.setVisibility(View.GONE);
                }
                holder.badgeLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (StickerAdapter.this.deleteListener != null) {
                            StickerAdapter.this.deleteListener.onDelete(item);
                        }
                    }
                });
            }
            if (holder.selectedMask != null) {
                if (position == this.selectedPosition) {
                    holder.selectedMask.setVisibility(View.VISIBLE);
                } else {
                    holder.selectedMask.setVisibility(View.GONE);
                }
            }
            if (holder.subText != null) {
                // Shows the count followed by the word Sticker, as in "12 Sticker".
                holder.subText.setText(item.getStickerCount() + " Sticker");
            }
            if (holder.titleText != null) {
                holder.titleText.setText(item.getName());
            }
            if (holder.typeText != null) {
                // Only type 1 items are labelled Premium or Free, by isPremium; every other type
                // reads Use.
                if (item.getType() == 1) {
                    holder.typeText.setText(item.isPremium() ? "Premium" : "Free");
                } else {
                    holder.typeText.setText("Use");
                }
            }
            // The free layout's tap goes to itemActionListener, looked up at tap time, with the
            // same arguments as a frame tap.
            if (this.placeholderListener != null) {
                holder.freeLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (StickerAdapter.this.itemActionListener != null) {
                            StickerAdapter.this.itemActionListener.onItemAction(item, items, position);
                        }
                    }
                });
            }
        }
    }

    @Override
    public StickerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(this.layoutResId, parent, false);
        StickerViewHolder viewHolder = new StickerViewHolder(view);
        viewHolder.setItemSize((int) this.itemWidth, (int) this.itemHeight);
        return viewHolder;
    }

    @Override
    public Filter getFilter() {
        // A new Filter is made on each call. Its results land in the adapter's items field, so
        // every such filter updates the same list.
        return new Filter() {
            @Override
            public Filter.FilterResults performFiltering(CharSequence constraint) {
                List<StickerItem> filtered;
                String query = constraint.toString();
                // An empty query restores allItems in full. Otherwise the match is a
                // case-insensitive substring, so "cat" matches "Cute Cats".
                if (query.isEmpty()) {
                    filtered = allItems;
                } else {
                    filtered = new ArrayList<>();
                    for (StickerItem item : allItems) {
                        if (item.getName().toLowerCase().contains(query.toLowerCase())) {
                            filtered.add(item);
                        }
                    }
                }
                // This runs on a worker thread: the rows change only in publishResults, on the
                // main thread, together with the notify.
                FilterResults results = new FilterResults();
                results.values = filtered;
                return results;
            }

            @Override
            public void publishResults(CharSequence constraint, FilterResults results) {
                // items now refers to the result list itself. When the query was empty that list
                // is allItems, so both fields point to the same list again.
                items = (ArrayList<StickerItem>) results.values;
                notifyDataSetChanged();
            }
        };
    }

    @Override
    public int getItemCount() {
        // Counts the shown rows, which after a filter may be fewer than allItems.
        return this.items.size();
    }

    public StickerItem getItem(int position) {
        // Position refers to the shown rows, which may be filtered.
        return this.items.get(position);
    }
}
