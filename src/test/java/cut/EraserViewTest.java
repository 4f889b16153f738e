package cut;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;

import androidx.fragment.app.FragmentActivity;

import com.bramerel.editor.sticker.StickerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import app.eraser.EraserView;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EraserViewTest {

    @Test
    public void photoIsDrawnFromTheEraserViewsOwnPlace() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        Bitmap photo = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.RED);
        EraserView eraser = new EraserView(activity, new StickerView(activity, photo, new Matrix(), null, null, null, null, 0, 0));
        Bitmap screen = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(screen);
        // Where a parent lays the view out, 50 pixels down.
        canvas.translate(0, 50);
        eraser.draw(canvas);
        assertEquals(0, Color.alpha(screen.getPixel(100, 40)));
        assertEquals(Color.RED, screen.getPixel(100, 60));
    }
}
