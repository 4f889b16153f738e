package reshape;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import org.robolectric.RuntimeEnvironment;

import com.bramerel.ui.activity.SaveAndShareActivity;
import com.bramerel.ui.activity.VelneViaActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import foto.arte.selfie.camera.filter.beauty.R;

/**
 * The body reshape and hair colour screen, started as MainActivity.handlePickedImage starts it, on
 * a 300x400 white photo with a red band at x in [130, 170).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w400dp-h800dp")
public class VelneViaJobsTest {
    private ActivityController<VelneViaActivity> controller;
    private VelneViaActivity activity;

    private static Bitmap photo() {
        Bitmap bitmap = Bitmap.createBitmap(300, 400, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.WHITE);
        Paint red = new Paint();
        red.setColor(Color.RED);
        new Canvas(bitmap).drawRect(130, 0, 170, 400, red);
        return bitmap;
    }

    private void start(boolean hairColor, int orientation) throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        File file = new File(context.getCacheDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            photo().compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Intent intent = new Intent(context, VelneViaActivity.class);
        intent.putExtra("path", Uri.fromFile(file).toString());
        intent.putExtra("orientationImage", orientation);
        if (hairColor) intent.putExtra("HairColor", true);
        controller = Robolectric.buildActivity(VelneViaActivity.class, intent).setup();
        activity = controller.get();
        waitUntil(() -> activity.imageView != null && activity.imageView.getWidth() > 0);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
    }

    private static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            idle();
            if (condition.getAsBoolean()) return;
            Thread.sleep(10);
        }
        throw new AssertionError("timed out");
    }

    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /** A drag on the image between two bitmap points. */
    private void dragOnImage(float x0, float y0, float x1, float y1) {
        float[] points = {x0, y0, x1, y1};
        activity.imageView.getImageMatrix().mapPoints(points);
        touch(activity.imageView, MotionEvent.ACTION_DOWN, points[0], points[1]);
        touch(activity.imageView, MotionEvent.ACTION_MOVE, (points[0] + points[2]) / 2, (points[1] + points[3]) / 2);
        touch(activity.imageView, MotionEvent.ACTION_MOVE, points[2], points[3]);
        touch(activity.imageView, MotionEvent.ACTION_UP, points[2], points[3]);
        idle();
    }

    /** Drags the open tool's seek bar from its thumb to its right end. */
    private void slideToolBar() {
        View bar = activity.findViewById(R.id.seekbarTool);
        touch(bar, MotionEvent.ACTION_DOWN, bar.getWidth() / 2f, bar.getHeight() / 2f);
        touch(bar, MotionEvent.ACTION_MOVE, bar.getWidth(), bar.getHeight() / 2f);
        touch(bar, MotionEvent.ACTION_UP, bar.getWidth(), bar.getHeight() / 2f);
        idle();
    }

    private void openTool(int position) {
        RecyclerView.ViewHolder holder = activity.menuRecycler.findViewHolderForAdapterPosition(position);
        holder.itemView.performClick();
        idle();
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    private Bitmap shown() {
        return ((BitmapDrawable) activity.imageView.getDrawable()).getBitmap();
    }

    private static int redOnRow(Bitmap bitmap, int y) {
        int count = 0;
        for (int x = 0; x < bitmap.getWidth(); x++) {
            int pixel = bitmap.getPixel(x, y);
            if (Color.red(pixel) > 200 && Color.green(pixel) < 128) count++;
        }
        return count;
    }

    /** The step file main_<id>.png, once written. */
    private Bitmap step(int id) throws InterruptedException {
        File file = new File(activity.getFilesDir(), "main_" + id + ".png");
        waitUntil(() -> decode(file) != null);
        return decode(file);
    }

    private static Bitmap decode(File file) {
        try (InputStream in = new FileInputStream(file)) {
            return BitmapFactory.decodeStream(in);
        } catch (Exception e) {
            return null;
        }
    }

    /** ✓ of a panel tool: a history step holds the result, and the menu and top bar are back. */
    private void applyAndCheckCommitted() throws InterruptedException {
        click(R.id.btnToolApply);
        assertEquals(1, activity.currentId);
        assertTrue(activity.bitmap.sameAs(step(1)));
        assertSame(activity.bitmap, shown());
        assertEquals(View.VISIBLE, activity.topUtils.getVisibility());
        assertEquals(View.VISIBLE, activity.menuRecycler.getVisibility());
        assertFalse(activity.ready);
    }

    @Test
    public void opensTheTurnedPhotoAtItsSizeWithTheMenu() throws Exception {
        start(false, ExifInterface.ORIENTATION_ROTATE_90);
        assertEquals(400, activity.bitmap.getWidth());
        assertEquals(300, activity.bitmap.getHeight());
        assertTrue(activity.bitmap.isMutable());
        assertEquals(6, activity.menuRecycler.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, activity.menuRecycler.getVisibility());
        assertFalse(activity.ready);
    }

    @Test
    public void refinePushesTheBandAndCommits() throws Exception {
        start(false, ExifInterface.ORIENTATION_NORMAL);
        openTool(0);
        assertEquals(View.INVISIBLE, activity.topUtils.getVisibility());
        dragOnImage(170, 200, 770, 200);
        assertEquals(Color.RED, shown().getPixel(176, 200));
        assertEquals(Color.WHITE, activity.bitmap.getPixel(176, 200));
        // The panel's undo and redo take the push back and make it again.
        click(R.id.btnToolUndo);
        assertEquals(Color.WHITE, shown().getPixel(176, 200));
        click(R.id.btnToolRedo);
        assertEquals(Color.RED, shown().getPixel(176, 200));
        applyAndCheckCommitted();
        assertEquals(Color.RED, activity.bitmap.getPixel(176, 200));
    }

    @Test
    public void cancelLeavesTheImageAsItWas() throws Exception {
        start(false, ExifInterface.ORIENTATION_NORMAL);
        Bitmap before = activity.bitmap.copy(Bitmap.Config.ARGB_8888, false);
        openTool(0);
        dragOnImage(170, 200, 770, 200);
        click(R.id.btnToolCancel);
        openTool(5);
        dragOnImage(20, 50, 280, 50);
        activity.onBackPressed();
        idle();
        assertTrue(before.sameAs(activity.bitmap));
        assertSame(activity.bitmap, shown());
        assertEquals(0, activity.currentId);
        assertEquals(View.VISIBLE, activity.topUtils.getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.ctl_editor_skin_color).getVisibility());
    }

    @Test
    public void enhanceBulgesTheMiddle() throws Exception {
        start(false, ExifInterface.ORIENTATION_NORMAL);
        openTool(1);
        slideToolBar();
        applyAndCheckCommitted();
        assertTrue(redOnRow(activity.bitmap, 200) > 44);
        assertEquals(40, redOnRow(activity.bitmap, 20));
    }

    @Test
    public void heightStretchesTheBandBetweenTheLines() throws Exception {
        start(false, ExifInterface.ORIENTATION_NORMAL);
        openTool(2);
        slideToolBar();
        click(R.id.btnToolApply);
        assertEquals(300, activity.bitmap.getWidth());
        assertTrue(activity.bitmap.getHeight() > 450);
        assertTrue(activity.bitmap.sameAs(step(1)));
        assertSame(activity.bitmap, shown());
        assertEquals(40, redOnRow(activity.bitmap, activity.bitmap.getHeight() - 1));
    }

    @Test
    public void waistNarrowsAndHipsWiden() throws Exception {
        start(false, ExifInterface.ORIENTATION_NORMAL);
        openTool(3);
        slideToolBar();
        applyAndCheckCommitted();
        int waist = redOnRow(activity.bitmap, 200);
        assertTrue(waist < 36);
        assertEquals(40, redOnRow(activity.bitmap, 20));

        openTool(4);
        slideToolBar();
        click(R.id.btnToolApply);
        assertEquals(2, activity.currentId);
        assertTrue(redOnRow(activity.bitmap, 200) > waist + 4);
    }

    @Test
    public void skinColorTintsThePaintedStroke() throws Exception {
        start(false, ExifInterface.ORIENTATION_NORMAL);
        openTool(5);
        RecyclerView colors = activity.findViewById(R.id.rvSkinColors);
        colors.findViewHolderForAdapterPosition(8).itemView.performClick();
        dragOnImage(20, 50, 280, 50);
        activity.findViewById(R.id.btnSkinApply).performClick();
        idle();
        assertEquals(1, activity.currentId);
        int tinted = activity.bitmap.getPixel(100, 50);
        assertTrue(Color.blue(tinted) > 200 && Color.red(tinted) < 200);
        assertEquals(Color.WHITE, activity.bitmap.getPixel(100, 300));
        assertEquals(View.GONE, activity.findViewById(R.id.ctl_editor_skin_color).getVisibility());
    }

    @Test
    public void undoAndRedoOverTwoSteps() throws Exception {
        start(false, ExifInterface.ORIENTATION_NORMAL);
        openTool(3);
        slideToolBar();
        click(R.id.btnToolApply);
        Bitmap first = step(1);
        openTool(2);
        slideToolBar();
        click(R.id.btnToolApply);
        Bitmap second = step(2);

        click(R.id.mUndoButton);
        waitUntil(() -> activity.currentId == 1);
        assertTrue(first.sameAs(activity.bitmap));
        assertSame(activity.bitmap, shown());
        click(R.id.mUndoButton);
        assertEquals(0, activity.currentId);
        assertTrue(activity.originalBitmap.sameAs(activity.bitmap));
        click(R.id.mRedoButton);
        waitUntil(() -> activity.currentId == 1);
        click(R.id.mRedoButton);
        waitUntil(() -> activity.currentId == 2);
        assertTrue(second.sameAs(activity.bitmap));
        assertTrue(activity.bitmap.isMutable());
    }

    @Test
    public void beforeShowsTheOriginalWhilePressed() throws Exception {
        start(false, ExifInterface.ORIENTATION_NORMAL);
        openTool(3);
        slideToolBar();
        click(R.id.btnToolApply);
        View before = activity.findViewById(R.id.mBefore);
        touch(before, MotionEvent.ACTION_DOWN, 5, 5);
        assertSame(activity.originalBitmap, shown());
        touch(before, MotionEvent.ACTION_MOVE, 6, 6);
        assertSame(activity.originalBitmap, shown());
        touch(before, MotionEvent.ACTION_UP, 6, 6);
        assertSame(activity.bitmap, shown());
    }

    @Test
    public void hairColorModeTintsThePaintedArea() throws Exception {
        start(true, ExifInterface.ORIENTATION_NORMAL);
        assertEquals("Hair Color", ((TextView) activity.findViewById(R.id.txt_slim_body_title)).getText().toString());
        assertEquals(View.GONE, activity.menuContainer.getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.rlt_slim_skin_color_draw).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ctl_editor_skin_color).getVisibility());
        assertEquals(View.VISIBLE, activity.topUtils.getVisibility());
        RecyclerView colors = activity.findViewById(R.id.rvSkinColors);
        colors.findViewHolderForAdapterPosition(8).itemView.performClick();
        dragOnImage(20, 50, 280, 50);
        int tinted = activity.bitmap.getPixel(100, 50);
        assertTrue(Color.blue(tinted) > 200 && Color.red(tinted) < 200);
        assertEquals(Color.WHITE, activity.bitmap.getPixel(100, 300));
        // The compare button gives the tinted image back on release.
        View before = activity.findViewById(R.id.mBefore);
        touch(before, MotionEvent.ACTION_DOWN, 5, 5);
        touch(before, MotionEvent.ACTION_UP, 5, 5);
        assertEquals(tinted, shown().getPixel(100, 50));
    }

    @Test
    public void saveWritesThePngAndOpensTheShareScreen() throws Exception {
        start(false, ExifInterface.ORIENTATION_NORMAL);
        openTool(3);
        slideToolBar();
        click(R.id.btnToolApply);
        click(R.id.mShare);
        waitUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(SaveAndShareActivity.class.getName(), next.getComponent().getClassName());
        Uri uri = Uri.parse(next.getExtras().getString("KEY_CHOOSE"));
        try (InputStream in = activity.getContentResolver().openInputStream(uri)) {
            assertTrue(activity.bitmap.sameAs(BitmapFactory.decodeStream(in)));
        }
        assertTrue(uri.getPath().endsWith(".png"));
        assertTrue(uri.getPath().contains(activity.getString(R.string.directory)));
        assertTrue(activity.snackbar.isShownOrQueued());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.imv_body_save).getVisibility());
    }

    @Test
    public void discardAsksAndLeaves() throws Exception {
        start(false, ExifInterface.ORIENTATION_NORMAL);
        click(R.id.mBack);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertFalse(activity.isFinishing());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void recreationKeepsTheHistory() throws Exception {
        start(false, ExifInterface.ORIENTATION_NORMAL);
        openTool(3);
        slideToolBar();
        click(R.id.btnToolApply);
        Bitmap committed = step(1);
        controller.recreate();
        activity = controller.get();
        waitUntil(() -> activity.imageView != null && activity.imageView.getWidth() > 0);
        assertEquals(1, activity.currentId);
        assertTrue(committed.sameAs(activity.bitmap));
        assertNotEquals(0, activity.menuRecycler.getAdapter().getItemCount());

        // The restored bitmap takes a new step, and undo goes back to the original.
        openTool(4);
        slideToolBar();
        click(R.id.btnToolApply);
        assertEquals(2, activity.currentId);
        click(R.id.mUndoButton);
        waitUntil(() -> activity.currentId == 1);
        click(R.id.mUndoButton);
        assertTrue(activity.originalBitmap.sameAs(activity.bitmap));
        assertNotNull(activity.bitmap);
    }
}
