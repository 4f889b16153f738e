package shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bramerel.helper.util.FileLocator;
import com.bramerel.ui.activity.ShopActivity;
import com.squareup.picasso.PicassoProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import app.ads.AdClient;
import app.ads2.BuyPremiumDialogFragment;
import app.sticker.StickerInfoLoader;
import config.AppConfig;
import foto.arte.selfie.camera.filter.beauty.R;
import server.StandInServer;
import sticker.StickerItem;

/** The shop against the stand-in server on loopback, started as the app and the editor start it. */
@RunWith(RobolectricTestRunner.class)
public class ShopTest {
    private StandInServer server;
    private Context context;

    @Before
    public void pointTheAppAtTheServer() throws Exception {
        context = RuntimeEnvironment.getApplication();
        AppConfig.galleryData = null;
        Robolectric.setupContentProvider(PicassoProvider.class, "foto.arte.selfie.camera.filter.beauty.com.squareup.picasso");
        server = StandInServer.start(new File("stubs/server-data"));
        // Read when the fetch that AppController.onCreate posted runs, at the first idle.
        StickerInfoLoader.downloadInfoUrl = server.url("downloadinfo.json");
    }

    @After
    public void stopServer() {
        server.stop();
        StickerInfoLoader.downloadInfoUrl = "";
        AppConfig.galleryData = null;
    }

    @Test
    public void appStartLoadsTheCatalogue() {
        waitFor(() -> AppConfig.galleryData != null);
        assertEquals(Arrays.asList("hearts", "wood", "stars", "sky"), names(AppConfig.galleryData.getItems()));
        StickerItem stars = AppConfig.galleryData.getItems().get(2);
        assertTrue(stars.isPremium());
        assertEquals(server.url("packs/stars.zip"), stars.getDownloadUrl());
        assertEquals(server.url("covers/stars.png"), stars.getUrl());
        assertEquals(1, stars.getKind());
        assertEquals("ads.json", AppConfig.labelInfo.getLabel());
        assertEquals(server.getBaseUrl(), AdClient.baseUrl);
    }

    @Test
    public void shopListsEachTypeWithItsCovers() {
        waitFor(() -> AppConfig.galleryData != null);
        String[][] expected = {{"hearts", "stars"}, {"wood"}, {"sky"}};
        for (int request = 2311; request <= 2313; request++) {
            ShopActivity shop = openShop(request);
            RecyclerView list = shop.findViewById(R.id.rcv_shop);
            String[] names = expected[request - 2311];
            waitFor(() -> list.getChildCount() == names.length && coversShown(list));
            for (int i = 0; i < names.length; i++) {
                assertEquals(names[i], ((TextView) list.getChildAt(i).findViewById(R.id.txt_shop_title)).getText().toString());
            }
            assertEquals(View.GONE, shop.findViewById(R.id.ll_shop_offline).getVisibility());
        }
    }

    @Test
    public void downloadedStickerPackIsUnpackedUnderFilesSAndUsedByTheEditor() {
        waitFor(() -> AppConfig.galleryData != null);
        ShopActivity shop = openShop(2311);
        RecyclerView list = shop.findViewById(R.id.rcv_shop);
        waitFor(() -> list.getChildCount() == 2);
        list.getChildAt(0).findViewById(R.id.imv_item_sticker_frame).performClick();
        File cover = new File(context.getFilesDir(), "s/hearts.dat");
        waitFor(cover::exists);
        waitFor(() -> "Use".contentEquals(((TextView) list.getChildAt(0).findViewById(R.id.txtType)).getText()));

        File pack = new File(context.getFilesDir(), "s/hearts");
        String[] images = pack.list();
        Arrays.sort(images);
        assertEquals(Arrays.asList("heart_1.png", "heart_2.png", "heart_3.png"), Arrays.asList(images));
        assertTrue(FileLocator.isFolderComplete(pack));

        list.getChildAt(0).findViewById(R.id.imv_item_sticker_frame).performClick();
        assertTrue(shop.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(shop).getResultCode());
        Intent result = shadowOf(shop).getResultIntent();
        assertEquals("hearts", result.getStringExtra("is_use_sticker"));
        assertTrue(result.getBooleanExtra("is_download_completed", false));

        // The next catalogue load finds the pack on disk.
        new StickerInfoLoader(context).fetchDownloadInfo();
        waitFor(() -> AppConfig.galleryData != null);
        assertEquals(2, AppConfig.galleryData.getItems().get(0).getType());
        assertEquals(2, AppConfig.galleryData.getItems().get(0).getKind());
    }

