/*
 * Home screen of the photo editor. Each button either requests a permission or starts a gallery
 * pick, and before picking it records in pendingTarget which editor should receive the image;
 * onActivityResult then sends the picked, captured or cropped image to that editor. The editor
 * choice also carries shared state (selectedSticker, stickerPos, frameType, shopItem), which is
 * set before the pick, copied into the editor's intent and then reset. Free users see an
 * interstitial before some actions, and premium users skip it. Back presses close the topmost
 * visible fragment first, and the activity exits only on a second press within two seconds.
 */
package com.bramerel.ui.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.bramerel.frame.ads.AdHelper;
import com.bramerel.helper.util.FileLocator;
import com.safedk.android.utils.Logger;
import com.tbuonomo.viewpagerdotsindicator.WormDotsIndicator;
import com.yalantis.ucrop.UCrop;

import foto.arte.selfie.camera.filter.beauty.R;

import app.base.AppFonts;
import app.base.BaseActivity;
import app.base.BaseContentActivity;

import collage.ui.DialogUtils;
import collage.ui.FragmentHelper;
import collage.ui.IntentLauncher;
import ui.MainPresenter;
import collage.ui.PrefsHelper;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import pl.droidsonroids.gif.GifImageView;

import common.DimenUtil;
import loading.LoadingDialog;
import utils.LayoutUtils;
import common.NetworkUtil;
import common.ProgressHelper;

import app.permission.NoOpOptionsCallback;
import app.permission.PermissionHelper;

import app.ui.picker.TabPagerAdapter;

import app.ads2.BlurFragment;
import app.ads2.BuyPremiumDialogFragment;
import app.ads2.EraserFragment;
import app.ads2.GalleryFragment;
import app.ads2.MaterialDownloadedFragment;
import app.ads2.NativeAdFragment;
import app.ads2.PreviewThumbnailFragment;
import app.ads2.ShopFragment;

import shop.AssetPickListener;
import sticker.StickerItem;

import adconfig.AdCloseListener;
import adconfig.AdConfig;

import permissions.PermissionCallback;

import image.ImageValidator;

import media.ImageUtils;

import premium.PremiumHelper;

/**
 * Picks from the asset shop arrive through onAssetPicked. The onClose method of AdCloseListener is
 * empty.
 */
public class MainActivity extends BaseContentActivity implements AdCloseListener, AssetPickListener {
    /**
     * Every gallery pick uses this one request code. The result is routed by pendingTarget, not by
     * the code.
     */
    private static final int REQUEST_CODE_PICK = 409;
    /**
     * When this result comes back, the code rebuilds the path of the same fixed temp file that
     * startCamera handed to the camera app.
     */
    private static final int REQUEST_CODE_CAMERA = 509;
    /**
     * startCrop launches UCrop with start(this), and that result is reported under this code,
     * which is the request code UCrop uses for that call.
     */
    private static final int REQUEST_CODE_CUT = 69;
    private static final int REQUEST_FONT = 10;
    /**
     * Every editor activity started from here uses this code. On its result, the progress
     * indicator is shown again if the gallery fragment is visible.
     */
    private static final int REQUEST_CODE_SAVE = 404;
    /**
     * The TARGET_ values are stored in pendingTarget and switched on by handlePickedImage and
     * handleCutResult.
     */
    private static final int TARGET_SLIM_BODY = 1;
    private static final int TARGET_LIST_PHOTO = 2;
    private static final int TARGET_STICKER = 3;
    private static final int TARGET_HAIR_COLOR = 4;
    private static final int TARGET_SHOP = 9;
    /**
     * TARGET_CUT_FRAME and TARGET_CUT_SHOP are also passed unchanged as CutActivity's "from"
     * extra.
     */
    private static final int TARGET_CUT_FRAME = -3;
    private static final int TARGET_CUT_SHOP = -4;
    private static final int TARGET_CUT_SHARE = 202;
    private static final int TARGET_CUT_MOTION = 203;
    private static final int TARGET_SLIDER = 201;
    private static final int TARGET_ERASE = 205;

    public ViewPager homePager;
    public WormDotsIndicator pagerIndicator;
    public BottomSheetBehavior bottomSheet;
    public RelativeLayout bottomPanel;
    public GifImageView loadingGif;
    public View loadingList;
    public View noNetworkView;
    public RecyclerView shopList;
    /**
     * Assigned to this activity in loadData.
     */
    public FragmentActivity activityRef;
    /**
     * Set by onAssetPicked. openFrameEditor and the cut-frame branch of handlePickedImage copy its
     * type and package into the intent and then clear it. Pressing back on the shop fragment also
     * clears it.
     */
    public StickerItem shopItem;
    /**
     * Added to the editor intent only when non-null, together with stickerPos. Both are reset to
     * null and -1 after each editor launch.
     */
    public String selectedSticker;
    public int stickerPos = -1;
    /**
     * Written by pickImage before the permission request and read when the result returns, so a
     * later pickImage call replaces the earlier target.
     */
    public int pendingTarget;
    public View moreButton;
    /**
     * Defaults to -1. The camera, sticker and edit-more flows set it to -2. It is sent as
     * "selectedFrameType" and reset to -1 after each launch.
     */
    public int frameType = -1;
    /**
     * checkRunnable calls exists() on this file, so it has to be assigned before that runnable is
     * posted.
     */
    public File tempImageFile;
    /**
     * When true, the editor receives hideFrame, and its selectedSticker extra is forced back to
     * "sticker".
     */
    public boolean hideFrame;
    public MainPresenter presenter;
    /**
     * Created while the activity is constructed, so the runnables posted here run on that thread's
     * looper.
     */
    public Handler handler = new Handler();
    /**
     * Polls once a second until tempImageFile exists, then copies AppFonts.fontReady into
     * fontLoadCount and stops rescheduling itself.
     */
    public Runnable checkRunnable = new Runnable() {
        @SuppressLint("LogNotTimber")
        @Override
        public void run() {
            if (tempImageFile.exists()) {
                AppFonts.fontLoadCount = AppFonts.fontReady;
                // Drops any other queued copy of this runnable so that the polling ends once the
                // file is found.
                handler.removeCallbacks(checkRunnable);
                Log.e("camera", "image exists");

            } else {
                Log.e("camera", "image =null");
                handler.postDelayed(checkRunnable, 1000);
            }
        }
    };

