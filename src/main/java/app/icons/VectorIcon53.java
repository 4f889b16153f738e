package app.icons;

/** Stand-in art: a circle. */
public class VectorIcon53 extends ShapeIcon {

    public VectorIcon53() {
        super(0);
    }
}
