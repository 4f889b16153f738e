package com.bramerel.ui.activity;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import foto.arte.selfie.camera.filter.beauty.R;

import app.ads2.BuyPremiumDialogFragment;
import app.ads2.ShopFragment;
import collage.ui.FragmentHelper;
import shop.AssetPickListener;
import sticker.StickerItem;

/**
 * The shop as the editor opens it: extra "request" 2311 (stickers), 2312 (frames) or 2313
 * (backgrounds), also the request code. It answers with "is_use_sticker" (the pack to use, or the
 * last one downloaded) and "is_download_completed" (a pack was downloaded here).
 */
public class ShopActivity extends AppCompatActivity implements AssetPickListener {
    public ShopFragment shopFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shop);
        shopFragment = FragmentHelper.findShopFragment(this);
        if (shopFragment == null) {
            shopFragment = new ShopFragment();
            shopFragment.setArguments(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction().add(R.id.fml_shop_container, shopFragment, "ShopFragmentTag").commit();
        }
    }

    @Override
    public void onAssetPicked(StickerItem item, int position) {
        finishWith(item.getName());
    }

    /** Closes the downloaded list or the buy-premium dialog first, then the shop. */
    @Override
    public void onBackPressed() {
        Fragment downloaded = FragmentHelper.findMaterialDownloadedFragment(this);
        BuyPremiumDialogFragment dialog = FragmentHelper.findBuyPremiumDialog(this);
        if (downloaded != null && downloaded.isVisible()) {
            getSupportFragmentManager().beginTransaction().remove(downloaded).commitAllowingStateLoss();
        } else if (dialog != null && dialog.isVisible()) {
            dialog.dismiss();
        } else if (shopFragment.downloadCompleted) {
            finishWith(shopFragment.downloadedName);
        } else {
            super.onBackPressed();
        }
    }

    private void finishWith(String packName) {
        Intent data = new Intent();
        data.putExtra("is_use_sticker", packName);
        data.putExtra("is_download_completed", shopFragment.downloadCompleted);
        setResult(RESULT_OK, data);
        finish();
    }
}
