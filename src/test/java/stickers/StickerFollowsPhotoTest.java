package stickers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import androidx.fragment.app.FragmentActivity;

import com.bramerel.editor.sticker.StickerView;
import com.bramerel.frame.collageFunction.textsticker.BaseData;
import com.bramerel.frame.collageFunction.textsticker.MyMatrix;
import com.bramerel.helper.util.FileLocator;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.List;

import foto.arte.selfie.camera.filter.beauty.R;
import item.ItemAdapter;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StickerEffectsTest {
    private FragmentActivity activity;
    private FrameLayout stickers;

    @Before
    public void openScreen() {
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        stickers = new FrameLayout(activity);
        activity.setContentView(stickers);
    }

    private void layOut() {
        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1000, 1600);
    }

    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /** A red square from 20 to 40 on a clear 60 x 60 bitmap, centred in the 1000 x 1600 container. */
    private StickerView sticker() {
        Bitmap square = Bitmap.createBitmap(60, 60, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(square);
        canvas.clipRect(20, 20, 40, 40);
        canvas.drawColor(Color.RED);
        StickerView view = new StickerView(activity, square, null, null, null, null, null, R.drawable.ic_flip, R.drawable.ic_addition);
        stickers.addView(view);
        layOut();
        return view;
    }

    private static int alphaAt(StickerView view, int x, int y) {
        return Color.alpha(view.getSavedStickerBitmap().getPixel(x, y));
    }

    @Test
    public void effectsChangeTheStickerAsTheirSlidersSayAndNoneBringsItBack() {
        StickerView view = sticker();
        Bitmap original = view.getSavedStickerBitmap();

        view.setBlurSticker(4);
        assertTrue(alphaAt(view, 18, 30) > 0);
        assertTrue(alphaAt(view, 20, 30) < 255);
        assertEquals(Color.RED, view.getSavedStickerBitmap().getPixel(30, 30));
        assertEquals(16, FileLocator.toProgress(view.getBlurSticker()));
        view.setBlurSticker(0);
        assertTrue(view.getSavedStickerBitmap().sameAs(original));

        // A streak across at angle 0, up and down at a quarter turn.
        view.setMotionBlurDistance(50);
        assertTrue(alphaAt(view, 12, 30) > 0);
        assertEquals(0, alphaAt(view, 30, 12));
        view.setMotionBlurAngle(25);
        assertEquals(0, alphaAt(view, 12, 30));
        assertTrue(alphaAt(view, 30, 12) > 0);
        view.setMotionBlurDistance(0);

        // The focal zoom grows copies about the centre, only sideways here.
        view.setFocalZoomHorizontal(100);
        assertTrue(alphaAt(view, 44, 30) > 0);
        assertEquals(0, alphaAt(view, 30, 44));
        view.setFocalZoomHorizontal(0);

        // The hair colour is what the effects work on; "none" brings the sticker's own colour back.
        Bitmap green = view.colorSource.copy(Bitmap.Config.ARGB_8888, true);
        new Canvas(green).drawColor(Color.GREEN, android.graphics.PorterDuff.Mode.SRC_IN);
        view.setColorBitmap(green);
        view.setBlurSticker(2);
        assertEquals(Color.GREEN, view.getSavedStickerBitmap().getPixel(30, 30));
        view.setColorBitmap(view.defaultColorBitmap);
        assertEquals(Color.RED, view.getSavedStickerBitmap().getPixel(30, 30));

        // A bitmap that took the effects in (erased or skewed) comes back with the effects reset,
        // so they are not applied twice.
        Bitmap baked = view.getSavedStickerBitmap();
        view.setBitmapSticker(baked);
        view.resetTransform(0, 0, 0, 0, 0);
        assertTrue(view.getSavedStickerBitmap().sameAs(baked));

        // Transparency is drawn on screen.
        view.setBitmapAlpha(100);
        Bitmap screen = Bitmap.createBitmap(1000, 1600, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(screen));
        assertEquals(100, Color.alpha(screen.getPixel(500, 800)), 2);
    }

    @Test
    public void stickerFollowsThePhotoAndKeepsItsTurnsAndFlips() {
        StickerView view = sticker();
        List<BaseData> released = new ArrayList<>();
        Matrix photo = new Matrix();
        photo.setTranslate(100, 0);
        view.setOnDecorateViewTouchUp(data -> {
            released.add(data);
            data.applyMatrix(photo);
        });
        touch(stickers, MotionEvent.ACTION_DOWN, 500, 800);
        touch(stickers, MotionEvent.ACTION_MOVE, 560, 800);
        touch(stickers, MotionEvent.ACTION_UP, 560, 800);
        assertEquals(1, released.size());
        view.rotate(90);
        view.flip();

        // The photo is zoomed twice about the origin: the sticker comes along, turned and flipped.
        Matrix moved = new Matrix();
        moved.setScale(2, 2);
        MyMatrix placed = new MyMatrix(view.getData().getBaseMatrix());
        placed.postConcat(moved);
        view.setMatrix(placed);
        float[] centre = {30, 30, 40, 30, 30, 40};
        view.getStickerData().getMatrix().mapPoints(centre);
        assertEquals(2 * (560 - 100), centre[0], 0.01f);
        assertEquals(2 * 800, centre[1], 0.01f);
        // Turned a quarter clockwise, the bitmap's x axis points down; the flip then mirrors it.
        assertEquals(0, centre[2] - centre[0], 0.01f);
        assertEquals(-20, centre[3] - centre[1], 0.01f);
        assertEquals(0, centre[5] - centre[1], 0.01f);
    }

    @Test
    public void oneStickerAtATimeIsEdited() {
        StickerView first = sticker(), second = sticker();
        List<StickerView> edited = new ArrayList<>();
        first.setStickerViewEditModeListener(edited::add);
        second.setStickerViewEditModeListener(edited::add);
        // The edit handle sits on the bottom left corner of the selected sticker.
        first.setViewSelected(true);
        touch(first, MotionEvent.ACTION_DOWN, 470, 830);
        touch(first, MotionEvent.ACTION_UP, 470, 830);
        assertTrue(first.isEditing());
        second.activate();
        assertTrue(second.isEditing());
        assertFalse(first.isEditing());
        assertEquals(2, edited.size());
        assertEquals(second, edited.get(1));
        second.release();
        assertFalse(second.isEditing() || second.isViewSelected());
    }

    @Test
    public void skewedStickerStaysWhereItWasShown() {
        StickerView view = sticker();
        view.getData().applyMatrix(new Matrix());
        ItemAdapter skew = new ItemAdapter(activity, view, view.getSavedStickerBitmap());
        stickers.addView(skew);
        layOut();
        // The top left corner is pulled up and left.
        touch(skew, MotionEvent.ACTION_DOWN, 470, 770);
        touch(skew, MotionEvent.ACTION_MOVE, 450, 760);
        Bitmap skewed = skew.getSourceBitmap();
        view.setBitmapSticker(skewed);
        view.resetTransform(0, 0, 0, 0, 0);
        assertEquals(80, skewed.getWidth());
        assertEquals(70, skewed.getHeight());
        float[] corners = {0, 0, 80, 70};
        view.getStickerData().getMatrix().mapPoints(corners);
        assertEquals(450, corners[0], 0.01f);
        assertEquals(760, corners[1], 0.01f);
        assertEquals(530, corners[2], 0.01f);
        assertEquals(830, corners[3], 0.01f);
        assertNotNull(view.getData().getBaseMatrix());
        assertEquals(view.getStickerData().getMatrix(), view.getData().getBaseMatrix());
    }
}
