/*
 * Writes two frames of a downloaded pack into files/f/woods, opens the editor with that pack name
 * as the shop does, picks one frame, saves, and reads the last saved picture back. frame() makes
 * each frame, and Editor supplies the intent, the taps, the wait for the save and the reading of
 * the saved file. The asserts check that the saved picture has the frame's shape and border
 * colour, with the photo showing through the frame's clear middle.
 */
package stickers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;

import com.bramerel.ui.activity.FrameEditorActivity;

import org.junit.Test;

import java.io.File;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import app.ads2.FrameImageFragment;
import foto.arte.selfie.camera.filter.beauty.R;
import host.TestKit;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xhdpi")
public class FramePickerTest {
    /**
     * The CLEAR mode makes drawing with this paint set all four channels to zero instead of
     * painting, which cuts the frame's transparent middle.
     */
    private static final Paint clear = new Paint();

    static {
        clear.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
    }

    private static void frame(String name, int color) throws Exception {
        Bitmap frame = Bitmap.createBitmap(60, 80, Bitmap.Config.ARGB_8888);
        frame.eraseColor(color);
        // The rectangle from (10, 10) to (50, 70) leaves a 10-pixel border on each side of the 60
        // x 80 bitmap.
        new Canvas(frame).drawRect(10, 10, 50, 70, clear);
        TestKit.write(frame, new File(Editor.app().getFilesDir(), "f/woods/" + name), 0);
    }

    @Test
    public void framePickerListsThePackAndTheEditorSavesThePhotoInThePickedFrame() throws Exception {
        // Frames of a downloaded pack: a border around a clear middle, blue and then black.
        frame("frame_1.png", Color.BLUE);
        frame("frame_2.png", Color.BLACK);
        FrameEditorActivity editor = TestKit.start(Editor.intent("woods"));
        FrameImageFragment picker = editor.frameImageFragment;
        assertTrue(picker.isVisible());
        assertEquals(2, picker.recyclerView.getAdapter().getItemCount());

        // Position 1 must be the black frame for the pixel check below to pass, so the list's
        // order decides which frame the save uses.
        Editor.tapItem(picker.recyclerView, 1);
        Editor.tap(picker.getView().findViewById(R.id.btnFrameClose));
        Editor.tap(editor, R.id.button_save_pip_image);
        Editor.waitForSave(editor);
        Bitmap saved = Editor.saved();
        // A ratio of 60 / 80 = 0.75, within 0.02, is also the ratio of the 600 x 800 photo from
        // Editor.intent.
        assertEquals(60 / 80f, saved.getWidth() / (float) saved.getHeight(), 0.02f);
        // (2, 2) lies in the frame's border as long as the saved picture keeps at least a fifth of
        // the frame's 10-pixel width.
        assertEquals(Color.BLACK, saved.getPixel(2, 2));
        // The photo shows inside: its red top left quarter.
        assertTrue(Editor.near(Color.RED, saved.getPixel(saved.getWidth() / 4, saved.getHeight() / 4), 40));
    }
}
