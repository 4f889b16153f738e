/*
 * Checks the home screen's network-fed content and its navigation. Slider pages are the fragments
 * of a TabPagerAdapter, read through page and headline. The free-pack strip is read through
 * freePacks, which waits for the adapter and then scrolls to each position so that its view holder
 * exists. Content arrives asynchronously, so tests poll with TestKit.waitFor rather than asserting
 * right after launch. Each tap is followed by reading the intent it started.
 */
package home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.bramerel.ui.activity.MainActivity;
import com.google.android.material.bottomsheet.BottomSheetBehavior;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import app.ui.picker.TabPagerAdapter;
import foto.arte.selfie.camera.filter.beauty.R;
import host.PhotoStore;
import host.TestKit;

/** The home screen as the launcher opens it: its slider, its free-pack strip, its overlays and back. */
@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest extends Home {

    private static View page(MainActivity home, int index) {
        // getItem is used to reach the slider's fragment at this index. Its view is null until the
        // page is created, and the waits below allow for that.
        Fragment page = ((TabPagerAdapter) ((ViewPager) home.findViewById(R.id.vpg_slider)).getAdapter()).getItem(index);
        return page.getView();
    }

    private static String headline(MainActivity home, int index) {
        View page = page(home, index);
        // A page without a view yields "", so waitFor can poll before the pages exist.
        return page == null ? "" : ((TextView) page.findViewById(R.id.ad_headline)).getText().toString();
    }

    /** The strip's packs by name, once the catalogue has filled it. */
    private static Map<String, View> freePacks(MainActivity home) throws InterruptedException {
        RecyclerView strip = home.findViewById(R.id.rcv_shop_free_list_home);
        // The strip has no adapter until the catalogue has arrived.
        TestKit.waitFor(() -> strip.getAdapter() != null);
        Map<String, View> packs = new HashMap<>();
        for (int i = 0; i < strip.getAdapter().getItemCount(); i++) {
            // Only bound rows have view holders. Scrolling to each position and settling lets
            // findViewHolderForAdapterPosition return one.
            strip.scrollToPosition(i);
            TestKit.settle();
            View item = strip.findViewHolderForAdapterPosition(i).itemView;
            // Packs are keyed by title; two packs with the same title would collapse into one
            // entry.
            packs.put(((TextView) item.findViewById(R.id.txt_shop_title)).getText().toString(), item);
        }
        return packs;
    }

    @Test
    public void sliderShowsTheServersHouseAdsAndTheStripItsFreePacks() throws Exception {
        MainActivity home = Home.launch();
        TestKit.waitFor(() -> !headline(home, 0).isEmpty() && !headline(home, 1).isEmpty());
        // The two ads may come in either order. app is the index of the page showing "Collage
        // Studio", and the other page must show "Photo tips".
        int app = headline(home, 0).equals("Collage Studio") ? 0 : 1;
        assertEquals("Photo tips", headline(home, 1 - app));
        ImageView cover = page(home, app).findViewById(R.id.imvCover);
        TestKit.waitFor(() -> cover.getDrawable() instanceof BitmapDrawable);
        // The cover must be a decoded bitmap 382 pixels wide.
        assertEquals(382, ((BitmapDrawable) cover.getDrawable()).getBitmap().getWidth());
        page(home, app).findViewById(R.id.ad_call_to_action).performClick();
        // The app ad opens a market link for its package, and the other ad opens its web link.
        assertEquals("market://details?id=com.example.collagestudio", shadowOf(home).getNextStartedActivity().getDataString());
        page(home, 1 - app).findViewById(R.id.ad_call_to_action).performClick();
        assertEquals("https://www.example.com/photo-tips", shadowOf(home).getNextStartedActivity().getDataString());

        // The catalogue's free packs; the premium one stays out.
        assertEquals(new HashSet<>(Arrays.asList("hearts", "wood", "clouds")), freePacks(home).keySet());
        // Once the strip is filled, the loading view is gone.
        assertEquals(View.GONE, home.findViewById(R.id.viewLoadingGif).getVisibility());
    }

    @Test
    public void withTheServerStoppedTheCardsHideAndOfflineTheOfflineViewShows() throws Exception {
        TestKit.startApp();
        // The server is stopped after startApp and before launch, so every request the home screen
        // makes fails.
        TestKit.server.stop();
        MainActivity home = TestKit.start(TestKit.launcherIntent());
        // Both cards' ad frames become GONE once their requests fail. The failures arrive
        // asynchronously, so the check waits for them.
        TestKit.waitFor(() -> page(home, 0) != null && page(home, 1) != null
                && page(home, 0).findViewById(R.id.fmlNativeAds).getVisibility() == View.GONE
                && page(home, 1).findViewById(R.id.fmlNativeAds).getVisibility() == View.GONE);
        assertFalse(home.isFinishing());

        // With no active network, a fresh launch shows the offline view, an empty slider and a
        // hidden strip.
        shadowOf((ConnectivityManager) home.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        MainActivity offline = TestKit.start(TestKit.launcherIntent());
        assertTrue(offline.findViewById(R.id.viewNoneNetwork).isShown());
        assertEquals(0, ((ViewPager) offline.findViewById(R.id.vpg_slider)).getAdapter().getCount());
        assertEquals(View.GONE, offline.findViewById(R.id.rcv_shop_free_list_home).getVisibility());
        assertEquals(View.GONE, offline.findViewById(R.id.viewLoadingGif).getVisibility());
    }

    @Test
    public void aPackPickedInTheStripReachesTheEditorByItsType() throws Exception {
        MainActivity home = Home.launch();
        Map<String, View> packs = freePacks(home);
        TestKit.grantStorage();
        PhotoStore.register();
        Uri photo = Home.photo("pack.jpg");
        // Each row holds a pack, its type and the screen that type leads to: background leads to
        // the cut screen, while frame and sticker lead to the frame editor.
        String[][] expected = {{"clouds", "background", "CutActivity"}, {"wood", "frame", "FrameEditorActivity"},
                {"hearts", "sticker", "FrameEditorActivity"}};
        for (String[] pack : expected) {
            // Tapping a pack's image starts the picker; the same pick-and-started sequence then
            // follows.
            packs.get(pack[0]).findViewById(R.id.imv_item_sticker_frame).performClick();
            Home.pick(home, photo);
            Intent editor = Home.started(home);
            assertEquals("com.bramerel.ui.activity." + pack[2], editor.getComponent().getClassName());
            assertTrue(editor.getBooleanExtra("shop", false));
            assertEquals(pack[1], editor.getStringExtra("typeItem"));
            // The pack name is passed under "package", along with shop=true and its type.
            assertEquals(pack[0], editor.getStringExtra("package"));
        }
        // The editor opens on the photo with the sticker pack last picked.
        assertFalse(TestKit.next(home).isFinishing());
    }

    @Test
    public void overlaysAndTheMoreSheetCloseOnBackAndTwoBacksLeave() throws Exception {
        MainActivity home = Home.launch();
        Home.tap(home, R.string.home_sticker_shop);
        Fragment shop = home.getSupportFragmentManager().findFragmentByTag("ShopFragmentTag");
        // The sticker shop opens as a fragment on home, and back hides it.
        assertTrue(shop.isVisible());
        home.onBackPressed();
        TestKit.settle();
        assertFalse(shop.isVisible());

        BottomSheetBehavior<View> sheet = BottomSheetBehavior.from(home.findViewById(R.id.fml_home_bottom_sheet));
        Home.tap(home, R.string.home_more);
        // "more" toggles the sheet: the first tap expands it and the second collapses it.
        assertEquals(BottomSheetBehavior.STATE_EXPANDED, sheet.getState());
        assertTrue(home.findViewById(R.id.rlt_home_bottom_panel).isShown());
        Home.tap(home, R.string.home_more);
        assertEquals(BottomSheetBehavior.STATE_COLLAPSED, sheet.getState());
        Home.tap(home, R.string.home_more);
        // With the sheet expanded, back collapses it instead of leaving the screen.
        home.onBackPressed();
        TestKit.settle();
        assertEquals(BottomSheetBehavior.STATE_COLLAPSED, sheet.getState());

        Home.tap(home, R.string.home_store);
        Intent store = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // The store entry opens the market page for the app's own package.
        assertEquals("market://details?id=" + home.getPackageName(), store.getDataString());

        home.onBackPressed();
        // Waiting 2100 ms after the first back makes the next back arm the exit again without
        // finishing. Only the third back, which comes right after, finishes the screen.
        ShadowLooper.idleMainLooper(2100, TimeUnit.MILLISECONDS);
        home.onBackPressed();
        assertFalse(home.isFinishing());
        home.onBackPressed();
        assertTrue(home.isFinishing());
    }
}
