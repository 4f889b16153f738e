/*
 * Shows one ad inside a card. onCreate reads the layout ids and feed link from the arguments built
 * by createArgs, and onCreateView inflates the layout, caches its ad views in fields and then
 * starts either loadAds or loadRemoteAds. loadAds asks AdHelper for an ad object and, by its
 * runtime type, either fills the native views (bindUnifiedAd, bindFbNative) or puts a view into
 * bannerContainer (banner views, bindMopubNative, bindMaxNative). When that load fails, or when
 * remote ads are enabled, loadRemoteAds fetches AdItem entries and bindNativeAd shows one,
 * rotating through the list with a position kept in preferences. The view fields are set only in
 * onCreateView, so every bind method depends on that having run first.
 */
package app.ads2;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.applovin.mediation.ads.MaxAdView;
import com.applovin.mediation.nativeAds.MaxNativeAdView;
import com.facebook.ads.AdOptionsView;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdLayout;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.VideoController;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.IronSourceBannerLayout;
import com.mopub.nativeads.AdapterHelper;
import com.mopub.nativeads.ViewBinder;
import com.safedk.android.utils.Logger;
import com.squareup.picasso.Picasso;

import foto.arte.selfie.camera.filter.beauty.R;

import java.util.ArrayList;
import java.util.List;

import collage.ui.PrefsHelper;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import callback.AdLoadCallback;
import model.AdItem;
import model.AdResponse;
import app.ads.AdLoader;
import logger.AdLogger;
import utils.AdUtils;
import com.bramerel.frame.ads.AdHelper;

public class NativeAdFragment extends Fragment {
    /**
     * Card found by R.id.rootView; bindNativeAd, bindFbNative and bindUnifiedAd look up their
     * asset views inside it, and a nonzero layoutBackground recolours it.
     */
    public CardView rootCard;
    public FragmentActivity activity;
    /**
     * Layout inflated by onCreateView. Only the value 0 is replaced by the default home layout,
     * which is the case when no arguments were set.
     */
    public int layoutId;
    public int layoutBackground;
    public String adsLink;
    public com.google.android.gms.ads.formats.MediaView adMediaView;
    public ImageView coverImage;
    /**
     * Corner radius in dp, converted to pixels in onCreateView and applied only when greater than
     * zero.
     */
    public int cornerRadius = 0;
    /**
     * Doubled before being passed to AdUtils.resizeView for the image container.
     */
    public int imagePadding;
    /**
     * Layout id handed to AdHelper.loadNativeAd. Without arguments it stays 0.
     */
    public int nativeLayoutId;

    /**
     * Support Adx
     */
    public UnifiedNativeAdView unifiedAdView;

    /**
     * Support FB
     */
    public com.facebook.ads.MediaView fbMediaView;

    /**
     * Holds the native asset views. Each branch of loadAds sets this, bannerContainer and
     * fbMediaView together, so exactly the container for the loaded format is shown.
     */
    public View nativeAdsView;
    /**
     * Receives view-based ads (banners, the MoPub view, the MAX native view) that are not bound
     * into the card's own assets.
     */
    public FrameLayout bannerContainer;

    /**
     * Read only in onCreateView, so enableRemoteAds must be called before the view is created to
     * take effect.
     */
    public boolean useRemoteAds = false;

    /**
     * Position of the next remote item to show; loadRemoteAds reloads it from preferences on every
     * response, so this field is only a working copy.
     */
    public int adIndex = 0;
    /**
     * Told once per loadAds result. It is not called by loadRemoteAds when that runs directly.
     */
    public AdListener adListener;

    public interface AdListener{
        void onSuccess();
        void onFailed();
    }

    public static void startFragmentActivity(Fragment fragment, Intent intent) {
        // Logs the call before the null check, so a null intent is still logged but nothing is
        // started.
        Logger.d("SafeDK-Special|SafeDK: Call> Landroidx/fragment/app/Fragment;->startActivity(Landroid/content/Intent;)V");
        if (intent == null) {
            return;
        }
        fragment.startActivity(intent);
    }

