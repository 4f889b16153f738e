package model;

/** A photo in a chooser grid: a file on the device or a remote url. */
public class PhotoItem {
    private final String path;
    private final String url;
    private boolean chosen;

    public PhotoItem(String path, String url) {
        this.path = path;
        this.url = url;
    }

    public String getPath() { return path; }
    public String getUrl() { return url; }
    public boolean isRemote() { return url != null; }
    public boolean isChosen() { return chosen; }
}
