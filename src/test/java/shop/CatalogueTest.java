package shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;

import app.ads.AdClient;
import app.sticker.StickerInfoLoader;
import config.AppConfig;
import server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class CatalogueTest {
    private StandInServer server;

    @Before
    public void startServer() throws Exception {
        server = StandInServer.start(new File("stubs/server-data"));
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void appStartLoadsTheCatalogue() throws Exception {
        StickerInfoLoader.downloadInfoUrl = server.url("downloadinfo.json");
        long end = System.currentTimeMillis() + 10000;
        while (AppConfig.galleryData == null && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        assertNotNull(AppConfig.galleryData);
        assertEquals(4, AppConfig.galleryData.getItems().size());
        assertEquals("ads.json", AppConfig.labelInfo.getLabel());
        assertEquals(server.getBaseUrl(), AdClient.baseUrl);
    }
}
