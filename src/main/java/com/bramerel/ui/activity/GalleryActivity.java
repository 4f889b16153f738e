/*
 * Shows a gallery screen: bindEvents titles the page and places a CollectionFragment in its
 * container, and loadData fills the banner slot. The toolbar is turned off. Back navigation may
 * wait on an interstitial ad first, while the on-screen back button closes the screen directly
 * with finish and never goes through that ad check.
 */
package com.bramerel.ui.activity;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import app.base.BaseActivity;
import app.base.BaseContentActivity;

import billing.PurchaseManager;

import com.bramerel.frame.ads.AdHelper;

import foto.arte.selfie.camera.filter.beauty.R;

import app.ads2.CollectionFragment;

import common.DimenUtil;

public class GalleryActivity extends BaseContentActivity {

    @Override
    public void bindEvents() {
        TextView title = findViewById(R.id.tv_title);
        title.setText(R.string.gallery);

        FragmentManager fm = getSupportFragmentManager();
        CollectionFragment collectionFragment = new CollectionFragment();

        // commitAllowingStateLoss lets the add go through even after the activity state has been
        // saved, at the cost that the change may not be restored.
        fm.beginTransaction()
                .add(R.id.gallery_fragment_container, collectionFragment)
                .commitAllowingStateLoss();

        // When the fragment fires its listener, this same instance is removed from the container.
        collectionFragment.setListener(() -> removeFragment(collectionFragment));

        findViewById(R.id.btn_back).setOnClickListener(this::onCloseClicked);
    }

    @Override
    public void loadData() {
        DimenUtil.applyWindowInsets(this);
        FrameLayout adLayout = findViewById(R.id.fml_list_photo_sponsored);
        AdHelper.showBanner(this, adLayout, 3);
    }

    @Override
    public int getLayoutResId() {
        return R.layout.layout_list;
    }

    @Override
    public void setupPage() {
        // do nothing
    }

    private void removeFragment(CollectionFragment collectionFragment) {
        getSupportFragmentManager().beginTransaction()
                .remove(collectionFragment)
                .commitAllowingStateLoss();
    }

    private void onCloseClicked(View view) {
        finish();
    }

    @Override
    public BaseActivity.ToolbarMode getToolbarMode() {
        return BaseActivity.ToolbarMode.NONE;
    }

    @Override
    public void onBackPressed() {
        // When an ad is due, going back waits for the interstitial callback; otherwise it happens
        // at once.
        if (PurchaseManager.getInstance().shouldShowAd()) {
            AdHelper.showInterstitial(this, this::backAfterAd);
        } else {
            goBack();
        }
    }

    private void backAfterAd() {
        goBack();
    }

    /**
     * Calls the superclass handler, so going back skips this class's onBackPressed and does not
     * run the ad check again.
     */
    public final void goBack() {
        super.onBackPressed();
    }
}
