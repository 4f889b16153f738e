package app.icons;

/** Stand-in art: a circle. */
public class VectorIcon2 extends ShapeIcon {

    public VectorIcon2() {
        super(0);
    }
}
