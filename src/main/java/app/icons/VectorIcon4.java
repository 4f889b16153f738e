package app.icons;

/** Stand-in art: a diamond. */
public class VectorIcon4 extends ShapeIcon {

    public VectorIcon4() {
        super(4);
    }
}
