/*
 * Holds sticker lists, category names and keys, and a set of selected names; getItems exposes only
 * the pack stickers.
 */
package collage.ui;

import sticker.StickerItem;

import java.util.LinkedHashSet;
import java.util.List;

public class GalleryData {
    public List<StickerItem> stickerPackItems;
    public List<StickerItem> stickerAssetItems;
    public List<String> categoryNames;
    public List<String> categoryKeys;
    /**
     * Keeps insertion order and drops duplicates; it may be null until getSelectedNames creates
     * it.
     */
    public LinkedHashSet<String> selectedNames;

    public GalleryData(
            List<StickerItem> stickerPackItems,
            List<StickerItem> stickerAssetItems,
            List<String> categoryNames,
            List<String> categoryKeys,
            LinkedHashSet<String> selectedNames) {
        this.stickerPackItems = stickerPackItems;
        this.stickerAssetItems = stickerAssetItems;
        this.categoryNames = categoryNames;
        this.categoryKeys = categoryKeys;
        this.selectedNames = selectedNames;
    }

    public List<StickerItem> getItems() {
        return stickerPackItems;
    }

    public LinkedHashSet<String> getSelectedNames() {
        // Created lazily, so callers always get a set they can add to.
        if (selectedNames == null) {
            selectedNames = new LinkedHashSet<>();
        }
        return selectedNames;
    }
}
