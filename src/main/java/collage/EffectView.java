/*
 * Renders one pixel effect of a fixed source bitmap on the CPU and draws the cached result under a
 * caller-supplied matrix. Setting the mode or strength drops the cache, so the next draw or
 * getResultBitmap call renders again. render reads the source into an int array, runs the mode's
 * per-pixel code and wraps the output in a new ARGB_8888 bitmap. The helpers share at for
 * edge-clamped sampling, luminance, mix for blending by strength, and clamp. Effects that use
 * Random seed it with a constant, so the same mode and strength always give the same image.
 */
package collage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.view.View;

import java.util.Random;

/**
 * Shows the photo through one glitch effect, computed on the CPU. Modes: -1 none, 0 RGB, 1 RB,
 * 2 GB, 3 RG (colour channels pulled apart), 4 negative, 5 swirl, 6 pixel, 9 emboss, 10 sepia,
 * 11 bulge, 12 cross hatch, 13 glitch, 14 neon, 15 droste, 16 scan lines, 17 red paper,
 * 18 colour tint, 19 TV VHS. The strength (0..100) scales each effect.
 */
public class EffectView extends View {
    /**
     * Never modified, and every render starts from it, so effects never stack.
     */
    private final Bitmap source;
    /**
     * A null value means the next draw or getResultBitmap call must render again.
     */
    private Bitmap result;
    private Matrix matrix = new Matrix();
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private int mode = -1;
    private int strength;

    public EffectView(Context context, Bitmap source) {
        super(context);
        this.source = source;
    }

    /**
     * The matrix is kept by reference, so later changes to it show on the next draw.
     */
    public void setSetUpMatrix(Matrix matrix) {
        this.matrix = matrix;
        invalidate();
    }

    public void setTranslateValues(int strength) {
        this.strength = strength;
        result = null;
        invalidate();
    }

    public void setMode(int mode) {
        this.mode = mode;
        result = null;
        invalidate();
    }

    /** The effect on the whole photo. */
    public Bitmap getResultBitmap() {
        // Rendering is lazy, so repeated calls with no setter in between return the same bitmap.
        if (result == null) {
            result = render();
        }
        return result;
    }

    /** The effect on this view's (small) photo, for a list preview. */
    public Bitmap getPreview() {
        return getResultBitmap();
    }

    public void release() {
        // Only the cache is dropped, and the next draw renders the effect again.
        result = null;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The first draw after a setter runs the full CPU render here.
        canvas.drawBitmap(getResultBitmap(), matrix, paint);
    }