    /**
     * A discard close asks the user to confirm first. A plain close removes the blur fragment and
     * hides progress at once.
     */
    public BlurFragment.BlurCallback blurCallback = new BlurFragment.BlurCallback() {
        @Override
        public void onClose(boolean isDiscard) {
            if (isDiscard) {
                // Removal is deferred to onDiscardConfirmed, which is passed as the dialog's
                // listener.
                DialogUtils.showActivityDialog(MainActivity.this, null, getString(R.string.discard_unsave_change), getString(R.string.discard), true, true, (dialog, which) -> onDiscardConfirmed(dialog, which));
            } else {
                removeBlurFragment();
                ProgressHelper.hideProgress(MainActivity.this);
            }
        }

        @Override
        public void onResult(Bitmap resultBitmap) {
            // Always fails with a NullPointerException.
            throw null;
        }

        // Runs the same two steps as a non-discard close. The dialog arguments are not used.
        private void onDiscardConfirmed(DialogInterface dialogInterface, int i) {
            removeBlurFragment();
            ProgressHelper.hideProgress(MainActivity.this);
        }
    };

    /**
     * Same close pattern as blurCallback, but it removes the fragment found by findMotionFragment.
     */
    public EraserFragment.EraserCallback eraserCallback = new EraserFragment.EraserCallback() {
        @Override
        public void onClose(boolean isDiscard) {
            if (isDiscard) {
                DialogUtils.showActivityDialog(MainActivity.this, null, getString(R.string.discard_unsave_change), getString(R.string.discard), true, true, (dialog, which) -> onDiscardConfirmed(dialog, which));
            } else {
                removeMotionFragment();
                ProgressHelper.hideProgress(MainActivity.this);
            }
        }

        @Override
        public void onResult(Bitmap resultBitmap) {
            // Always fails with a NullPointerException.
            throw null;
        }

        private void onDiscardConfirmed(DialogInterface dialogInterface, int i) {
            removeMotionFragment();
            ProgressHelper.hideProgress(MainActivity.this);
        }


    };
    /**
     * Set by the first unhandled back press and cleared by resetBackFlag after 2000 ms. A second
     * press while it is true exits.
     */
    public boolean backPressed = false;


    @SuppressLint("NonConstantResourceId")
    @Override
    public int getLayoutResId() {
        return R.layout.home_option4_activity;
    }

    @Override
    public BaseActivity.ToolbarMode getToolbarMode() {
        return BaseActivity.ToolbarMode.NONE;
    }

    @Override
    public void setupPage() {
    }

    @Override
    public void bindEvents() {

    }

    @Override
    public void initViews() {
        // BottomSheetBehavior.from throws IllegalArgumentException if this view is not a
        // CoordinatorLayout child with a bottom sheet behavior.
        bottomSheet = BottomSheetBehavior.from(findViewById(R.id.fml_home_bottom_sheet));
        bottomPanel = findViewById(R.id.rlt_home_bottom_panel);
    }

    /**
     * Builds the home pager on one path only. It is built at once when ads are off; otherwise it
     * is built in the ad-loaded callback, where initHomeIfNeeded repeats the captured flag and
     * does nothing in the ads-off case.
     */
    @Override
    public void loadData() {
        ProgressHelper.hideProgress(this);
        AdHelper.preloadAds(this);
        boolean adsEnabled = AdConfig.getInstance().isAdsEnabled();
        if (!adsEnabled) initHomeFragments();
        AdHelper.runWhenAdLoaded(this, () -> initHomeIfNeeded(adsEnabled));
        new LoadingDialog(this);
        loadingGif = findViewById(R.id.viewLoadingGif);
        noNetworkView = findViewById(R.id.viewNoneNetwork);
        moreButton = findViewById(R.id.btnMore);
        activityRef = this;
        // Keeps the soft keyboard hidden while the home screen is shown.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        LayoutUtils.applyLayout(this);
        // shopList and loadingGif must be found before initLoadingList, because
        // updateNoNetworkView changes their visibility.
        shopList = findViewById(R.id.rcv_shop_free_list_home);
        initLoadingList();
        // The presenter fills shopList with the free packs and controls loadingGif while they
        // load.
        presenter = new MainPresenter(this, this);
        presenter.loadFreePacks(shopList, loadingGif);
        showEditorLabel();
    }

