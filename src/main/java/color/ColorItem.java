package color;

/** A colour of a colour list, as "#RRGGBB" (or the picker slot's name). */
public class ColorItem {
    private final String color;
    private final boolean selected;

    public ColorItem(String color, boolean selected) {
        this.color = color;
        this.selected = selected;
    }

    public String getColor() {
        return color;
    }
}