    /**
     * The keys written here are the ones onCreate reads back; renaming one on either side silently
     * falls back to the defaults.
     */
    public static Bundle createArgs(int layoutId, int nativeLayoutId, String adsLink, int layoutBackground) {
        Bundle bundle = new Bundle();
        bundle.putInt("layoutId", layoutId);
        bundle.putInt("layoutBg", layoutBackground);
        bundle.putInt("nativeLayout", nativeLayoutId);
        bundle.putString("adsLink", adsLink);
        return bundle;
    }

    /**
     * Passes 0 as the background, which onCreateView treats as keeping the card's own colour.
     */
    public static NativeAdFragment newInstance(int layoutId, int nativeLayoutId, String adLink) {
        NativeAdFragment fragment = new NativeAdFragment();
        fragment.setArguments(createArgs(layoutId, nativeLayoutId, adLink, 0));
        return fragment;
    }

    /**
     * Opens the link with ACTION_VIEW. If no app handles it, startActivity throws
     * ActivityNotFoundException, which is not caught here.
     */
    public final void openUrl(String launchUrl) {
        Intent browserIntent = new Intent(Intent.ACTION_VIEW);
        browserIntent.setData(Uri.parse(launchUrl));
        startFragmentActivity(this, browserIntent);
    }

    /**
     * Populates a {@link UnifiedNativeAdView} object with data from a given
     * {@link UnifiedNativeAd}.
     *
     * @param nativeAd the object containing the ad's assets
     * @param adView   the view to be populated
     * @param rootView the view holding the asset views
     */
    public final void bindUnifiedAd(UnifiedNativeAd nativeAd, UnifiedNativeAdView adView, View rootView) {
        // Registers video callbacks that only defer to the default behaviour.
        nativeAd.getVideoController().setVideoLifecycleCallbacks(new VideoController.VideoLifecycleCallbacks() {
            @Override
            public void onVideoEnd() {
                super.onVideoEnd();
            }
        });

        adView.setMediaView(adMediaView);
        // Any ImageView the ad SDK adds to the media view is switched to CENTER_CROP, so still
        // images fill the media area instead of using the SDK's scaling.
        adMediaView.setOnHierarchyChangeListener(new ViewGroup.OnHierarchyChangeListener() {
            @Override
            public void onChildViewAdded(View parent, View child) {
                if (child instanceof ImageView) {
                    try {
                        ImageView imageView = ((ImageView) child);
                        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                        imageView.requestLayout();
                    } catch (IllegalStateException ex) {
                    }
                }
            }

            @Override
            public void onChildViewRemoved(View parent, View child) {

            }
        });
        // The cover image is for remote ads. The SDK media view takes its place here.
        coverImage.setVisibility(View.GONE);

        // Set other ad assets.
        adView.setHeadlineView(rootView.findViewById(R.id.ad_headline));
        adView.setBodyView(rootView.findViewById(R.id.ad_body));
        View button = rootView.findViewById(R.id.ad_call_to_action);
        // Layouts without a call-to-action button register the whole ad view as the click target,
        // so the ad stays clickable.
        if (button != null) {
            adView.setCallToActionView(button);
        } else {
            adView.setCallToActionView(adView);
        }
        adView.setIconView(rootView.findViewById(R.id.ad_app_icon));
        adView.setPriceView(rootView.findViewById(R.id.ad_price));
        adView.setStarRatingView(rootView.findViewById(R.id.ad_stars));
        adView.setStoreView(rootView.findViewById(R.id.ad_store));
        adView.setAdvertiserView(rootView.findViewById(R.id.ad_advertiser));

        ((TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());
        ((TextView) adView.getBodyView()).setText(nativeAd.getBody());

        // The remaining assets may be missing, so each one is checked before it is shown.
        if (button != null) {
            ((Button) adView.getCallToActionView()).setText(nativeAd.getCallToAction());
        }
        // Optional assets that the ad lacks are hidden with GONE so they leave no empty space.
        // Present ones are set VISIBLE again because a view reused from an earlier ad may have
        // been hidden.
        if (nativeAd.getIcon() == null) {
            adView.getIconView().setVisibility(View.GONE);
        } else {
            ((ImageView) adView.getIconView()).setImageDrawable(
                    nativeAd.getIcon().getDrawable());
            adView.getIconView().setVisibility(View.VISIBLE);
        }

        if (nativeAd.getPrice() == null) {
            adView.getPriceView().setVisibility(View.GONE);
        } else {
            adView.getPriceView().setVisibility(View.VISIBLE);
            ((TextView) adView.getPriceView()).setText(nativeAd.getPrice());
        }

        if (nativeAd.getStore() == null) {
            adView.getStoreView().setVisibility(View.GONE);
        } else {
            adView.getStoreView().setVisibility(View.VISIBLE);
            ((TextView) adView.getStoreView()).setText(nativeAd.getStore());
        }

        if (nativeAd.getStarRating() == null) {
            adView.getStarRatingView().setVisibility(View.GONE);
        } else {
            ((RatingBar) adView.getStarRatingView())
                    .setRating(nativeAd.getStarRating().floatValue());
            adView.getStarRatingView().setVisibility(View.VISIBLE);
        }

        if (nativeAd.getAdvertiser() == null) {
            adView.getAdvertiserView().setVisibility(View.GONE);
        } else {
            ((TextView) adView.getAdvertiserView()).setText(nativeAd.getAdvertiser());
            adView.getAdvertiserView().setVisibility(View.VISIBLE);
        }

        // Hand the populated view its native ad; failures are ignored.
        try {
            // Done after every asset view is registered and filled, so the SDK sees the completed
            // view when it takes over the ad.
            adView.setNativeAd(nativeAd);
        } catch (Exception ex) {

        }
    }

    public void onAdVisibilityChanged(boolean visible) {
    }

    /**
     * Shows a remote AdItem in the native views. The banner and the Facebook media view are hidden
     * and the SDK media view is replaced by the cover image loaded with Picasso.
     */
    public void bindNativeAd(final AdItem item) {
        bannerContainer.setVisibility(View.GONE);
        fbMediaView.setVisibility(View.GONE);
        nativeAdsView.setVisibility(View.VISIBLE);

        final ImageView icon = rootCard.findViewById(R.id.ad_app_icon);
        final TextView tvHeadline = rootCard.findViewById(R.id.ad_headline);
        final TextView tvBody = rootCard.findViewById(R.id.ad_body);
        adMediaView.setVisibility(View.GONE);

        final TextView tvAdvertiser = rootCard.findViewById(R.id.ad_sponsor);
        final LinearLayout advertiserView = rootCard.findViewById(R.id.advertiserView);
        final Button btnCallToAction = rootCard.findViewById(R.id.ad_call_to_action);

        View lblAds = rootCard.findViewById(R.id.imv_ad_label);
        if (lblAds != null) {
            lblAds.setVisibility(View.VISIBLE);
        }

        Picasso.get().load(item.getIconUrl()).into(icon);
        Picasso.get().load(item.getCoverUrl()).into(coverImage);
        tvHeadline.setText(item.getTitle());
        tvBody.setText(item.getDescription());

        coverImage.setVisibility(View.VISIBLE);
        tvAdvertiser.setVisibility(View.VISIBLE);
        // For remote items the sponsor label is shown and the advertiser row is hidden.
        advertiserView.setVisibility(View.GONE);

        rootCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A non-empty package name takes priority and opens the store page; otherwise the
                // item's URL is opened. For example, an item with package name "" and a URL goes
                // to openUrl.
                if (item.getPackageName() != null && !item.getPackageName().isEmpty()) {
                    openMarket(item.getPackageName());
                } else {
                    openUrl(item.getUrl());
                }
            }
        });

        if (btnCallToAction != null) {
            // Same target choice as the card click, so tapping the button or the card leads to the
            // same place.
            btnCallToAction.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (item.getPackageName() != null && !item.getPackageName().isEmpty()) {
                        openMarket(item.getPackageName());
                    } else {
                        openUrl(item.getUrl());
                    }
                }
            });
        }
    }

    /**
     * Has an effect only when called before onCreateView, which is the only place useRemoteAds is
     * read.
     */
    public void enableRemoteAds() {
        this.useRemoteAds = true;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = getActivity();
        // The activity is captured before the arguments are read; later ad loads and preference
        // access use this field.
        if (getArguments() != null) {
            layoutId = getArguments().getInt("layoutId", -1);
            layoutBackground = getArguments().getInt("layoutBg", 0);
            adsLink = getArguments().getString("adsLink");
            // If the arguments lack the key, the default home layout is used. The layout id read
            // above falls back to -1 in the same case, and only 0 is replaced later.
            nativeLayoutId = getArguments().getInt("nativeLayout", R.layout.layout_admob_home_matchparent);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // A fragment created without arguments still has layoutId 0 and gets the default layout
        // here.
        if (layoutId == 0) {
            layoutId = R.layout.ads_home_fragment;
        }
        View rootView = inflater.inflate(layoutId, container, false);
        nativeAdsView = rootView.findViewById(R.id.fmlNativeAds);
        bannerContainer = rootView.findViewById(R.id.bannerAds);
        rootCard = rootView.findViewById(R.id.rootView);
        unifiedAdView = rootView.findViewById(R.id.tnaRoot);
        adMediaView = rootView.findViewById(R.id.ad_media);
        coverImage = rootView.findViewById(R.id.imvCover);
        fbMediaView = rootView.findViewById(R.id.native_ad_media);
        if (layoutBackground != 0) {
            rootCard.setCardBackgroundColor(layoutBackground);
        }

        if (cornerRadius > 0) {
            rootCard.setRadius(AdUtils.dpToPx(cornerRadius, rootView.getContext()));
        }

        // The load starts only after all view fields are found, because its callbacks show, hide
        // and fill those views.
        if (useRemoteAds) {
            loadRemoteAds();
        } else {
            loadAds();
        }

        View imageContainer = rootView.findViewById(R.id.rlt_ads_image);
        if (imageContainer != null) {
            AdUtils.resizeView(activity, imageContainer, imagePadding * 2);
        }
        return rootView;
    }

    public void loadRemoteAds() {
        // Without a feed link the native area is hidden instead of staying empty.
        if (adsLink != null && !AdUtils.isEmpty(adsLink)) {
            AdLoader.fetch(new Callback<AdResponse>() {
                @Override
                public void onResponse(Call<AdResponse> call, Response<AdResponse> response) {
                    AdResponse responseBody = response.body();
                    if (responseBody != null) {
                        ArrayList<AdItem> items = responseBody.getItems();
                        // A response without an item list, or with an empty one, leaves the view
                        // as it is and does not touch the saved position.
                        if (items == null || items.isEmpty()) {
                            return;
                        }
                        // Rotate through the remote ads, remembering the position between runs.
                        adIndex = PrefsHelper.getOpenAdsCustom(activity);
                        // The saved position wraps around when it runs past the list. For example,
                        // with 3 items and a saved 3, the position becomes 0, item 0 is shown and
                        // 1 is saved. With a saved 1, item 1 is shown and 2 is saved.
                        if (adIndex >= items.size()) {
                            adIndex = 0;
                        }
                        bindNativeAd(items.get(adIndex));
                        adIndex++;
                        PrefsHelper.setOpenAdsCustom(activity, adIndex);
                    }
                }

                @Override
                public void onFailure(Call<AdResponse> call, Throwable t) {
                    // A failed fetch hides the native area. It does not change the saved position.
                    nativeAdsView.setVisibility(View.GONE);
                }
            }, adsLink);

        } else {
            nativeAdsView.setVisibility(View.GONE);
        }
    }

    public final void loadAds() {
        // The callback receives an untyped object. Each instanceof branch casts it to one SDK
        // format, and types not listed are ignored apart from the success notification.
        AdHelper.loadNativeAd(activity, nativeLayoutId, true, new AdLoadCallback() {
            @Override
            public void onAdLoaded(Object object) {
                if (object != null) {
                    if (object instanceof AdView) {
                        AdView adView = (AdView) object;
                        // A view can have only one parent, so the banner is detached from any
                        // earlier container before it is added here.
                        if (adView.getParent() != null) {
                            ((ViewGroup) adView.getParent()).removeView(adView);
                        }
                        bannerContainer.addView(adView);
                        adView.loadAd(new AdRequest.Builder().build());
                        bannerContainer.setVisibility(View.VISIBLE);
                        nativeAdsView.setVisibility(View.GONE);
                        fbMediaView.setVisibility(View.GONE);
                    } else if (object instanceof com.google.android.gms.ads.formats.UnifiedNativeAd) {
                        com.google.android.gms.ads.formats.UnifiedNativeAd unifiedNativeAd = (com.google.android.gms.ads.formats.UnifiedNativeAd) object;
                        // The populated unified ad view lives inside the native area, so that area
                        // is shown and the banner container is hidden.
                        bindUnifiedAd(unifiedNativeAd, unifiedAdView, rootCard);
                        bannerContainer.setVisibility(View.GONE);
                        nativeAdsView.setVisibility(View.VISIBLE);
                        fbMediaView.setVisibility(View.GONE);
                    } else if (object instanceof NativeAd) {
                        // The Facebook media view is shown before bindFbNative registers it with
                        // the ad.
                        bannerContainer.setVisibility(View.GONE);
                        fbMediaView.setVisibility(View.VISIBLE);
                        nativeAdsView.setVisibility(View.VISIBLE);
                        bindFbNative((NativeAd) object);
                    } else if (object instanceof com.mopub.nativeads.NativeAd) {
                        // The MoPub ad is rendered into its own view, which goes into the banner
                        // container rather than the card's native views.
                        bannerContainer.setVisibility(View.VISIBLE);
                        fbMediaView.setVisibility(View.GONE);
                        nativeAdsView.setVisibility(View.GONE);
                        bindMopubNative((com.mopub.nativeads.NativeAd) object);
                    } else if (object instanceof IronSourceBannerLayout) {
                        bannerContainer.setVisibility(View.VISIBLE);
                        nativeAdsView.setVisibility(View.GONE);
                        fbMediaView.setVisibility(View.GONE);
                        IronSourceBannerLayout banner = (IronSourceBannerLayout) object;
                        // The banner is added without clearing the container first, then loaded
                        // once it is attached.
                        bannerContainer.addView(banner);
                        IronSource.loadBanner(banner);
                    } else if (object instanceof MaxNativeAdView) {
                        bannerContainer.setVisibility(View.VISIBLE);
                        fbMediaView.setVisibility(View.GONE);
                        nativeAdsView.setVisibility(View.GONE);
                        bindMaxNative((MaxNativeAdView) object);
                    } else if (object instanceof MaxAdView) {
                        MaxAdView adView = (MaxAdView) object;
                        if (adView.getParent() != null) {
                            ((ViewGroup) adView.getParent()).removeView(adView);
                        }
                        bannerContainer.addView(adView);
                        adView.loadAd();
                        bannerContainer.setVisibility(View.VISIBLE);
                        nativeAdsView.setVisibility(View.GONE);
                        fbMediaView.setVisibility(View.GONE);
                    }
                }
                // Called even when the object is null or of an unhandled type.
                if (adListener != null) {
                    adListener.onSuccess();
                }
            }

            @Override
            public void onAdFailed() {
                AdLogger.log("native onError -> show my ads");
                // Falls back to the remote feed whatever useRemoteAds is set to. If adsLink is
                // empty, the native area is hidden instead.
                loadRemoteAds();
                if (adListener != null) {
                    adListener.onFailed();
                }
            }
        });
    }

    /**
     * Open market
     */
    public final void openMarket(String packageName) {
        // Tries the store app's scheme first. When no activity handles it, startActivity throws
        // ActivityNotFoundException and the catch opens the store's web page for the same package.
        Uri uri = Uri.parse("market://details?id=" + packageName);
        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
        try {
            startFragmentActivity(this, goToMarket);
        } catch (ActivityNotFoundException e) {
            startFragmentActivity(this, new Intent(Intent.ACTION_VIEW,
                    Uri.parse("http://play.google.com/store/apps/details?id=" + packageName)));

        }
    }

    /**
     * FB Native
     */
    public final void bindFbNative(NativeAd nativeAd) {
        if (nativeAd != null) {
            // The options view is tied to the native ad container. The choices container is
            // cleared first, so binding again does not stack a second options view.
            NativeAdLayout adView = rootCard.findViewById(R.id.native_ad_container);
            LinearLayout adChoicesContainer = rootCard.findViewById(R.id.ad_choices_container);
            AdOptionsView adOptionsView = new AdOptionsView(activity, nativeAd, adView);
            adChoicesContainer.setVisibility(View.VISIBLE);
            adChoicesContainer.removeAllViews();
            adChoicesContainer.addView(adOptionsView, 0);
            ImageView icon = rootCard.findViewById(R.id.ad_app_icon);
            TextView tvHeadline = rootCard.findViewById(R.id.ad_headline);

            TextView tvAdvertiser = rootCard.findViewById(R.id.ad_advertiser);
            TextView tvBody = rootCard.findViewById(R.id.ad_body);
            TextView tvSponsoredContent = rootCard.findViewById(R.id.ad_sponsor);
            Button btnCallToAction = rootCard.findViewById(R.id.ad_call_to_action);
            View advertiserStar = rootCard.findViewById(R.id.ad_stars);

            icon.setVisibility(View.VISIBLE);

            // Set the text views.
            tvHeadline.setText(nativeAd.getAdvertiserName());
            tvBody.setText(nativeAd.getAdBodyText());
            tvAdvertiser.setText(nativeAd.getAdSocialContext());
            tvSponsoredContent.setText(nativeAd.getSponsoredTranslation());

            // Create a list of clickable views
            List<View> clickableViews = new ArrayList<>();
            clickableViews.add(tvHeadline);
            clickableViews.add(fbMediaView);
            clickableViews.add(icon);

            // The call to action button, when the layout has one, is clickable as well.
            if (btnCallToAction != null) {
                // INVISIBLE rather than GONE keeps the button's space, so the layout does not
                // shift when the ad has no call to action.
                btnCallToAction.setVisibility(nativeAd.hasCallToAction() ? View.VISIBLE : View.INVISIBLE);
                btnCallToAction.setText(nativeAd.getAdCallToAction());
                clickableViews.add(btnCallToAction);
            }

            coverImage.setVisibility(View.GONE);
            adMediaView.setVisibility(View.GONE);
            tvSponsoredContent.setVisibility(View.VISIBLE);

            // This format has no star rating, so the rating view is hidden.
            advertiserStar.setVisibility(View.GONE);

            // Register the clickable views with the native ad.
            nativeAd.registerViewForInteraction(nativeAdsView, fbMediaView, icon, clickableViews);
        }
    }

    /**
     * Show MoPub Native
     */
    public final void bindMopubNative(com.mopub.nativeads.NativeAd nativeAd) {
        if (nativeAd != null) {
            // The adapter helper renders the ad into a fresh view, without a view to reuse or a
            // parent. The lookups below then switch the layout's image and label parts on or off.
            ViewBinder binder = new ViewBinder.Builder(0).build();
            AdapterHelper helper = new AdapterHelper(activity, 0, 3);
            View adView = helper.getAdView(null, null, nativeAd, binder);
            adView.findViewById(R.id.imvCover).setVisibility(View.VISIBLE);
            adView.findViewById(R.id.imv_ad_label).setVisibility(View.VISIBLE);
            adView.findViewById(R.id.rlt_ads_label).setVisibility(View.GONE);
            adView.findViewById(R.id.native_ad_media).setVisibility(View.GONE);
            adView.findViewById(R.id.ad_media).setVisibility(View.GONE);
            adView.findViewById(R.id.advertiserView).setVisibility(View.GONE);
            // Earlier children are removed so that only this ad is left in the banner container.
            bannerContainer.removeAllViews();
            bannerContainer.addView(adView);
        }
    }

    /**
     * Show AppLovin Native
     */
    public final void bindMaxNative(MaxNativeAdView maxNativeAdView) {
        // A null view leaves the banner container as it was. Otherwise it replaces any earlier
        // content.
        if (maxNativeAdView != null) {
            bannerContainer.removeAllViews();
            bannerContainer.addView(maxNativeAdView);
        }
    }
}
