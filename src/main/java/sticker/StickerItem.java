package sticker;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.List;

/**
 * One sticker, frame, brush or background, or one catalogue pack. The type says where its image
 * comes from: 0 an asset path (or resId when it is not -1), 1 a url, 2 a downloaded file (the url
 * until it exists), 3 an asset path, 4 nothing to show.
 */
public class StickerItem {
    public int resId = -1;
    /** The asset or file path; assetPath is the same value. */
    public String path = "";
    public String assetPath = "";
    /** The downloaded file (the same value as getDownloadPath()). */
    public String key = "";
    public String tag;
    public Bitmap bitmap;

    private int type;
    private String downloadPath = "";
    /** The image shown from the web; for a catalogue pack its cover. */
    private String url = "";
    /** A catalogue pack's archive. */
    private String downloadUrl = "";
    private String name = "";
    private String itemType = "";
    private String keyword = "";
    private String coverColor = "";
    private String demoColor = "";
    private String demo = "";
    private String extensionDemo = "";
    private String background;
    private List<String> tags = new ArrayList<>();
    private int price;
    private int date;
    private int thumb;
    private int order;
    private int state;
    private boolean isNew;

    public StickerItem() {
    }

    public StickerItem(int resId) {
        this.resId = resId;
    }

    public StickerItem(int resId, String path) {
        this.resId = resId;
        this.path = path;
        this.assetPath = path;
    }

    /** A file on the device, e.g. one image of a downloaded pack. */
    public StickerItem(String path, String url, String name, String itemType) {
        this(-1, path);
        setLocalPath(path);
        this.url = url;
        this.name = name;
        this.itemType = itemType;
        this.type = 2;
    }

    /** A catalogue pack already downloaded to localPath (its cover), with its archive at downloadUrl. */
    public StickerItem(String localPath, String downloadUrl, String name, String itemType, String keyword, int price, int date,
                       String coverColor, String demoColor, List<String> tags) {
        this(localPath, "", name, itemType);
        this.downloadUrl = downloadUrl;
        this.keyword = keyword;
        this.price = price;
        this.date = date;
        this.coverColor = coverColor;
        this.demoColor = demoColor;
        this.tags = tags;
    }

    /** A catalogue pack still on the server, shown by its cover. */
    public StickerItem(String cover, String downloadUrl, String name, String itemType, int thumb, String keyword, int price, int date,
                       String coverColor, String demoColor, List<String> tags) {
        this(cover, downloadUrl, name, itemType, keyword, price, date, coverColor, demoColor, tags);
        this.url = cover;
        this.thumb = thumb;
        this.type = 1;
    }

    public int getType() { return type; }
    public void setType(int type) { this.type = type; }
    public String getPath() { return path; }
    public String getDownloadPath() { return downloadPath; }
    public void setLocalPath(String localPath) {
        this.downloadPath = localPath;
        this.key = localPath;
    }
    public String getUrl() { return url; }
    public String getDownloadUrl() { return downloadUrl; }
    public String getKeyword() { return keyword; }
    public String getName() { return name; }
    /** The pack's id, its name in the catalogue and on disk. */
    public String getPackageId() { return name; }
    /** The catalogue's type: "sticker", "frame" or "background". */
    public String getItemType() { return itemType; }
    /** 1 while the pack is on the server, 2 once downloaded. */
    public int getKind() { return state; }
    /** The cover colour, shown while the image loads. */
    public String getColor() { return coverColor; }
    public int getStickerCount() { return thumb; }
    public boolean isPremium() { return price > 0; }
    public int getDate() { return date; }
    public Bitmap getBitmap() { return bitmap; }
    public void setBitmap(Bitmap bitmap) { this.bitmap = bitmap; }
    public void setCover(String cover) { this.url = cover; }
    public void setNew(boolean isNew) { this.isNew = isNew; }
    public void setExtensionDemo(String extensionDemo) { this.extensionDemo = extensionDemo; }
    public void setDemo(String demo) { this.demo = demo; }
    public void setThumb(int thumb) { this.thumb = thumb; }
    public void setBackground(String background) { this.background = background; }
    public void setOrder(int order) { this.order = order; }
    public void setState(int state) { this.state = state; }
}
