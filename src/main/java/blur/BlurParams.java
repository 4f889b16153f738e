package blur;

/** The size of the blurred bitmap and the blur radius in pixels. */
public class BlurParams {
    public int width;
    public int height;
    public int radius;
}
