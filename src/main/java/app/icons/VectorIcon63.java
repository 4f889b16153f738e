package app.icons;

/** Stand-in art: a circle. */
public class VectorIcon63 extends ShapeIcon {

    public VectorIcon63() {
        super(0);
    }
}
