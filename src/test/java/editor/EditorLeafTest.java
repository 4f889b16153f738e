/*
 * Checks BlurProcessor.blur on a small bitmap, black on its left half and white on its right.
 * halves() builds that bitmap and params() fills BlurParams with its size and a radius. The test
 * checks that the edge turns grey, the ramp runs from dark to light, areas far from the edge keep
 * their colour and the source is left as it was. With a radius of 0, the edge stays sharp.
 */
package editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import blur.BlurParams;
import blur.BlurProcessor;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditorLeafTest {
    private final Context context = RuntimeEnvironment.getApplication();

    private static Bitmap halves(int w, int h) {
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < w; x++) {
            for (int y = 0; y < h; y++) {
                // Integer w / 2 is 20 for a width of 40, so columns 0 to 19 are black and columns
                // 20 to 39 are white.
                bitmap.setPixel(x, y, x < w / 2 ? Color.BLACK : Color.WHITE);
            }
        }
        return bitmap;
    }

    private static BlurParams params(Bitmap bitmap, int radius) {
        BlurParams params = new BlurParams();
        params.width = bitmap.getWidth();
        params.height = bitmap.getHeight();
        params.radius = radius;
        return params;
    }

    @Test
    public void blurSoftensAnEdgeAndLeavesFlatAreasAndTheSource() {
        Bitmap source = halves(40, 6);
        Bitmap blurred = BlurProcessor.blur(context, source, params(source, 3));

        // Column 20 is the first white column; after a radius-3 blur its red must be grey,
        // strictly between 40 and 215.
        int edge = Color.red(blurred.getPixel(20, 3));
        assertTrue("grey at the edge: " + edge, edge > 40 && edge < 215);
        assertTrue(Color.red(blurred.getPixel(19, 3)) < Color.red(blurred.getPixel(21, 3)));
        // The corners lie 20 columns from the edge, well beyond radius 3, so they keep their exact
        // colours.
        assertEquals(Color.BLACK, blurred.getPixel(0, 0));
        assertEquals(Color.WHITE, blurred.getPixel(39, 5));
        // The source still holds black at column 19, so the blur writes its result into another
        // bitmap.
        assertEquals(Color.BLACK, source.getPixel(19, 3));

        // With radius 0, the pixels on each side of the edge stay exact.
        Bitmap unchanged = BlurProcessor.blur(context, source, params(source, 0));
        assertEquals(Color.BLACK, unchanged.getPixel(19, 3));
        assertEquals(Color.WHITE, unchanged.getPixel(20, 3));
    }
}
