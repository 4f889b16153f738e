/*
 * Builds a bare FragmentActivity holding one StickerView of a red 60 x 60 square in a container
 * laid out at 1000 x 1600. It checks that the sticker's placement composes with a photo transform.
 * The touch-up listener applies a 100-pixel shift to the sticker's data, as the editor does. The
 * stored base matrix is then set back under a 2x zoom, and the sticker's position, its quarter
 * turn and its flip must all survive.
 */
package stickers;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.view.View;
import android.widget.FrameLayout;

import androidx.fragment.app.FragmentActivity;

import com.bramerel.editor.sticker.StickerView;
import com.bramerel.frame.collageFunction.textsticker.BaseData;
import com.bramerel.frame.collageFunction.textsticker.MyMatrix;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.List;

import foto.arte.selfie.camera.filter.beauty.R;
import host.TestKit;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StickerFollowsPhotoTest {

    @Test
    public void stickerFollowsThePhotoAndKeepsItsTurnsAndFlips() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        FrameLayout stickers = new FrameLayout(activity);
        activity.setContentView(stickers);
        Bitmap square = Bitmap.createBitmap(60, 60, Bitmap.Config.ARGB_8888);
        square.eraseColor(Color.RED);
        StickerView view = new StickerView(activity, square, null, null, null, null, null, R.drawable.ic_flip, R.drawable.ic_addition);
        stickers.addView(view);
        View root = activity.getWindow().getDecorView();
        // The views are measured and laid out by hand with exact sizes, so the container has its
        // size before the drag and before any point mapping.
        root.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1000, 1600);
        // As the editor does on touch-up: the placement is kept relative to the photo's transform.
        List<BaseData> released = new ArrayList<>();
        Matrix photo = new Matrix();
        photo.setTranslate(100, 0);
        // Called on touch-up; applying the photo's shift to the released data keeps the placement
        // relative to the photo.
        view.setOnDecorateViewTouchUp(data -> {
            released.add(data);
            data.applyMatrix(photo);
        });
        // Drags 60 pixels right; the asserts below expect the centre at 560, which is 460 relative
        // to the photo (560 − 100) and 920 after the zoom.
        TestKit.drag(stickers, 500, 800, 530, 800, 560, 800, 560, 800);
        // One drag gives exactly one touch-up.
        assertEquals(1, released.size());
        view.rotate(90);
        view.flip();

        // The photo is zoomed twice about the origin: the sticker comes along, turned and flipped.
        Matrix moved = new Matrix();
        moved.setScale(2, 2);
        // The zoom is concatenated after the stored base matrix, so it acts about the screen
        // origin on the sticker as already placed.
        MyMatrix placed = new MyMatrix(view.getData().getBaseMatrix());
        placed.postConcat(moved);
        view.setMatrix(placed);
        // The centre, a point 10 pixels along the bitmap's x axis, and a point 10 pixels along its
        // y axis.
        float[] centre = {30, 30, 40, 30, 30, 40};
        view.getStickerData().getMatrix().mapPoints(centre);
        assertEquals(2 * (560 - 100), centre[0], 0.01f);
        assertEquals(2 * 800, centre[1], 0.01f);
        // Turned a quarter clockwise, the bitmap's x axis points down; the flip then mirrors it.
        assertEquals(0, centre[2] - centre[0], 0.01f);
        // The 10-pixel x step becomes 20 pixels because of the 2x zoom, and it points up because
        // the flip mirrors the downward axis of the quarter turn.
        assertEquals(-20, centre[3] - centre[1], 0.01f);
        // The bitmap's y axis ends up horizontal, with no vertical part.
        assertEquals(0, centre[5] - centre[1], 0.01f);
    }
}
