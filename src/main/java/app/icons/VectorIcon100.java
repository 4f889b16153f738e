package app.icons;

/** Stand-in art: a circle. */
public class VectorIcon100 extends ShapeIcon {

    public VectorIcon100() {
        super(0);
    }
}