    /**
     * Receives the adsEnabled value captured in loadData, so the pager is not built a second time
     * when ads are off.
     */
    private void initHomeIfNeeded(boolean adsEnabled) {
        if (adsEnabled) initHomeFragments();
    }

    public final void showEditorLabel() {
        ((TextView) findViewById(R.id.txt_home_edit)).setText("Editor");
    }


    /**
     * Like the other View-taking public handlers, this matches the android:onClick signature.
     * hideBottomSheet runs as soon as pickImage returns, not after the pick completes.
     */
    public void onSplashHome(
            @SuppressWarnings("unused") View view) {
        pickImage(REQUEST_CODE_PICK, TARGET_SLIDER);
        hideBottomSheet();
    }

    public void onCutBottomSheetHome(
            @SuppressWarnings("unused") View view) {
        openCutPicker();
        hideBottomSheet();
    }

    /**
     * TARGET_CUT_SHARE makes handlePickedImage open CutActivity through openCutEditor.
     */
    public void onCutToShare(@SuppressWarnings("unused") View view) {
        pickImage(REQUEST_CODE_PICK, TARGET_CUT_SHARE);
        hideBottomSheet();
    }

    public void onMotionBottomSheetHome(
            @SuppressWarnings("unused") View view) {
        pickImage(REQUEST_CODE_PICK, TARGET_CUT_MOTION);
        hideBottomSheet();
    }

    /**
     * The collage path goes through the storage permission flow instead of pickImage, so
     * pendingTarget is left unchanged.
     */
    public void internalCollage(View view) {
        hideBottomSheet();
        requestStoragePermission();
    }

    public void internalHairColor(View view) {
        hideBottomSheet();
        pickImage(REQUEST_CODE_PICK, TARGET_HAIR_COLOR);
    }

    /**
     * Premium users open the camera directly. Other users get the interstitial, with
     * runCameraAction passed as the follow-up action.
     */
    public void onCamera(View view) {
        if (!PremiumHelper.getInstance().isPremium()) {
            AdHelper.showInterstitial(this, this::runCameraAction);
        } else {
            openCameraAction();
        }
    }

    public void onBeautyClick(View view) {
        if (!PremiumHelper.getInstance().isPremium()) {
            AdHelper.showInterstitial(this, this::runBeautyAction);
        } else {
            beautyEntry();
        }
    }

    public void onPhoto(View view) {
        if (PremiumHelper.getInstance().isPremium()) {
            openPhotoPicker();
        } else {
            AdHelper.showInterstitial(this, this::runPhotoAction);
        }
    }

    public void onCollage(View view) {
        if (PremiumHelper.getInstance().isPremium()) {
            openCollagePicker();
        } else {
            AdHelper.showInterstitial(this, this::runCollageAction);
        }
    }

    /**
     * TARGET_SHOP sends the picked image to startCrop instead of straight to handlePickedImage.
     */
    public void onCut(View view) {
        pickImage(REQUEST_CODE_PICK, TARGET_SHOP);
    }

    public void onCutPhoto(View view) {
        pickImage(REQUEST_CODE_PICK, TARGET_CUT_SHOP);
    }

    public void onStickerShop(View view) {
        openStickerShop();
    }

    public void onClickCollection(View view) {
        if (PremiumHelper.getInstance().isPremium()) {
            openCollection();
        } else {
            AdHelper.showInterstitial(this, this::runCollectionAction);
        }

    }
    /**
     * These run wrappers give AdHelper.showInterstitial a method reference for each action.
     */
    private void runCollectionAction(){
        openCollection();
    }
    private void runCameraAction(){
        openCameraAction();
    }
    private void runBeautyAction() {
        beautyEntry();
    }
    private void runCollageAction() {
        openCollagePicker();
    }
    private void runPhotoAction() {
        openPhotoPicker();
    }

    public final void openCollection() {
        DimenUtil.openActivity(appContext, GalleryActivity.class);
    }

    /**
     * Adds up to two native-ad pages, each only if the network is available when it is checked.
     * Offline, the adapter gets an empty list. The first page is told it is visible; the second
     * has remote ads enabled.
     */
    public final void initHomeFragments() {
        homePager = findViewById(R.id.vpg_slider);
        pagerIndicator = findViewById(R.id.wdi_slider);
        getScreenSize(this);
        List<Fragment> pageFragments = new ArrayList<>();
        // The network is checked separately for each page, so the second page can be left out if
        // the connection drops between the two checks.
        if (NetworkUtil.isNetworkAvailable()) {
            NativeAdFragment nativeFragment = NativeAdFragment.newInstance(R.layout.ads_home_matchparent_fragment, R.layout.layout_admob_home_matchparent, "ads.json");
            nativeFragment.onAdVisibilityChanged(true);
            pageFragments.add(nativeFragment);
        }
        if (NetworkUtil.isNetworkAvailable()) {
            NativeAdFragment nativeFragment = NativeAdFragment.newInstance(R.layout.ads_home_matchparent_fragment, R.layout.layout_admob_home_matchparent, "ads.json");
            nativeFragment.enableRemoteAds();
            pageFragments.add(nativeFragment);
        }
        TabPagerAdapter adapter = new TabPagerAdapter(getSupportFragmentManager());
        adapter.setFragments(pageFragments);
        homePager.setAdapter(adapter);
        pagerIndicator.setViewPager(homePager);
    }

