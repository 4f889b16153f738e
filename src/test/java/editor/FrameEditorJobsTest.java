/*
 * Runs the frame editor under Robolectric with native graphics, opening it the way
 * MainActivity.openFrameEditor, ListPhotoActivity and CutActivity do. Each test then drives taps,
 * drags and gestures and checks the editor's bitmaps, matrices, panels, fragments or the picture
 * written to the album folder. Pictures are built as four solid-colour quarters, so a turn, flip
 * or scale can be checked by sampling the middle of each quarter. The editor decodes, renders and
 * saves off the main thread, so steps that depend on it poll with await, which also drains the
 * main looper. A MainActivity is started once per test and reused, so fields set on it carry into
 * every later fromHome call in that test.
 */
package editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.SeekBar;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.BillingStandIn;
import com.bramerel.editor.sticker.TextStickerView;
import com.bramerel.helper.util.FileLocator;
import com.bramerel.ui.activity.CutActivity;
import com.bramerel.ui.activity.FrameEditorActivity;
import com.bramerel.ui.activity.ListPhotoActivity;
import com.bramerel.ui.activity.MainActivity;
import com.bramerel.ui.activity.ShopActivity;
import com.google.android.gms.ads.AdSize;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.function.BooleanSupplier;

import foto.arte.selfie.camera.filter.beauty.R;
import host.TestKit;
import media.ImageUtils;
import premium.PremiumHelper;
import sticker.StickerItem;

