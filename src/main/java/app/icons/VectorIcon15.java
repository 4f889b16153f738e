package app.icons;

/** Stand-in art: a circle. */
public class VectorIcon15 extends ShapeIcon {

    public VectorIcon15() {
        super(0);
    }
}
