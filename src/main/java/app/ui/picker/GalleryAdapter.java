/*
 * Shows gallery folders as rows, each with a name, an image count and a thumbnail loaded off the
 * main thread. getView reuses rows through a view holder and calls loadBitmap, which puts an
 * AsyncDrawable into the ImageView; the drawable holds the placeholder and a weak link to its
 * LoadImageTask. That drawable is how a recycled view finds its running task. cancelPotentialWork
 * uses it to cancel a load meant for another position, and onPostExecute uses it to check the task
 * still owns the view before showing the result.
 */
package app.ui.picker;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.bramerel.ui.model.GridViewItem;

import foto.arte.selfie.camera.filter.beauty.R;

import java.lang.ref.WeakReference;
import java.util.List;

import task.AsyncTaskBase;

public class GalleryAdapter extends BaseAdapter {

    public static class GalleryViewHolder {
        public TextView countText;
        public ImageView image;
        public TextView titleText;
    }

    /**
     * Fetches one item's thumbnail in the background. The ImageView is held weakly, so the task
     * does not keep a discarded row alive.
     */
    public class LoadImageTask extends AsyncTaskBase<Long, Void, Bitmap> {
        public GridViewItem item;
        public long loadedId = 0;
        public final WeakReference<ImageView> imageViewRef;

        public LoadImageTask(ImageView iv, GridViewItem gridViewItem) {
            this.imageViewRef = new WeakReference<>(iv);
            this.item = gridViewItem;
        }

        @Override
        public Bitmap doInBackground(Long... objects) {
            // loadedId stays 0 until this runs, so cancelPotentialWork treats a task still waiting
            // to start as matching no id.
            this.loadedId = objects[0];
            return item.getThumbnail();
        }

        @Override
        public void onPostExecute(Bitmap result) {
            if (isCancelled()) {
                result = null;
            }
            if (this.imageViewRef != null && result != null && !result.isRecycled()) {
                ImageView view = this.imageViewRef.get();
                // The view must still show this task's AsyncDrawable. If the view was rebound to a
                // newer load, its drawable points to that task and this result is dropped.
                if (this == getBitmapTask(view) && view != null) {
                    view.setImageBitmap(result);
                }
            }
        }
    }

    public static class AsyncDrawable extends BitmapDrawable {
        public final WeakReference<LoadImageTask> taskRef;

        public AsyncDrawable(Resources res, Bitmap bitmap, LoadImageTask task) {
            super(res, bitmap);
            this.taskRef = new WeakReference<>(task);
        }

        public LoadImageTask getTask() {
            return taskRef.get();
        }
    }

    public Context context;
    public List<GridViewItem> items;
    public Bitmap placeholderBitmap;
    public LayoutInflater inflater;
    public String countFormat = null;

    public GalleryAdapter(Context context, List<GridViewItem> list, GridView gridView) {
        this.items = list;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.placeholderBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.empty_photo);
        this.context = context;
        this.countFormat = context.getString(R.string.gallery_photos);
    }

    public static LoadImageTask getBitmapTask(ImageView iv) {
        if (iv != null) {
            Drawable drawable =  iv.getDrawable();
            if (drawable instanceof AsyncDrawable) {
                return ((AsyncDrawable) drawable).getTask();
            }
        }
        return null;
    }

    /**
     * Returns true when a new load should start. Worked case: a row recycled from position 3 to 7
     * holds a task with loadedId 3, so that task is cancelled and true is returned. A rebind to 3
     * returns false and the running load is kept. Id 0 never matches, so position 0 always
     * restarts.
     */
    public static boolean cancelPotentialWork(long id, ImageView iv) {
        LoadImageTask task = getBitmapTask(iv);
        if (task == null) {
            return true;
        }
        long taskId = task.loadedId;
        if (taskId != 0 && taskId == id) {
            return false;
        }
        task.cancel(true);
        return true;
    }

    public void loadBitmap(long id, ImageView iv, GridViewItem pItem) {
        if (cancelPotentialWork(id, iv)) {
            LoadImageTask task = new LoadImageTask(iv, pItem);
            // The placeholder shows at once, and the drawable ties this view to the new task
            // before the task runs.
            iv.setImageDrawable(new AsyncDrawable(this.context.getResources(), this.placeholderBitmap, task));
            task.execute(Long.valueOf(id));
        }
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Positions double as ids, and getView passes the position as the load id.
        return position;
    }

    @Override
    @SuppressLint("NewApi")
    public View getView(int position, View convertView, ViewGroup parent) {
        GalleryViewHolder holder;
        View view = convertView;
        if (view == null) {
            view = this.inflater.inflate(R.layout.layout_spinner_item, null);
            holder = new GalleryViewHolder();
            holder.titleText = view.findViewById(R.id.txtTitleGallery);
            holder.countText = view.findViewById(R.id.txtCountImage);
            holder.image = view.findViewById(R.id.imgGallery);
            view.setTag(holder);
        } else {
            holder = (GalleryViewHolder) view.getTag();
        }
        loadBitmap(position, holder.image, this.items.get(position));
        holder.countText.setText(String.format(this.countFormat, this.items.get(position).getImageCount()));
        holder.titleText.setText(this.items.get(position).getName());
        return view;
    }
}
