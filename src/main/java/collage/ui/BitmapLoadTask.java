/*
 * Loads a grid item's image off the main thread and puts it into an ImageView only if that view
 * still belongs to this load. The view is tied to its task through a TaskBitmapDrawable
 * placeholder that weakly references the task. getLoadTask can therefore find the running load
 * from the view alone, and cancelPreviousLoad can stop it when a different request arrives. The
 * request id is known only once doInBackground runs, from its first argument.
 */
package collage.ui;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;
import android.widget.Toast;

import com.bramerel.ui.model.GridViewItem;

import foto.arte.selfie.camera.filter.beauty.R;

import java.lang.ref.WeakReference;

import task.AsyncTaskBase;

public class BitmapLoadTask extends AsyncTaskBase<Long, Void, Bitmap> {

    /**
     * Stays 0 until doInBackground reads it, and cancelPreviousLoad cancels any task still at 0.
     */
    public long requestId = 0;
    public GridViewItem item;
    public boolean useCache;
    public Context context;
    /**
     * Held weakly so a pending task does not keep a detached view alive; get() may return null by
     * the time the result arrives.
     */
    public final WeakReference<ImageView> imageViewRef;
    public int thumbnailSize;

    public BitmapLoadTask(Context context, ImageView imageView, GridViewItem item, boolean useCache, int thumbnailSize) {
        imageViewRef = new WeakReference<>(imageView);
        this.item = item;
        this.useCache = useCache;
        this.context = context;
        this.thumbnailSize = thumbnailSize;
    }

    public static boolean cancelPreviousLoad(long requestId, ImageView imageView) {
        BitmapLoadTask loadTask = getLoadTask(imageView);

        if (loadTask == null) {
            return true;
        }

        // Example: if the view's task holds id 7, a request for 7 keeps it and returns false; a
        // request for 9, or a task still at 0, is cancelled and returns true.
        if (loadTask.requestId == 0 || loadTask.requestId != requestId) {
            loadTask.cancel(true);
            return true;
        }

        return false;
    }

    public static BitmapLoadTask getLoadTask(ImageView imageView) {
        if (imageView != null) {
            final Drawable drawable = imageView.getDrawable();
            if (drawable instanceof TaskBitmapDrawable) {
                final TaskBitmapDrawable taskBitmapDrawable = (TaskBitmapDrawable) drawable;
                return taskBitmapDrawable.getTask();
            }
        }
        return null;
    }

    @Override
    public Bitmap doInBackground(Long... params) {
        requestId = params[0];
        Bitmap bitmap = null;
        try {
            // The thumbnail path needs both the cache flag and a thumbnail source; otherwise the
            // full bitmap is loaded.
            if (useCache && item.getThumbnailSource() != null) {
                bitmap = item.loadThumbnail(thumbnailSize);
            } else {
                bitmap = item.loadBitmap();
            }
        } catch (OutOfMemoryError | Exception e) {
            // A failed load leaves the result null
        }

        return bitmap;
    }

    @Override
    public void onPostExecute(Bitmap bitmap) {
        if (bitmap == null) {
            String text = context.getString(R.string.exception_load_bitmap);
            Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
        }

        // Cancellation is checked after the toast, so it only stops the bitmap from being
        // displayed.
        if (isCancelled()) {
            bitmap = null;
        }

        if (imageViewRef != null && bitmap != null && !bitmap.isRecycled()) {
            final ImageView imageView = imageViewRef.get();
            BitmapLoadTask imageTask = getLoadTask(imageView);

            // If the view has since been bound to another task, this result is stale and is
            // dropped.
            if (this == imageTask && imageView != null) {
                imageView.setImageBitmap(bitmap);
            }
        }
    }

    public static class TaskBitmapDrawable extends BitmapDrawable {

        public final WeakReference<BitmapLoadTask> taskRef;

        public TaskBitmapDrawable(Resources res, Bitmap bm, BitmapLoadTask bitmapLoadTask) {
            super(res, bm);
            taskRef = new WeakReference<>(bitmapLoadTask);
        }

        public BitmapLoadTask getTask() {
            return taskRef.get();
        }
    }
}
