package app.icons;

/** Stand-in art: a circle. */
public class VectorIcon42 extends ShapeIcon {

    public VectorIcon42() {
        super(0);
    }
}
