package app.icons;

/** Stand-in art: a pentagon. */
public class VectorIcon46 extends ShapeIcon {

    public VectorIcon46() {
        super(5);
    }
}
