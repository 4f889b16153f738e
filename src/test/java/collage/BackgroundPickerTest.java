/*
 * Checks the collage background controller on a bare Robolectric activity. A downloaded pack of
 * two images is written to disk, and the category and item lists are built and laid out by hand.
 * The test then picks categories and taps items, and checks what the controller hands its
 * listener. Every callback appends to one shared list, which the assertions consume in order with
 * remove(0).
 */
package collage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bramerel.helper.util.FileLocator;
import com.squareup.picasso.PicassoProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import app.ui.picker.SwatchPalette;
import collage.ui.CollageBackgroundController;
import foto.arte.selfie.camera.filter.beauty.R;
import host.TestKit;

/**
 * Native graphics give the bitmaps real pixels, so a decoded tile's width can be read back.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BackgroundPickerTest {
    /**
     * The listener's record: a tile adds its index then its bitmap as two entries, and a colour
     * adds one.
     */
    private final List<Object> picked = new ArrayList<>();
    private FragmentActivity activity;
    private RecyclerView list;

    /**
     * RecyclerView creates view holders only when it is laid out. The decor view is measured and
     * laid out at exactly 1000 x 1600, and the main looper is idled so posted work runs before
     * holders are looked up.
     */
    private void layOut() {
        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1000, 1600);
        ShadowLooper.idleMainLooper();
    }

    private void tap(int position) {
        layOut();
        // Without the layout just before, the holder lookup returns null and the click throws.
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    @Test
    public void categoriesOfferNoneColoursDownloadedPacksAndTiles() throws Exception {
        // Picasso takes its context from this content provider, which Robolectric does not start
        // unless asked; the authority is the app's id with the library's suffix.
        Robolectric.setupContentProvider(PicassoProvider.class, "foto.arte.selfie.camera.filter.beauty.com.squareup.picasso");
        // setup() takes the activity through create, start and resume.
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        activity.setTheme(R.style.AppTheme);
        // A downloaded background pack with two images.
        File pack = FileLocator.getFolder(activity, "/bg/", "pack1");
        for (String name : new String[]{"a.png", "b.png"}) {
            // The 4-pixel width is what the tile check near the end reads back.
            TestKit.write(Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888), new File(pack, name), 0);
        }
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        LinearLayout categories = new LinearLayout(activity);
        LinearLayout items = new LinearLayout(activity);
        RecyclerView categoryList = new RecyclerView(activity);
        list = new RecyclerView(activity);
        // Both lists scroll horizontally, and each gets a 1000 x 200 slot in its row.
        categoryList.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
        list.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
        categories.addView(categoryList, 1000, 200);
        items.addView(list, 1000, 200);
        root.addView(categories);
        root.addView(items);
        activity.setContentView(root);
        CollageBackgroundController controller = new CollageBackgroundController(activity, new CollageBackgroundController.Listener() {
            public void onImageReady(Bitmap bitmap) { }
            public void onPatternImageReady(int index, Bitmap bitmap) { picked.add(index); picked.add(bitmap); }
            public void onPatternSelected(int color) { picked.add(color); }
            public void onSelectionStart() { }
        }, categories, items, list, 1000, 1600);
        // Builds the category adapter and the lists behind it; its adapter is attached to the
        // category list next.
        controller.setupViews(activity, Color.TRANSPARENT, Color.RED);
        categoryList.setAdapter(controller.patternAdapter);

        // None, colours, the pack, two built-in tile sets: one list per category after the first.
        assertEquals(5, controller.patternAdapter.items.size());
        assertEquals(4, controller.adapters.size());
        // Index 2 is the pack written above, read from disk rather than built in.
        assertTrue(controller.patternAdapter.items.get(2).isLocalFile);

        // The colours shown first hand on the tapped one.
        tap(3);
        // The item list shows the colours before any category is chosen, so position 3 yields
        // SwatchPalette.colors[3], boxed to an Integer that equals the recorded one.
        assertEquals(SwatchPalette.colors[3], picked.remove(0));

        // A downloaded pack's category lists its images; a tap hands one on as the tile.
        controller.selectCategory(2);
        // Choosing the pack swaps the item list's adapter for one with the two written files.
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, items.getVisibility());
        // The item row replaces the category row on screen.
        assertEquals(View.GONE, categories.getVisibility());
        tap(1);
        assertEquals(0, picked.remove(0));
        // The second entry is the decoded bitmap, 4 pixels wide like the file that was written.
        assertEquals(4, ((Bitmap) picked.remove(0)).getWidth());

        controller.selectCategory(0);
        // Choosing the first category reports -1 to the listener, consumed like the earlier
        // entries.
        assertEquals(-1, picked.remove(0));
    }
}
