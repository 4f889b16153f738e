package stickers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;

import com.bramerel.editor.sticker.StickerView;
import com.bramerel.ui.activity.FrameEditorActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import app.eraser.EraserView;
import foto.arte.selfie.camera.filter.beauty.R;
import host.TestKit;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xhdpi")
public class StickerToolsTest {
    private FrameEditorActivity editor;
    private StickerView dot;

    /** A red 20 x 20 square in the middle of a clear 60 x 60 sticker of a downloaded pack, added in the editor. */
    private void addDot() throws Exception {
        Editor.png("s/dots/dot_1.png", 60, 60, 20, Color.RED);
        Editor.png("s/dots/dot_2.png", 60, 60, 0, Color.GREEN);
        editor = Editor.open();
        Editor.pickSticker(editor, 0, 0);
        dot = editor.activeStickerView;
    }

    private int alpha(int x, int y) {
        return Color.alpha(dot.getSavedStickerBitmap().getPixel(x, y));
    }

    @Test
    public void effectsChangeTheStickerAsTheirSlidersSay() throws Exception {
        addDot();
        Bitmap original = dot.getSavedStickerBitmap();

        // Focal zoom, sideways only: copies grown about the middle.
        Editor.tap(editor, R.id.btn_sticker_focal_zoom);
        Editor.slide(editor.focalHorizontalSeekBar, 1);
        assertTrue(alpha(44, 30) > 0);
        assertEquals(0, alpha(30, 44));
        Editor.slide(editor.focalHorizontalSeekBar, 0);
        assertTrue(dot.getSavedStickerBitmap().sameAs(original));
        Editor.tap(editor, R.id.btn_focal_zoom_sticker_done);

        // Motion blur: a streak across, up and down at a quarter turn.
        Editor.tap(editor, R.id.btn_sticker_motion_blur);
        Editor.slide(editor.motionDistanceSeekBar, 0.5f);
        assertTrue(alpha(12, 30) > 0);
        assertEquals(0, alpha(30, 12));
        Editor.slide(editor.motionAngleSeekBar, 0.25f);
        assertEquals(0, alpha(12, 30));
        assertTrue(alpha(30, 12) > 0);
        Editor.slide(editor.motionDistanceSeekBar, 0);
        Editor.tap(editor, R.id.btn_motion_blur_sticker_done);

        // Blur: a radius of 4 at 16 of 100.
        Editor.tap(editor, R.id.btn_sticker_blur);
        Editor.slide(editor.blurSeekBar, 0.16f);
        assertTrue(alpha(17, 30) > 0);
        assertTrue(alpha(20, 30) < 255);
        Editor.slide(editor.blurSeekBar, 0);
        assertTrue(dot.getSavedStickerBitmap().sameAs(original));
        Editor.tap(editor, R.id.btn_blur_sticker_done);

        // Transparency: the sticker is drawn at the slider's alpha.
        Editor.tap(editor, R.id.btn_sticker_transparent);
        Editor.slide(editor.alphaSeekBar, 100 / 255f);
        float[] middle = ImageStickerTest.onScreen(dot, 30, 30);
        assertEquals(100, Color.alpha(Editor.pixel(editor.stickerContainer, middle[0], middle[1])), 3);
        Editor.tap(editor, R.id.btn_transparent_sticker_done);

        // Hair colour: the blend stand-in draws nothing, the brightening after it does; "none" brings red back.
        Editor.tap(editor, R.id.btn_frame_hair_color);
        Editor.tapItem(editor.findViewById(R.id.rcv_frame_hair_color), 1);
        assertEquals(Color.rgb(255, 50, 50), dot.getSavedStickerBitmap().getPixel(30, 30));
        Editor.tap(editor, R.id.btn_frame_hair_color_none);
        assertEquals(Color.RED, dot.getSavedStickerBitmap().getPixel(30, 30));
        Editor.tap(editor, R.id.btn_frame_hair_color_back);
    }

    /** A stroke across the sticker's middle row, from its left to its right edge, drawn as the eraser shows it. */
    private void stroke(EraserView eraser) {
        TestKit.snapshot(eraser);
        float[] row = ImageStickerTest.onScreen(dot, 2, 30, 10, 30, 30, 30, 58, 30, 58, 30);
        TestKit.drag(eraser, row);
        TestKit.snapshot(eraser);
        TestKit.snapshot(eraser);
    }

    private int erasedAlpha(int x, int y) {
        return Color.alpha(editor.eraserView.getSourceBitmap().getPixel(x, y));
    }

