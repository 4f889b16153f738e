package app.icons;

/** Stand-in art: a pentagon. */
public class VectorIcon56 extends ShapeIcon {

    public VectorIcon56() {
        super(5);
    }
}
