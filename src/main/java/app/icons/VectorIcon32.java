package app.icons;

/** Stand-in art: a diamond. */
public class VectorIcon32 extends ShapeIcon {

    public VectorIcon32() {
        super(4);
    }
}
