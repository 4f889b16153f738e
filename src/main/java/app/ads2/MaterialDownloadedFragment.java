/*
 * Lists the downloaded stickers (the items of type 2 in AppConfig.galleryData), with topic chips
 * and a search box that filter the list and an empty-state panel shown when nothing matches.
 * Picking a sticker passes it to the ShopFragment found by tag. onCreateView also fetches a house
 * ad for the configured label. When the ad arrives, it is bound into the ad layout and the empty
 * panel shrinks to leave room for it. The topic callbacks check the material adapter for null,
 * because setupTopicList runs before setupMaterialList builds that adapter.
 */
package app.ads2;

import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.squareup.picasso.Picasso;

import foto.arte.selfie.camera.filter.beauty.R;

import app.ads.AdLoader;
import app.ui.picker.MaterialAdapter;
import app.ui.picker.TopicAdapter;
import collage.ui.FragmentHelper;
import com.bramerel.helper.util.FileLocator;
import config.AppConfig;
import common.DimenUtil;
import loading.LoadingDialog;
import model.AdItem;
import model.AdResponse;
import common.SpaceItemDecoration;
import sticker.StickerItem;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.util.ArrayList;
import java.util.List;

public class MaterialDownloadedFragment extends Fragment {

    public RecyclerView materialRecycler;
    public LinearLayout noDataLayout;
    public MaterialAdapter materialAdapter;
    public LoadingDialog progress;
    public RecyclerView topicRecycler;
    public RelativeLayout adLayout;
    public AdItem adData;
    public float thumbWidth;
    public float thumbHeight;
    public FragmentActivity activity;

