/*
 * Runs the shop as a user does, through TestKit. The app starts, the catalogue loads into the
 * static AppConfig.galleryData, and the shop is opened from the home screen or from the editor's
 * panels. Packs are downloaded from TestKit.server into the files folder, under s/ for stickers,
 * f/ for frames and bg/ for backgrounds, and the results are checked on disk and in the editor.
 * The private helpers at the end hold the shared steps. TestKit.settle and waitFor are needed
 * after every tap because work is posted or loaded in the background, and layOut is needed before
 * reading RecyclerView rows because only laid-out children can be read.
 */
package shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.bramerel.ui.activity.FrameEditorActivity;
import com.bramerel.ui.activity.ShopActivity;
import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.ads2.AssetListFragment;
import app.ads2.FrameImageFragment;
import app.ads2.StickerFrameFragment;
import config.AppConfig;
import foto.arte.selfie.camera.filter.beauty.R;
import host.TestKit;
import sticker.StickerItem;

/** The shop's jobs as a user runs them, from the home screen and from the editor, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShopJobsTest {

    @Test
    public void catalogueLoadsAndTheShopListsEachTypeWithItsCovers() throws Exception {
        FragmentActivity home = home();
        // The third catalogue entry is the premium stars pack, and its download URL points at the
        // test server.
        StickerItem stars = AppConfig.galleryData.getItems().get(2);
        assertEquals("stars", stars.getName());
        assertEquals(TestKit.server.url("packs/stars.zip"), stars.getDownloadUrl());
        assertTrue(stars.isPremium());

        RecyclerView list = openHomeShop(home);
        String[][] names = {{"hearts", "stars"}, {"wood"}, {"clouds"}};
        // The three tabs list stickers, frames and backgrounds in that order, and every title must
        // be shown with a loaded cover.
        for (int tab = 0; tab < 3; tab++) {
            tab(home, tab);
            assertListed(list, names[tab]);
        }
        // The offline view stays hidden once the catalogue has loaded.
        assertEquals(View.GONE, home.findViewById(R.id.ll_shop_offline).getVisibility());
    }

    @Test
    public void downloadedStickerAndFramePacksReachTheEditorsPanels() throws Exception {
        // The home screen, started with the catalogue loaded.
        FragmentActivity home = home();
        // The editor's shop buttons: the sticker panel's (2311) and the frame picker's (2312);
        // the background panel's (2313) in downloadedBackgroundPackReachesTheEditorsBackgroundList.
        FrameEditorActivity editor = editor(home, R.string.home_photo);
        // The editor opens on the sticker panel.
        assertTrue(editor.findViewById(R.id.btn_sticker_shop).isShown());
        // Opening the shop from the sticker panel starts the shop with request code 2311.
        editor.findViewById(R.id.btn_sticker_shop).performClick();
        ShopActivity shop = TestKit.next(editor);
        assertEquals(2311, shop.getIntent().getIntExtra("request", 0));
        RecyclerView list = shop.findViewById(R.id.rcv_shop);
        assertListed(list, "hearts", "stars");
        download(list, 0);
        // A download unpacks the pack's images into s/hearts and leaves hearts.dat next to the
        // folder. File.list order is not fixed, so the names are sorted before comparing.
        assertEquals(Arrays.asList("heart_1.png", "heart_2.png", "heart_3.png"), sorted(new File(home.getFilesDir(), "s/hearts")));
        assertTrue(new File(home.getFilesDir(), "s/hearts.dat").isFile());
        // Tapping the downloaded pack's cover picks it. returnResult then hands the shop's result
        // back to the editor.
        tapCover(list, 0);
        TestKit.returnResult(editor, shop);

        // The panel opens the downloaded pack's page; a tap on its first sticker adds it to the photo.
        StickerFrameFragment panel = editor.stickerFrameFragment;
        // The panel's pager moves to the page of the pack that was just downloaded.
        assertEquals(panel.pagerAdapter.findPosition("hearts"), panel.pager.getCurrentItem());
        AssetListFragment page = (AssetListFragment) panel.pagerAdapter.getItem(panel.pager.getCurrentItem());
        layOut(editor);
        // The page's items are read from the new folder, so the first one's parent is s/hearts.
        assertEquals(new File(home.getFilesDir(), "s/hearts").getPath(), new File(page.adapter.items.get(0).getDownloadPath()).getParent());
        ViewGroup stickers = editor.findViewById(R.id.sticker_view_container);
        int count = stickers.getChildCount();
        // A tap on the first sticker adds one view to the editor's sticker layer.
        page.recyclerView.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertEquals(count + 1, stickers.getChildCount());

        // The frame picker is opened first, and settle lets its fragment attach before its shop
        // button is clicked.
        editor.findViewById(R.id.button_frame_overlay).performClick();
        TestKit.settle();
        editor.findViewById(R.id.btnFrameShop).performClick();
        shop = TestKit.next(editor);
        assertEquals(2312, shop.getIntent().getIntExtra("request", 0));
        assertListed(shop.findViewById(R.id.rcv_shop), "wood");
        download(shop.findViewById(R.id.rcv_shop), 0);
        tapCover(shop.findViewById(R.id.rcv_shop), 0);
        TestKit.returnResult(editor, shop);
        FrameImageFragment frames = editor.frameImageFragment;
        // The frame list holds three items after the download, the first of them from f/wood.
        assertEquals(3, frames.items.size());
        assertEquals(new File(home.getFilesDir(), "f/wood").getPath(), new File(frames.items.get(0).getPath()).getParent());
    }

    @Test
    public void downloadedBackgroundPackReachesTheEditorsBackgroundList() throws Exception {
        // The editor, opened on a photo from the home screen.
        FrameEditorActivity editor = editor(home(), R.string.home_photo);
        // The background panel's shop button (its panel's tab button is hidden while frames exist).
        editor.findViewById(R.id.btnAddBackground).performClick();
        ShopActivity shop = TestKit.next(editor);
        // The background shop opens with request code 2313 and lists only the clouds pack.
        assertEquals(2313, shop.getIntent().getIntExtra("request", 0));
        RecyclerView list = shop.findViewById(R.id.rcv_shop);
        assertListed(list, new String[]{"clouds"});
        download(list, 0);
        tapCover(list, 0);
        TestKit.returnResult(editor, shop);
        RecyclerView backgrounds = editor.findViewById(R.id.recyclerView_pattern);
        // The adapter and the editor's background list both hold three items, and every one of
        // them comes from bg/clouds.
        assertEquals(3, backgrounds.getAdapter().getItemCount());
        assertEquals(3, editor.backgroundItems.size());
        for (StickerItem item : editor.backgroundItems) {
            assertEquals(new File(editor.getFilesDir(), "bg/clouds").getPath(), new File(item.getPath()).getParent());
        }
    }

    @Test
    public void downloadedListShowsOnlyDownloadedPacksByTopicAndSearch() throws Exception {
        // A pack downloaded in an earlier run is found on disk when the catalogue loads.
        File earlier = new File(RuntimeEnvironment.getApplication().getFilesDir(), "s/hearts");
        // The last name resolves to s/hearts.dat, next to the folder. Together with the two images
        // this makes hearts look downloaded before the catalogue loads.
        for (String name : new String[]{"heart_1.png", "heart_2.png", "../hearts.dat"}) {
            TestKit.write(TestKit.quarters(20, 20), new File(earlier, name), 0);
        }
        FragmentActivity home = home();
        RecyclerView list = openHomeShop(home);
        // The hearts pack already on disk reads Use, while stars, not downloaded and premium,
        // reads Premium.
        assertEquals(Arrays.asList("Use", "Premium"), rows(list, R.id.txtType));
        // The wood frame pack is downloaded from the frames tab so that the downloaded list holds
        // two kinds.
        tab(home, 1);
        download(list, 0);
        home.findViewById(R.id.btn_shop_downloaded).performClick();
        TestKit.settle();
        RecyclerView downloaded = home.findViewById(R.id.rcvMaterialDownloaded);
        RecyclerView topics = home.findViewById(R.id.rcvTopicMaterial);
        View none = home.findViewById(R.id.viewNoneData);
        // Only downloaded packs are listed, hearts and wood. The topic row starts with All,
        // followed by each topic.
        assertEquals(Arrays.asList("hearts", "wood"), rows(downloaded, R.id.txt_material_name));
        assertEquals(Arrays.asList("All", "love", "night", "nature", "classic"), rows(topics, R.id.txt_topic));
        // The ad slot fills later, so the test waits until it is shown before reading its
        // headline.
        TestKit.waitFor(() -> home.findViewById(R.id.llMyAds).isShown());
        assertEquals("Collage Studio", ((TextView) home.findViewById(R.id.llMyAds).findViewById(R.id.ad_headline)).getText().toString());

        // Topic 4, classic, leaves only wood.
        topics.getChildAt(4).performClick();
        assertEquals(Arrays.asList("wood"), rows(downloaded, R.id.txt_material_name));
        topics.getChildAt(0).performClick();
        EditText search = home.findViewById(R.id.edt_sticker_shop_search);
        // Search is not case sensitive, so HEA finds hearts. The list updates later, hence the
        // wait.
        search.setText("HEA");
        TestKit.waitFor(() -> rows(downloaded, R.id.txt_material_name).equals(Arrays.asList("hearts")));
        assertEquals(View.GONE, none.getVisibility());
        // Topic and search apply together.
        topics.getChildAt(4).performClick();
        assertEquals(0, rows(downloaded, R.id.txt_material_name).size());
        assertEquals(View.VISIBLE, none.getVisibility());

        // A downloaded pack is used as the shop uses it: a photo is picked for the editor.
        search.setText("");
        // Clearing the search while classic is still chosen brings back wood alone.
        TestKit.waitFor(() -> rows(downloaded, R.id.txt_material_name).equals(Arrays.asList("wood")));
        // Tapping a downloaded pack opens the gallery. The editor then starts with the pack's name
        // in its package extra.
        downloaded.getChildAt(0).performClick();
        FrameEditorActivity editor = pickPhoto(home);
        assertEquals("wood", editor.getIntent().getStringExtra("package"));
    }

    @Test
    public void aDownloadWithTheServerGoneFailsAndLeavesThePackUndownloaded() throws Exception {
        FragmentActivity home = home();
        RecyclerView list = openHomeShop(home);
        // The server is stopped after the catalogue has loaded, so only the download itself fails.
        TestKit.server.stop();
        tapCover(list, 0);
        TestKit.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(home.getString(R.string.shop_download_failed), ShadowToast.getTextOfLatestToast());
        // A failed download leaves neither the pack folder nor its .dat file, and the item keeps
        // type 1, the not-downloaded kind.
        assertFalse(new File(home.getFilesDir(), "s/hearts").exists());
        assertFalse(new File(home.getFilesDir(), "s/hearts.dat").exists());
        assertEquals(1, AppConfig.galleryData.getItems().get(0).getType());
    }

    @Test
    public void withTheServerStoppedTheShopShowsItsOfflineState() throws Exception {
        // The server is stopped before the home screen starts, so the catalogue never loads and
        // galleryData stays null.
        TestKit.startApp();
        TestKit.server.stop();
        FragmentActivity home = TestKit.start(TestKit.launcherIntent());
        openHomeShop(home);
        assertNull(AppConfig.galleryData);
        assertTrue(home.findViewById(R.id.ll_shop_offline).isShown());
        // While offline, the shop list and the downloaded button are hidden.
        assertEquals(View.GONE, home.findViewById(R.id.rcv_shop).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.btn_shop_downloaded).getVisibility());
        // Back closes the offline view but keeps the home screen open.
        home.onBackPressed();
        TestKit.settle();
        assertFalse(home.findViewById(R.id.ll_shop_offline).isShown());
        assertFalse(home.isFinishing());
    }

    @Test
    public void premiumPackOpensTheBuyPremiumDialogAndStaysLocked() throws Exception {
        FragmentActivity home = home();
        RecyclerView list = openHomeShop(home);
        // Row 0, hearts, is free and shows no status badge. Row 1, stars, is premium and shows
        // one.
        assertEquals(View.GONE, list.getChildAt(0).findViewById(R.id.imv_item_sticker_status).getVisibility());
        assertEquals(View.VISIBLE, list.getChildAt(1).findViewById(R.id.imv_item_sticker_status).getVisibility());
        // Each pass closes the premium dialog a different way: its cancel button, a tap on the
        // dialog itself, then back.
        for (int way = 0; way < 3; way++) {
            tapCover(list, 1);
            View dialog = home.getSupportFragmentManager().findFragmentByTag("BuyPremiumDialogFragment").getView();
            assertTrue(dialog.isShown());
            // Tapping the buy area does not complete a purchase, so the dialog stays open.
            dialog.findViewById(R.id.ll_buy_premium_dialog).performClick();
            TestKit.settle();
            assertTrue(dialog.isShown());
            if (way == 0) {
                dialog.findViewById(R.id.btn_buy_premium_dialog_cancel).performClick();
            } else if (way == 1) {
                dialog.performClick();
            } else {
                home.onBackPressed();
            }
            TestKit.settle();
            assertNull(home.getSupportFragmentManager().findFragmentByTag("BuyPremiumDialogFragment"));
            assertTrue(list.isShown());
        }
        TestKit.settle();
        // After all three passes stars is still not downloaded, has no folder, and no screen such
        // as a purchase page was started.
        assertEquals(1, AppConfig.galleryData.getItems().get(2).getType());
        assertFalse(new File(home.getFilesDir(), "s/stars").exists());
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    // --- the user's steps ---

    /** The app started from its launcher icon, once its catalogue has loaded. */
    private static FragmentActivity home() throws Exception {
        // The app is started, storage is granted, and the launcher screen is opened. The wait
        // lasts until the catalogue is in AppConfig.galleryData.
        TestKit.startApp();
        TestKit.grantStorage();
        FragmentActivity home = TestKit.start(TestKit.launcherIntent());
        TestKit.waitFor(() -> AppConfig.galleryData != null);
        return home;
    }

    private static RecyclerView openHomeShop(FragmentActivity home) {
        // The button is found by its shown text, and settle lets the shop view open before its
        // list is returned.
        button(home, R.string.home_sticker_shop).performClick();
        TestKit.settle();
        return home.findViewById(R.id.rcv_shop);
    }

    /** The editor opened on a photo from the home screen's button. */
    private static FrameEditorActivity editor(FragmentActivity home, int buttonText) throws Exception {
        // The photo button opens the gallery, which pickPhoto answers.
        button(home, buttonText).performClick();
        return pickPhoto(home);
    }

    /** Answers the gallery that the screen opened with a photo; returns the screen it opens next. */
    private static <T extends Activity> T pickPhoto(Activity from) throws Exception {
        // Settling first makes sure the gallery intent has been recorded before it is read.
        TestKit.settle();
        Intent gallery = shadowOf(from).getNextStartedActivity();
        // A 400x300 photo is written into DCIM. The gallery's result is then sent back with its
        // file URI and RESULT_OK.
        File photo = TestKit.write(TestKit.quarters(400, 300),
                new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "photo.jpg"), 1);
        shadowOf(from).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        TestKit.settle();
        // Returns the next activity the screen started, cast to whatever type the caller expects.
        return TestKit.next(from);
    }

    private static void tab(Activity home, int position) {
        ((TabLayout) home.findViewById(R.id.tab_shop)).getTabAt(position).select();
        // Selecting a tab rebinds the list, which is laid out again so its rows can be read.
        layOut(home);
    }

    private static void tapCover(RecyclerView list, int row) {
        // Taps the cover image, which is the part of a row that acts, then settles.
        list.getChildAt(row).findViewById(R.id.imv_item_sticker_frame).performClick();
        TestKit.settle();
    }

    /** Taps a pack that is not downloaded and waits until its row offers it for use. */
    private static void download(RecyclerView list, int row) throws Exception {
        tapCover(list, row);
        // Row indexes are child positions among the laid-out rows, not adapter positions.
        TestKit.waitFor(() -> "Use".contentEquals(((TextView) list.getChildAt(row).findViewById(R.id.txtType)).getText()));
    }

    private static void assertListed(RecyclerView list, String... names) throws Exception {
        TestKit.settle();
        // Titles are compared in order against the laid-out rows. The test then waits until every
        // cover has a BitmapDrawable, meaning its image has loaded.
        assertEquals(Arrays.asList(names), rows(list, R.id.txt_shop_title));
        TestKit.waitFor(() -> {
            for (int i = 0; i < list.getChildCount(); i++) {
                if (!(((ImageView) list.getChildAt(i).findViewById(R.id.imv_item_sticker_frame)).getDrawable() instanceof BitmapDrawable)) {
                    return false;
                }
            }
            return true;
        });
    }

    private static List<String> rows(RecyclerView list, int textId) {
        // Lays out the list first. Only attached children are read, so rows that are scrolled off
        // screen are not included.
        layOut((Activity) list.getContext());
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            texts.add(((TextView) list.getChildAt(i).findViewById(textId)).getText().toString());
        }
        return texts;
    }

    private static List<String> sorted(File folder) {
        String[] names = folder.list();
        // File.list gives no fixed order, so the names are sorted to compare them reliably.
        Arrays.sort(names);
        return Arrays.asList(names);
    }

    private static View button(Activity activity, int textId) {
        // Finds the view whose shown text matches the string resource.
        return TestKit.find(activity.getWindow().getDecorView(), activity.getString(textId));
    }

    private static void layOut(Activity activity) {
        // The main looper is drained to run posted work. The window is then measured and laid out
        // again at its current size so the RecyclerView attaches new rows.
        ShadowLooper.idleMainLooper();
        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(root.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(root.getHeight(), View.MeasureSpec.EXACTLY));
        root.layout(0, 0, root.getWidth(), root.getHeight());
    }
}
