package app.icons;

/** Stand-in art: a pentagon. */
public class VectorIcon5 extends ShapeIcon {

    public VectorIcon5() {
        super(5);
    }
}
