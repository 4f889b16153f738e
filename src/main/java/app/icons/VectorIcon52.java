package app.icons;

/** Stand-in art: an eight-pointed star. */
public class VectorIcon52 extends ShapeIcon {

    public VectorIcon52() {
        super(-8);
    }
}
