package stickers;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.View;
import android.widget.SeekBar;

import androidx.recyclerview.widget.RecyclerView;

import com.bramerel.ui.activity.FrameEditorActivity;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;

import app.ads2.AssetListFragment;
import host.TestKit;
import media.ImageUtils;

/** The editor as MainActivity.openFrameEditor starts it on a photo of four quarters, and what a user does in it. */
final class Editor {
    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    private Editor() {
    }

    /** The editor's intent for the photo; with a pack name, as the shop's frame pack opens it. */
    static Intent intent(String framePack) throws Exception {
        TestKit.startApp();
        File photo = TestKit.write(TestKit.quarters(600, 800), new File(app().getFilesDir(), "photo.png"), 0);
        Intent intent = TestKit.frameEditorIntent(photo).putExtra("shop", framePack != null);
        return framePack == null ? intent : intent.putExtra("typeItem", "frame").putExtra("package", framePack);
    }

    static FrameEditorActivity open() throws Exception {
        return TestKit.start(intent(null));
    }

    /** A PNG in the app's files, as the shop unpacks a pack: clear, with a rectangle of each colour from left to right. */
    static void png(String path, int width, int height, int border, int... colors) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        int part = (width - 2 * border) / colors.length;
        for (int x = border; x < width - border; x++) {
            for (int y = border; y < height - border; y++) {
                bitmap.setPixel(x, y, colors[Math.min((x - border) / part, colors.length - 1)]);
            }
        }
        File file = new File(app().getFilesDir(), path);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    static void tap(View view) {
        view.performClick();
        TestKit.settle();
    }

    static void tap(FrameEditorActivity editor, int id) {
        tap(editor.findViewById(id));
    }

    static void tapItem(RecyclerView list, int position) {
        tap(list.findViewHolderForAdapterPosition(position).itemView);
    }

    /** Opens the pack's page by its thumbnail and taps its sticker. */
    static void pickSticker(FrameEditorActivity editor, int pack, int sticker) {
        tapItem(editor.stickerFrameFragment.recyclerView, pack);
        tapItem(((AssetListFragment) editor.stickerFrameFragment.pagerAdapter.getItem(pack)).recyclerView, sticker);
    }

    /** A finger put on the slider at that part of its track. */
    static void slide(SeekBar bar, float part) {
        float x = bar.getPaddingLeft() + part * (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight());
        TestKit.drag(bar, x, bar.getHeight() / 2f, x, bar.getHeight() / 2f);
        TestKit.settle();
    }

    static int pixel(View view, float x, float y) {
        return TestKit.snapshot(view).getPixel((int) x, (int) y);
    }

    /** Waits for the save task, which draws and writes the picture in the background, to close the editor. */
    static void waitForSave(FrameEditorActivity editor) throws InterruptedException {
        for (int i = 0; i < 600 && !editor.isFinishing(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        TestKit.waitFor(editor::isFinishing);
    }

    /** The image that the editor saved last. */
    static Bitmap saved() {
        File[] files = ImageUtils.getAlbumFolder("/" + app().getString(foto.arte.selfie.camera.filter.beauty.R.string.directory)).listFiles();
        File last = files[0];
        for (File file : files) {
            last = file.lastModified() > last.lastModified() ? file : last;
        }
        return BitmapFactory.decodeFile(last.getPath());
    }

    static boolean near(int expected, int actual, int tolerance) {
        return Math.abs(Color.red(expected) - Color.red(actual)) <= tolerance
                && Math.abs(Color.green(expected) - Color.green(actual)) <= tolerance
                && Math.abs(Color.blue(expected) - Color.blue(actual)) <= tolerance;
    }
}
