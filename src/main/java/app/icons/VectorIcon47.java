package app.icons;

/** Stand-in art: a hexagon. */
public class VectorIcon47 extends ShapeIcon {

    public VectorIcon47() {
        super(6);
    }
}
