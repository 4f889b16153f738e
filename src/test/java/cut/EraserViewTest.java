/*
 * Tests of EraserView drawn straight onto bitmaps, with no screen journey. eraserOnARedPhoto
 * builds the eraser over a StickerView whose matrix is the identity, so photo pixels and view
 * pixels line up. One test checks that drawing follows the canvas's translation. The other checks
 * that the finger left after a pinch erases nothing, while a fresh one-finger stroke clears a
 * photo that has no alpha channel.
 */
package cut;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.view.MotionEvent;

import androidx.fragment.app.FragmentActivity;

import com.bramerel.editor.sticker.StickerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import app.eraser.EraserView;
import host.TestKit;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EraserViewTest {

    /** An eraser over a 200x200 red photo in the given config, as a sticker at the origin. */
    private static EraserView eraserOnARedPhoto(Bitmap.Config config) {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        Bitmap photo = Bitmap.createBitmap(200, 200, config);
        photo.eraseColor(Color.RED);
        // An identity Matrix puts the sticker at the origin, unscaled; the other arguments are
        // null or 0.
        return new EraserView(activity, new StickerView(activity, photo, new Matrix(), null, null, null, null, 0, 0));
    }

    @Test
    public void photoIsDrawnFromTheEraserViewsOwnPlace() {
        EraserView eraser = eraserOnARedPhoto(Bitmap.Config.ARGB_8888);
        Bitmap screen = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(screen);
        // Where a parent lays the view out, 50 pixels down.
        canvas.translate(0, 50);
        eraser.draw(canvas);
        // Screen row 40 lies above the view shifted 50 pixels down, and screen row 60 is photo row
        // 10.
        assertEquals(0, Color.alpha(screen.getPixel(100, 40)));
        assertEquals(Color.RED, screen.getPixel(100, 60));
    }

    @Test
    public void theFingerLeftAfterAPinchErasesNothingAndAStrokeClearsAPhotoWithoutAlpha() {
        EraserView eraser = eraserOnARedPhoto(Bitmap.Config.RGB_565);
        eraser.setUndoRedoStageChangeListener(new EraserView.UndoRedoListener() {
            public void onUndoEnabled() { }
            public void onUndoDisabled() { }
            public void onRedoEnabled() { }
            public void onRedoDisabled() { }
        });
        // Hardness 100 lets an erased pixel reach alpha 0 exactly.
        eraser.setHardnessEraser(100);
        Canvas screen = new Canvas(Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888));
        // draw is called before and after each gesture, as frames would be.
        eraser.draw(screen);
        // A pinch about the middle row; one finger lifts and the other goes on across the photo.
        int second = 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
        TestKit.fingers(eraser, MotionEvent.ACTION_DOWN, 50, 100);
        TestKit.fingers(eraser, MotionEvent.ACTION_POINTER_DOWN | second, 50, 100, 150, 100);
        TestKit.fingers(eraser, MotionEvent.ACTION_MOVE, 40, 100, 160, 100);
        TestKit.fingers(eraser, MotionEvent.ACTION_POINTER_UP | second, 40, 100, 160, 100);
        // After the second finger lifts, the first moves on alone through x 100 to x 160, yet
        // pixel 100,100 must stay fully opaque.
        TestKit.fingers(eraser, MotionEvent.ACTION_MOVE, 100, 100);
        TestKit.fingers(eraser, MotionEvent.ACTION_MOVE, 160, 100);
        TestKit.fingers(eraser, MotionEvent.ACTION_UP, 160, 100);
        eraser.draw(screen);
        assertEquals(255, Color.alpha(eraser.getSourceBitmap().getPixel(100, 100)));

        // A new gesture, from DOWN to UP, crosses the same row.
        TestKit.fingers(eraser, MotionEvent.ACTION_DOWN, 20, 100);
        TestKit.fingers(eraser, MotionEvent.ACTION_MOVE, 100, 100);
        TestKit.fingers(eraser, MotionEvent.ACTION_MOVE, 180, 100);
        TestKit.fingers(eraser, MotionEvent.ACTION_UP, 180, 100);
        eraser.draw(screen);
        // The source was RGB_565, yet alpha 0 is read here, so the bitmap read back can hold
        // alpha.
        assertEquals(0, Color.alpha(eraser.getSourceBitmap().getPixel(100, 100)));
    }
}
