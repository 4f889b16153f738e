package cut;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.os.SystemClock;
import android.view.MotionEvent;

import androidx.fragment.app.FragmentActivity;

import com.bramerel.editor.sticker.StickerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import app.eraser.EraserView;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EraserViewTest implements EraserView.UndoRedoListener {
    private EraserView eraser;
    private boolean undoEnabled, redoEnabled;

    @Before
    public void setUp() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        Bitmap photo = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.RED);
        // The sticker is drawn unscaled at the view's origin, so touches land on the same pixels.
        StickerView sticker = new StickerView(activity, photo, new Matrix(), null, null, null, null, 0, 0);
        eraser = new EraserView(activity, sticker);
        eraser.setUndoRedoStageChangeListener(this);
    }

    /** A finger drawn across the photo at height y, then the frame that stores it. */
    private void stroke(float y) {
        long now = SystemClock.uptimeMillis();
        Canvas screen = new Canvas(Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888));
        eraser.draw(screen);
        eraser.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 20, y, 0));
        for (int x = 20; x <= 180; x += 20) {
            eraser.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        eraser.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 180, y, 0));
        eraser.draw(screen);
    }

    private int alphaAt(int y) {
        return Color.alpha(eraser.getSourceBitmap().getPixel(100, y));
    }

    @Test
    public void eraseAndRestoreFollowTheStrokeWithItsSizeAndHardness() {
        eraser.setSizeEraser(20);
        eraser.setHardnessEraser(100);
        stroke(40);
        assertEquals(0, alphaAt(40));
        assertEquals(0, alphaAt(48));
        assertEquals(255, alphaAt(55));

        eraser.setSizeEraser(40);
        stroke(100);
        assertEquals(0, alphaAt(115));
        assertEquals(255, alphaAt(125));

        // A soft brush leaves the middle of its stroke partly there and reaches past its width.
        eraser.setSizeEraser(20);
        eraser.setHardnessEraser(0);
        stroke(160);
        assertTrue(alphaAt(160) > 0 && alphaAt(160) < 200);
        assertTrue(alphaAt(175) > 0 && alphaAt(175) < 255);

        eraser.setMode(3);
        eraser.setSizeEraser(40);
        eraser.setHardnessEraser(100);
        stroke(40);
        assertEquals(Color.RED, eraser.getSourceBitmap().getPixel(100, 40));
        assertEquals(0, alphaAt(115));
    }

    @Test
    public void photoIsDrawnFromTheEraserViewsOwnPlace() {
        Bitmap screen = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(screen);
        // Where a parent lays the view out, 50 pixels down.
        canvas.translate(0, 50);
        eraser.draw(canvas);
        assertEquals(0, Color.alpha(screen.getPixel(100, 40)));
        assertEquals(Color.RED, screen.getPixel(100, 60));
    }

    @Test
    public void undoAndRedoStepOverTwoStrokesAndANewStrokeDropsTheUndoneOne() {
        eraser.setSizeEraser(20);
        eraser.setHardnessEraser(100);
        assertFalse(undoEnabled);
        stroke(40);
        stroke(100);
        assertTrue(undoEnabled);
        assertFalse(redoEnabled);

        eraser.undo();
        assertEquals(0, alphaAt(40));
        assertEquals(255, alphaAt(100));
        eraser.undo();
        assertEquals(255, alphaAt(40));
        assertFalse(undoEnabled);
        assertTrue(redoEnabled);

        eraser.redo();
        assertEquals(0, alphaAt(40));
        assertEquals(255, alphaAt(100));
        eraser.redo();
        assertEquals(0, alphaAt(100));
        assertFalse(redoEnabled);

        eraser.undo();
        stroke(160);
        assertFalse(redoEnabled);
        eraser.undo();
        eraser.redo();
        assertEquals(0, alphaAt(160));
        assertEquals(255, alphaAt(100));
    }

    @Override
    public void onUndoEnabled() {
        undoEnabled = true;
    }

    @Override
    public void onUndoDisabled() {
        undoEnabled = false;
    }

    @Override
    public void onRedoEnabled() {
        redoEnabled = true;
    }

    @Override
    public void onRedoDisabled() {
        redoEnabled = false;
    }
}