    /**
     * Opens the store listing for this app's own package name.
     */
    public void onCart(View view) {
        FileLocator.openStoreListing(getPackageName(), this);
    }


    /**
     * Only switches the views into the offline state. Nothing in this method shows shopList or
     * loadingGif again when the network returns.
     */
    public final void updateNoNetworkView() {
        if (!NetworkUtil.isNetworkAvailable()) {
            noNetworkView.setVisibility(View.VISIBLE);
            loadingGif.setVisibility(View.GONE);
            shopList.setVisibility(View.GONE);
        }
    }

    public void onGoToMotionInEdit(View view) {
        openStickerPicker();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * requestPermissionEducation and requestPermissionEducationCompat show the same dialog.
     */
    public void requestPermissionEducation(PermissionCallback callback) {
        showPermissionDialog(callback);
    }

    public void requestPermissionEducationCompat(PermissionCallback callback) {
        showPermissionDialog(callback);
    }


    public final void showPermissionDialog(final PermissionCallback callback) {
        // The dialog cannot be cancelled, so the user must press a button. Each dialog therefore
        // calls exactly one of requestPermission or cancel.
        new AlertDialog.Builder(this).setPositiveButton(R.string.positive_dialog_button, (dialog, which) -> onPermissionPositive(callback, dialog, which)).setNegativeButton(R.string.negative_dialog_button, (dialog, which) -> onPermissionNegative(callback, dialog, which)).setTitle(R.string.permission_education_title).setCancelable(false).setMessage(R.string.permission_education_message).show();
    }

    /**
     * Forwards the positive button to the callback. The dialog and which arguments are ignored.
     */
    public static void onPermissionPositive(PermissionCallback callback, DialogInterface dialog, int which) {
        callback.requestPermission();
    }

    public static void onPermissionNegative(PermissionCallback callback, DialogInterface dialog, int which) {
        callback.cancel();
    }


    public final void openCollagePicker() {
        requestStoragePermission();
    }

    public void openCutPicker() {
        pickImage(REQUEST_CODE_PICK, TARGET_CUT_FRAME);
    }

    public final void openPhotoPicker() {
        openStickerPicker();
    }

    /**
     * TARGET_SLIM_BODY sends the picked image to VelneViaActivity without the HairColor flag.
     */
    public final void openBeautyPicker() {
        PrefsHelper.isDeviceFlagEnabled(this);
        pickImage(REQUEST_CODE_PICK, TARGET_SLIM_BODY);
    }

    public final void beautyEntry() {
        openBeautyPicker();
    }

    /**
     * Both the plain and Compat entry points show the gallery fragment with the same three flags.
     */
    public void showMainGallery(boolean showTopBar, boolean showBottomBar, boolean showFilter) {
        showMainGalleryFragment(showTopBar, showBottomBar, showFilter);
    }

    public void showMainGalleryCompat(boolean showTopBar, boolean showBottomBar, boolean showFilter) {
        showMainGalleryFragment(showTopBar, showBottomBar, showFilter);
    }

    /**
     * The flags are set before commit. The mode is reset to MODE_DEFAULT only when the bottom bar
     * is hidden.
     */
    public final void showMainGalleryFragment(boolean showTopBar, boolean showBottomBar, boolean showFilter) {
        GalleryFragment galleryFragment = FragmentHelper.showGalleryFragment(this, R.id.fml_main_gallery_fragment_container, true);
        galleryFragment.setShowTopBar(showTopBar);
        galleryFragment.setShowBottomBar(showBottomBar);
        galleryFragment.setShowFilter(showFilter);
        galleryFragment.commit();
        if (!showBottomBar) {
            galleryFragment.setMode(GalleryFragment.MODE_DEFAULT);
        }
    }

    /**
     * Sends a single path with its orientations array, both collage-type flags set to false, and
     * CollageArtActivity's own pick code as "wherefrom".
     */
    public void openCollageArt(String path, int[] orientations) {
        Intent intent = new Intent(this, CollageArtActivity.class);
        intent.putExtra("selected_image_path", path);
        intent.putExtra("photo_orientation_list", orientations);

        intent.putExtra("is_scrap_book", false);
        intent.putExtra("is_shape", false);
        intent.putExtra("wherefrom", CollageArtActivity.REQUEST_CODE_PICK);
        safedk_FragmentActivity_startActivityForResult_e56928f8b530a6072bef74f3c2961619(this, intent, REQUEST_CODE_SAVE);
    }

    /**
     * Dispatches on the request code. Crop results go to handleCutResult whatever the result code.
     * Pick results are used only on RESULT_OK. Shop-type targets are cropped first, and the others
     * need a non-null data URI.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_CUT) {
            handleCutResult(data);
        } else if (requestCode == REQUEST_CODE_PICK) {
            if (resultCode == RESULT_OK) {
                if (pendingTarget == TARGET_SHOP || pendingTarget == TARGET_CUT_SHOP) {
                    startCrop(data.getData());
                } else if (data != null && data.getData() != null) {
                    int orientation = ImageUtils.getOrientation(this, data.getData());
                    handlePickedImage(ImageUtils.getPathFromIntent(data), orientation);
                }
            }
        } else if (requestCode == REQUEST_CODE_CAMERA) {
            if (resultCode == RESULT_OK) {
                File imageFile;
                // Must pick the file the same way startCamera did, using the same SDK test and
                // file name, so that it reads the photo the camera wrote.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    imageFile = FileLocator.createTempFile("tmppic141218.jpg", this, "", "");
                } else {
                    imageFile = new File(Environment.getExternalStorageDirectory(), "tmppic141218.jpg");
                }
                // Stays 0 when reading the orientation throws IOException, so the editor then gets
                // an unrotated image.
                int rotate = 0;
                try {
                    rotate = FileLocator.getOrientation(imageFile.getAbsolutePath());
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // Uses the same size limit that openFrameEditor sends as MAX_SIZE. The editor
                // opens with fromCamera set to true only when the validator returns non-null.
                if (ImageValidator.validate(new File(imageFile.getAbsolutePath()), FileLocator.toPixels(this, 1, 1500.0F)) != null) {
                    openFrameEditor(imageFile.getAbsolutePath(), rotate, true);
                }
            }
        } else if (requestCode == REQUEST_FONT && resultCode == RESULT_OK) {
            AppFonts.fontLoadCount = AppFonts.fontReady;
        }
        // Runs for every request code, including ones not handled above.
        ProgressHelper.hideProgress(this);
        // After an editor returns, progress is shown again while the gallery fragment is on top.
        if (requestCode == REQUEST_CODE_SAVE) {
            GalleryFragment galleryFragment = FragmentHelper.findGalleryFragment(this);
            if (galleryFragment != null && galleryFragment.isVisible()) {
                ProgressHelper.showProgress(this);
            }
        }
    }


    /**
     * On API 29 and above, the Compat helper is used. Either way, this activity is passed as the
     * callback.
     */
    public void requestCameraPermission() {
        if (Build.VERSION.SDK_INT >= 29) {
            PermissionHelper.requestOpenCameraCompat(this, REQUEST_CODE_CAMERA, this);
        } else {
            PermissionHelper.requestOpenCamera(this, REQUEST_CODE_CAMERA, this);
        }
    }


    /**
     * frameType is set to -2 before the permission request, so the editor launched after capture
     * receives it.
     */
    public final void openCameraAction() {
        frameType = -2;
        requestCameraPermission();
    }

    /**
     * openCamera and openCameraCompat both delegate to startCamera, which starts the capture from
     * the given activity.
     */
    @SuppressLint("NewApi")
    public void openCamera(int requestCode, Activity activity) {
        startCamera(requestCode, activity);
    }

    public void openCameraCompat(int requestCode, Activity activity) {
        startCamera(requestCode, activity);
    }

    /**
     * Hands the camera app a content URI for a fixed temp file through EXTRA_OUTPUT. The image is
     * later read back from that file, not from the result intent. With no camera app installed, it
     * shows a toast instead.
     */
    public final void startCamera( int requestCode, Activity activity) {
        try {
            IntentLauncher.launchTarget(this, "Home-Camera");
            File photoFile;
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                // On Android N and above, the receiving app is granted read access to the URI.
                intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                photoFile = FileLocator.createTempFile("tmppic141218.jpg", activity, "", "");
            } else {
                photoFile = new File(Environment.getExternalStorageDirectory(), "tmppic141218.jpg");
            }
            Uri photoUri = FileLocator.getUriForFile(this, photoFile, false);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
            safedk_Activity_startActivityForResult_206f42f0b65887e835d87ee52d14d221(activity,intent, requestCode);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(activity, getString(R.string.no_camera), Toast.LENGTH_LONG).show();
        }

    }

