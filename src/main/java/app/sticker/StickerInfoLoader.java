/*
 * Loads the sticker, background and frame catalogue. postFetch queues fetchDownloadInfo on the
 * main thread; that method clears AppConfig.galleryData and, given a network and a non-empty
 * downloadInfoUrl, requests a JSON array. On success the array goes to ConfigParser.parse, and
 * each object holding a "common" key is passed to applyConfig. applyConfig lists three local
 * folders, parses three item arrays through parseStickers, sorts the items by date and publishes
 * GalleryData and LabelInfo into AppConfig static fields. On failure, ConfigParser.loadCache is
 * called instead.
 */
package app.sticker;

import android.content.Context;
import android.os.Looper;

import com.bramerel.base.app.AppController;
import com.bramerel.helper.util.FileLocator;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.ads.AdClient;
import collage.ui.GalleryData;
import collage.ui.LabelInfo;
import config.AppConfig;
import config.FileNames;
import cz.msebera.android.httpclient.Header;
import com.loopj.android.http.JsonHttpResponseHandler;
import sticker.StickerItem;
import network.ConfigParser;
import network.HttpClient;

public class StickerInfoLoader {

    /**
     * Where downloadinfo.json is fetched from (the remote catalogue host's
     * https://config.example/downloadinfo.json). Runs and tests point it at the stand-in server
     * on this machine; while it is empty nothing is fetched.
     */
    public static String downloadInfoUrl = "";

    public static Context contextOf(StickerInfoLoader stickerInfoLoader) {
        return stickerInfoLoader.appContext();
    }

    public static void applyConfigOf(StickerInfoLoader stickerInfoLoader, JSONObject jsonObject, String str) throws JSONException {
        stickerInfoLoader.applyConfig(jsonObject, str);
    }

    // Newest first
    public static int compareByDate(StickerItem stickerItem, StickerItem stickerItem2) {
        // Example: dates 20 and 10 differ by 10 > 0, giving -1, so the date-20 item comes first.
        // Equal dates give 0, so Collections.sort keeps them in insertion order.
        return stickerItem.getDate() - stickerItem2.getDate() > 0 ? -1 : stickerItem.getDate() - stickerItem2.getDate() == 0 ? 0 : 1;
    }

    /**
     * The context passed in is not kept; appContext goes through the AppController singleton
     * instead.
     */
    public StickerInfoLoader(Context context) {
    }

