/*
 * Checks the house ads that come from the remote feed. In the first test the ad server is replaced
 * with one serving an empty item list, and the home slider's ad cards must then show no headline.
 * In the second test a local HTTP server holds back its feed until a latch is released. That lets
 * the downloaded-packs screen be left before the ad arrives and again right after it shows; each
 * time the fragment must be gone and the shop list shown. home starts the app from its launcher
 * intent and waits for the catalogue to load.
 */
package tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.concurrent.CountDownLatch;

import app.ads.AdClient;
import app.ads2.MaterialDownloadedFragment;
import app.sticker.StickerInfoLoader;
import app.ui.picker.TabPagerAdapter;
import collage.ui.FragmentHelper;
import config.AppConfig;
import foto.arte.selfie.camera.filter.beauty.R;
import host.TestKit;
import server.StandInServer;

/** The house ads of the remote feed: the home slider's cards and the downloaded packs' slot. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HouseAdJobTest {

    /** The app from its launcher icon, once its catalogue has loaded. */
    private static FragmentActivity home() {
        FragmentActivity home = TestKit.start(TestKit.launcherIntent());
        // The slider and shop read from AppConfig.galleryData, so the screen is used only once it
        // is set.
        TestKit.waitFor(() -> AppConfig.galleryData != null);
        return home;
    }

    @Test
    public void aFeedWithNoAdsLeavesTheSliderCardsEmpty() throws Exception {
        TestKit.startApp();
        // The same catalogue, whose ads_app names the feed beside it, here one with no ads.
        File data = new File(RuntimeEnvironment.getApplication().getCacheDir(), "feed");
        data.mkdirs();
        // The catalogue is copied unchanged and ads.json holds an empty item list;
        // REPLACE_EXISTING lets the copy overwrite a file from an earlier run.
        Files.copy(new File("stubs/server-data/downloadinfo.json").toPath(), new File(data, "downloadinfo.json").toPath(),
                StandardCopyOption.REPLACE_EXISTING);
        Files.write(new File(data, "ads.json").toPath(), "{\"items\": []}".getBytes(StandardCharsets.UTF_8));
        // The running server is stopped and replaced by one serving the new directory, and both
        // the ad client and the sticker catalogue URL are pointed at it, before the launch that
        // reads them.
        TestKit.server.stop();
        TestKit.server = StandInServer.start(data);
        AdClient.setBaseUrl(TestKit.server.getBaseUrl());
        StickerInfoLoader.downloadInfoUrl = TestKit.server.url("downloadinfo.json");

        FragmentActivity home = home();
        TestKit.settle();
        TabPagerAdapter slider = (TabPagerAdapter) ((ViewPager) home.findViewById(R.id.vpg_slider)).getAdapter();
        // Each of the first two slider pages must leave its ad headline empty.
        for (int page = 0; page < 2; page++) {
            View card = slider.getItem(page).getView();
            assertEquals("", ((TextView) card.findViewById(R.id.ad_headline)).getText().toString());
        }
        assertFalse(home.isFinishing());
    }

    /** Goes back from the downloaded packs to the shop. */
    private static void back(FragmentActivity home) {
        // Clicks the downloaded packs' own back button and settles so the fragment transaction
        // completes.
        FragmentHelper.findMaterialDownloadedFragment(home).getView().findViewById(R.id.btn_back).performClick();
        TestKit.settle();
    }

    @Test
    public void leavingTheDownloadedPacksBeforeOrAsTheirAdAnswersKeepsTheShop() throws Exception {
        TestKit.startApp();
        TestKit.grantStorage();
        FragmentActivity home = home();
        // The feed answers once the test lets it.
        CountDownLatch answer = new CountDownLatch(1);
        byte[] feedBody = ("{\"items\": [{\"title\": \"Collage Studio\", \"cover\": \"" + TestKit.server.url("ad_cover.png")
                + "\", \"package_name\": \"com.example.collagestudio\"}]}").getBytes(StandardCharsets.UTF_8);
        // Binding to port 0 on the loopback address lets the system pick a free port, read back
        // below for the base URL.
        HttpServer feed = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        feed.createContext("/", exchange -> {
            try {
                answer.await();
            } catch (InterruptedException e) {
                // Wrapped because the handler may only throw IOException.
                throw new IOException(e);
            }
            // The declared length equals the body's byte count, so the client reads the whole
            // body.
            exchange.sendResponseHeaders(200, feedBody.length);
            exchange.getResponseBody().write(feedBody);
            exchange.close();
        });
        feed.start();
        AdClient.setBaseUrl("http://127.0.0.1:" + feed.getAddress().getPort() + "/");

        TestKit.find(home.getWindow().getDecorView(), home.getString(R.string.home_sticker_shop)).performClick();
        TestKit.settle();
        home.findViewById(R.id.btn_shop_downloaded).performClick();
        TestKit.settle();
        back(home);
        // The answer is let through only after the screen is gone; a late reply must not bring the
        // fragment back.
        answer.countDown();
        TestKit.settle();
        assertNull(FragmentHelper.findMaterialDownloadedFragment(home));

        // Again, back as soon as the ad shows.
        home.findViewById(R.id.btn_shop_downloaded).performClick();
        // Waits until the ad layout exists and is shown, so the back press comes just after the ad
        // has been answered and displayed.
        TestKit.waitFor(() -> {
            MaterialDownloadedFragment list = FragmentHelper.findMaterialDownloadedFragment(home);
            return list != null && list.adLayout != null && list.adLayout.isShown();
        });
        back(home);
        assertNull(FragmentHelper.findMaterialDownloadedFragment(home));
        assertTrue(home.findViewById(R.id.rcv_shop).isShown());
        // Stops the feed server at once, with no delay for open exchanges.
        feed.stop(0);
    }
}