    @Test
    public void eraserChangesTheStickerAndBackLeavesItAsItWas() throws Exception {
        addDot();
        Bitmap original = dot.getSavedStickerBitmap();
        float[] placed = ImageStickerTest.onScreen(dot, 0, 0);

        // Back leaves it as it was.
        Editor.tap(editor, R.id.btn_sticker_eraser);
        stroke(editor.eraserView);
        editor.onBackPressed();
        assertNull(editor.eraserView);
        assertTrue(dot.getSavedStickerBitmap().sameAs(original));

        // A hard eraser of the full size (a fifth of the sticker) clears the middle row only.
        Editor.tap(editor, R.id.btn_sticker_eraser);
        EraserView eraser = editor.eraserView;
        Editor.slide(editor.sizeSeekBar, 1);
        Editor.slide(editor.hardnessSeekBar, 1);
        assertEquals(12, eraser.getSizeEraser());
        stroke(eraser);
        assertEquals(0, erasedAlpha(30, 30));
        assertEquals(255, erasedAlpha(30, 22));
        Editor.tap(editor, R.id.btn_eraser_undo);
        assertEquals(255, erasedAlpha(30, 30));
        Editor.tap(editor, R.id.btn_eraser_redo);
        assertEquals(0, erasedAlpha(30, 30));
        // Restore paints the sticker back.
        Editor.tap(editor, R.id.layout_redraw);
        stroke(eraser);
        assertEquals(255, erasedAlpha(30, 30));
        // A soft eraser fades beyond its size.
        Editor.tap(editor, R.id.layout_eraser);
        Editor.slide(editor.hardnessSeekBar, 0);
        stroke(eraser);
        assertTrue(erasedAlpha(30, 22) < 255);
        // Zoom mode moves the sticker under the finger without erasing.
        Editor.tap(editor, R.id.layout_zoom);
        Bitmap before = eraser.getSourceBitmap();
        TestKit.drag(eraser, placed[0] + 100, placed[1] + 100, placed[0] + 50, placed[1] + 100, placed[0], placed[1] + 100,
                placed[0], placed[1] + 100);
        TestKit.snapshot(eraser);
        assertEquals(placed[0] - 100, ImageStickerTest.onScreen(dot, 0, 0)[0], 2);
        assertTrue(eraser.getSourceBitmap().sameAs(before));
        Editor.tap(editor, R.id.btn_eraser_sticker_done);
        assertTrue(Color.alpha(dot.getSavedStickerBitmap().getPixel(30, 22)) < 255);
        assertEquals(placed[0], ImageStickerTest.onScreen(dot, 0, 0)[0], 0.01f);
    }

    /** A finger on the window, at points of the view. */
    private void touchWindow(View view, float... xy) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        for (int i = 0; i < xy.length; i++) {
            xy[i] += at[i % 2];
        }
        TestKit.drag(editor.getWindow().getDecorView(), xy);
        TestKit.settle();
    }

    @Test
    public void skewOpenedFirstSkewsTheStickerAndBackLeavesItAsItWas() throws Exception {
        addDot();
        Bitmap original = dot.getSavedStickerBitmap();
        // Back leaves it; the top left corner (the sticker's delete handle) pulled out to (-10, -10)
        // makes it 70 x 70 where it was.
        Editor.tap(editor, R.id.btn_sticker_skew);
        float[] corner = ImageStickerTest.onScreen(dot, 0, 0, -10, -10, -10, -10);
        touchWindow(editor.stickerContainer, corner.clone());
        assertEquals(editor.stickerContainer, dot.getParent());
        editor.onBackPressed();
        assertNull(editor.skewView);
        assertTrue(dot.getSavedStickerBitmap().sameAs(original));
        Editor.tap(editor, R.id.btn_sticker_skew);
        touchWindow(editor.stickerContainer, corner.clone());
        View apply = editor.findViewById(R.id.apply_skew);
        touchWindow(apply, apply.getWidth() / 2f, apply.getHeight() / 2f, apply.getWidth() / 2f, apply.getHeight() / 2f);
        assertNull(editor.skewView);
        assertEquals(editor.stickerContainer, dot.getParent());
        assertEquals(70, dot.getSavedStickerBitmap().getWidth());
        assertEquals(corner[2], ImageStickerTest.onScreen(dot, 0, 0)[0], 0.5f);
        assertEquals(70, dot.getSavedStickerBitmap().getHeight());
    }
}
