package app.icons;

/** Stand-in art: a diamond. */
public class VectorIcon55 extends ShapeIcon {

    public VectorIcon55() {
        super(4);
    }
}
