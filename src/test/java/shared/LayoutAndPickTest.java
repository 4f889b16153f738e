/*
 * Runs three UI checks under Robolectric. The first inflates the base nav layout into a plain
 * AppCompatActivity and lets ProgressHelper toggle its progress view. The second checks that a tap
 * on a StickerStripAdapter row reaches its listener with the item and its position. The third
 * checks that collage background tiles ignore a tap made while a re-chosen category's list is
 * still rebinding. The first two build activities directly, and only the third starts the app
 * through TestKit.
 */
package shared;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bramerel.ui.activity.CollageArtActivity;
import com.bramerel.widgets.TextViewMainFont;
import com.squareup.picasso.PicassoProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import app.ui.picker.StickerStripAdapter;
import common.ProgressHelper;
import foto.arte.selfie.camera.filter.beauty.R;
import host.TestKit;
import sticker.StickerItem;

@RunWith(RobolectricTestRunner.class)
public class LayoutAndPickTest {

    @Test
    public void baseLayoutInflatesWithTheAppThemeAndProgressToggles() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).create().get();
        // The theme is set before setContentView, so the inflated toolbar and title can resolve
        // its attributes.
        activity.setTheme(R.style.AppTheme);
        activity.setContentView(R.layout._base_nav);
        assertNotNull(activity.findViewById(R.id.toolbar));
        // Compares the exact class, not an instanceof check, so a subclass or a plain TextView
        // fails the test.
        assertEquals(TextViewMainFont.class, activity.findViewById(R.id.tb_tv_title).getClass());
        View progress = activity.findViewById(R.id.progress);
        ProgressHelper.showProgress(activity);
        assertEquals(View.VISIBLE, progress.getVisibility());
        ProgressHelper.hideProgress(activity);
        assertEquals(View.GONE, progress.getVisibility());
    }

    @Test
    public void tappedStickerReachesTheAssetPickListener() {
        // This test does not call TestKit.startApp, which would create the manifest's providers,
        // so Picasso's provider is set up by hand under its authority.
        Robolectric.setupContentProvider(PicassoProvider.class, "foto.arte.selfie.camera.filter.beauty.com.squareup.picasso");
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).create().visible().get();
        List<StickerItem> items = new ArrayList<>();
        // The two items use different constructors. The tap goes to the second, so the listener
        // must get that same object and position 1.
        items.add(new StickerItem(-1, "stickers/a.png"));
        items.add(new StickerItem("/sdcard/s/b.png", "", "", ""));
        List<Object[]> picked = new ArrayList<>();
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        list.setAdapter(new StickerStripAdapter(items, activity, (item, position) -> picked.add(new Object[]{item, position})));
        // The list is measured and laid out by hand at 1080x4000 so that both rows get view
        // holders. Idling the looper lets pending posts run before the lookup.
        activity.setContentView(list, new FrameLayout.LayoutParams(1080, 4000));
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        ShadowLooper.idleMainLooper();
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        assertEquals(1, picked.size());
        assertSame(items.get(1), picked.get(0)[0]);
        assertEquals(1, picked.get(0)[1]);
    }

    /** A tile tapped while its list is being redrawn (its category chosen again) is let go; once drawn, it applies. */
    @Test
    public void tileTappedWhileItsListRebindsIsIgnored() throws Exception {
        TestKit.startApp();
        File photo = TestKit.write(TestKit.quarters(300, 200), new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.png"), 0);
        // As the home screen's single-photo path opens the collage.
        CollageArtActivity collage = TestKit.start(new Intent(RuntimeEnvironment.getApplication(), CollageArtActivity.class)
                .putExtra("selected_image_path", photo.getPath()).putExtra("photo_orientation_list", new int[]{0})
                .putExtra("is_scrap_book", false).putExtra("is_shape", false));
        collage.findViewById(R.id.collage_tab_background).performClick();
        TestKit.settle();
        RecyclerView categories = collage.findViewById(R.id.collage_background_category_list);
        RecyclerView tiles = collage.findViewById(R.id.collage_background_list);
        // Choosing category 2, going back and choosing it again starts a rebind. Tile 1, tapped
        // before settle, must leave patternBitmap null, while the same tile tapped after settle
        // sets it.
        categories.findViewHolderForAdapterPosition(2).itemView.performClick();
        TestKit.settle();
        collage.findViewById(R.id.collage_background_back).performClick();
        categories.findViewHolderForAdapterPosition(2).itemView.performClick();
        tiles.getChildAt(1).performClick();
        assertNull(collage.collageView.patternBitmap);
        TestKit.settle();
        tiles.findViewHolderForAdapterPosition(1).itemView.performClick();
        assertNotNull(collage.collageView.patternBitmap);
    }
}