    /**
     * Shrinks the empty-state panel once the ad is shown. It reserves 310dp (the 230dp from
     * onCreateView plus 80dp) and the ad view's height. Example: a 1920px screen at density 3 with
     * a 200px ad gives 1920 - 930 - 200 = 790px. The sizes come from the ad view, as this runs
     * later and the user may have left the screen by then.
     */
    private void resizeNoDataLayout(View view) {
        noDataLayout.getLayoutParams().height = (int) (view.getResources().getDisplayMetrics().heightPixels - TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 230 + 80, view.getResources().getDisplayMetrics()) - view.getHeight());
        noDataLayout.requestLayout();
    }

    /**
     * Hides the keyboard before removing the fragment the helper finds; commitAllowingStateLoss
     * lets the removal go through even after the activity has saved its state. Nothing happens
     * when the helper finds no fragment.
     */
    private void onBackClicked(View view) {
        MaterialDownloadedFragment fragment = FragmentHelper.findMaterialDownloadedFragment(activity);
        if (fragment != null) {
            FileLocator.hideKeyboard(activity);
            activity.getSupportFragmentManager().beginTransaction().remove(fragment).commitAllowingStateLoss();
        }
    }

    /**
     * Opens the store listing for the ad's package only when that app is not installed; if it is
     * installed, the tap does nothing. The action and root handlers below behave the same way.
     */
    private void onAdCoverClick(View view) {
        if (!FileLocator.isAppInstalled(adData.getPackageName())) {
            FileLocator.openStoreListing(adData.getPackageName(), activity);
        }
    }

    private void onAdActionClick(View view) {
        if (!FileLocator.isAppInstalled(adData.getPackageName())) {
            FileLocator.openStoreListing(adData.getPackageName(), activity);
        }
    }

    private void onAdRootClick(View view) {
        if (!FileLocator.isAppInstalled(adData.getPackageName())) {
            FileLocator.openStoreListing(adData.getPackageName(), activity);
        }
    }

    /**
     * Fills the ad view from adData, which loadAd sets just before calling this. Picasso resizes
     * the cover to 200px high with its width kept in proportion, and onlyScaleDown leaves smaller
     * images as they are.
     */
    public final void bindAd(View view) {
        view.setVisibility(View.VISIBLE);
        UnifiedNativeAdView adView =  view.findViewById(R.id.tnaRoot);
        TextView adHeadline = (TextView) adView.findViewById(R.id.ad_headline);
        TextView adBody = (TextView) adView.findViewById(R.id.ad_body);
        ImageView cover = adView.findViewById(R.id.imvCover);
        TextView action = adView.findViewById(R.id.titleAction);

        Picasso.get().load(adData.getCoverUrl()).resize(0, 200).onlyScaleDown().into(cover);
        adHeadline.setText(adData.getTitle());
        adBody.setText(adData.getDescription());
        action.setText(adData.getActionText());

        cover.setOnClickListener(this::onAdCoverClick);
        action.setOnClickListener(this::onAdActionClick);
        adView.setOnClickListener(this::onAdRootClick);

        // The resize waits 100ms so it can read the ad view's height after the newly visible view
        // has had a chance to be laid out.
        new Handler().postDelayed(() -> resizeNoDataLayout(view), 100);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Cached for the setup methods, the click handlers and the ad callback.
        activity = getActivity();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_material_downloaded, container, false);
        progress = new LoadingDialog(activity);
        //empty view
        noDataLayout = rootView.findViewById(R.id.viewNoneData);
        // Before any ad, the empty panel fills the screen width and the height less 230dp; on a
        // 1920px screen at density 3 that is 1920 - 690 = 1230px.
        noDataLayout.getLayoutParams().width = getResources().getDisplayMetrics().widthPixels;
        noDataLayout.getLayoutParams().height = (int) (getResources().getDisplayMetrics().heightPixels - TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 230, getResources().getDisplayMetrics()));
        noDataLayout.requestLayout();
        FileLocator.hideKeyboard(activity);

        adLayout = rootView.findViewById(R.id.llMyAds);

        rootView.findViewById(R.id.btn_back).setOnClickListener(this::onBackClicked);
        // The panel and the ad layout are looked up first, because setupMaterialList sets the
        // panel's visibility and the ad callback binds into adLayout.
        setupTopicList(rootView);
        setupSearch(rootView);
        setupMaterialList(rootView);
        computeThumbSizes();
        loadAd();
        return rootView;
    }

    /**
     * Keeps gallery order and returns an empty list when no item has type 2; AppConfig.galleryData
     * must be non-null when this runs.
     */
    public final List<StickerItem> getDownloadedStickers() {
        List<StickerItem> stickerItems = new ArrayList<>();
        List<StickerItem> list = AppConfig.galleryData.getItems();
        for (StickerItem item : list) {
            if (item.getType() == 2) {
                stickerItems.add(item);
            }
        }
        return stickerItems;
    }

    public final void setupSearch(View rootView) {
        EditText edtInput = rootView.findViewById(R.id.edt_sticker_shop_search);
        edtInput.clearFocus();
        edtInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Every text change, deletions included, filters the adapter with the whole
                // current text.
                materialAdapter.getFilter().filter(s);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        edtInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The search key only hides the keyboard, since filtering has already happened
                // while typing. Returning true consumes that action; other actions return false
                // and keep their default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    FileLocator.hideKeyboard(activity);
                    return true;
                }
                return false;
            }
        });
    }

    public final void setupMaterialList(View rootView) {
        materialRecycler = rootView.findViewById(R.id.rcvMaterialDownloaded);
        List<StickerItem> downloadedItems = getDownloadedStickers();
        // The panel's first state follows the full list; onEmptyChanged keeps it in step when the
        // adapter later reports a change.
        if (downloadedItems.size() > 0) {
            noDataLayout.setVisibility(View.GONE);
        } else {
            noDataLayout.setVisibility(View.VISIBLE);
        }

        materialAdapter = new MaterialAdapter(activity, downloadedItems, progress, new MaterialAdapter.MaterialListener() {
            @Override
            public void onItemClick(StickerItem item, String url, int pos) {
                // When no ShopFragment is found, the tap does nothing. When one is found, the
                // sticker goes to its asset pick listener with position -1 rather than pos.
                ShopFragment fragment = (ShopFragment) activity.getSupportFragmentManager().findFragmentByTag("ShopFragmentTag");
                if (fragment != null) {
                    fragment.assetPickListener.onAssetPicked(item, -1);
                }
            }

            @Override
            public void onEmptyChanged(boolean isEmpty) {
                noDataLayout.setVisibility(isEmpty ? View.VISIBLE : View.GONE);
            }
        });
        materialRecycler.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false));
        materialRecycler.addItemDecoration(new SpaceItemDecoration(DimenUtil.dpToPx(activity, 12), 2));
        materialRecycler.setAdapter(materialAdapter);
    }

    public final void setupTopicList(View rootView) {
        topicRecycler = rootView.findViewById(R.id.rcvTopicMaterial);
        // Copies the selected topic names, so the adapter's list is separate from the one held in
        // AppConfig.
        ArrayList<String> topicList = new ArrayList<>(AppConfig.galleryData.getSelectedNames());
        TopicAdapter topicAdapter = new TopicAdapter(activity, topicList, new TopicAdapter.TopicListener() {
            @Override
            public void onAllClick() {
                if (materialAdapter != null) {
                    materialAdapter.showAll();
                }
            }

            @Override
            public void onTopicClick(ArrayList<String> topics, int pos) {
                if (materialAdapter != null) {
                    materialAdapter.filterByTopics(topics);
                }
            }
        });
        topicRecycler.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
        topicRecycler.addItemDecoration(new SpaceItemDecoration(DimenUtil.dpToPx(activity, 8), 1));
        topicRecycler.setAdapter(topicAdapter);
    }

    /**
     * Mode 0 uses the smaller of the screen width less four paddings and the thumbnail dimen less
     * two paddings; any other mode value is taken as a width less two paddings. The height fits
     * three items after four dividers. Example: a 1080px screen, 10px padding and a 400px
     * thumbnail dimen give min(1040, 380) = 380, and a 5px divider gives (380 - 20) / 3 = 120.
     */
    public final void computeThumbSizes() {
        if (AppConfig.thumbnailMode == 0) {
            thumbWidth = Math.min((getContext().getResources().getDisplayMetrics().widthPixels - getContext().getResources().getDimension(R.dimen.preview_thumbnail_padding_recycler_view) * 4),
                    getContext().getResources().getDimension(R.dimen.preview_thumbnail_width) - getContext().getResources().getDimension(R.dimen.preview_thumbnail_padding_recycler_view) * 2);
        } else {
            thumbWidth = AppConfig.thumbnailMode - getContext().getResources().getDimension(R.dimen.preview_thumbnail_padding_recycler_view) * 2;
        }
        thumbHeight = (thumbWidth - getContext().getResources().getDimension(R.dimen.preview_thumbnail_divider_item) * 4) / 3;
    }

    /**
     * Hides the keyboard first. If the helper finds no fragment or a hidden one, this fragment is
     * removed and true is returned; if it finds a visible one, that one is removed and false is
     * returned.
     */
    public boolean handleBack() {
        FileLocator.hideKeyboard(activity);
        Fragment fragment = FragmentHelper.findMaterialDownloadedFragment(activity);
        if (fragment == null || !fragment.isVisible()) {
            activity.getSupportFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            return true;
        } else {
            activity.getSupportFragmentManager().beginTransaction().remove(fragment).commitAllowingStateLoss();
            return false;
        }
    }

    public void loadAd() {
        // No request is made without a non-empty label, which is also the value passed to the
        // fetch.
        if (AppConfig.labelInfo != null && !TextUtils.isEmpty(AppConfig.labelInfo.getLabel())) {
            AdLoader.fetch(new Callback<AdResponse>() {
                @Override
                public void onResponse(Call<AdResponse> call, Response<AdResponse> response) {
                    AdResponse responseBody = response.body();
                    // An answer that comes after the user has left the screen is dropped.
                    if (responseBody != null && isAdded()) {

                        ArrayList<AdItem> ads = responseBody.getItems();
                        // A body without an item list shows no ad.
                        if (ads == null) {
                            return;
                        }
                        String defaultPackageName = getActivity().getApplicationContext().getPackageName();
                        AdItem adToDisplay;
                        // Any count other than one or two shows no ad. With exactly one, that ad
                        // is shown. With two, the second is shown only when the first belongs to
                        // this app's own package; otherwise the first is shown.
                        switch (ads.size()) {
                            case 1:
                                //if has only one ad, display it
                                adToDisplay = ads.get(0);
                                break;
                            case 2:
                                //if has two ads, determine ads data by package name
                                if (ads.get(0).getPackageName().equalsIgnoreCase(defaultPackageName)) {
                                    adToDisplay = ads.get(1);
                                } else {
                                    adToDisplay = ads.get(0);
                                }
                                break;
                            default:
                                return;
                        }
                        adData = adToDisplay;
                        bindAd(adLayout);
                    }
                }

                // A failed fetch is ignored, leaving the ad layout as it was inflated.
                @Override
                public void onFailure(Call<AdResponse> call, Throwable t) {
                }
            }, AppConfig.labelInfo.getLabel());
        }
    }
}