    /**
     * The share authority is the fixed package prefix followed by the file_provider_name string
     * resource. shareFrameCompat does exactly the same.
     */
    public void shareFrame(int requestCode, Activity activity) {
        IntentLauncher.launchTarget(this, "Home-Frame");
        ImageUtils.shareImage(activity, requestCode, ("foto.arte.selfie.camera.filter.beauty" + getString(R.string.file_provider_name)));
    }

    public void shareFrameCompat(int requestCode, Activity activity) {
        IntentLauncher.launchTarget(this, "Home-Frame");
        ImageUtils.shareImage(activity, requestCode, ("foto.arte.selfie.camera.filter.beauty" + getString(R.string.file_provider_name)));
    }

    /**
     * Clears any earlier sticker choice before setting frameType to -2. The result reaches
     * openFrameEditor through TARGET_STICKER.
     */
    public void openStickerPicker() {
        resetPickState();
        frameType = -2;
        pickImage(REQUEST_CODE_PICK, TARGET_STICKER);
    }

    /**
     * Opens the editor without a tool flag.
     */
    public void openFrameEditor(String sourcePath, int orientation, boolean fromCamera) {
        openFrameEditor(sourcePath, orientation, fromCamera, null);
    }

    /**
     * toolExtra, when not null, names the editor's flag for the tool it opens at once
     * ("openSplash" or "openMotion").
     */
    public void openFrameEditor(String sourcePath, int orientation, boolean fromCamera, String toolExtra) {
        // The same limit that the camera branch of onActivityResult checks with ImageValidator.
        int dimension = FileLocator.toPixels(this, 1, 1500.0F);
        Intent intent = new Intent(getApplicationContext(), FrameEditorActivity.class);
        intent.putExtra("selectedImagePath", sourcePath);
        intent.putExtra("MAX_SIZE", dimension);
        intent.putExtra("orientationImage", orientation);
        intent.putExtra("fromFile", fromCamera);
        // Set to "sticker" as the default, then replaced by selectedSticker when one is chosen.
        intent.putExtra("selectedSticker", "sticker");
        if (selectedSticker != null) {
            intent.putExtra("selectedSticker", selectedSticker);
            intent.putExtra("selectedStickerPos", stickerPos);
        }
        // Overrides the sticker extra again. For example, with selectedSticker "p1", stickerPos 3
        // and hideFrame true, the editor gets "sticker", position 3 and hideFrame.
        if (hideFrame) {
            intent.putExtra("hideFrame", true);
            intent.putExtra("selectedSticker", "sticker");
        }
        if (shopItem != null) {
            intent.putExtra("shop", true);
            intent.putExtra("typeItem", shopItem.getItemType());
            intent.putExtra("package", shopItem.getPackageId());
        } else {
            intent.putExtra("shop", false);
        }
        intent.putExtra("selectedFrameType", frameType);
        if (toolExtra != null) {
            intent.putExtra(toolExtra, true);
        }
        // Clears the cache before the launch.
        FileLocator.clearCache(this);
        safedk_FragmentActivity_startActivityForResult_e56928f8b530a6072bef74f3c2961619(this,intent, REQUEST_CODE_SAVE);
        // The extras are already copied into the intent, so the state can be reset here and the
        // next pick starts from the defaults.
        this.selectedSticker = null;
        stickerPos = -1;
        frameType = -1;
        shopItem = null;
    }

