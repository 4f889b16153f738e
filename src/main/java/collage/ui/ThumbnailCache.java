/*
 * Collects filter thumbnails in cachedItems. rescaleThumbnails then shrinks each one to a fixed
 * width, applies its effect and moves it into scaledItems, which it returns.
 */
package collage.ui;

import android.content.Context;
import android.graphics.Bitmap;

import foto.arte.selfie.camera.filter.beauty.R;

import java.util.ArrayList;
import java.util.List;

import model.FilterThumbnail;

public final class ThumbnailCache {

    public static List<FilterThumbnail> cachedItems = new ArrayList<>(10);
    public static List<FilterThumbnail> scaledItems = new ArrayList<>(10);

    public static void addItem(FilterThumbnail item) {
        cachedItems.add(item);
    }

    public static void clearCache(){
        cachedItems = new ArrayList<>();
        scaledItems = new ArrayList<>();
    }

    public static List<FilterThumbnail> rescaleThumbnails(Context context) {
        for (FilterThumbnail thumbnail : cachedItems) {
            float scaledWidth = context.getResources().getDimension(R.dimen.thumbnail_size);
            // Height keeps the aspect ratio and the int cast truncates; with a width of 120 px, a
            // 400x300 bitmap becomes 120x90 and a 500x333 one becomes 120x79.
            float scaledHeight = thumbnail.bitmap.getHeight() * scaledWidth / thumbnail.bitmap.getWidth();

            thumbnail.bitmap = Bitmap.createScaledBitmap(thumbnail.bitmap, (int) scaledWidth, (int) scaledHeight, false);
            thumbnail.bitmap = thumbnail.effect.apply(thumbnail.bitmap);
            scaledItems.add(thumbnail);
        }
        // The processed items leave cachedItems, so a second call neither lists them again nor
        // applies their effect twice.
        cachedItems = new ArrayList<>();

        // Returns the shared list itself, which grows with each call until clearCache replaces it.
        return scaledItems;
    }

}
