package ui;

import android.app.Activity;
import android.os.Handler;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import app.sticker.StickerInfoLoader;
import app.ui.picker.StickerAdapter;
import common.NetworkUtil;
import config.AppConfig;
import foto.arte.selfie.camera.filter.beauty.R;
import shop.AssetPickListener;
import sticker.StickerItem;

/**
 * Fills the home screen's strip of free packs from the sticker catalogue. The catalogue loads in
 * the background, so the strip is filled once it is there; a picked pack goes to the listener.
 */
public class MainPresenter {
    private static final long RETRY_DELAY = 200;

    private final Activity activity;
    private final AssetPickListener listener;
    private final Handler handler = new Handler();

    public MainPresenter(Activity activity, AssetPickListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    /** Shows the free packs in list and hides loadingView; offline nothing is loaded. */
    public void loadFreePacks(RecyclerView list, View loadingView) {
        if (activity.isFinishing() || activity.isDestroyed() || !NetworkUtil.isNetworkAvailable()) {
            return;
        }
        if (AppConfig.galleryData == null) {
            // Without a catalogue URL the app fetches nothing, so there is nothing to wait for.
            if (!StickerInfoLoader.downloadInfoUrl.isEmpty()) {
                handler.postDelayed(() -> loadFreePacks(list, loadingView), RETRY_DELAY);
            }
            return;
        }
        List<StickerItem> freePacks = new ArrayList<>();
        for (StickerItem item : AppConfig.galleryData.getItems()) {
            if (!item.isPremium()) {
                freePacks.add(item);
            }
        }
        StickerAdapter adapter = new StickerAdapter(freePacks, activity, R.layout.item_shop_free_home);
        adapter.setOnItemClickListener(listener::onAssetPicked);
        list.setLayoutManager(new LinearLayoutManager(activity, RecyclerView.HORIZONTAL, false));
        list.setAdapter(adapter);
        loadingView.setVisibility(View.GONE);
    }
}
