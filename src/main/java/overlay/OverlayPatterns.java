package overlay;

import android.content.res.AssetManager;
import android.graphics.BitmapFactory;

import com.bramerel.base.app.AppController;

import foto.arte.selfie.camera.filter.beauty.R;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import sticker.StickerItem;

/**
 * The editor's overlay patterns (light leaks and the like): item 0 is "none", then one item per
 * image in assets/overlay, with its path and its bitmap. Read once, when the list is first used;
 * empty when the folder is.
 */
public class OverlayPatterns {
    public static final String FOLDER = "overlay";
    public static List<StickerItem> items = load();

    private static List<StickerItem> load() {
        List<StickerItem> list = new ArrayList<>();
        AssetManager assets = AppController.getInstance().getAssets();
        String[] names;
        try {
            names = assets.list(FOLDER);
        } catch (IOException e) {
            names = null;
        }
        if (names == null || names.length == 0) {
            return list;
        }
        list.add(new StickerItem(R.drawable.ic_overlay_none));
        for (String name : names) {
            StickerItem item = new StickerItem(-1, FOLDER + "/" + name);
            item.setType(3);
            try (InputStream in = assets.open(item.path)) {
                item.setBitmap(BitmapFactory.decodeStream(in));
            } catch (IOException e) {
                continue;
            }
            list.add(item);
        }
        return list;
    }
}
