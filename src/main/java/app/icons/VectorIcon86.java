package app.icons;

/** Stand-in art: a circle. */
public class VectorIcon86 extends ShapeIcon {

    public VectorIcon86() {
        super(0);
    }
}
