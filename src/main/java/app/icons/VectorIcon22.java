package app.icons;

/** Stand-in art: an octagon. */
public class VectorIcon22 extends ShapeIcon {

    public VectorIcon22() {
        super(8);
    }
}
