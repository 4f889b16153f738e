package app.icons;

/** Stand-in art: a pentagon. */
public class VectorIcon78 extends ShapeIcon {

    public VectorIcon78() {
        super(5);
    }
}
