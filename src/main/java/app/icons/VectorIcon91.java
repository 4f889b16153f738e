package app.icons;

/** Stand-in art: a pentagon. */
public class VectorIcon91 extends ShapeIcon {

    public VectorIcon91() {
        super(5);
    }
}
