/*
 * Robolectric tests that check the app's shared helpers against real Android objects. They cover
 * fitting and parsing matrices, decoding and rotating JPEGs by their EXIF orientation, saved ints
 * and started screens, sticker file and folder rules, sticker item types, colour effects,
 * two-finger rotation, parcelled editor parameters, the ad and premium rules and permission
 * results. Each test builds its own input, and writeJpeg writes one shared cache file for the
 * decoder test. The premium test changes purchase state held by a singleton and puts it back in a
 * finally block so later tests start unpaid.
 */
package shared;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Parcel;
import android.view.MotionEvent;

import org.robolectric.RuntimeEnvironment;

import com.bramerel.frame.ads.AdHelper;
import com.bramerel.helper.util.FileLocator;
import com.bramerel.ui.model.Parameter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Collections;

import adconfig.AdConfig;
import app.collage.rotate.RotationDetector;
import callback.AdLoadCallback;
import com.android.billingclient.api.BillingStandIn;
import common.DimenUtil;
import effect.EffectItem;
import media.ImageUtils;
import param.EffectParam;
import permissions.PermissionUtils;
import premium.PremiumHelper;
import sticker.StickerItem;
import util.BitmapUtil;
import util.MatrixUtils;

/**
 * NATIVE graphics mode gives real pixels, JPEG compression and Matrix maths, which the exact sizes
 * and colours asserted below depend on.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SharedRulesTest {
    /**
     * The Robolectric application supplies the cache folder, the saved-int storage and the shadow
     * that records started activities.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Always writes to the same cache path, so each call replaces the previous photo.
     */
    private File writeJpeg(int width, int height, int orientation) throws Exception {
        File file = new File(context.getCacheDir(), "photo.jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // The blank bitmap is compressed first because saveAttributes rewrites an existing
            // JPEG and needs the file to be there.
            Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        ExifInterface exif = new ExifInterface(file.getAbsolutePath());
        // The orientation tag is stored as text, so the int constant is turned into a string.
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(orientation));
        exif.saveAttributes();
        return file;
    }

    @Test
    public void fitMatrixKeepsAspectRatioAndCentres() {
        // A 200x100 bitmap fitted into 400x400 is scaled by min(400/200, 400/100) = 2 to 400x200,
        // then centred vertically with (400 - 200) / 2 = 100 on each side, giving 0,100 to
        // 400,300.
        RectF r = new RectF(0, 0, 200, 100);
        MatrixUtils.createFitMatrix(Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888), 400, 400).mapRect(r);
        assertEquals(new RectF(0, 100, 400, 300), r);
        // A null bitmap gives the identity matrix instead of failing.
        assertTrue(MatrixUtils.createFitMatrix(null, 400, 400).isIdentity());
    }

    @Test
    public void parsedMatrixFollowsGetValuesOrderAndScaleIgnoresRotation() {
        float[] v = new float[9];
        // The nine values are in Matrix.getValues order: scale X, skew X, translate X, skew Y,
        // scale Y, translate Y, then the perspective row.
        MatrixUtils.parseMatrix("0.5,0.0,33.2,0.0,0.25,467.2,0.0,0.0,1.0").getValues(v);
        assertArrayEquals(new float[]{0.5f, 0f, 33.2f, 0f, 0.25f, 467.2f, 0f, 0f, 1f}, v, 1e-4f);
        Matrix m = new Matrix();
        // Scaling by 2 and then turning by 90 degrees leaves 0 in the scale-X slot and 2 in the
        // skew slots, so getScale must still report 2 from a rotated matrix.
        m.postScale(2, 2);
        m.postRotate(90);
        assertEquals(2f, MatrixUtils.getScale(m), 1e-4f);
    }

    @Test
    public void decodersCapTheLongSideAndReadTheExifOrientation() throws Exception {
        File file = writeJpeg(800, 400, ExifInterface.ORIENTATION_ROTATE_90);
        // The 800x400 photo with its long side capped at 300 keeps its 2:1 ratio, giving 300x150.
        // Decoding does not turn the pixels, because the orientation is only read separately.
        Bitmap capped = ImageUtils.decodeFile(file.getAbsolutePath(), 300, 1500);
        assertEquals(300, capped.getWidth());
        assertEquals(150, capped.getHeight());
        // With 2 the decoder halves the 800-wide source to 400.
        Bitmap sampled = ImageUtils.decodeBitmap(context, Uri.fromFile(file), 2, 1500);
        assertEquals(400, sampled.getWidth());
        assertEquals(ExifInterface.ORIENTATION_ROTATE_90, ImageUtils.getOrientation(context, Uri.fromFile(file)));
        assertEquals(ExifInterface.ORIENTATION_ROTATE_90, FileLocator.getOrientation(file.getAbsolutePath()));
        // A quarter turn swaps the capped 300x150 bitmap to 150x300.
        Bitmap upright = FileLocator.applyOrientation(capped, file.getAbsolutePath(), ExifInterface.ORIENTATION_ROTATE_90);
        assertEquals(150, upright.getWidth());
        assertEquals(300, upright.getHeight());
        // A URI with no readable file falls back to ORIENTATION_NORMAL instead of failing.
        assertEquals(ExifInterface.ORIENTATION_NORMAL, ImageUtils.getOrientation(context, Uri.parse("/no/such.jpg")));
    }

    @Test
    public void scaleBitmapFitsTheBox() {
        // A 1000x500 bitmap in a 100x100 box is scaled by min(0.1, 0.2) = 0.1 to 100x50, keeping
        // its ratio.
        Bitmap scaled = BitmapUtil.scaleBitmap(Bitmap.createBitmap(1000, 500, Bitmap.Config.ARGB_8888), 100, 100);
        assertEquals(100, scaled.getWidth());
        assertEquals(50, scaled.getHeight());
    }

    @Test
    public void savedIntsAndStartedScreens() {
        // The default is returned until a value is stored under the key, and the stored 12 is
        // returned after that.
        assertEquals(50, DimenUtil.getInt(context, "sizeEraserSticker", 50));
        DimenUtil.putInt(context, "sizeEraserSticker", 12);
        assertEquals(12, DimenUtil.getInt(context, "sizeEraserSticker", 50));
        // The screen is started from the application context, and Android requires
        // FLAG_ACTIVITY_NEW_TASK for that, so the recorded intent must carry the flag.
        DimenUtil.openActivity(context, android.app.Activity.class);
        Intent started = Shadows.shadowOf((android.app.Application) context).getNextStartedActivity();
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    @Test
    public void fileRules() throws Exception {
        // The extension check ignores case, so .JPG counts as an image.
        assertTrue(FileLocator.isImageFile("a.JPG"));
        assertFalse(FileLocator.isImageFile("a.dat"));
        assertTrue(FileLocator.isFileName("cover.png"));
        assertFalse(FileLocator.isFileName("hearts"));
        // A folder named .tmp is rejected and one named hearts is accepted.
        assertFalse(FileLocator.isStickerFolder(".tmp"));
        assertTrue(FileLocator.isStickerFolder("hearts"));
        // getFolder must create the pack directory under the given prefix.
        File pack = FileLocator.getFolder(context, "/s/", "hearts");
        assertTrue(pack.isDirectory());
        try (FileOutputStream out = new FileOutputStream(new File(pack, "1.png"))) {
            out.write(1);
        }
        // A folder holding only a finished file is complete, and one leftover .tmp file makes it
        // incomplete.
        assertTrue(FileLocator.isFolderComplete(pack));
        new File(pack, "2.png.tmp").createNewFile();
        assertFalse(FileLocator.isFolderComplete(pack));
    }

    @Test
    public void stickerItemTypesFollowTheirSource() {
        // Type 0 comes from the id and asset-path constructor, type 2 from a file path, where the
        // key equals the download path, and type 1 from a remote pack with a URL.
        assertEquals(0, new StickerItem(-1, "stickers/a.png").getType());
        StickerItem file = new StickerItem("/s/heart/1.png", "", "", "");
        assertEquals(2, file.getType());
        assertEquals("/s/heart/1.png", file.getDownloadPath());
        assertEquals(file.getDownloadPath(), file.key);
        StickerItem remote = new StickerItem("cover.png", "http://x/heart.zip", "heart", "sticker", 12, "love", 1, 5, "#fff", "#000", Collections.emptyList());
        assertEquals(1, remote.getType());
        assertTrue(remote.isPremium());
        assertEquals(12, remote.getStickerCount());
    }

    @Test
    public void effectStepsBrightenInPlaceAndZeroKeepsThePhoto() {
        // Only pixel 0 of the 2x1 bitmap is set. Level 0 leaves it as (10,100,250). Because that
        // step changes nothing, the bright step starts from the same colour, and 50 added per
        // channel gives 60, 150 and 300, which is clamped to 255.
        Bitmap bitmap = Bitmap.createBitmap(2, 1, Bitmap.Config.ARGB_8888);
        bitmap.setPixel(0, 0, Color.rgb(10, 100, 250));
        EffectItem none = new EffectItem();
        none.addEffect(new EffectParam(0));
        assertEquals(Color.rgb(10, 100, 250), none.apply(bitmap).getPixel(0, 0));
        EffectItem bright = new EffectItem();
        bright.addEffect(new EffectParam(50));
        assertEquals(Color.rgb(60, 150, 255), bright.apply(bitmap).getPixel(0, 0));
    }

    @Test
    public void rotationIsTheTurnOfTheFingerLine() {
        float[] angle = new float[1];
        // The listener copies each angle the detector reports into the one-slot array.
        RotationDetector detector = new RotationDetector(d -> angle[0] = d.getAngle());
        MotionEvent.PointerProperties[] props = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        props[1].id = 1;
        MotionEvent.PointerCoords a = new MotionEvent.PointerCoords(), b = new MotionEvent.PointerCoords(), c = new MotionEvent.PointerCoords();
        b.x = 100;
        c.y = 100;
        // The second finger goes down at (100,0) while the first stays at (0,0), so the finger
        // line starts along +x. The pointer index is shifted into the action as Android requires.
        detector.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 2, props,
                new MotionEvent.PointerCoords[]{a, b}, 0, 0, 1, 1, 0, 0, 0, 0));
        // Moving the second finger to (0,100) turns the line to +y, which is 90 degrees clockwise
        // on screen. The detector reports that turn as -90.
        detector.onTouchEvent(MotionEvent.obtain(0, 1, MotionEvent.ACTION_MOVE, 2, props, new MotionEvent.PointerCoords[]{a, c}, 0, 0, 1, 1, 0, 0, 0, 0));
        assertEquals(-90f, angle[0], 1e-3f);
    }

    @Test
    public void parameterCopiesComparesAndSurvivesAParcel() {
        Parameter p = new Parameter();
        p.textureIndex = 3;
        p.beautyAlpha = 40;
        // The copy constructor must carry textureIndex and beautyAlpha across, so a fresh copy
        // does not differ.
        Parameter copy = new Parameter(p);
        assertFalse(copy.differsFrom(p));
        // reset drops the set values, so the copy now differs from the original.
        copy.reset();
        assertTrue(copy.differsFrom(p));
        Parcel parcel = Parcel.obtain();
        p.writeToParcel(parcel, 0);
        // The read position is set back to 0 before reading, so the parcel is read from its start.
        // Otherwise createFromParcel would read past the written data.
        parcel.setDataPosition(0);
        assertFalse(Parameter.CREATOR.createFromParcel(parcel).differsFrom(p));
    }

    @Test
    public void unpaidUsersSeeAdsThatNeverFill() {
        // A new install is unpaid, so ads are on.
        assertFalse(PremiumHelper.getInstance().isPremium());
        assertTrue(AdConfig.getInstance().isAdsEnabled());
        boolean[] ran = new boolean[2];
        // With a null context, showInterstitial still runs its callback and loadNativeAd reports
        // onAdFailed. Both happen before the next assertion, so both flags end up true.
        AdHelper.showInterstitial(null, () -> ran[0] = true);
        AdHelper.loadNativeAd(null, 0, true, new AdLoadCallback() {
            @Override
            public void onAdLoaded(Object ad) {
            }

            @Override
            public void onAdFailed() {
                ran[1] = true;
            }
        });
        assertArrayEquals(new boolean[]{true, true}, ran);
        // Marking the premium SKU as bought must turn ads off. The finally block clears the
        // purchase again because the helpers are singletons shared with later tests.
        BillingStandIn.setPurchasedForTest(PremiumHelper.SKU_PREMIUM, true);
        try {
            assertFalse(AdConfig.getInstance().isAdsEnabled());
        } finally {
            BillingStandIn.setPurchasedForTest(PremiumHelper.SKU_PREMIUM, false);
        }
    }

    @Test
    public void permissionsCountAsGrantedOnlyWhenAllAre() {
        // An empty result array counts as not granted. Any -1 (PERMISSION_DENIED) fails the check,
        // and only all 0 (PERMISSION_GRANTED) passes.
        assertFalse(PermissionUtils.isPermissionGranted(new int[0]));
        assertFalse(PermissionUtils.isPermissionGranted(new int[]{0, -1}));
        assertTrue(PermissionUtils.isPermissionGranted(new int[]{0, 0}));
    }
}