    private Bitmap render() {
        int w = source.getWidth(), h = source.getHeight();
        int[] in = new int[w * h];
        source.getPixels(in, 0, w, 0, 0, w, h);
        int[] out = new int[w * h];
        float s = strength / 100f;
        // s runs from 0 to 1, and shift is at most a tenth of the width: w = 500 at strength 40
        // gives round(0.4 * 500 / 10) = 20 px.
        int shift = Math.round(s * w / 10f);
        switch (mode) {
            case 0:
                // Red is read shift px to the left, green shift px above and blue shift px to the
                // right, so the three channels part in different directions.
                channels(in, out, w, h, -shift, 0, 0, -shift, shift, 0);
                break;
            case 1:
                channels(in, out, w, h, -shift, 0, 0, 0, shift, 0);
                break;
            case 2:
                channels(in, out, w, h, 0, 0, -shift, 0, shift, 0);
                break;
            case 3:
                channels(in, out, w, h, -shift, 0, shift, 0, 0, 0);
                break;
            case 4:
                for (int i = 0; i < in.length; i++) {
                    // Alpha is kept and the RGB bits are inverted, so 0xFF102030 becomes
                    // 0xFFEFDFCF.
                    out[i] = (in[i] & 0xFF000000) | (~in[i] & 0xFFFFFF);
                }
                break;
            case 5:
                warp(in, out, w, h, s, true);
                break;
            case 6:
                // The block edge grows from 1 (no change) at strength 0: a shorter side of 300 at
                // full strength gives 1 + 20 = 21.
                pixelate(in, out, w, h, 1 + Math.round(s * Math.min(w, h) / 15f));
                break;
            case 9:
                emboss(in, out, w, h, s);
                break;
            case 10:
                for (int i = 0; i < in.length; i++) {
                    int r = Color.red(in[i]), g = Color.green(in[i]), b = Color.blue(in[i]);
                    out[i] = mix(in[i], Color.rgb(clamp(.393f * r + .769f * g + .189f * b),
                            clamp(.349f * r + .686f * g + .168f * b), clamp(.272f * r + .534f * g + .131f * b)), s);
                }
                break;
            case 11:
                warp(in, out, w, h, s, false);
                break;
            case 12:
                // Spacing shrinks from 12 px at strength 0 to 3 px at full strength, so a higher
                // strength hatches more densely.
                int spacing = 3 + Math.round((1 - s) * 9);
                for (int y = 0; y < h; y++) {
                    for (int x = 0; x < w; x++) {
                        int p = in[y * w + x];
                        float light = luminance(p) / 255f;
                        // Pixels darker than 0.8 get the (x + y) diagonals, and those darker than
                        // 0.45 also get the crossing (x - y) ones.
                        boolean line = (light < 0.8f && (x + y) % spacing == 0) || (light < 0.45f && Math.abs(x - y) % spacing == 0);
                        out[y * w + x] = line ? Color.BLACK : Color.WHITE;
                    }
                }
                break;
            case 13:
                glitch(in, out, w, h, s);
                break;
            case 14:
                neon(in, out, w, h, s);
                break;
            case 15:
                // Droste draws with a Canvas onto its own copy, so it returns before the array
                // wrap below.
                return droste(s);
            case 16:
                for (int y = 0; y < h; y++) {
                    // Rows go in pairs: rows 0-1, 4-5 and so on drop to 30% brightness at full
                    // strength.
                    float dark = (y / 2) % 2 == 0 ? 1 - 0.7f * s : 1;
                    for (int x = 0; x < w; x++) {
                        out[y * w + x] = scale(in[y * w + x], dark);
                    }
                }
                break;
            case 17:
                for (int i = 0; i < in.length; i++) {
                    int l = luminance(in[i]);
                    // With luminance 200 the target is (255, 150, 133) before the blend by s.
                    out[i] = mix(in[i], Color.rgb(255, l * 3 / 4, l * 2 / 3), s);
                }
                break;
            case 18:
                for (int i = 0; i < in.length; i++) {
                    int l = luminance(in[i]);
                    // With luminance 120 the target is (160, 40, 187).
                    out[i] = mix(in[i], Color.rgb(l / 2 + 100, l / 3, l / 2 + 127), s);
                }
                break;
            case 19:
                // Half of mode 1's red and blue shift, with dark rows and grain laid over that
                // output.
                channels(in, out, w, h, -shift / 2, 0, 0, 0, shift / 2, 0);
                Random noise = new Random(19);
                for (int y = 0; y < h; y++) {
                    float dark = y % 3 == 0 ? 1 - 0.4f * s : 1;
                    for (int x = 0; x < w; x++) {
                        // The grain runs within ±40 at full strength, and the same offset goes to
                        // all three channels, so it is grey.
                        int grain = Math.round((noise.nextFloat() - 0.5f) * 80 * s);
                        int p = scale(out[y * w + x], dark);
                        out[y * w + x] = Color.argb(Color.alpha(p), clamp(Color.red(p) + grain),
                                clamp(Color.green(p) + grain), clamp(Color.blue(p) + grain));
                    }
                }
                break;
            default:
                // Mode -1, modes 7 and 8, and any other unknown value copy the source unchanged.
                System.arraycopy(in, 0, out, 0, in.length);
                break;
        }
        return Bitmap.createBitmap(out, w, h, Bitmap.Config.ARGB_8888);
    }

