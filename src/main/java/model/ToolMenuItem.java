package model;

/** One tool of the reshape screen's menu: its icon, the icon shown while it is selected, and its name. */
public class ToolMenuItem {
    private final int iconRes;
    private final int activeIconRes;
    private final String title;

    public ToolMenuItem(int iconRes, int activeIconRes, String title) {
        this.iconRes = iconRes;
        this.activeIconRes = activeIconRes;
        this.title = title;
    }

    public int getIconRes() {
        return iconRes;
    }

    public int getActiveIconRes() {
        return activeIconRes;
    }

    public String getTitle() {
        return title;
    }
}
