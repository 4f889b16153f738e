/*
 * Builds a new one-item list holding the watermark sticker made from a drawable resource, so each
 * caller gets its own list.
 */
package collage.ui;

import android.content.Context;

import foto.arte.selfie.camera.filter.beauty.R;

import java.util.ArrayList;
import java.util.List;

import sticker.StickerItem;

public class WatermarkProvider {

    public static List<StickerItem> getDefaultWatermarks(Context context) {
        List<StickerItem> stickers = new ArrayList<>();
        stickers.add(new StickerItem(R.drawable.watermark_app));
        return stickers;
    }
}