    /** Each channel read from its own offset (rx, ry), (gx, gy), (bx, by), clamped at the edges. */
    private static void channels(int[] in, int[] out, int w, int h, int rx, int ry, int gx, int gy, int bx, int by) {
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                out[y * w + x] = Color.argb(Color.alpha(in[y * w + x]), Color.red(at(in, w, h, x + rx, y + ry)),
                        Color.green(at(in, w, h, x + gx, y + gy)), Color.blue(at(in, w, h, x + bx, y + by)));
            }
        }
    }

    /** Swirl turns the centre disc more the nearer its middle; bulge magnifies it. */
    private static void warp(int[] in, int[] out, int w, int h, float s, boolean swirl) {
        // Only the disc inscribed in the shorter side moves, and pixels outside it are copied as
        // they are.
        float cx = w / 2f, cy = h / 2f, radius = Math.min(w, h) / 2f;
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                float dx = x - cx, dy = y - cy;
                float r = (float) Math.sqrt(dx * dx + dy * dy);
                float sx = x, sy = y;
                if (r < radius) {
                    // t is 1 at the centre and 0 at the rim, so the warp fades to nothing at the
                    // disc's edge.
                    float t = 1 - r / radius;
                    if (swirl) {
                        // At full strength the centre turns a whole turn, and a point halfway out
                        // (t = 0.5) turns a quarter turn.
                        double angle = s * 2 * Math.PI * t * t;
                        double cos = Math.cos(angle), sin = Math.sin(angle);
                        sx = (float) (cx + dx * cos - dy * sin);
                        sy = (float) (cy + dx * sin + dy * cos);
                    } else {
                        // k < 1 inside the disc, so each pixel reads from nearer the centre, which
                        // magnifies it: at s = 1 a point a quarter radius out reads from a
                        // sixteenth. At s = 0, k = 1 and nothing moves.
                        float k = (float) Math.pow(r / radius, s);
                        sx = cx + dx * k;
                        sy = cy + dy * k;
                    }
                }
                out[y * w + x] = at(in, w, h, Math.round(sx), Math.round(sy));
            }
        }
    }

    private static void pixelate(int[] in, int[] out, int w, int h, int block) {
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                // Each block copies its middle pixel, clamped for a partial last block: with block
                // 10, x = 23 reads x = 25.
                int sx = Math.min(w - 1, x / block * block + block / 2);
                int sy = Math.min(h - 1, y / block * block + block / 2);
                out[y * w + x] = in[sy * w + sx];
            }
        }
    }

    private static void emboss(int[] in, int[] out, int w, int h, float s) {
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                // Lower-right minus upper-left luminance, centred on 128, so flat areas come out
                // mid grey.
                int relief = 128 + luminance(at(in, w, h, x + 1, y + 1)) - luminance(at(in, w, h, x - 1, y - 1));
                int v = clamp(relief);
                out[y * w + x] = mix(in[y * w + x], Color.rgb(v, v, v), s);
            }
        }
    }

    /** Bands of rows slid sideways, their red pulled one way. */
    private static void glitch(int[] in, int[] out, int w, int h, float s) {
        Random random = new Random(13);
        int y = 0;
        while (y < h) {
            // Bands are 2 to h/8 + 1 rows tall, and max(1, ..) keeps the nextInt bound positive
            // when h < 8.
            int band = 2 + random.nextInt(Math.max(1, h / 8));
            // One band in three on average is shifted, by up to a quarter of the width either way
            // at full strength.
            int offset = random.nextInt(3) == 0 ? Math.round((random.nextFloat() - 0.5f) * s * w / 2) : 0;
            for (int row = y; row < Math.min(h, y + band); row++) {
                for (int x = 0; x < w; x++) {
                    int p = at(in, w, h, x + offset, row);
                    int red = at(in, w, h, x + offset + Math.round(s * w / 20), row);
                    // The mask keeps alpha, green and blue from p and takes red from s * w / 20
                    // further right.
                    out[row * w + x] = (p & 0xFF00FFFF) | (red & 0x00FF0000);
                }
            }
            y += band;
        }
    }

    /** Edges glow in the photo's own colours on black. */
    private static void neon(int[] in, int[] out, int w, int h, float s) {
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int gx = luminance(at(in, w, h, x + 1, y)) - luminance(at(in, w, h, x - 1, y));
                int gy = luminance(at(in, w, h, x, y + 1)) - luminance(at(in, w, h, x, y - 1));
                // The strength multiplies the gradient by 1 to 5, with a cap of 1: at strength 0 a
                // gradient of 64 already gives full glow.
                float edge = Math.min(1f, (float) Math.sqrt(gx * gx + gy * gy) * (1 + 4 * s) / 64f);
                int p = in[y * w + x];
                // Colours are doubled at full edge and then clamped, while flat areas (edge 0) go
                // black.
                out[y * w + x] = Color.argb(Color.alpha(p), clamp(Color.red(p) * edge * 2),
                        clamp(Color.green(p) * edge * 2), clamp(Color.blue(p) * edge * 2));
            }
        }
    }

    /** The photo inside itself, smaller each time. */
    private Bitmap droste(float s) {
        // A mutable copy is needed so that the Canvas can draw into it.
        Bitmap out = source.copy(Bitmap.Config.ARGB_8888, true);
        Canvas canvas = new Canvas(out);
        float factor = 0.8f - 0.4f * s;
        Matrix m = new Matrix();
        for (int i = 0; i < 6; i++) {
            // postScale compounds, so copy i is factor^(i+1) of the full size: six steps at 0.8
            // end near 0.26.
            m.postScale(factor, factor, source.getWidth() / 2f, source.getHeight() / 2f);
            canvas.drawBitmap(source, m, paint);
        }
        return out;
    }

    private static int at(int[] in, int w, int h, int x, int y) {
        // Both coordinates are clamped into the image, so callers may pass any offset.
        return in[Math.max(0, Math.min(h - 1, y)) * w + Math.max(0, Math.min(w - 1, x))];
    }

    private static int luminance(int p) {
        // Integer Rec. 601 luma weights that sum to 1000, so white gives exactly 255.
        return (Color.red(p) * 299 + Color.green(p) * 587 + Color.blue(p) * 114) / 1000;
    }

    /**
     * A linear blend that keeps from's alpha: t = 0 gives from's colour, and t = 1 gives to's.
     */
    private static int mix(int from, int to, float t) {
        return Color.argb(Color.alpha(from), Math.round(Color.red(from) + (Color.red(to) - Color.red(from)) * t),
                Math.round(Color.green(from) + (Color.green(to) - Color.green(from)) * t),
                Math.round(Color.blue(from) + (Color.blue(to) - Color.blue(from)) * t));
    }

    private static int scale(int p, float k) {
        return Color.argb(Color.alpha(p), clamp(Color.red(p) * k), clamp(Color.green(p) * k), clamp(Color.blue(p) * k));
    }

    private static int clamp(float v) {
        // The value is clamped before truncation, so 300 becomes 255 and -4 becomes 0.
        return (int) Math.max(0, Math.min(255, v));
    }
}
