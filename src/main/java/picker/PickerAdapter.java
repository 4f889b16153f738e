/*
 * Lists the photo's thumbnail with each layer drawable blended over it, builds each preview on its
 * first bind and caches it, and reports taps to up to two listeners. setBitmap replaces both the
 * thumbnail and the cache, so every preview is rebuilt for a new photo. setSelected and taps
 * repaint only the old row and the new one. The row count is drawableIds.length.
 */
package picker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import bitmaputil.BitmapLoader;
import collage.FilterConfig;
import foto.arte.selfie.camera.filter.beauty.R;
import util.BitmapUtil;

/**
 * A row per layer image (texture or light overlay) previewed over the photo; item 0 is "none" and
 * shows the photo alone. itemCount is the number of items that are free to use.
 */
public class PickerAdapter extends RecyclerView.Adapter<PickerAdapter.PickerViewHolder> {

    public interface OnSelectListener {
        void onSelected(int index);
    }

    public interface OnValueListener {
        void onValueChanged(int index);
    }

    /** Previews show the layer part-way, so the photo shows through. */
    private static final int PREVIEW_ALPHA = 170;

    public int itemCount;
    private final int[] drawableIds;
    private final OnSelectListener selectListener;
    private OnValueListener valueListener;
    private final int normalColor;
    private final int selectedColor;
    private final int maxSize;
    private final int previewSize;
    private final Context context;
    private Bitmap thumbnail;
    /**
     * One cached preview per drawable id, null until first shown; row 0 is the photo alone, so
     * drawableIds[0] is never loaded.
     */
    private Bitmap[] previews;
    /**
     * Starts at 0, the "none" row.
     */
    private int selected;

    public PickerAdapter(Bitmap source, int[] drawableIds, OnSelectListener selectListener, int normalColorRes,
                         int selectedColorRes, int maxSize, int previewSize, Context context, int itemCount) {
        this.drawableIds = drawableIds;
        this.selectListener = selectListener;
        this.normalColor = ContextCompat.getColor(context, normalColorRes);
        this.selectedColor = ContextCompat.getColor(context, selectedColorRes);
        this.maxSize = maxSize;
        this.previewSize = previewSize;
        this.context = context;
        this.itemCount = itemCount;
        setBitmap(source);
    }

    public void setValueListener(OnValueListener valueListener) {
        this.valueListener = valueListener;
    }

    /** A new photo for the previews. */
    public void setBitmap(Bitmap source) {
        // Previews are built from this scaled copy. The cache array is made anew so that previews
        // of the old photo are not shown again.
        thumbnail = BitmapUtil.scaleBitmap(source, previewSize, previewSize);
        previews = new Bitmap[drawableIds.length];
        notifyDataSetChanged();
    }

    public void setSelected(int index) {
        // The old row is repainted too so that its highlight goes; when index equals the old
        // value, the same row is simply notified twice.
        int previous = selected;
        selected = index;
        notifyItemChanged(previous);
        notifyItemChanged(index);
    }

    public int getSelected() {
        return selected;
    }

    private Bitmap getPreview(int index) {
        if (previews[index] == null) {
            // A mutable copy is made because the layer is drawn onto it, and the shared thumbnail
            // must stay unchanged for the other rows.
            Bitmap preview = thumbnail.copy(Bitmap.Config.ARGB_8888, true);
            if (index > 0) {
                // The layer is fitted to maxSize, then stretched with FILL over the whole preview,
                // ignoring its aspect ratio. For example, a 400x200 layer on a 100x100 preview
                // scales by 0.25 across and 0.5 down.
                Bitmap layer = BitmapLoader.fit(FilterConfig.getLayer(context.getResources(), drawableIds[index]), maxSize);
                Matrix matrix = new Matrix();
                matrix.setRectToRect(new RectF(0, 0, layer.getWidth(), layer.getHeight()),
                        new RectF(0, 0, preview.getWidth(), preview.getHeight()), Matrix.ScaleToFit.FILL);
                Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
                // 170 of 255 is about two thirds opaque.
                paint.setAlpha(PREVIEW_ALPHA);
                new Canvas(preview).drawBitmap(layer, matrix, paint);
            }
            previews[index] = preview;
        }
        return previews[index];
    }

    @Override
    public PickerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new PickerViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_picker, parent, false));
    }

    @Override
    public void onBindViewHolder(PickerViewHolder holder, int position) {
        holder.preview.setImageBitmap(getPreview(position));
        holder.itemView.setBackgroundColor(position == selected ? selectedColor : normalColor);
    }

    @Override
    public int getItemCount() {
        return drawableIds.length;
    }

    public class PickerViewHolder extends RecyclerView.ViewHolder {
        public ImageView preview;

        public PickerViewHolder(View view) {
            super(view);
            preview = view.findViewById(R.id.imv_picker_preview);
            view.setOnClickListener(v -> onTap(getAdapterPosition()));
        }
    }

    private void onTap(int index) {
        setSelected(index);
        if (valueListener != null) {
            valueListener.onValueChanged(index);
        }
        // The row is repainted and the value listener is told before the select listener.
        selectListener.onSelected(index);
    }
}
