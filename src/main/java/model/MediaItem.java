package model;

/** One thumbnail of the collage's background picker: a built-in drawable or an image file. */
public class MediaItem {
    public boolean isLocalFile;
    /** The image file of a local item. */
    public String path;
    public int resId;
    /** The pack a local item belongs to. */
    private String key;

    public MediaItem(int resId) {
        this.resId = resId;
    }

    public MediaItem(String path, String key) {
        this.isLocalFile = true;
        this.path = path;
        this.key = key;
    }

    public String getKey() {
        return key;
    }
}
