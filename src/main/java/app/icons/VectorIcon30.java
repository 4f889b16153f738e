package app.icons;

/** Stand-in art: a circle. */
public class VectorIcon30 extends ShapeIcon {

    public VectorIcon30() {
        super(0);
    }
}