    /**
     * Handles only the first visible overlay, in this priority: material, gallery, shop, premium
     * dialog, preview, eraser, blur, then an expanded sheet. Only when none of these applies does
     * the double-press exit rule run.
     */
    @Override
    public void onBackPressed() {
        GalleryFragment galleryFragment = FragmentHelper.findGalleryFragment(this);
        ShopFragment shopFragment = FragmentHelper.findShopFragment(this);
        BuyPremiumDialogFragment buyPremiumFragment = FragmentHelper.findBuyPremiumDialog(this);
        PreviewThumbnailFragment previewFragment = FragmentHelper.findPreviewThumbnailFragment(this);
        EraserFragment eraserFragment = FragmentHelper.findMotionFragment(this);
        BlurFragment blurFragment = FragmentHelper.findBlurFragment(this);
        MaterialDownloadedFragment materialFragment = FragmentHelper.findMaterialDownloadedFragment(this);
        if (materialFragment != null && materialFragment.isVisible()) {
            materialFragment.handleBack();
        } else if (galleryFragment != null && galleryFragment.isVisible()) {
            galleryFragment.close();
        } else if (shopFragment != null && shopFragment.isVisible()) {
            // Clears the chosen shop item as the shop closes, so a later pick does not carry it
            // into an editor.
            shopItem = null;
            shopFragment.reset();
        } else if (buyPremiumFragment != null && buyPremiumFragment.isVisible()) {
            buyPremiumFragment.dismiss();
        } else if (previewFragment != null && previewFragment.isVisible()) {
            previewFragment.reset();
        } else if (eraserFragment != null && eraserFragment.isVisible()) {
            eraserFragment.dismissEditor();
        } else if (blurFragment != null && blurFragment.isVisible()) {
            blurFragment.dismissBlur();
        } else if (bottomSheet != null && bottomSheet.getState() == BottomSheetBehavior.STATE_EXPANDED) {
            bottomSheet.setState(BottomSheetBehavior.STATE_COLLAPSED);
        } else {
            if (backPressed) {
                super.onBackPressed();
                return;
            }
            backPressed = true;
            DimenUtil.showToast(appContext, R.string.please_click_back_to_exit);
            // Clears backPressed after two seconds, so a second press after that starts the
            // countdown again.
            new Handler().postDelayed(this::resetBackFlag, 2000);
        }
    }

    private void resetBackFlag() {
        backPressed = false;
    }

    /**
     * Hides the panel as well as collapsing the sheet. onClickMore makes the panel visible again
     * before expanding.
     */
    @SuppressLint("RestrictedApi")
    public final void hideBottomSheet() {
        bottomPanel.setVisibility(View.GONE);
        if (bottomSheet != null && bottomSheet.getState() == BottomSheetBehavior.STATE_EXPANDED) {
            bottomSheet.setState(BottomSheetBehavior.STATE_COLLAPSED);
        }
    }

    /**
     * Toggles the sheet. It relies on initViews having set bottomSheet.
     */
    @SuppressLint("RestrictedApi")
    public void onClickMore(View view) {
        if (bottomSheet.getState() != BottomSheetBehavior.STATE_EXPANDED) {
            bottomPanel.setVisibility(View.VISIBLE);
            bottomSheet.setState(BottomSheetBehavior.STATE_EXPANDED);
        } else {
            bottomSheet.setState(BottomSheetBehavior.STATE_COLLAPSED);
        }
    }

