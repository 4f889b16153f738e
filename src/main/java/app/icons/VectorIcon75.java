package app.icons;

/** Stand-in art: a circle. */
public class VectorIcon75 extends ShapeIcon {

    public VectorIcon75() {
        super(0);
    }
}
