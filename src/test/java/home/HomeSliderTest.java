package home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.squareup.picasso.PicassoProvider;
import com.sun.net.httpserver.HttpServer;
import com.tbuonomo.viewpagerdotsindicator.WormDotsIndicator;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import app.ads.AdClient;
import app.ads2.NativeAdFragment;
import app.ui.picker.TabPagerAdapter;
import foto.arte.selfie.camera.filter.beauty.R;

/**
 * The home slider's two ad pages. The ad networks never fill, so both show house ads from
 * ads.json, which a loopback server serves from the stand-in server's data folder.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HomeSliderTest {
    private HttpServer server;

    @After
    public void stopServer() {
        if (server != null) {
            server.stop(0);
        }
    }

    private String startServer() throws Exception {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            File file = new File("stubs/server-data", exchange.getRequestURI().getPath());
            byte[] body = file.isFile() ? Files.readAllBytes(file.toPath()) : new byte[0];
            exchange.sendResponseHeaders(file.isFile() ? 200 : 404, body.length == 0 ? -1 : body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    /** The pager as MainActivity.initHomeFragments builds it: a network-ad page and a house-ad page. */
    private AppCompatActivity showSlider(List<NativeAdFragment> pages) {
        Robolectric.setupContentProvider(PicassoProvider.class, "foto.arte.selfie.camera.filter.beauty.com.squareup.picasso");
        ActivityController<AppCompatActivity> controller = Robolectric.buildActivity(AppCompatActivity.class).create();
        AppCompatActivity activity = controller.get();
        activity.setTheme(R.style.AppTheme);
        activity.setContentView(R.layout.home_option4_activity);
        controller.start().resume().visible();
        ViewPager pager = activity.findViewById(R.id.vpg_slider);
        NativeAdFragment first = NativeAdFragment.newInstance(R.layout.ads_home_matchparent_fragment, R.layout.layout_admob_home_matchparent, "ads.json");
        first.onAdVisibilityChanged(true);
        NativeAdFragment second = NativeAdFragment.newInstance(R.layout.ads_home_matchparent_fragment, R.layout.layout_admob_home_matchparent, "ads.json");
        second.enableRemoteAds();
        pages.addAll(Arrays.asList(first, second));
        TabPagerAdapter adapter = new TabPagerAdapter(activity.getSupportFragmentManager());
        adapter.setFragments(new ArrayList<Fragment>(pages));
        pager.setAdapter(adapter);
        ((WormDotsIndicator) activity.findViewById(R.id.wdi_slider)).setViewPager(pager);
        return activity;
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            // The clock moves on, so that Picasso's delayed batches are delivered too.
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
            if (done.getAsBoolean()) {
                return;
            }
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    private static String headline(NativeAdFragment page) {
        return page.getView() == null ? "" : ((TextView) page.getView().findViewById(R.id.ad_headline)).getText().toString();
    }

    @Test
    public void bothPagesShowADifferentHouseAdThatOpensItsStorePageOrLink() throws Exception {
        AdClient.setBaseUrl(startServer());
        List<NativeAdFragment> pages = new ArrayList<>();
        AppCompatActivity activity = showSlider(pages);
        waitFor(() -> !headline(pages.get(0)).isEmpty() && !headline(pages.get(1)).isEmpty());

        Map<String, NativeAdFragment> byTitle = new HashMap<>();
        for (NativeAdFragment page : pages) {
            byTitle.put(headline(page), page);
        }
        assertEquals(2, byTitle.size());
        NativeAdFragment app = byTitle.get("Collage Studio");
        NativeAdFragment web = byTitle.get("Photo tips");
        assertEquals("Short lessons for better pictures.", ((TextView) web.getView().findViewById(R.id.ad_body)).getText().toString());

        // The cover is the server's image, its link given relative to ads.json.
        ImageView cover = app.getView().findViewById(R.id.imvCover);
        waitFor(() -> cover.getDrawable() instanceof BitmapDrawable);
        assertEquals(382, ((BitmapDrawable) cover.getDrawable()).getBitmap().getWidth());

        app.getView().findViewById(R.id.rootView).performClick();
        assertEquals("market://details?id=com.example.collagestudio", shadowOf(activity).getNextStartedActivity().getDataString());
        web.getView().findViewById(R.id.ad_call_to_action).performClick();
        Intent open = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("https://www.example.com/photo-tips", open.getDataString());
    }

    @Test
    public void withTheServerStoppedTheAdAreaHides() throws Exception {
        String base = startServer();
        server.stop(0);
        server = null;
        AdClient.setBaseUrl(base);
        List<NativeAdFragment> pages = new ArrayList<>();
        showSlider(pages);
        waitFor(() -> pages.get(0).getView() != null && pages.get(1).getView() != null
                && pages.get(0).getView().findViewById(R.id.fmlNativeAds).getVisibility() == View.GONE
                && pages.get(1).getView().findViewById(R.id.fmlNativeAds).getVisibility() == View.GONE);
    }
}