    @Test
    public void withTheServerStoppedTheShopShowsItsOfflineState() {
        server.stop();
        ShopActivity shop = openShop(2311);
        idle(500);
        assertNull(AppConfig.galleryData);
        assertEquals(View.VISIBLE, shop.findViewById(R.id.ll_shop_offline).getVisibility());
        assertEquals(View.GONE, shop.findViewById(R.id.rcv_shop).getVisibility());
        assertEquals(View.GONE, shop.findViewById(R.id.btn_shop_downloaded).getVisibility());
        assertFalse(shop.isFinishing());
    }

    @Test
    public void premiumPackOpensTheBuyPremiumDialogAndStaysLocked() {
        waitFor(() -> AppConfig.galleryData != null);
        ShopActivity shop = openShop(2311);
        RecyclerView list = shop.findViewById(R.id.rcv_shop);
        waitFor(() -> list.getChildCount() == 2);
        View stars = list.getChildAt(1);
        assertEquals(View.VISIBLE, stars.findViewById(R.id.imv_item_sticker_status).getVisibility());
        assertEquals(View.GONE, list.getChildAt(0).findViewById(R.id.imv_item_sticker_status).getVisibility());

        // Cancel, a tap outside the dialog's body, and back each close it.
        for (int way = 0; way < 3; way++) {
            stars.findViewById(R.id.imv_item_sticker_frame).performClick();
            idle(50);
            BuyPremiumDialogFragment dialog = (BuyPremiumDialogFragment) shop.getSupportFragmentManager().findFragmentByTag("BuyPremiumDialogFragment");
            assertNotNull(dialog);
            assertTrue(dialog.isVisible());
            dialog.getView().findViewById(R.id.ll_buy_premium_dialog).performClick();
            idle(50);
            assertTrue(dialog.isVisible());
            if (way == 0) {
                dialog.getView().findViewById(R.id.btn_buy_premium_dialog_cancel).performClick();
            } else if (way == 1) {
                dialog.getView().performClick();
            } else {
                shop.onBackPressed();
            }
            idle(50);
            assertNull(shop.getSupportFragmentManager().findFragmentByTag("BuyPremiumDialogFragment"));
        }
        assertFalse(shop.isFinishing());
        assertEquals(1, AppConfig.galleryData.getItems().get(2).getType());
        assertFalse(new File(context.getFilesDir(), "s/stars").exists());
        assertFalse(new File(context.getFilesDir(), "s/stars.dat").exists());
        assertEquals(View.VISIBLE, stars.findViewById(R.id.imv_item_sticker_status).getVisibility());
    }

    /** As FrameEditorActivity.openShop starts it. */
    private ShopActivity openShop(int request) {
        Intent intent = new Intent(context, ShopActivity.class).putExtra("request", request);
        ActivityController<ShopActivity> controller = Robolectric.buildActivity(ShopActivity.class, intent).setup();
        idle(50);
        return controller.get();
    }

    private static boolean coversShown(RecyclerView list) {
        for (int i = 0; i < list.getChildCount(); i++) {
            ImageView cover = list.getChildAt(i).findViewById(R.id.imv_item_sticker_frame);
            if (!(cover.getDrawable() instanceof BitmapDrawable)) {
                return false;
            }
        }
        return true;
    }

    private static java.util.List<String> names(java.util.List<StickerItem> items) {
        java.util.List<String> names = new java.util.ArrayList<>();
        for (StickerItem item : items) {
            names.add(item.getName());
        }
        return names;
    }

    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            idle(20);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
