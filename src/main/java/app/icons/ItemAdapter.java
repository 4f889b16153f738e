package app.icons;

/** Stand-in art: a hexagon. */
public class ItemAdapter extends ShapeIcon {

    public ItemAdapter() {
        super(6);
    }
}
