package app.icons;

/** Stand-in art: an octagon. */
public class VectorIcon80 extends ShapeIcon {

    public VectorIcon80() {
        super(8);
    }
}
