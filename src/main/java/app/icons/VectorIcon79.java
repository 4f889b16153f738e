package app.icons;

/** Stand-in art: a hexagon. */
public class VectorIcon79 extends ShapeIcon {

    public VectorIcon79() {
        super(6);
    }
}