    /**
     * Appends one StickerItem per element of root[key] to normalList and returns that same list,
     * not a copy. order tags the source array: applyConfig passes 1 for stickers, 3 for
     * backgrounds and 2 for frames.
     */
    public final List<StickerItem> parseStickers(
            JSONObject root, String key,
            File targetDir, List<String> downloaded,
            List<StickerItem> normalList,
            LinkedHashSet<String> keywords, int order) throws Exception {
        // getJSONArray, getString, getBoolean and getInt throw when a field is missing or has the
        // wrong type, which ends the loop; items already appended stay in normalList. Optional
        // fields use optString, which gives an empty string, except bg, which gives null.
        JSONArray arr = root.getJSONArray(key);
        for (int i = 0; i < arr.length(); ++i) {
            JSONObject obj = arr.getJSONObject(i);
            String name = obj.getString("name").trim();
            String type = obj.getString("type");
            boolean isNew = obj.getBoolean("is_new");
            int thumbRes = obj.getInt("thumb");
            int date = obj.getInt("date");
            String keyword = obj.getString("keyword");
            // The LinkedHashSet keeps each keyword once, in first-seen order across all three
            // calls.
            keywords.add(keyword);
            String downloadUrl = obj.getString("link");
            String coverColor = obj.optString("material_bg_cover_color");
            String demoColor = obj.optString("material_bg_demo_color");
            String extensionDemo = obj.optString("extension_demo");
            String demo = obj.optString("demo");
            JSONArray availableForArray = new JSONArray();
            // A missing or non-array tag is swallowed and leaves availableFor empty.
            try {
                availableForArray = obj.getJSONArray("tag");
            } catch (JSONException e) {
            }
            List<String> availableFor = new ArrayList<>();
            if (availableForArray != null) {
                for (int j = 0; j < availableForArray.length(); ++j)
                    availableFor.add(availableForArray.optString(j));
            }
            int price = obj.getInt("price");
            String bg = obj.optString("bg", null);
            String cover = obj.optString("cover");
            // Example: a targetDir of /x/s and a name of cat give /x/s/cat.dat. The trimmed name
            // is also what is looked up in downloaded.
            String localPath = targetDir.getAbsolutePath() + "/" + name + ".dat";
            // A downloaded item takes the local file as its first constructor argument and gets
            // state 2. Any other item takes the cover first, receives the local path through
            // setLocalPath and gets state 1.
            if (downloaded.contains(name)) {
                // Already present on disk
                StickerItem stickerItem = new StickerItem(localPath, downloadUrl, name, type, keyword, price, date, coverColor, demoColor, availableFor);
                stickerItem.setCover(cover);
                stickerItem.setNew(isNew);
                stickerItem.setExtensionDemo(extensionDemo);
                stickerItem.setDemo(demo);
                stickerItem.setThumb(thumbRes);
                stickerItem.setBackground(bg);
                stickerItem.setOrder(order);
                stickerItem.setState(2);
                normalList.add(stickerItem);
            } else {
                StickerItem remoteSticker = new StickerItem(cover, downloadUrl, name, type, thumbRes, keyword, price, date, coverColor, demoColor, availableFor);
                remoteSticker.setLocalPath(localPath);
                remoteSticker.setNew(isNew);
                remoteSticker.setExtensionDemo(extensionDemo);
                remoteSticker.setDemo(demo);
                remoteSticker.setBackground(bg);
                remoteSticker.setOrder(order);
                remoteSticker.setState(1);
                normalList.add(remoteSticker);
            }
        }
        return normalList;
    }

    public final Context appContext() {
        return AppController.getInstance().getApplicationContext();
    }

    public final void applyConfig(JSONObject commonAttr, String key) throws JSONException {
        // FileNames.listNames turns the files in these three folders into the names that
        // parseStickers checks against.
        final File stickerDir = FileLocator.getFolder(AppController.getInstance(), "/s/", "");
        final File frameDir = FileLocator.getFolder(AppController.getInstance(), "/f/", "");
        final File backgroundDir = FileLocator.getFolder(AppController.getInstance(), "/bg/", "");

        List<File> filesList = new ArrayList<>();

        // listFiles returns null when a folder is missing or unreadable; that case and an empty
        // folder both add nothing.
        File[] stickerArray = stickerDir.listFiles();
        if (stickerArray != null && stickerArray.length > 0) {
            filesList.addAll(Arrays.asList(stickerArray));
        }
        File[] frameArray = frameDir.listFiles();
        if (frameArray != null && frameArray.length > 0) {
            filesList.addAll(Arrays.asList(frameArray));
        }
        File[] bgArray = backgroundDir.listFiles();
        if (bgArray != null && bgArray.length > 0) {
            filesList.addAll(Arrays.asList(bgArray));
        }

        List<String> downloaded = FileNames.listNames(filesList);
        List<StickerItem> normalList = new ArrayList<>();
        List<StickerItem> marqueeList = new ArrayList<>();
        LinkedHashSet<String> keywords = new LinkedHashSet<>();
        JSONObject jsonRoot = commonAttr.getJSONObject(key);
        // Read outside the try, so a missing sticker_type throws out of applyConfig before
        // anything is published.
        List<String> type = toStringList(jsonRoot.getJSONArray("sticker_type"));
        try {
            // mq is normalList itself, which is empty beforehand, so copying it now captures only
            // the sticker items; background and frame items appended later never reach
            // marqueeList. If sticker parsing throws, marqueeList stays empty.
            List<StickerItem> mq = parseStickers(jsonRoot,
                    "sticker", stickerDir, downloaded, normalList, keywords, 1);
            marqueeList = new ArrayList<>(mq);
            // Backgrounds are parsed before frames, so after the stable sort, items with equal
            // dates keep the order sticker, background, frame.
            parseStickers(jsonRoot, "bg", backgroundDir, downloaded, normalList, keywords, 3);
            parseStickers(jsonRoot, "frames", frameDir, downloaded, normalList, keywords, 2);
        } catch (Exception e) {
            // A failure is only logged here; whatever was appended before it is still sorted and
            // published.
            e.printStackTrace();
        }

        Collections.sort(normalList, (o1, o2) -> compareByDate(o1, o2));
        AppConfig.galleryData = new GalleryData(normalList, marqueeList, type, null, keywords);
        // configs is required and is read after galleryData is set, so a missing configs object
        // throws with the gallery already published and labelInfo left unchanged. load_more_shop
        // is also required; the other settings default to 0 or an empty string.
        JSONObject configs = jsonRoot.getJSONObject("configs");
        String coverColor = configs.optString("material_bg_cover_color");
        String demoColor = configs.optString("material_bg_demo_color");
        int homeListSize = configs.optInt("home_list_size");
        int loopFirstIndex = configs.optInt("first_ads_position_shop");
        int loopNextIndex = configs.optInt("loop_ads_position_shop");
        int loadMoreShop = configs.getInt("load_more_shop");
        String adsApp = configs.optString("ads_app");
        // With no "/" the index is -1, the base URL becomes an empty string and adsPath the whole
        // string. Example: "a/b/c" gives base "a/b/" and "c".
        int index = adsApp.lastIndexOf("/");
        String adsBaseUrl = adsApp.substring(0, index + 1);
        AdClient.setBaseUrl(adsBaseUrl);
        String adsPath = adsApp.substring(index + 1);
        AppConfig.labelInfo = new LabelInfo(coverColor, demoColor, homeListSize, adsPath, loopFirstIndex, loopNextIndex, loadMoreShop);
    }

