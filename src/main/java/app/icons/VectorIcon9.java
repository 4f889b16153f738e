package app.icons;

/** Stand-in art: an octagon. */
public class VectorIcon9 extends ShapeIcon {

    public VectorIcon9() {
        super(8);
    }
}
