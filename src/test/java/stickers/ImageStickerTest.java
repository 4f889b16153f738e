/*
 * Writes sticker PNGs into files/s as downloaded packs, one of them left with a .tmp file, and
 * opens the editor. It checks that the broken pack is removed, then adds a sticker from an asset
 * page and one from the downloaded pack. Finger drags on the window then move, zoom-turn, flip and
 * delete the second sticker. onScreen maps points of a sticker's bitmap through its matrix to
 * container coordinates, and each step uses it to find where to touch and which pixel to read.
 */
package stickers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;

import android.graphics.Color;
import android.view.View;
import android.widget.FrameLayout;

import com.bramerel.editor.sticker.StickerView;
import com.bramerel.ui.activity.FrameEditorActivity;

import org.junit.Test;

import java.io.File;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import host.TestKit;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xhdpi")
public class ImageStickerTest {

    /**
     * Points are x, y pairs in bitmap pixels; the clone keeps mapPoints from overwriting the
     * caller's array.
     */
    static float[] onScreen(StickerView sticker, float... points) {
        float[] mapped = points.clone();
        sticker.getStickerData().getMatrix().mapPoints(mapped);
        return mapped;
    }

    @Test
    public void stickersOfAnAssetAndADownloadedPackAreMovedScaledTurnedFlippedAndDeleted() throws Exception {
        Editor.png("s/cats/cat_1.png", 40, 40, 0, Color.BLUE, Color.YELLOW);
        Editor.png("s/cats/cat_2.png", 40, 40, 0, Color.GREEN);
        Editor.png("s/cats.dat", 40, 40, 0, Color.BLUE);
        // A download that did not finish is dropped with its cover.
        Editor.png("s/broken/a.png", 40, 40, 0, Color.BLACK);
        Editor.png("s/broken/b.png.tmp", 40, 40, 0, Color.BLACK);
        Editor.png("s/broken.dat", 40, 40, 0, Color.BLACK);
        FrameEditorActivity editor = Editor.open();
        FrameLayout stickers = editor.stickerContainer;
        // Both the unfinished pack's folder and its .dat cover file must be gone.
        assertFalse(new File(Editor.app().getFilesDir(), "s/broken").exists() || new File(Editor.app().getFilesDir(), "s/broken.dat").exists());
        View screen = editor.getWindow().getDecorView();

        // Pages: the downloaded pack, then stickers/hearts, stickers/stars, stickerDefault/basic, shapes.
        Editor.pickSticker(editor, 3, 1);
        StickerView basic = editor.activeStickerView;
        // This spot is read again after the cat is deleted, to show that the first sticker is
        // unchanged.
        float[] middle = onScreen(basic, 64, 64);
        assertEquals(0xFF1B5E20, Editor.pixel(stickers, middle[0], middle[1]));

        Editor.pickSticker(editor, 0, 0);
        StickerView cat = editor.activeStickerView;
        // Adding the cat adds a second child and deselects the first sticker.
        assertEquals(2, stickers.getChildCount());
        assertFalse(basic.isViewSelected());
        float[] c = onScreen(cat, 20, 20);
        // The on-screen width of the 40-pixel cat, measured along its top edge before any turn.
        float side = onScreen(cat, 40, 0)[0] - onScreen(cat, 0, 0)[0];

        // Moved up by a finger.
        TestKit.drag(screen, c[0], c[1], c[0], c[1] - 150, c[0], c[1] - 300, c[0], c[1] - 300);
        // The centre follows the finger exactly, 300 pixels up.
        assertEquals(c[1] - 300, onScreen(cat, 20, 20)[1], 0.01f);
        c[1] -= 300;
        // cat_1 is blue in its left 20 columns and yellow in its right 20, so a quarter side left
        // or right of the centre reads each colour.
        assertEquals(Color.BLUE, Editor.pixel(stickers, c[0] - side / 4, c[1]));
        assertEquals(Color.YELLOW, Editor.pixel(stickers, c[0] + side / 4, c[1]));

        // Its zoom handle, dragged a quarter turn round and half as far again, turns it clockwise and scales it.
        float h = side / 2;
        // The zoom handle is at bitmap corner (40, 40), on screen at c + (h, h). The drag ends at
        // (-1.5h, 1.5h) from the centre, which is (h, h) turned a quarter clockwise and 1.5 times
        // as far, so the sticker turns 90 degrees and scales by 1.5.
        TestKit.drag(screen, c[0] + h, c[1] + h, c[0] + 0.01f, c[1] + 1.25f * 1.414f * h, c[0] - 1.5f * h, c[1] + 1.5f * h,
                c[0] - 1.5f * h, c[1] + 1.5f * h);
        // The 40-pixel edge now measures 1.5 × side on screen, within 1 pixel.
        assertEquals(1.5f * side, Math.hypot(onScreen(cat, 40, 0)[0] - onScreen(cat, 0, 0)[0],
                onScreen(cat, 40, 0)[1] - onScreen(cat, 0, 0)[1]), 1);
        // Turned clockwise, the bitmap's left half lies above the centre; 1.3h is 0.65 × side,
        // inside the scaled half-size of 0.75 × side.
        assertEquals(Color.BLUE, Editor.pixel(stickers, c[0], c[1] - 1.3f * h));
        assertEquals(Color.YELLOW, Editor.pixel(stickers, c[0], c[1] + 1.3f * h));

        // The flip handle mirrors it; the delete handle removes it.
        float[] flip = onScreen(cat, 40, 0);
        // A touch that goes down and up at corner (40, 0) taps the flip handle.
        TestKit.drag(screen, flip[0], flip[1], flip[0], flip[1]);
        // Mirrored, the colours swap ends.
        assertEquals(Color.YELLOW, Editor.pixel(stickers, c[0], c[1] - 1.3f * h));
        assertEquals(Color.BLUE, Editor.pixel(stickers, c[0], c[1] + 1.3f * h));
        // The delete handle sits at bitmap corner (0, 0).
        float[] delete = onScreen(cat, 0, 0);
        TestKit.drag(screen, delete[0], delete[1], delete[0], delete[1]);
        assertEquals(1, stickers.getChildCount());
        // With the cat removed, its former spot no longer reads blue.
        assertNotEquals(Color.BLUE, Editor.pixel(stickers, c[0], c[1] + 1.3f * h));
        assertEquals(0xFF1B5E20, Editor.pixel(stickers, middle[0], middle[1]));
    }
}
