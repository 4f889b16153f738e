package app.icons;

/** Stand-in art: a hexagon. */
public class VectorIcon105 extends ShapeIcon {

    public VectorIcon105() {
        super(6);
    }
}
