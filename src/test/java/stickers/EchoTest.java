package stickers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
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

import foto.arte.selfie.camera.filter.beauty.R;
import host.TestKit;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xhdpi")
public class EchoTest {

    @Test
    public void echoReplacesTheCutOutStickerWithItsPattern() throws Exception {
        // The echo is offered on a cut-out: the editor as the cut screen opens it, on the cut it left.
        TestKit.startApp();
        Editor.png("tmp191119", 50, 100, 0, Color.RED);
        FrameEditorActivity editor = TestKit.start(new Intent(Editor.app(), FrameEditorActivity.class)
                .putExtra("fromFrame", -3).putExtra("shop", false));
        StickerView bar = editor.activeStickerView;
        assertEquals(100, bar.getSavedStickerBitmap().getHeight());

        // The option bar shows the echo button on the screen.
        View button = editor.findViewById(R.id.btn_sticker_echo);
        int[] at = new int[2];
        button.getLocationInWindow(at);
        assertTrue(button.isShown() && at[0] + button.getWidth() <= editor.getWindow().getDecorView().getWidth());
        Editor.tap(editor, R.id.btn_sticker_echo);
        Editor.tap(editor.echoFragment.getView().findViewById(R.id.btnSave));
        assertFalse(editor.echoFragment.isAdded());
        assertEquals(1, editor.stickerContainer.getChildCount());
        StickerView echo = (StickerView) editor.stickerContainer.getChildAt(0);
        assertNotSame(bar, echo);
        // Copies of the upright bar fanned out: as wide as high, red in the middle, clear in the corner.
        Bitmap pattern = echo.getSavedStickerBitmap();
        assertEquals(1, pattern.getWidth() / (float) pattern.getHeight(), 0.1f);
        assertEquals(Color.RED, pattern.getPixel(pattern.getWidth() / 2, pattern.getHeight() / 2));
        assertEquals(0, Color.alpha(pattern.getPixel(0, 0)));
        float[] middle = ImageStickerTest.onScreen(echo, pattern.getWidth() / 2f, pattern.getHeight() / 2f);
        assertEquals(Color.RED, Editor.pixel(editor.stickerContainer, middle[0], middle[1]));
    }
}
