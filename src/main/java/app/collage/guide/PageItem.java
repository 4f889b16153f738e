package app.collage.guide;

/** One template of a collage with the photos laid into it. */
public class PageItem {
    public StickerItem[] items;
    /** Whether the template's dividers may be dragged. */
    public boolean showGuides = true;
    /** The photo drawn over the others, or -1. */
    private int mainIndex = -1;

    public PageItem(StickerItem[] items) {
        this.items = items;
    }

    public int getMainIndex() {
        return mainIndex;
    }

    public void setMainIndex(int mainIndex) {
        this.mainIndex = mainIndex;
    }
}
