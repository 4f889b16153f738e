/*
 * Drives the frame editor under Robolectric with native graphics to check one text sticker from
 * start to finish. The sticker is typed in the text editor and given a font, a colour, a
 * background colour at half opacity and centre alignment. It is then dragged lower, reopened by a
 * tap and lengthened, kept when the activity is recreated, and drawn into the saved image. bounds
 * places the sticker's text rectangle in container coordinates, and count tallies pixels near a
 * colour inside such a rectangle. The test's blocks must run in order, since later ones reuse the
 * sticker, its first bounds and the same activity controller.
 */
package stickers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.widget.FrameLayout;

import com.bramerel.editor.sticker.TextData;
import com.bramerel.editor.sticker.TextStickerView;
import com.bramerel.ui.activity.FrameEditorActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.Arrays;

import app.ads2.TextEditorFragment;
import app.text.TextRenderer;
import foto.arte.selfie.camera.filter.beauty.R;
import host.TestKit;

/**
 * The qualifiers fix the screen at 411 by 891 dp at xhdpi, so the pixel distances used below, such
 * as the 100 and 200 pixel drags, are measured on the same screen every run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xhdpi")
public class TextStickerTest {

    /**
     * Finds the text editor fragment by its "text_editor" tag; the lookup gives null until the
     * text button has added it.
     */
    private static TextEditorFragment textEditor(FrameEditorActivity editor) {
        return (TextEditorFragment) editor.getSupportFragmentManager().findFragmentByTag("text_editor");
    }

    /** Where the sticker's text lies on screen, and how many of its pixels there are of the colour. */
    private static RectF bounds(TextStickerView view) {
        // getContentBounds fills the rectangle in the sticker's own text space; mapping it through
        // the TextData matrix gives where the text is drawn after any move or scale, so results
        // taken before and after a drag can be compared.
        RectF bounds = new RectF();
        view.getContentBounds(bounds);
        view.getTextData().getMatrix().mapRect(bounds);
        return bounds;
    }

    /**
     * Visits every pixel strictly inside the rectangle, skipping a one-pixel rim on each side, and
     * adds one for each pixel that Editor.near accepts within the tolerance. For example, a 20 by
     * 10 rectangle at (0,0) visits x 1 to 18 and y 1 to 8, which is 144 pixels.
     */
    private static int count(Bitmap bitmap, RectF area, int color, int tolerance) {
        int found = 0;
        for (int x = (int) area.left + 1; x < area.right - 1; x++) {
            for (int y = (int) area.top + 1; y < area.bottom - 1; y++) {
                found += Editor.near(color, bitmap.getPixel(x, y), tolerance) ? 1 : 0;
            }
        }
        return found;
    }

    @Test
    public void textStickerIsTypedStyledPlacedEditedKeptAndSaved() throws Exception {
        // setup runs the activity through create, start and resume, and settle then lets pending
        // work finish before the first tap.
        ActivityController<FrameEditorActivity> screen = Robolectric.buildActivity(FrameEditorActivity.class,
                Editor.intent(null)).setup();
        TestKit.settle();
        FrameEditorActivity editor = screen.get();
        Editor.tap(editor, R.id.button_pip_text);
        TextEditorFragment text = textEditor(editor);
        text.textEditor.setText("HI");
        Editor.tap(editor, R.id.text_lib_font);
        // The font grid's positions follow fontNames, so the index of the monospace file is the
        // item to click; indexOf gives -1 when the name is absent.
        int mono = Arrays.asList(text.fontNames).indexOf("DejaVuSansMono.ttf");
        text.fontGrid.performItemClick(null, mono, mono);
        Editor.tap(editor, R.id.text_lib_color);
        text.colorGrid.performItemClick(null, 17, 17);
        Editor.tap(editor, R.id.text_lib_bg_color);
        text.bgColorGrid.performItemClick(null, 33, 33);
        // The opacity slider is set halfway, which the alpha check below expects to come out near
        // 128 of 255.
        Editor.slide(editor.findViewById(R.id.seekbar_text_background_color_opacity), 0.5f);
        // A single tap on the align button is expected to switch the text to centre alignment, as
        // asserted after OK.
        Editor.tap(editor, R.id.text_lib_align);
        Editor.tap(editor, R.id.text_lib_ok);

        FrameLayout stickers = editor.stickerContainer;
        // The new sticker is taken as the container's first child, so the container must hold no
        // other sticker at this point.
        TextStickerView sticker = (TextStickerView) stickers.getChildAt(0);
        TextData data = sticker.getTextData();
        assertEquals("font_text/DejaVuSansMono.ttf", data.getFontPath());
        assertEquals(Paint.Align.CENTER, data.paint.getTextAlign());
        // Yellow letters on a half-clear green ground, centred on where the text was put.
        RectF shown = bounds(sticker);
        // With centre alignment, the drawn text's horizontal centre falls on data.x within one
        // pixel.
        assertEquals(data.x, shown.centerX(), 1);
        Bitmap drawn = TestKit.snapshot(stickers);
        // The pixel just inside the left edge at mid height is expected to be background, whose
        // alpha of 128 within 3 follows from the half-way slider (0.5 × 255 ≈ 128).
        assertEquals(128, Color.alpha(drawn.getPixel((int) shown.left + 1, (int) shown.centerY())), 3);
        // More than 50 pixels within 10 of yellow show that the letters were drawn in the picked
        // colour.
        assertTrue(count(drawn, shown, Color.YELLOW, 10) > 50);

        // Placed lower by a finger, then a tap opens it again and the text grows.
        TestKit.drag(editor.getWindow().getDecorView(), shown.centerX(), shown.centerY(), shown.centerX(),
                shown.centerY() + 100, shown.centerX(), shown.centerY() + 200, shown.centerX(), shown.centerY() + 200);
        // A drag whose start and end coincide acts as a tap on the sticker's new centre, 200
        // pixels lower, and reopens the text editor.
        TestKit.drag(editor.getWindow().getDecorView(), shown.centerX(), shown.centerY() + 200, shown.centerX(), shown.centerY() + 200);
        TestKit.settle();
        // The editor fragment is looked up again by tag after the reopening tap instead of reusing
        // the earlier reference.
        textEditor(editor).textEditor.setText("HIHI");
        Editor.tap(editor, R.id.text_lib_ok);
        // Still one child: editing changes the existing sticker instead of adding a second one.
        assertEquals(1, stickers.getChildCount());
        assertEquals("HIHI", sticker.getTextData().text);
        RectF moved = bounds(sticker);
        // The drag moved the touch point 200 pixels straight down, so the new centre must lie 200
        // below the old one, within a pixel.
        assertEquals(shown.centerY() + 200, moved.centerY(), 1);
        // Going from two letters to four should widen the text; the factor of 1.5 rather than 2
        // leaves room for parts of the bounds that don't grow with length.
        assertTrue(moved.width() > 1.5f * shown.width());

        // Kept when the screen is rebuilt, with its font, and drawn into the saved image.
        screen.recreate();
        TestKit.settle();
        // recreate destroys the activity and builds a new one, so the editor and its sticker
        // container must be read again from the controller.
        editor = screen.get();
        TextStickerView kept = (TextStickerView) editor.stickerContainer.getChildAt(0);
        assertEquals("HIHI", kept.getTextData().text);
        // Matching typefaces show the font was restored along with the text, not left at a
        // default.
        assertEquals(sticker.getTextData().paint.getTypeface(), kept.getTextData().paint.getTypeface());
        RectF place = bounds(kept);
        // RectF equality is exact, so position, scale and text must all come back precisely.
        assertEquals(moved, place);
        Editor.tap(editor, R.id.button_save_pip_image);
        Editor.waitForSave(editor);
        Bitmap saved = Editor.saved();
        // The whole saved bitmap is scanned for yellow, so the check doesn't depend on how screen
        // coordinates map onto the saved image.
        assertTrue(count(saved, new RectF(0, 0, saved.getWidth(), saved.getHeight()), Color.YELLOW, 10) > 50);
    }
}
