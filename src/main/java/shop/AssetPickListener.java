package shop;

import sticker.StickerItem;

/** Told which sticker, frame or pack the user picked. */
public interface AssetPickListener {
    void onAssetPicked(StickerItem item, int position);
}
