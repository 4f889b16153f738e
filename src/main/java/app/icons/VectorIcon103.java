package app.icons;

/** Stand-in art: a pentagon. */
public class VectorIcon103 extends ShapeIcon {

    public VectorIcon103() {
        super(5);
    }
}
