package app.icons;

/** Stand-in art: a diamond. */
public class VectorIcon65 extends ShapeIcon {

    public VectorIcon65() {
        super(4);
    }
}