    /**
     * Stores the item before resetPickState, which leaves shopItem untouched. The item type is
     * matched ignoring case. For example, "Background" routes to TARGET_CUT_FRAME, so CutActivity
     * gets the shop extras. For other types, kind 1 starts no pick.
     */
    @Override
    public void onAssetPicked(StickerItem item, int position) {
        this.shopItem = item;
        resetPickState();
        if (item.getItemType().equalsIgnoreCase("background")) {
            pickImage(REQUEST_CODE_PICK, TARGET_CUT_FRAME);
        } else if (item.getItemType().equalsIgnoreCase("frame")) {
            pickImage(REQUEST_CODE_PICK, TARGET_STICKER);
        } else if (item.getItemType().equalsIgnoreCase("sticker")) {
            pickImage(REQUEST_CODE_PICK, TARGET_STICKER);
        } else {
            if (item.getKind() != 1) {
                // The package id becomes the selectedSticker extra for openFrameEditor.
                this.selectedSticker = item.getPackageId();
                frameType = -2;
                pickImage(REQUEST_CODE_PICK, TARGET_STICKER);
            }
        }

    }

    public void requestStoragePermission() {
        if (Build.VERSION.SDK_INT >= 29) {
            PermissionHelper.requestMainGalleryCompat(this, false, false, false);
        } else {
            PermissionHelper.requestMainGallery(this, false, false, false);
        }
    }

    /**
     * pendingTarget is stored first, because the result dispatch reads it after the picker
     * returns.
     */
    public void pickImage(int requestCode, int target) {
        this.pendingTarget = target;
        IntentLauncher.launchTarget(this, "Home-Frame");
        if (Build.VERSION.SDK_INT >= 29) {
            PermissionHelper.requestShareFrameCompat(this, requestCode, this);
        } else {
            PermissionHelper.requestShareFrame(this, requestCode, this);
        }
    }

    /**
     * Forwards every permission result to PermissionHelper after the framework handles it.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionHelper.dispatchPermissionResult(this, requestCode, grantResults);
    }

    public final void openStickerShop() {
        FragmentHelper.showShopFragment(this, R.id.fml_main_sticker_shop_fragment, new NoOpOptionsCallback(this));
    }

    @Override
    public void onClose() {
    }

    /**
     * Crops into a fixed file in the app's private files directory, so each crop overwrites the
     * previous one. The result arrives under REQUEST_CODE_CUT.
     */
    public final void startCrop(Uri uri) {
        UCrop crop = UCrop.of(uri, Uri.fromFile(getFileStreamPath("tmp191119")));
        UCrop.Options options = new UCrop.Options();
        options.setStatusBarColor(getResources().getColor(R.color.colorPrimaryDark));
        crop.withOptions(options);
        crop.start(this);
    }

    /**
     * Maps pendingTarget to CutActivity's "from" extra. TARGET_SHOP becomes -5, while
     * TARGET_CUT_FRAME and TARGET_CUT_SHOP pass their own values. Other targets and a null intent
     * start nothing.
     */
    public final void handleCutResult(Intent intent) {
        if (intent != null) {
            Intent cutIntent;
            if (pendingTarget == TARGET_SHOP) {
                cutIntent = new Intent(getApplicationContext(), CutActivity.class);
                cutIntent.putExtra("from", -5);
            } else if (pendingTarget == TARGET_CUT_FRAME) {
                cutIntent = new Intent(getApplicationContext(), CutActivity.class);
                cutIntent.putExtra("from", TARGET_CUT_FRAME);
            } else if (pendingTarget == TARGET_CUT_SHOP) {
                cutIntent = new Intent(getApplicationContext(), CutActivity.class);
                cutIntent.putExtra("from", TARGET_CUT_SHOP);
            } else {
                return;
            }
            safedk_FragmentActivity_startActivityForResult_e56928f8b530a6072bef74f3c2961619(this, cutIntent, REQUEST_CODE_SAVE);
        }
    }

    /**
     * Writes the decoded bitmap back to the same path through saveBitmap with the orientation,
     * then opens the editor with the openMotion flag.
     */
    public final void openMotionCrop(String sourcePath, int orientation) {
        FileLocator.saveBitmap(BitmapFactory.decodeFile(sourcePath), sourcePath, orientation);
        openFrameEditor(sourcePath, orientation, false, "openMotion");
    }

    /**
     * Same steps as openMotionCrop, but the editor opens with the openSplash flag.
     */
    public final void openSplashCrop(String sourcePath, int orientation) {
        FileLocator.saveBitmap(BitmapFactory.decodeFile(sourcePath), sourcePath, orientation);
        openFrameEditor(sourcePath, orientation, false, "openSplash");
    }

    /**
     * Opens CutActivity with the path and orientation but without a "from" extra.
     */
    public final void openCutEditor(String uri, int orientation) {
        Intent intent = new Intent(getApplicationContext(), CutActivity.class);
        intent.putExtra("path", uri);
        intent.putExtra("orientationImage", orientation);
        safedk_FragmentActivity_startActivityForResult_e56928f8b530a6072bef74f3c2961619(this,intent, REQUEST_CODE_SAVE);
    }

