/*
 * Opens the crop tool from the editor and checks that cancel keeps the photo exact. The square
 * ratio must survive the activity leaving and returning before it is applied. A free crop made by
 * dragging the top-left corner to the middle must then cut the lower-right quarter of the square.
 * Each result is compared with the same area cut from the earlier bitmap with createBitmap.
 */
package tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.graphics.Bitmap;

import com.bramerel.ui.activity.FrameEditorActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import app.ads2.CropFragment;
import foto.arte.selfie.camera.filter.beauty.R;
import host.TestKit;

/** The crop tool: the square ratio, kept while the user is away from the app, then a free crop by its corner. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CropJobTest {

    @Test
    public void squareThenFreeCropCutThePhoto() throws Exception {
        ActivityController<FrameEditorActivity> screen = ToolHost.editorScreen();
        FrameEditorActivity editor = screen.get();
        Bitmap photo = ToolHost.shown(editor);
        ToolHost.menu(editor, R.id.button_pip_crop);
        ToolHost.tap(editor.cropFragment, R.id.button2);
        ToolHost.tap(editor.cropFragment, R.id.button_cancel_action);
        assertEquals(0, ToolHost.diff(ToolHost.shown(editor), photo), 0);

        ToolHost.menu(editor, R.id.button_pip_crop);
        CropFragment crop = editor.cropFragment;
        ToolHost.tap(crop, R.id.button2);
        // Takes the activity through pause, stop, restart, start and resume, as when the user
        // leaves the app and comes back; the same crop fragment is then tapped again.
        screen.pause().stop().restart().start().resume();
        TestKit.settle();
        ToolHost.tap(crop, R.id.button_apply_action);
        assertFalse(crop.isAdded());
        Bitmap square = ToolHost.shown(editor);
        assertEquals(390, square.getWidth());
        assertEquals(390, square.getHeight());
        // The square takes the full height of 390 and starts 65 pixels in from the left.
        assertEquals(0, ToolHost.diff(square, Bitmap.createBitmap(photo, 65, 0, 390, 390)), 0);

        ToolHost.menu(editor, R.id.button_pip_crop);
        crop = editor.cropFragment;
        ToolHost.tap(crop, R.id.button1);
        // Converts photo pixels of the 390-wide square to crop view pixels, assuming the view
        // spans the square's width.
        float scale = crop.cropView.getWidth() / 390f;
        // Drags the top-left corner from the origin to the square's middle at 195, so the crop
        // keeps the lower-right 195 by 195 quarter.
        TestKit.drag(crop.cropView, 0, 0, 100 * scale, 100 * scale, 195 * scale, 195 * scale, 195 * scale, 195 * scale);
        ToolHost.tap(crop, R.id.button_ok);
        Bitmap free = ToolHost.shown(editor);
        assertEquals(195, free.getWidth());
        assertEquals(195, free.getHeight());
        assertEquals(0, ToolHost.diff(free, Bitmap.createBitmap(square, 195, 195, 195, 195)), 0);
    }
}
