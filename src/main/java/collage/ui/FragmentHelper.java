/*
 * Finds, adds and shows tagged fragments on an activity's support FragmentManager. The gallery and
 * the shop are each added once under a fixed tag, and later calls find that tag and show the same
 * fragment again. The find methods return null when no fragment carries their tag. The gallery
 * listener built here either closes the gallery by hiding it, or starts the collage screen with
 * the chosen photos and then hides it.
 */
package collage.ui;

import android.content.Intent;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.ads2.BlurFragment;
import app.ads2.BuyPremiumDialogFragment;
import app.ads2.EraserFragment;
import app.ads2.GalleryFragment;
import app.ads2.MaterialDownloadedFragment;
import app.ads2.PreviewThumbnailFragment;
import app.ads2.ShopFragment;

import com.bramerel.ui.activity.CollageArtActivity;
import com.safedk.android.utils.Logger;

public class FragmentHelper {
    public static GalleryFragment showGalleryFragment(FragmentActivity activity, int rootId, boolean showDoneButton) {
        FragmentManager fragmentManager = activity.getSupportFragmentManager();
        // This tag must match the one used in the add below and in findGalleryFragment, or a
        // second gallery would be added.
        GalleryFragment galleryFragment = (GalleryFragment) fragmentManager.findFragmentByTag("GalleryFragmentTag");

        if (galleryFragment == null) {
            GalleryFragment fragment = new GalleryFragment();
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.add(rootId, fragment, "GalleryFragmentTag");
            // commitAllowingStateLoss schedules the transaction rather than running it now, and
            // does not throw if the activity state has already been saved.
            transaction.commitAllowingStateLoss();

            // Set a listener to get a response from the gallery
            fragment.setGalleryListener(createGalleryListener(activity, fragment, showDoneButton));

            return fragment;
        } else {
            FragmentManager fr = activity.getSupportFragmentManager();
            FragmentTransaction transaction = fr.beginTransaction();
            // An existing gallery keeps the listener it got when first added; only its visibility
            // changes.
            transaction.show(galleryFragment).commitAllowingStateLoss();

            return galleryFragment;
        }
    }

    public static ShopFragment showShopFragment(FragmentActivity activity, int rootId, ShopFragment.ShopCallback shopCallback) {
        return showShopFragmentAtTab(activity, rootId, shopCallback, 0);
    }

    /**
     * tabId and the callback reach only a newly created shop; an existing one is shown as it is.
     */
    public static ShopFragment showShopFragmentAtTab(FragmentActivity activity, int rootId, ShopFragment.ShopCallback shopCallback, int tabId) {
        FragmentManager fragmentManager = activity.getSupportFragmentManager();
        ShopFragment fragment = (ShopFragment) fragmentManager.findFragmentByTag("ShopFragmentTag");
        if (fragment == null) {
            fragment = new ShopFragment();
            // Configured before the add is committed.
            fragment.onPositionChanged(tabId);
            fragment.onItemSelected(shopCallback);

            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.add(rootId, fragment, "ShopFragmentTag");
            fragmentTransaction.commitAllowingStateLoss();

            return fragment;
        } else {
            activity.getSupportFragmentManager().beginTransaction().show(fragment).commitAllowingStateLoss();
            return fragment;
        }
    }

    /**
     * Both callbacks hide the gallery rather than remove it, so showGalleryFragment finds it again
     * by tag.
     */
    public static GalleryFragment.GalleryListener createGalleryListener(
            FragmentActivity activity, GalleryFragment galleryFragment, boolean showDoneButton) {
        return new GalleryFragment.GalleryListener() {
            @Override
            public void onClose() {
                activity.getSupportFragmentManager().beginTransaction().hide(galleryFragment).commitAllowingStateLoss();
            }

            @Override
            public void onPhotosSelected(long[] ids, int[] orientations, boolean isScrapbook, boolean isShape) {
                // The extras carry the selected ids, their orientations and the two mode flags.
                Intent intent = new Intent(activity, CollageArtActivity.class);
                intent.putExtra("photo_id_list", ids);
                intent.putExtra("photo_orientation_list", orientations);
                intent.putExtra("is_scrap_book", isScrapbook);
                intent.putExtra("is_shape", isShape);
                // Request code 404 is what the activity's onActivityResult receives when the
                // collage screen returns.
                startActivityForResultLogged(activity, intent, 404);

                // Hidden after the launch, so the gallery is no longer shown when the user comes
                // back.
                activity.getSupportFragmentManager().beginTransaction().hide(galleryFragment).commitAllowingStateLoss();
            }
        };
    }

    // Logs the call, then starts the activity unless the intent is null
    private static void startActivityForResultLogged(FragmentActivity activity, Intent intent, int requestCode) {
        // The fixed log line is written before the null check, so it appears even when nothing is
        // started.
        Logger.d("SafeDK-Special|SafeDK: Call> Landroidx/fragment/app/FragmentActivity;->startActivityForResult(Landroid/content/Intent;I)V");
        if (intent == null) {
            return;
        }
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Each find method returns null when no fragment with its tag is in the manager, and its cast
     * assumes the fragment under that tag is of the named class.
     */
    public static BuyPremiumDialogFragment findBuyPremiumDialog(FragmentActivity activity) {
        return (BuyPremiumDialogFragment) activity.getSupportFragmentManager().findFragmentByTag("BuyPremiumDialogFragment");
    }

    public static BlurFragment findBlurFragment(FragmentActivity activity) {
        return (BlurFragment) activity.getSupportFragmentManager().findFragmentByTag("blur_fragment");
    }

    public static GalleryFragment findGalleryFragment(FragmentActivity activity) {
        return (GalleryFragment) activity.getSupportFragmentManager().findFragmentByTag("GalleryFragmentTag");
    }

    public static EraserFragment findMotionFragment(FragmentActivity activity) {
        return (EraserFragment) activity.getSupportFragmentManager().findFragmentByTag("motion_fragment");
    }

    public static MaterialDownloadedFragment findMaterialDownloadedFragment(FragmentActivity activity) {
        return (MaterialDownloadedFragment) activity.getSupportFragmentManager().findFragmentByTag("MaterialDownloadedFragment");
    }

    public static PreviewThumbnailFragment findPreviewThumbnailFragment(FragmentActivity activity) {
        return (PreviewThumbnailFragment) activity.getSupportFragmentManager().findFragmentByTag("PreviewThumbnailFragmentTag");
    }

    public static ShopFragment findShopFragment(FragmentActivity activity) {
        return (ShopFragment) activity.getSupportFragmentManager().findFragmentByTag("ShopFragmentTag");
    }
}