    /**
     * Dispatch table keyed by pendingTarget. For example, TARGET_HAIR_COLOR (4) opens
     * VelneViaActivity with HairColor true. Targets with no branch, such as TARGET_SHOP, do
     * nothing.
     */
    public final void handlePickedImage(String imagePath, int orientation) {
        if (pendingTarget == TARGET_LIST_PHOTO) {
            Bundle b = new Bundle();
            b.putString("IMAGE_PATH", imagePath);
            b.putInt("KEY_CHOOSE", 1);
            // ListPhotoActivity is opened with a maximum count of 4.
            b.putInt("KEY_MAX_COUNT", 4);
            DimenUtil.openActivity(appContext, ListPhotoActivity.class, b);
        } else if (pendingTarget == TARGET_STICKER) {
            openFrameEditor(imagePath, orientation, false);
        } else if (pendingTarget == TARGET_SLIM_BODY) {
            Intent intent = new Intent(getApplicationContext(), VelneViaActivity.class);
            intent.putExtra("path", imagePath);
            intent.putExtra("orientationImage", orientation);
            safedk_FragmentActivity_startActivityForResult_e56928f8b530a6072bef74f3c2961619(this,intent, REQUEST_CODE_SAVE);
        } else if (pendingTarget == TARGET_HAIR_COLOR) {
            Intent intent = new Intent(getApplicationContext(), VelneViaActivity.class);
            intent.putExtra("path", imagePath);
            intent.putExtra("orientationImage", orientation);
            intent.putExtra("HairColor", true);
            safedk_FragmentActivity_startActivityForResult_e56928f8b530a6072bef74f3c2961619(this,intent, REQUEST_CODE_SAVE);
        } else if (pendingTarget == TARGET_CUT_FRAME) {
            Intent intent = new Intent(getApplicationContext(), CutActivity.class);
            intent.putExtra("from", TARGET_CUT_FRAME);
            intent.putExtra("path", imagePath);
            intent.putExtra("orientationImage", orientation);
            if (shopItem != null) {
                intent.putExtra("shop", true);
                intent.putExtra("typeItem", shopItem.getItemType());
                intent.putExtra("package", shopItem.getPackageId());
                // Cleared here because this branch does not go through openFrameEditor, which
                // would otherwise reset it.
                shopItem = null;
            } else {
                intent.putExtra("shop", false);
            }
            safedk_FragmentActivity_startActivityForResult_e56928f8b530a6072bef74f3c2961619(this,intent, REQUEST_CODE_SAVE);
        } else if (pendingTarget == TARGET_SLIDER) {
            // Shows progress after the launch. onActivityResult hides it when the editor returns.
            openSplashCrop(imagePath, orientation);
            ProgressHelper.showProgress(this);
        } else if (pendingTarget == TARGET_CUT_SHARE) {
            openCutEditor(imagePath, orientation);
        } else if (pendingTarget == TARGET_CUT_MOTION) {
            openMotionCrop(imagePath, orientation);
            ProgressHelper.showProgress(this);
        } else if (pendingTarget == TARGET_ERASE) {
            openCollageArt(imagePath, new int[]{orientation});
        }


    }

    /**
     * An "editMore" intent opens the editor again on the given image path, with the same default
     * sticker state and frameType -2 as a sticker pick.
     */
    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent != null && intent.getBooleanExtra("editMore", false)) {
            String path = intent.getStringExtra("imagePath");
            int orientation = ImageUtils.getOrientation(this, Uri.parse(path));
            resetPickState();
            frameType = -2;
            openFrameEditor(path, orientation, false);
        }
    }

    /**
     * Returns the size of the default display in pixels, as reported by Display.getSize.
     */
    public Point getScreenSize(Activity activity) {
        Display display = activity.getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        return size;
    }

    /**
     * Must run after shopList and loadingGif are found, because updateNoNetworkView changes their
     * visibility.
     */
    public final void initLoadingList() {
        loadingList = findViewById(R.id.rlt_home_loading_list);
        updateNoNetworkView();
    }

    /**
     * commitAllowingStateLoss lets the removal go through even after the activity's state has been
     * saved.
     */
    public final void removeBlurFragment() {
        BlurFragment fragment = FragmentHelper.findBlurFragment(this);
        if (fragment != null) {
            getSupportFragmentManager().beginTransaction().remove(fragment).commitAllowingStateLoss();
        }
    }

    public final void removeMotionFragment() {
        EraserFragment fragment = FragmentHelper.findMotionFragment(this);
        if (fragment != null) {
            getSupportFragmentManager().beginTransaction().remove(fragment).commitAllowingStateLoss();
        }
    }

    /**
     * Resets only the sticker and frame choice. shopItem, pendingTarget and hideFrame keep their
     * values.
     */
    public final void resetPickState() {
        selectedSticker = null;
        stickerPos = -1;
        frameType = -1;
    }

    /**
     * Logs the call through Logger.d. It returns without starting anything when the intent is
     * null; otherwise it starts the activity for a result from the given activity.
     */
    public static void safedk_Activity_startActivityForResult_206f42f0b65887e835d87ee52d14d221(Activity activity, Intent intent, int requestCode) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/app/Activity;->startActivityForResult(Landroid/content/Intent;I)V");

        if(intent == null){
            return;
        }
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Same as the Activity wrapper, but for a FragmentActivity. All editor launches in this class
     * go through it with REQUEST_CODE_SAVE.
     */
    public static void safedk_FragmentActivity_startActivityForResult_e56928f8b530a6072bef74f3c2961619(FragmentActivity fragmentActivity, Intent intent, int requestCode) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroidx/fragment/app/FragmentActivity;->startActivityForResult(Landroid/content/Intent;I)V");

        if(intent == null){
            return;
        }
        fragmentActivity.startActivityForResult(intent, requestCode);
    }
}
