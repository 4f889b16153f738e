/*
 * Opens the brush tool from the editor and paints straight strokes along chosen rows of the photo,
 * one for each tab. strokeRow maps photo pixels to view coordinates through the fragment's matrix
 * before dragging. A first stroke followed by back must leave the photo untouched. After save,
 * each stroked row must differ from a copy of the photo scaled to the brush's size. An eraser
 * stroke on part of one row must restore the original pixels there.
 */
package tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.bramerel.ui.activity.FrameEditorActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import app.ads2.BrushFragment;
import foto.arte.selfie.camera.filter.beauty.R;
import host.TestKit;

/** The brush: a stroke in each of its modes (stamps, colour, soft, light) and the eraser. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BrushJobTest {
    /**
     * Set again each time the tool is opened from the menu, because strokeRow reads the current
     * fragment.
     */
    private BrushFragment brush;

    /** Picks the tab and strokes along the photo's row y from x 10 to toX (in the brush's photo pixels). */
    private void strokeRow(int tab, float y, float toX) {
        brush.tabLayout.getTabAt(tab).select();
        // Three points on one row, start, middle and end; with y 60 and toX 150 they are (10,60),
        // (80,60) and (150,60) before mapping to view coordinates.
        float[] line = {10, y, (10 + toX) / 2, y, toX, y};
        brush.matrix.mapPoints(line);
        TestKit.drag(brush.brushView, line);
    }

    private static Bitmap row(Bitmap bitmap, int y) {
        // Cuts a 100 by 4 strip starting at x 30 and covering rows y-2 to y+1, so the bitmap must
        // be at least 130 wide and y at least 2.
        return Bitmap.createBitmap(bitmap, 30, y - 2, 100, 4);
    }

    @Test
    public void eachModePaintsItsStrokeAndTheEraserWipesIt() throws Exception {
        FrameEditorActivity editor = ToolHost.openEditor();
        Bitmap photo = ToolHost.shown(editor);
        ToolHost.menu(editor, R.id.button_pip_brush);
        brush = editor.brushFragment;
        assertEquals(5, brush.tabLayout.getTabCount());
        strokeRow(2, 60, 150);
        ToolHost.tap(brush, R.id.btnBack_brush);
        assertFalse(brush.isAdded());
        assertEquals(0, ToolHost.diff(ToolHost.shown(editor), photo), 0);

        ToolHost.menu(editor, R.id.button_pip_brush);
        brush = editor.brushFragment;
        // The photo is scaled to the brush's bitmap size so its pixels line up one to one with the
        // saved result.
        Bitmap base = Bitmap.createScaledBitmap(photo, brush.bitmapWidth, brush.bitmapHeight, true);
        int[] rows = {20, 60, 100, 180};
        for (int tab = 0; tab < 4; tab++) {
            // Tab 0 and tabs 2 to 4 paint rows 20, 60, 100 and 180 in that order; tab 1 is left
            // for the eraser stroke next.
            strokeRow(tab == 0 ? 0 : tab + 1, rows[tab], 150);
        }
        // Tab 1 wipes row 60 from x 10 to 40, so (20,60) must match the base while (80,60) keeps
        // the paint.
        strokeRow(1, 60, 40);
        ToolHost.tap(brush, R.id.btnSave_brush);

        Bitmap painted = ToolHost.shown(editor);
        assertEquals(brush.bitmapWidth, painted.getWidth());
        for (int y : rows) {
            // Each stroked row must differ from the base by more than 20 within its strip.
            assertTrue("row " + y, ToolHost.diff(row(painted, y), row(base, y)) > 20);
        }
        assertEquals(Color.parseColor("#FFE53950"), painted.getPixel(80, 60));
        assertEquals(Color.WHITE, painted.getPixel(80, 180));
        // Row 140 got no stroke and must match the base exactly.
        assertEquals(base.getPixel(80, 140), painted.getPixel(80, 140));
        assertEquals(base.getPixel(20, 60), painted.getPixel(20, 60));
    }
}
