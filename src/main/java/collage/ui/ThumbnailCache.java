package collage.ui;

import android.content.Context;
import android.graphics.Bitmap;

import foto.arte.selfie.camera.filter.beauty.R;

import java.util.ArrayList;
import java.util.List;

import model.CollageImage;

public final class ThumbnailCache {

    public static List<CollageImage> cachedItems = new ArrayList<>(10);
    public static List<CollageImage> scaledItems = new ArrayList<>(10);

    public static void addItem(CollageImage item) {
        cachedItems.add(item);
    }

    public static void clearCache(){
        // The lists are replaced, not cleared, so lists returned earlier keep their contents.
        cachedItems = new ArrayList<>();
        scaledItems = new ArrayList<>();
    }

    public static List<CollageImage> rescaleThumbnails(Context context) {
        for (CollageImage collageImage : cachedItems) {
            float scaledWidth = context.getResources().getDimension(R.dimen.thumbnail_size);
            // Keeps the aspect ratio. With a width of 200 and a 1000x750 bitmap this gives
            // 200x150, truncated to int.
            float scaledHeight = collageImage.bitmap.getHeight() * scaledWidth / collageImage.bitmap.getWidth();

            collageImage.bitmap = Bitmap.createScaledBitmap(collageImage.bitmap, (int) scaledWidth, (int) scaledHeight, false);
            // The effect is applied after scaling, on the small bitmap.
            collageImage.bitmap = collageImage.effect.apply(collageImage.bitmap);
            // scaledItems is only appended to here. Only clearCache empties it.
            scaledItems.add(collageImage);
        }
        // The processed items leave cachedItems, so a second call neither lists them again nor
        // applies their effect twice.
        cachedItems = new ArrayList<>();

        return scaledItems;
    }

}