/**
 * The frame editor's jobs, each started as its caller starts it (MainActivity.openFrameEditor,
 * ListPhotoActivity, CutActivity), checked on the editor's photo or on the saved picture.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xhdpi")
public class FrameEditorJobsTest {
    /**
     * The quarter colours in assertQuarters order: top-left, top-right, bottom-left, bottom-right.
     * So in the 640x480 photo, red is sampled at (160, 120), green at (480, 120), blue at (160,
     * 360) and white at (480, 360).
     */
    private static final int[] QUARTERS = {Color.RED, Color.GREEN, Color.BLUE, Color.WHITE};
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Started lazily by fromHome and kept for the rest of the test, so the selectedSticker,
     * stickerPos and shopItem set on it in one case still apply to later openings.
     */
    private MainActivity home;
    /**
     * The 640x480 quarters PNG written fresh in setUp, with no EXIF turn; most tests open the
     * editor on it.
     */
    private File photo;

    @Before
    public void setUp() throws Exception {
        TestKit.startApp();
        // The orientation argument 0 writes no turn, so the editor should show this picture as it
        // is stored.
        photo = TestKit.write(TestKit.quarters(640, 480), new File(app.getFilesDir(), "photo.png"), 0);
    }

    @After
    public void tearDown() {
        // Premium is switched on in the banner test, so it is switched back off here to keep it
        // from leaking into the next test.
        BillingStandIn.setPurchasedForTest(PremiumHelper.SKU_PREMIUM, false);
    }

    // J1
    @Test
    public void thePhotoOpensUprightWithinTheSizeLimitFromEachCaller() throws Exception {
        // With no turn, the home screen's photo must reach backupBitmap at its own 640x480 size
        // and quarter layout.
        assertQuarters(fromHome(photo).backupBitmap, 640, 480, QUARTERS);

        // A 2400x1200 JPEG marked as turned 90 degrees. Upright it is 1200x2400, and the expected
        // 750x1500 is that size scaled by 0.625.
        File jpeg = TestKit.write(TestKit.quarters(2400, 1200), new File(app.getFilesDir(), "big.jpg"),
                ExifInterface.ORIENTATION_ROTATE_90);
        Uri picked = Uri.fromFile(jpeg);
        // The orientation is read from the file's EXIF here and passed in, the same way a picked
        // gallery picture reaches openFrameEditor. fromCamera is false for this call.
        FrameEditorActivity editor = fromHome(picked.toString(), ImageUtils.getOrientation(home, picked), false, null);
        // A clockwise quarter turn moves each colour one corner round: red from top-left to
        // top-right, green to bottom-right, white to bottom-left and blue to top-left.
        assertQuarters(editor.backupBitmap, 750, 1500, Color.BLUE, Color.RED, Color.WHITE, Color.GREEN);

        assertQuarters(fromListPhoto(0).backupBitmap, 640, 480, QUARTERS);

        editor = fromCut(null);
        // From the cut flow with no pack, the base picture is the first garden asset, and the
        // photo becomes the active sticker at its own size.
        assertTrue(editor.backupBitmap.sameAs(asset("cut/garden/garden_1.png")));
        assertQuarters(editor.activeStickerView.getSavedStickerBitmap(), 640, 480, QUARTERS);

        File broken = new File(app.getFilesDir(), "broken.jpg");
        try (FileOutputStream out = new FileOutputStream(broken)) {
            // Plain text bytes under a .jpg name cannot be decoded. The editor must finish and
            // toast the loading error rather than open on an empty picture.
            out.write("no picture".getBytes());
        }
        assertTrue(fromHome(broken).isFinishing());
        assertEquals(app.getString(R.string.save_image_lib_loading_error_message), ShadowToast.getTextOfLatestToast());
    }

    // J2
    @Test
    public void theCallersExtrasOpenTheirPanelOverThePhoto() throws Exception {
        FrameEditorActivity editor = fromHome(photo);
        // Child 3 of viewFlipper is the panel that button_pip_sticker opens (see the tabs table
        // below), so the home caller opens the sticker shop by default.
        assertEquals(3, editor.viewFlipper.getDisplayedChild());
        assertTrue(editor.findViewById(R.id.fml_sticker_shop_container).isShown());
        // Photo pixel (160, 20) lies in the red quarter near its top. Mapped through imageMatrix,
        // it must land above the panel and still show red on screen.
        int[] top = screenPoint(editor, 160, 20);
        assertTrue("the photo's top shows above the panel", top[1] < editor.viewFlipper.getTop());
        assertEquals(Color.RED, TestKit.snapshot(editor.findViewById(R.id.layout_pip_main)).getPixel(top[0], top[1]));

        // These home fields go into the next opening as extras. The overlay panel is child 8, and
        // the overlay at position 1 must change the red quarter's middle pixel.
        home.selectedSticker = "_default_overlay";
        home.stickerPos = 1;
        FrameEditorActivity overlaid = fromHome(photo);
        assertEquals(8, overlaid.viewFlipper.getDisplayedChild());
        assertEquals(1, overlaid.overlayAdapter.getSelectedPosition());
        await(() -> overlaid.displayBitmap.getPixel(160, 120) != Color.RED);

        Bitmap wood = border(300, 400, Color.MAGENTA);
        // A pack named wood with one frame is written where the editor reads downloaded frames.
        // shopItem names it with type frame, so the editor opens the frame tool with that frame.
        TestKit.write(wood, new File(app.getFilesDir(), "f/wood/wood_1.png"), 0);
        home.shopItem = new StickerItem("", "", "wood", "frame");
        FrameEditorActivity framed = fromHome(photo);
        await(() -> framed.frameOverlayBitmap != null);
        assertTrue(visible(framed, "frameImageFragment"));
        assertTrue(framed.frameOverlayBitmap.sameAs(wood));

        // The tool argument openSplash must open the editor with blur_fragment showing.
        editor = fromHome(photo.getAbsolutePath(), 0, true, "openSplash");
        assertTrue(editor.getSupportFragmentManager().findFragmentByTag("blur_fragment").isVisible());

        // Callers start on different panels: the list screen on child 0 and the cut flow on child
        // 1.
        assertEquals(0, fromListPhoto(0).viewFlipper.getDisplayedChild());
        assertEquals(1, fromCut(null).viewFlipper.getDisplayedChild());
    }

    // J3, J4
    @Test
    public void eachMenuButtonOpensItsPanelOrToolAndASecondTapClosesIt() throws Exception {
        FrameEditorActivity editor = fromHome(photo);
        // Pairs of a menu button and the viewFlipper child it shows. The child index also indexes
        // selectedIconRes and defaultIconRes for the button's top icon.
        int[][] tabs = {{R.id.button_pip, 1}, {R.id.button_pip_layout, 2}, {R.id.button_pip_blender, 4},
                {R.id.button_pip_watermark, 6}, {R.id.button_overlay, 8}, {R.id.button_pip_sticker, 3}};
        for (int[] tab : tabs) {
            Button button = editor.findViewById(tab[0]);
            tap(button);
            assertEquals(tab[1], editor.viewFlipper.getDisplayedChild());
            assertTrue(shows(button, FrameEditorActivity.selectedIconRes[tab[1]]));
            tap(button);
            // Child 9 is the state with no panel open; back in the editor returns to it too.
            assertEquals(9, editor.viewFlipper.getDisplayedChild());
            assertTrue(shows(button, FrameEditorActivity.defaultIconRes[tab[1]]));
        }
        // Pairs of a tool button and the tag of the fragment it shows. Colour and blur share
        // blur_fragment. Each tool must close again on back before the next button is tried.
        Object[][] tools = {{R.id.button_frame_overlay, "frameImageFragment"}, {R.id.button_pip_text, "text_editor"},
                {R.id.button_pip_crop, "crop_fragment"}, {R.id.button_pip_blur, "blur_fragment"},
                {R.id.button_pip_color, "blur_fragment"}, {R.id.button_pip_brush, "brushFragment"},
                {R.id.button_pip_motion, "motion_fragment"}, {R.id.button_pip_pip, "pip_fragment"},
                {R.id.button_pip_glitch, "glitch_fragment"}, {R.id.button_pip_blur_effect, "effect_fragment"},
                {R.id.button_pip_adj, "FULL_FRAGMENT"}};
        for (Object[] tool : tools) {
            View button = editor.findViewById((Integer) tool[0]);
            assertTrue(tool[1] + "'s button shows", button.isShown());
            tap(button);
            assertTrue(tool[1] + " opens", visible(editor, (String) tool[1]));
            editor.onBackPressed();
            TestKit.settle();
            assertFalse(tool[1] + " closes on back", visible(editor, (String) tool[1]));
        }
    }

    // J8
    @Test
    public void aBackgroundComesFromTheCutAssetsOrADownloadedPack() throws Exception {
        Bitmap garden = asset("cut/garden/garden_1.png");
        FrameEditorActivity editor = fromCut("garden");
        // With a named pack, the background is replaced after the editor opens, so the test polls
        // until backupBitmap matches the first garden asset.
        await(() -> editor.backupBitmap.sameAs(garden));
        assertEquals(3, editor.backgroundItems.size());

        // A downloaded background pack: its images sit in bg/mine, with a small picture named
        // after the pack written beside that folder.
        File pack = new File(app.getFilesDir(), "bg/mine");
        TestKit.write(TestKit.quarters(300, 300), new File(pack, "mine_1.png"), 0);
        TestKit.write(TestKit.quarters(30, 30), new File(app.getFilesDir(), "bg/mine.dat"), 0);
        FrameEditorActivity mine = fromCut("mine");
        await(() -> mine.backupBitmap.getWidth() == 300);
        assertQuarters(mine.backupBitmap, 300, 300, QUARTERS);

        // Two quick picks in the pack: the later one shows, though the earlier one decodes longer.
        TestKit.write(TestKit.quarters(2400, 2400), new File(pack, "mine_2.png"), 0);
        // Opens the background panel (child 4 in the tabs table) and taps its back control. The
        // pack list in recyclerView_pattern is then tapped at the position of mine in assetNames.
        tap(mine.findViewById(R.id.button_pip_blender));
        tap(mine.findViewById(R.id.back_frame));
        RecyclerView list = mine.findViewById(R.id.recyclerView_pattern);
        tapItem(list, mine.assetNames.indexOf("mine"));
        // The item order of the two pack images is not fixed, so the position of the 2400x2400
        // mine_2 is looked up by path. The other position holds the 300x300 mine_1.
        int big = mine.backgroundItems.get(0).getPath().endsWith("mine_2.png") ? 0 : 1;
        // The big image is picked first and the small one right after, with no settle in between,
        // so both decodes run at once.
        clickable(list.findViewHolderForAdapterPosition(big).itemView).performClick();
        clickable(list.findViewHolderForAdapterPosition(1 - big).itemView).performClick();
        // Several settles let both decodes end. backupBitmap must then hold the 300x300 pick,
        // because it was tapped last.
        for (int i = 0; i < 6; i++) {
            TestKit.settle();
        }
        assertQuarters(mine.backupBitmap, 300, 300, QUARTERS);
    }

    // J9
    @Test
    public void frameOverlaysComeFromTheFramesAssetsAndADownloadedPack() throws Exception {
        Bitmap wood = border(300, 400, Color.MAGENTA);
        // The frames list holds three entries, and the third opens the one-frame wood pack written
        // here, as the item count falling to 1 shows.
        TestKit.write(wood, new File(app.getFilesDir(), "f/wood/wood_1.png"), 0);
        FrameEditorActivity editor = fromListPhoto(0);
        RecyclerView frames = editor.findViewById(R.id.recyclerView_frame);
        assertEquals(3, frames.getAdapter().getItemCount());

        tapItem(frames, 2);
        assertEquals(1, frames.getAdapter().getItemCount());
        tapItem(frames, 0);
        assertTrue(editor.frameOverlayBitmap.sameAs(wood));

        // back_frame1 returns to the three-entry list. Entry 0 opens the classic pack from assets,
        // whose second frame is then picked.
        tap(editor.findViewById(R.id.back_frame1));
        tapItem(frames, 0);
        tapItem(frames, 1);
        assertTrue(editor.frameOverlayBitmap.sameAs(asset("frames/classic/classic_2.png")));
    }

    // J10
    @Test
    public void thePhotoShowsInsideThePickedFrame() throws Exception {
        FrameEditorActivity editor = fromHome(photo);
        pickFrameInFrameTool(editor, 0);
        Bitmap frame = asset("frames/classic/classic_1.png");
        assertTrue(editor.frameOverlayBitmap.sameAs(frame));

        Bitmap screen = TestKit.snapshot(editor.editorView);
        // Two points in frame coordinates: one 10% down the middle, on the frame's border, and one
        // at 40%/40%, inside the opening. baseMatrix maps both to editorView pixels.
        float[] ring = {frame.getWidth() / 2f, frame.getHeight() * 0.1f};
        float[] hole = {frame.getWidth() * 0.4f, frame.getHeight() * 0.4f};
        editor.baseMatrix.mapPoints(ring);
        editor.baseMatrix.mapPoints(hole);
        assertEquals(frame.getPixel(frame.getWidth() / 2, frame.getHeight() / 10), screen.getPixel((int) ring[0], (int) ring[1]));
        // Inside the opening, the screen must show the photo's own pixel, found by mapping the
        // screen point back through the inverse of imageMatrix.
        assertEquals(photoUnder(editor, hole), screen.getPixel((int) hole[0], (int) hole[1]));
    }

    // J11
    @Test
    public void anOverlayPatternLiesOverThePhotoWithItsTransparency() throws Exception {
        FrameEditorActivity editor = fromHome(photo);
        tap(editor.findViewById(R.id.button_overlay));
        RecyclerView patterns = editor.findViewById(R.id.rcv_overlay_list);
        tapItem(patterns, 1);
        // Overlay item 1 is drawn into displayBitmap, so the red quarter's middle pixel changes
        // once rendering ends.
        await(() -> editor.displayBitmap.getPixel(160, 120) != Color.RED);
        int covered = editor.displayBitmap.getPixel(160, 120);

        SeekBar transparency = editor.findViewById(R.id.skb_overlay_transparent);
        assertTrue(transparency.isShown());
        float y = transparency.getHeight() / 2f;
        // Dragging the thumb from 90% to near the left end must cut the overlay's green at that
        // pixel below a quarter of its covered value.
        TestKit.drag(transparency, transparency.getWidth() * 0.9f, y, transparency.getWidth() * 0.5f, y, 1, y);
        await(() -> Color.green(editor.displayBitmap.getPixel(160, 120)) < Color.green(covered) / 4);

        // Overlay item 0 removes the overlay, hides the transparency bar and brings back the plain
        // red pixel.
        tapItem(patterns, 0);
        assertFalse(transparency.isShown());
        await(() -> editor.displayBitmap.getPixel(160, 120) == Color.RED);
    }

    // J13
    @Test
    public void turnsAndFlipsBakeThePhotoAndGesturesMoveItInItsFrame() throws Exception {
        FrameEditorActivity editor = fromHome(photo);
        tap(editor.findViewById(R.id.button_pip_layout));
        // Turns and flips are baked into backupBitmap. A left turn gives 480x640, with green
        // top-left, white top-right, red bottom-left and blue bottom-right.
        tap(editor.findViewById(R.id.button_straighten_rotate_left));
        assertQuarters(editor.backupBitmap, 480, 640, Color.GREEN, Color.WHITE, Color.RED, Color.BLUE);
        tap(editor.findViewById(R.id.button_straighten_rotate_right));
        assertQuarters(editor.backupBitmap, 640, 480, QUARTERS);
        // Back upright, a horizontal flip swaps left and right. The vertical flip after it swaps
        // top and bottom, leaving white and blue on top.
        tap(editor.findViewById(R.id.button_straighten_flip_horizontal));
        assertQuarters(editor.backupBitmap, 640, 480, Color.GREEN, Color.RED, Color.WHITE, Color.BLUE);
        tap(editor.findViewById(R.id.button_straighten_flip_vertical));
        assertQuarters(editor.backupBitmap, 640, 480, Color.WHITE, Color.BLUE, Color.GREEN, Color.RED);

        pickFrameInFrameTool(editor, 0);
        View root = editor.findViewById(R.id.layout_pip_main);
        float[] before = values(editor.imageMatrix);
        // One finger moves from (400, 900) to (500, 1000) in 20-pixel steps, so the photo's
        // translation must grow by 100 on each axis, to within a pixel.
        TestKit.drag(root, 400, 900, 420, 920, 440, 940, 460, 960, 480, 980, 500, 1000, 500, 1000);
        float[] moved = values(editor.imageMatrix);
        assertEquals(before[Matrix.MTRANS_X] + 100, moved[Matrix.MTRANS_X], 1);
        assertEquals(before[Matrix.MTRANS_Y] + 100, moved[Matrix.MTRANS_Y], 1);

        // Fingers 400 pixels apart spread to 800 apart, a factor of 2 about the same centre. The
        // scale must then rise by more than 1.5 times.
        twoFingers(root, new float[]{211, 900, 611, 900}, new float[]{11, 900, 811, 900});
        assertTrue(values(editor.imageMatrix)[Matrix.MSCALE_X] > moved[Matrix.MSCALE_X] * 1.5f);

        // Two fingers 200 apart, side by side, end 200 apart one above the other: a quarter turn
        // with no scaling. MSCALE_X, the cosine term, drops to about 0, and the skew term then
        // carries the scale, which is above 1 after the pinch.
        twoFingers(root, new float[]{300, 900, 500, 900}, new float[]{400, 800, 400, 1000});
        float[] turned = values(editor.imageMatrix);
        assertEquals(0, turned[Matrix.MSCALE_X], 0.01);
        assertTrue(Math.abs(turned[Matrix.MSKEW_X]) > 1);
    }

    // J14
    @Test
    public void theWatermarkShowsCanBeClearedAndGoesIntoTheSavedPicture() throws Exception {
        FrameEditorActivity editor = fromHome(photo);
        assertFalse(editor.waterMarkView.isHidden());
        // The watermark must show in the white corner both on screen (mapped by imageMatrix) and
        // in the saved file (scaled from the 640x480 photo).
        assertTrue(markedCorner(TestKit.snapshot(editor.findViewById(R.id.layout_pip_main)), editor) > 50);
        assertTrue(markedCorner(save(editor), null) > 50);

        editor = fromHome(photo);
        // Back first closes the sticker panel that the home caller opens, so the later tap reaches
        // the photo.
        editor.onBackPressed();
        float x = editor.waterMarkView.getWaterMarkPositionX() + 20;
        float y = editor.waterMarkView.getWaterMarkPositionY() - 5;
        // A drag that starts and ends at one point, just right of and above the watermark's
        // position, acts as a tap on it and must open the watermark panel, child 6.
        TestKit.drag(editor.findViewById(R.id.layout_pip_main), x, y, x, y);
        assertEquals("a tap on the watermark opens its panel", 6, editor.viewFlipper.getDisplayedChild());
        // imvNone hides the watermark, and a save then leaves the white corner with no dark
        // pixels.
        tap(editor.findViewById(R.id.imvNone));
        assertTrue(editor.waterMarkView.isHidden());
        assertEquals(0, markedCorner(save(editor), null));
    }

    // J15
    @Test
    public void saveWritesThePictureWithItsFrameStickerTextAndWatermarkAndShareSendsIt() throws Exception {
        FrameEditorActivity framed = fromHome(photo);
        pickFrameInFrameTool(framed, 0);
        // A 120-pixel magenta disc becomes a sticker of type 0 by way of onAssetPicked, and text
        // is then typed in text_editor and confirmed with its OK icon.
        StickerItem sticker = new StickerItem(-1, TestKit.write(disc(120, Color.MAGENTA),
                new File(app.getFilesDir(), "disc.png"), 0).getAbsolutePath());
        sticker.setType(0);
        framed.onAssetPicked(sticker, 0);
        tap(framed.findViewById(R.id.button_pip_text));
        app.ads2.TextEditorFragment text = (app.ads2.TextEditorFragment) framed.getSupportFragmentManager()
                .findFragmentByTag("text_editor");
        text.textEditor.setText("Hello");
        tap(text.okIcon);
        // This tap does not wait for the editor to finish. It only turns the text into a
        // TextStickerView in stickerContainer before the real save below.
        tap(framed.findViewById(R.id.button_save_pip_image));
        await(() -> framed.stickerContainer.getChildAt(0) instanceof TextStickerView);

        Bitmap saved = save(framed);
        // The frame's colour is sampled at (300, 60) on its border. It must cover more than a
        // tenth of the saved picture, with the disc, the red quarter, white text in the top third
        // and the watermark also present.
        int frameColor = asset("frames/classic/classic_1.png").getPixel(300, 60);
        assertTrue(count(saved, frameColor) > saved.getWidth() * saved.getHeight() / 10);
        assertTrue(count(saved, Color.MAGENTA) > 1000);
        assertTrue(count(saved, Color.RED) > 1000);
        assertTrue("the text over the frame", count(Bitmap.createBitmap(saved, 0, 0, saved.getWidth(), saved.getHeight() / 3), Color.WHITE) > 200);
        assertTrue(markedCorner(saved, null) > 50);

        FrameEditorActivity editor = fromHome(photo);
        tap(editor.findViewById(R.id.button_pip));
        SeekBar opacity = editor.findViewById(R.id.skb_pip_foreground);
        // Dragging the foreground bar left lowers the photo's opacity. The saved pixel must then
        // be translucent, which a .png keeps.
        TestKit.drag(opacity, opacity.getWidth() * 0.9f, 10, opacity.getWidth() * 0.5f, 10);
        assertTrue(Color.alpha(save(editor).getPixel(100, 100)) < 255);
        assertTrue(lastSaved().getName().endsWith(".png"));

        editor = fromHome(photo);
        // actionShare targets one app's package with the saved file's content URI from
        // FileLocator. actionShareFallback wraps the same stream in a system chooser.
        editor.save(editor.actionShare);
        Intent share = awaitStarted(editor);
        assertEquals("com.instagram.android", share.getPackage());
        assertEquals(FileLocator.getUriForFile(app, lastSaved(), false), share.getParcelableExtra(Intent.EXTRA_STREAM));
        editor.save(editor.actionShareFallback);
        Intent chooser = awaitStarted(editor);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(FileLocator.getUriForFile(app, lastSaved(), false), ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT))
                .getParcelableExtra(Intent.EXTRA_STREAM));
    }

    // J15 (share from the header)
    @Test
    public void shareSavesThePictureAndOpensTheChooserOnItWithoutInstagram() throws Exception {
        FrameEditorActivity editor = fromHome(photo);
        tap(editor.findViewById(R.id.button_pip_layout));
        tap(editor.findViewById(R.id.button_straighten_rotate_left));
        // A device that checks what it starts, with its system chooser and no Instagram.
        shadowOf(app).checkActivities(true);
        ComponentName chooserScreen = new ComponentName("android", "com.android.internal.app.ChooserActivity");
        IntentFilter choosing = new IntentFilter(Intent.ACTION_CHOOSER);
        choosing.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(chooserScreen);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(chooserScreen, choosing);
        tap(editor.findViewById(R.id.button_share_pip_image));
        Intent chooser = awaitStarted(editor);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(FileLocator.getUriForFile(app, lastSaved(), false), ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT))
                .getParcelableExtra(Intent.EXTRA_STREAM));
        // The fallback also shows the toast about the missing app. The editor stays open, and the
        // saved picture keeps the left turn made before sharing.
        assertEquals(app.getString(R.string.no_instagram_app_install), ShadowToast.getTextOfLatestToast());
        assertFalse(editor.isFinishing());
        Bitmap saved = BitmapFactory.decodeFile(lastSaved().getAbsolutePath());
        assertTrue(saved.getWidth() < saved.getHeight());
        assertQuarters(saved, saved.getWidth(), saved.getHeight(), Color.GREEN, Color.WHITE, Color.RED, Color.BLUE);
    }

    // J16, J19 (the interstitial before leaving)
    @Test
    public void backClosesWhatIsOpenThenAsksBeforeLeaving() throws Exception {
        FrameEditorActivity editor = fromHome(photo);
        // The first back only closes the panel the editor opened on.
        editor.onBackPressed();
        assertEquals(9, editor.viewFlipper.getDisplayedChild());

        // The editor records the added sticker as unsaved. The next back clears the flag without
        // leaving.
        editor.addStickerBitmap(TestKit.quarters(50, 50), true);
        assertTrue(editor.hasUnsavedChanges);
        editor.onBackPressed();
        assertFalse(editor.hasUnsavedChanges);
        assertFalse(editor.isFinishing());

        // With nothing open, back asks in a dialog. The negative button keeps the editor, and the
        // positive one finishes it.
        editor.onBackPressed();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        TestKit.settle();
        assertFalse(editor.isFinishing());
        editor.onBackPressed();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestKit.settle();
        assertTrue(editor.isFinishing());
    }

    // J17
    @Test
    public void resultsOfTheGalleryTheCutScreenAndTheShopReachTheEditor() throws Exception {
        FrameEditorActivity editor = fromHome(photo);
        // The cut button starts a chooser for a gallery pick. Its result must start CutActivity,
        // whose saved cut then returns to the editor as a 200x100 sticker.
        tap(editor.findViewById(R.id.button_pip_cut));
        Intent gallery = shadowOf(editor).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, gallery.getAction());
        File picked = TestKit.write(TestKit.quarters(200, 100), new File(app.getFilesDir(), "picked.png"), 0);
        shadowOf(editor).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        CutActivity cut = TestKit.start(awaitStarted(editor));
        cut.saveCut();
        TestKit.returnResult(editor, cut);
        assertQuarters(editor.activeStickerView.getSavedStickerBitmap(), 200, 100, QUARTERS);

        TestKit.write(TestKit.quarters(300, 300), new File(app.getFilesDir(), "bg/mine/mine_1.png"), 0);
        // The add-background button opens the shop with request code 2313 in its extras. A
        // finished download of pack mine, returned as the result, must add mine last to assetNames
        // and load its first image.
        tap(editor.findViewById(R.id.btnAddBackground));
        ShopActivity shop = TestKit.next(editor);
        assertEquals(2313, shop.getIntent().getIntExtra("request", 0));
        shop.shopFragment.downloadCompleted = true;
        shop.onAssetPicked(new StickerItem("", "", "mine", "background"), 0);
        TestKit.returnResult(editor, shop);
        assertEquals("mine", editor.assetNames.get(editor.assetNames.size() - 1));
        assertEquals(new File(app.getFilesDir(), "bg/mine/mine_1.png").getAbsolutePath(), editor.backgroundItems.get(0).getPath());
    }

    // J19
    @Test
    public void theBannerSlotIsReservedForTheUnpaidAndGoneForPremium() throws Exception {
        FrameEditorActivity editor = fromHome(photo);
        View slot = editor.findViewById(R.id.fml_frame_sponsored);
        assertEquals(View.VISIBLE, slot.getVisibility());
        // Without premium, the sponsored slot stays visible and empty, and adHeight equals the
        // smart banner's height.
        assertEquals(0, ((ViewGroup) slot).getChildCount());
        float banner = AdSize.SMART_BANNER.getHeightInPixels(editor);
        assertEquals(banner, editor.adHeight, 0);
        // The photo is centred at (containerHeight + banner) / 2. For example, a 1000-pixel
        // container, a 100-pixel banner and a scale of 1 give a top of 550 - 240 = 310.
        assertEquals((editor.containerHeight + banner) / 2 - 480 * values(editor.imageMatrix)[Matrix.MSCALE_Y] / 2,
                values(editor.imageMatrix)[Matrix.MTRANS_Y], 1);

        BillingStandIn.setPurchasedForTest(PremiumHelper.SKU_PREMIUM, true);
        assertEquals(View.GONE, fromHome(photo).findViewById(R.id.fml_frame_sponsored).getVisibility());
    }

    // How the callers start the editor

    private FrameEditorActivity fromHome(File file) {
        // Orientation 0, fromCamera true and no tool, which is how most tests open the home photo.
        return fromHome(file.getAbsolutePath(), 0, true, null);
    }

    private FrameEditorActivity fromHome(String path, int orientation, boolean fromCamera, String tool) {
        if (home == null) {
            // Started only on the first call in a test; later calls reuse it and its fields.
            home = TestKit.start(TestKit.launcherIntent());
        }
        home.openFrameEditor(path, orientation, fromCamera, tool);
        // openFrameEditor starts the editor from home, and TestKit.next returns the activity it
        // started.
        return TestKit.next(home);
    }

    private FrameEditorActivity fromListPhoto(int position) {
        // The list screen gets the photo path, KEY_CHOOSE 1 and KEY_MAX_COUNT 4. Selecting a
        // position then starts the editor.
        ListPhotoActivity list = TestKit.start(new Intent(app, ListPhotoActivity.class)
                .putExtra("IMAGE_PATH", photo.getAbsolutePath()).putExtra("KEY_CHOOSE", 1).putExtra("KEY_MAX_COUNT", 4));
        list.onItemSelected(position);
        return TestKit.next(list);
    }

    /** The cut-frame flow: the cut screen writes tmp191119 and opens the editor, with a background pack or none. */
    private FrameEditorActivity fromCut(String backgroundPack) throws InterruptedException {
        // from -3 marks the cut-frame flow. shop is true, with typeItem and package, only when a
        // background pack is named.
        Intent intent = new Intent(app, CutActivity.class).putExtra("from", -3).putExtra("path", photo.getAbsolutePath())
                .putExtra("orientationImage", 0).putExtra("shop", backgroundPack != null);
        if (backgroundPack != null) {
            intent.putExtra("typeItem", "background").putExtra("package", backgroundPack);
        }
        CutActivity cut = TestKit.start(intent);
        cut.saveCut();
        FrameEditorActivity editor = TestKit.next(cut);
        // The cut photo is placed as the active sticker after the editor opens, so callers wait
        // for activeStickerView.
        await(() -> editor.activeStickerView != null);
        return editor;
    }

    // Taps, gestures, waits

    private static void tap(View view) {
        view.performClick();
        // Settling runs work the click posts, so a panel or fragment has changed before the next
        // check.
        TestKit.settle();
    }

    private static void tapItem(RecyclerView list, int position) {
        // Scrolling first binds a holder for the position, since findViewHolderForAdapterPosition
        // gives null for an item not laid out.
        list.scrollToPosition(position);
        TestKit.settle();
        clickable(list.findViewHolderForAdapterPosition(position).itemView).performClick();
        TestKit.settle();
    }

    /**
     * Searches depth first for the view that holds the click listener, because the listener may
     * sit on a child of the item view. If none is found, the view itself is returned.
     */
    private static View clickable(View view) {
        if (view.hasOnClickListeners() || !(view instanceof ViewGroup)) {
            return view;
        }
        for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
            View found = clickable(((ViewGroup) view).getChildAt(i));
            if (found.hasOnClickListeners()) {
                return found;
            }
        }
        return view;
    }

    /** The frame tool's list over the photo: its frame at that place is put around the photo. */
    private static void pickFrameInFrameTool(FrameEditorActivity editor, int position) {
        // Opens frameImageFragment, taps a frame in its rcvFrameList, then presses back so the
        // tool closes and the photo shows in the frame.
        tap(editor.findViewById(R.id.button_frame_overlay));
        Fragment tool = editor.getSupportFragmentManager().findFragmentByTag("frameImageFragment");
        tapItem(tool.getView().findViewById(R.id.rcvFrameList), position);
        editor.onBackPressed();
        TestKit.settle();
    }

    private static void twoFingers(View view, float[] from, float[] to) {
        long down = SystemClock.uptimeMillis();
        // The pointer index 1 shifted into the action's index bits marks the second finger for
        // POINTER_DOWN and POINTER_UP.
        int second = 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
        touch(view, down, MotionEvent.ACTION_DOWN, from[0], from[1]);
        touch(view, down, MotionEvent.ACTION_POINTER_DOWN | second, from);
        // Ten moves interpolate each coordinate in a straight line; for example, 211 toward 11 is
        // at 211 + (-200) * 5 / 10 = 111 at step 5.
        for (int step = 1; step <= 10; step++) {
            float[] at = new float[4];
            for (int i = 0; i < 4; i++) {
                at[i] = from[i] + (to[i] - from[i]) * step / 10;
            }
            touch(view, down, MotionEvent.ACTION_MOVE, at);
        }
        // The second finger lifts first, then the first finger ends the gesture at its end point.
        touch(view, down, MotionEvent.ACTION_POINTER_UP | second, to);
        touch(view, down, MotionEvent.ACTION_UP, to[0], to[1]);
        TestKit.settle();
    }

    private static void touch(View view, long down, int action, float... xy) {
        // xy holds x, y pairs, one pair per finger, and pointer ids follow their order from 0.
        int count = xy.length / 2;
        MotionEvent.PointerProperties[] pointers = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            pointers[i] = new MotionEvent.PointerProperties();
            pointers[i].id = i;
            pointers[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
            coords[i].pressure = 1;
            coords[i].size = 1;
        }
        // Pressure and size 1, precision 1, and zero meta state, buttons, device, edge flags,
        // source and flags.
        MotionEvent event = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, count, pointers, coords,
                0, 0, 1, 1, 0, 0, 0, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /** Waits up to a minute: the editor renders and saves on background threads. */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        // 1200 polls of 50 ms make the minute. Each poll idles the main looper so background
        // results posted to it are applied.
        for (int i = 0; i < 1200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        // Checked once more so a timeout fails with the condition's last value.
        assertTrue(condition.getAsBoolean());
    }

    private static Intent awaitStarted(Activity activity) throws InterruptedException {
        // Waits for the started intent because the start may follow background work.
        await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Taps save and waits for the editor to finish; the picture it wrote. */
    private Bitmap save(FrameEditorActivity editor) throws InterruptedException {
        // Emptying the album folder first makes lastSaved return the picture from this save.
        File[] old = ImageUtils.getAlbumFolder("/" + app.getString(R.string.directory)).listFiles();
        for (int i = 0; old != null && i < old.length; i++) {
            old[i].delete();
        }
        tap(editor.findViewById(R.id.button_save_pip_image));
        // The editor finishes once it has written the picture.
        await(editor::isFinishing);
        return BitmapFactory.decodeFile(lastSaved().getAbsolutePath());
    }

    private File lastSaved() {
        File[] files = ImageUtils.getAlbumFolder("/" + app.getString(R.string.directory)).listFiles();
        assertNotNull(files);
        // Needs at least one file; the newest by modification time wins.
        File last = files[0];
        for (File file : files) {
            last = file.lastModified() > last.lastModified() ? file : last;
        }
        return last;
    }

    // Pictures

    private Bitmap asset(String path) throws Exception {
        try (InputStream in = app.getAssets().open(path)) {
            return BitmapFactory.decodeStream(in);
        }
    }

    private static Bitmap border(int width, int height, int color) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Paint paint = new Paint();
        paint.setColor(color);
        paint.setStyle(Paint.Style.STROKE);
        // The 40-pixel stroke is centred on the bitmap's edges, so 20 pixels of it fall inside,
        // leaving a transparent middle.
        paint.setStrokeWidth(40);
        new Canvas(bitmap).drawRect(0, 0, width, height, paint);
        return bitmap;
    }

    private static Bitmap disc(int size, int color) {
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Paint paint = new Paint();
        paint.setColor(color);
        new Canvas(bitmap).drawCircle(size / 2f, size / 2f, size / 2f, paint);
        return bitmap;
    }

    private static boolean shows(Button button, int drawable) {
        // Index 1 of the compound drawables is the top one, the button's icon. It is compared by
        // pixels with the expected resource.
        Bitmap shown = ((BitmapDrawable) button.getCompoundDrawables()[1]).getBitmap();
        return shown.sameAs(((BitmapDrawable) ContextCompat.getDrawable(button.getContext(), drawable)).getBitmap());
    }

    private static boolean visible(FrameEditorActivity editor, String tag) {
        Fragment fragment = editor.getSupportFragmentManager().findFragmentByTag(tag);
        // A missing fragment counts as not visible.
        return fragment != null && fragment.isVisible();
    }

    /** Checks the bitmap's size and the colour in the middle of each quarter (within JPEG's error). */
    private static void assertQuarters(Bitmap bitmap, int width, int height, int... colors) {
        assertEquals(width, bitmap.getWidth());
        assertEquals(height, bitmap.getHeight());
        for (int i = 0; i < 4; i++) {
            // For i = 0 to 3, x is width/4 or 3*width/4 and y is height/4 or 3*height/4. With
            // 640x480 that is (160,120), (480,120), (160,360), (480,360).
            int actual = bitmap.getPixel((i % 2 * 2 + 1) * width / 4, (i / 2 * 2 + 1) * height / 4);
            assertTrue("quarter " + i + ": " + Integer.toHexString(actual), near(colors[i], actual));
        }
    }

    private static boolean near(int expected, int actual) {
        // Each of the four channels must differ by less than 24.
        return Math.abs(Color.red(expected) - Color.red(actual)) < 24 && Math.abs(Color.green(expected) - Color.green(actual)) < 24
                && Math.abs(Color.blue(expected) - Color.blue(actual)) < 24 && Math.abs(Color.alpha(expected) - Color.alpha(actual)) < 24;
    }

    private static int count(Bitmap bitmap, int color) {
        int found = 0;
        // Samples every second pixel in each direction and counts each hit as 4, an estimate of
        // the area. A 640x480 picture takes 320x240 samples.
        for (int y = 0; y < bitmap.getHeight(); y += 2) {
            for (int x = 0; x < bitmap.getWidth(); x += 2) {
                found += near(color, bitmap.getPixel(x, y)) ? 4 : 0;
            }
        }
        return found;
    }

    /**
     * Dark (shadow) pixels in the bottom right corner of the photo, whose quarter is white: the
     * watermark's. The picture is the saved one, or the screen when the editor is given.
     */
    private static int markedCorner(Bitmap bitmap, FrameEditorActivity editor) {
        // The box in photo pixels from (384, 408) to (640, 480): the lower 15% and right 40% of
        // the white quarter.
        float[] box = {640 * 0.6f, 480 * 0.85f, 640, 480};
        if (editor != null) {
            // On screen the box is mapped through imageMatrix; a saved picture is scaled by its
            // size over 640x480.
            editor.imageMatrix.mapPoints(box);
        } else {
            for (int i = 0; i < 4; i++) {
                box[i] *= (i % 2 == 0 ? bitmap.getWidth() / 640f : bitmap.getHeight() / 480f);
            }
        }
        int marked = 0;
        for (int y = (int) box[1]; y < (int) box[3] - 1; y++) {
            for (int x = (int) box[0]; x < (int) box[2] - 1; x++) {
                // A white pixel has red 255, so red below 200 counts as a watermark or shadow
                // pixel. The last row and column of the box are left out.
                marked += Color.red(bitmap.getPixel(x, y)) < 200 ? 1 : 0;
            }
        }
        return marked;
    }

    private static float[] values(Matrix matrix) {
        // Nine values, read with Matrix.MSCALE_X, MTRANS_Y and the other index constants.
        float[] values = new float[9];
        matrix.getValues(values);
        return values;
    }

    /** Where the photo's pixel (x, y) shows on the screen. */
    private static int[] screenPoint(FrameEditorActivity editor, float x, float y) {
        float[] point = {x, y};
        editor.imageMatrix.mapPoints(point);
        // The mapped point is cut to whole pixels.
        return new int[]{(int) point[0], (int) point[1]};
    }

    /** The photo's colour under a point of the screen. */
    private static int photoUnder(FrameEditorActivity editor, float[] screen) {
        Matrix inverse = new Matrix();
        editor.imageMatrix.invert(inverse);
        float[] point = screen.clone();
        inverse.mapPoints(point);
        // The point is mapped back into photo pixels and read from backupBitmap.
        return editor.backupBitmap.getPixel((int) point[0], (int) point[1]);
    }
}
