package app.icons;

/** Stand-in art: a pentagon. */
public class VectorIcon66 extends ShapeIcon {

    public VectorIcon66() {
        super(5);
    }
}