    public final List<String> toStringList(JSONArray jsonArray) throws JSONException {
        List<String> list = new ArrayList<>();
        for (int i = 0; i < jsonArray.length(); i++) {
            list.add(jsonArray.getString(i));
        }
        return list;
    }

    public void fetchDownloadInfo() {
        // Cleared first so a failed or skipped fetch never leaves the previous data in place; it
        // stays null when there is no network or no catalogue URL.
        AppConfig.galleryData = null;
        // With no network or an empty URL this returns at once, leaving galleryData null and
        // skipping the cache fallback.
        if (!FileLocator.hasNetwork(AppController.getInstance()) || downloadInfoUrl.isEmpty()) {
            return;
        }

        HttpClient.get(AppController.getInstance(),
                downloadInfoUrl,
                null, new JsonHttpResponseHandler() {

                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseBody, Throwable throwable) {
                        // This overload falls back to ConfigParser.loadCache; applyConfig is not
                        // run.
                        ConfigParser.loadCache(contextOf(StickerInfoLoader.this));
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONArray response){
                        String packageName = AppController.getInstance().getPackageName();
                        AppConfig.remoteConfig = ConfigParser.parse(contextOf(StickerInfoLoader.this),response, packageName, 7);
                        if (response != null) {
                            try {
                                // Every object is scanned, and each "common" key triggers
                                // applyConfig, so a later match overwrites the AppConfig fields
                                // set by an earlier one. Any exception stops the scan and is
                                // dropped.
                                for (int i = 0; i < response.length(); i++) {
                                    JSONObject singleObj = response.getJSONObject(i);
                                    Iterator<String> keys = singleObj.keys();
                                    while (keys.hasNext()) {
                                        String key = keys.next();
                                        if (key.equals("common")) {
                                            applyConfigOf(StickerInfoLoader.this,singleObj, key);
                                        }
                                    }
                                }
                            } catch (Exception e) {
                            }
                        }
                    }

                });
    }

    public void postFetch() {
        // Posting to the main looper means the fetch, and the handler it creates, run on the main
        // thread whichever thread calls postFetch. The fetch runs later, not before postFetch
        // returns.
        android.os.Handler handler = new android.os.Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                fetchDownloadInfo();
            }
        });
    }
}
