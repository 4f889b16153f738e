package com.bramerel.ui.model;

import android.graphics.Bitmap;

import bitmaputil.BitmapLoader;
import media.ImageUtils;

/** One cell of a picture grid: a picture file, or an album shown by its cover picture and count. */
public class GridViewItem {
    /** The long side of a cover from getThumbnail, in pixels. */
    public static final int THUMBNAIL_SIZE = 400;

    private final String name;
    private final String path;
    private final int imageCount;

    public GridViewItem(String name, String path, int imageCount) {
        this.name = name;
        this.path = path;
        this.imageCount = imageCount;
    }

    public String getName() {
        return name;
    }

    public int getImageCount() {
        return imageCount;
    }

    /** The file a thumbnail is made from; null when there is none. */
    public Object getThumbnailSource() {
        return path;
    }

    /** The picture decoded with its long side at most size. */
    public Bitmap loadThumbnail(int size) {
        return ImageUtils.decodeFile(path, size, size);
    }

    public Bitmap loadBitmap() {
        return BitmapLoader.loadFromKey(path, -1);
    }

    public Bitmap getThumbnail() {
        return loadThumbnail(THUMBNAIL_SIZE);
    }
}
