package app.icons;

/** Stand-in art: a pentagon. */
public class VectorIcon35 extends ShapeIcon {

    public VectorIcon35() {
        super(5);
    }
}
