package app.icons;

/** Stand-in art: a six-pointed star. */
public class VectorIcon51 extends ShapeIcon {

    public VectorIcon51() {
        super(-6);
    }
}
