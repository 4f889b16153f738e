/*
 * Hosts a body-photo editor. It loads one image, runs one edit tool at a time on a mutable working
 * bitmap, and keeps an undo/redo history as numbered PNG files in internal storage. On a fresh
 * start, LoadImageRunnable decodes, scales and rotates the input on a worker thread. After a
 * configuration change, RestoreImageRunnable reads the stored original and the current history
 * step instead. Either path then posts initViews to the main thread, which wires up the menu and
 * clears the busy flag. Tools write results back through applyResult, which appends a history
 * step. SaveImageTask exports the working bitmap to the gallery and opens the share screen.
 */
package com.bramerel.ui.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.snackbar.Snackbar;
import com.bramerel.editor.velnevia.ScaleImage;
import com.bramerel.frame.ads.AdHelper;
import com.safedk.android.utils.Logger;

import foto.arte.selfie.camera.filter.beauty.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import adapter.ToolMenuAdapter;

import collage.ui.DialogUtils;
import collage.ui.FragmentHelper;

import app.ads2.BuyPremiumDialogFragment;

import tools.EnhanceTool;
import tools.HeightTool;
import tools.HipsTool;
import tools.WaistTool;
import tools.RefineTool;
import tools.SkinColorTool;

public class VelneViaActivity extends AppCompatActivity implements View.OnTouchListener, imaging.BitmapHistoryLoader.OnLoadListener, View.OnClickListener {

    /**
     * bitmap is the mutable working image that tools and applyResult draw into; originalBitmap is
     * the unedited decode, shown while the before view is held and copied back when undo reaches
     * step 0.
     */
    public Bitmap bitmap, originalBitmap;
    /**
     * Recreated on every applyResult call so that it always wraps the current bitmap object, which
     * undo, redo and restore replace.
     */
    public Canvas canvas;
    public View shareButton, backButton, undoButton, redoButton;
    public ScaleImage imageView;

    /**
     * Shown by SaveImageTask.onPreExecute and hidden again in onPostExecute.
     */
    public loading.LoadingDialog saveLoader;
    public ConstraintLayout topUtils, menuContainer;
    public RecyclerView menuRecycler;
    public FrameLayout beforeLayout;
    public Handler handler = new Handler();
    public Snackbar snackbar;
    /**
     * true blocks onClick and onBackPressed. It stays true until initViews runs, is set again
     * whenever a tool opens, and is cleared once the tool is ready for input and when it closes.
     */
    public boolean busy = true;
    /**
     * Gallery URI set by saveToGallery on the save worker thread; openSaveAndShare treats null as
     * a failed save.
     */
    public Uri shareUri;
    public String imagePath;
    public ToolMenuAdapter adapter;
    public List<model.ToolMenuItem> menuItems;

    public boolean skinColorSelected;
    public String feature;
    public EditTool tool;
    /**
     * Step N is stored as main_N.png for N of 1 or more, while step 0 is the in-memory original
     * and is never written. currentId is the step currently shown and lastId the newest step that
     * redo can reach. historyIndex is the step last requested, so it can run ahead of currentId
     * while a load from BitmapHistoryLoader is pending.
     */
    public int currentId, lastId, historyIndex; // [currentId .. lastId]
    public ToolMenuAdapter.OnToolSelectedListener toolListener = new ToolSelectListener();
    public boolean hairColorMode; // hair color mode: only the color tool is shown
    /**
     * EXIF orientation constant read from the intent; LoadImageRunnable maps it to a rotation
     * angle.
     */
    public int orientation = 0;
    public boolean finishAfterSave;

    /**
     * Static accessor used by LoadImageRunnable to read the orientation field.
     */
    public static int getOrientation(VelneViaActivity instance) {
        return instance.orientation;
    }

    /**
     * Logs the call, then starts the intent; a null intent is ignored.
     */
    public static void startActivityLogged(Activity activity, Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/app/Activity;->startActivity(Landroid/content/Intent;)V");
        if (intent == null) {
            return;
        }
        activity.startActivity(intent);
    }

    @Override
    public void onBitmapLoaded(Bitmap result, int version, int currentVersion) {
        // load failed: keep the previous history index
        if (result == null) {
            // On a failed load, the request is rolled back to the step that was shown before it,
            // so the next undo or redo starts from there.
            historyIndex = version;
        } else if ((currentVersion > version && currentId < currentVersion) || (currentVersion < version && currentVersion < currentId)) {
            // The old working bitmap is released before it is replaced. A result that is not
            // mutable is copied, because tools draw into bitmap.
            bitmap.recycle();
            if (!result.isMutable()) {
                bitmap = result.copy(Bitmap.Config.ARGB_8888, true);
                result.recycle();
            } else {
                bitmap = result;
            }
            imageView.setImageBitmap(bitmap);
            currentId = currentVersion;
            historyIndex = currentVersion;
            imageView.refreshImage();
        }
    }

    /**
     * Records the current bitmap as a new history step. It is called through applyResult after a
     * tool has drawn its result, and it needs a non-null tool because it dismisses it.
     */
    public void saveHistoryStep() {
        undoButton.setEnabled(true);

        logEvent("Tool - V");
        currentId++;
        // A new step discards the redo branch. Example: after two undos currentId is 2 and lastId
        // is 4; here currentId becomes 3, main_3 and main_4 are deleted, and lastId becomes 3.
        if (currentId <= lastId) for (int i = currentId; i <= lastId; i++) deleteFile("main_" + i + ".png");
        lastId = currentId;
        historyIndex = lastId;
        // The snapshot is copied before the tool is dismissed and before the writer thread starts.
        // The PNG is therefore encoded from a private copy while the live bitmap may be changed
        // again; the writer recycles the copy when it finishes.
        final Bitmap snapshot = bitmap.copy(Bitmap.Config.ARGB_8888, true);

        tool.dismiss(true);
        final String fileName = "main_" + currentId + ".png";
        (new Thread(new Runnable() {
            public void run() {
                try {
                    OutputStream stream = VelneViaActivity.this.openFileOutput(fileName, 0);
                    snapshot.compress(Bitmap.CompressFormat.PNG, 100, stream);
                    stream.close();
                    snapshot.recycle();
                } catch (Exception e) {
                    Log.d("My", "Error (save Bitmap): " + e.getMessage());
                }
            }
        })).start();
    }

    /**
     * Asks before leaving; on confirmation an interstitial is shown, and the activity finishes
     * once it is done.
     */
    public final void confirmDiscard() {
        DialogInterface.OnClickListener okListener = (dialog, which) -> AdHelper.showInterstitial(VelneViaActivity.this, this::exitActivity, false);

        DialogUtils.showActivityDialog(this, null,
                getString(R.string.discard_unsave_change),
                getString(R.string.discard), true, true, okListener);
    }

    private void exitActivity() {
        finish();
    }

    /**
     * Returns to the main screen after a tool has closed: it clears the menu highlight, forgets
     * the tool, re-enables clicks and shows the tool grid again.
     */
    public void closeTool() {

        adapter.clearSelection();
        tool = null;
        busy = false;
        menuRecycler.setVisibility(View.VISIBLE);
    }

    @SuppressLint("WrongViewCast")
    public void initViews() {

        imageView = findViewById(R.id.mScaleImage);
        topUtils = findViewById(R.id.mTopUtils);
        shareButton = findViewById(R.id.mShare);
        backButton = findViewById(R.id.mBack);
        beforeLayout = findViewById(R.id.mBefore);
        menuRecycler = findViewById(R.id.menuHome);
        undoButton = findViewById(R.id.mUndoButton);
        redoButton = findViewById(R.id.mRedoButton);

        imageView.setImageBitmap(bitmap);
        // Clicks and back presses are accepted from here on, unless a tool opened below sets busy
        // again.
        busy = false;

        String saveDir = media.ImageUtils.getAlbumFolder(getString(R.string.directory)).toString();
        snackbar = Snackbar.make(findViewById(R.id.page), "Saved Successfully in Folder: " + saveDir + "/", Snackbar.LENGTH_LONG);
        snackbar
                .setAction("Share", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        shareImage();
                    }
                })
                .setActionTextColor(Color.parseColor("#fa326b"));

        snackbar.getView().setBackgroundColor(Color.parseColor("#262626"));

        // Six columns hold all six menu items in one row.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 6);
        menuRecycler.setLayoutManager(gridLayoutManager);
        menuRecycler.setHasFixedSize(true);
        adapter = new ToolMenuAdapter(menuItems, this);
        adapter.setItemLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        adapter.setOnToolSelectedListener(toolListener);
        menuRecycler.setAdapter(adapter);
        // Listeners
        shareButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        undoButton.setOnClickListener(this);
        redoButton.setOnClickListener(this);
        beforeLayout.setOnTouchListener(this);

        TextView txtTitle = findViewById(R.id.txt_slim_body_title);
        logEvent("Page - Edit zone");


        View rltTransparentSkinColor = findViewById(R.id.rlt_slim_skin_color_transparent);
        View rltDrawSkinColor = findViewById(R.id.rlt_slim_skin_color_draw);
        menuContainer = findViewById(R.id.containerMenuHome);
        RelativeLayout rltDrawAndEraser = findViewById(R.id.ll_editor_skin_draw_erase);
        RelativeLayout seekbar = findViewById(R.id.seekbarWithTwoIcon);
        ConstraintLayout ctlSkinColor = findViewById(R.id.ctl_editor_skin_color);


        // Hair color mode opens the skin color tool directly and hides the menu container, so no
        // other tool can be picked.
        if (hairColorMode) {
            tool = new SkinColorTool(bitmap, this, imageView);
            menuContainer.setVisibility(View.GONE);
            rltTransparentSkinColor.setVisibility(View.GONE);
            rltDrawSkinColor.setVisibility(View.GONE);
            rltDrawAndEraser.setBackgroundColor(ContextCompat.getColor(this, R.color.sub_menu_main));
            seekbar.setBackgroundColor(ContextCompat.getColor(this, R.color.editor_title));
            txtTitle.setText("Hair Color");


        } else {
            rltTransparentSkinColor.setVisibility(View.VISIBLE);
            rltDrawSkinColor.setVisibility(View.VISIBLE);
        }

        // Only the "full" feature shows the tool grid; a single-feature launch gets only its tool.
        if (feature.equals("full")) menuRecycler.setVisibility(View.VISIBLE);
        else menuRecycler.setVisibility(View.GONE);


        finishAfterSave = false;

        // Maps the launch feature to a menu position in ToolSelectListener. The values "full",
        // "enhance" and "hips", or any other value, open no tool here.
        if (feature.equals("refine"))
            toolListener.onToolSelected(0);
        else if (feature.equals("height"))
            toolListener.onToolSelected(2);
        else if (feature.equals("waist"))
            toolListener.onToolSelected(3);
        else if (feature.equals("skinColor")) {
            toolListener.onToolSelected(5);
            skinColorSelected = true;
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_velnevia);
        // The order of these items fixes the positions that ToolSelectListener switches on (0
        // refine to 5 skin color); reordering them changes which tool each position opens.
        menuItems = new ArrayList<model.ToolMenuItem>();
        menuItems.add(new model.ToolMenuItem(R.drawable.ic_refine_slim_body, R.drawable.ic_refine_active, getString(R.string.refine)));
        menuItems.add(new model.ToolMenuItem(R.drawable.ic_beauty_enhance, R.drawable.ic_beauty_enhance_active, getString(R.string.enhance)));
        menuItems.add(new model.ToolMenuItem(R.drawable.ic_beauty_height, R.drawable.ic_beauty_height_active, getString(R.string.height)));
        menuItems.add(new model.ToolMenuItem(R.drawable.ic_waist, R.drawable.ic_waist_active, getString(R.string.waist)));
        menuItems.add(new model.ToolMenuItem(R.drawable.ic_beauty_hips, R.drawable.ic_beauty_hips_active, getString(R.string.hips)));
        menuItems.add(new model.ToolMenuItem(R.drawable.ic_skin_color, R.drawable.ic_skin_color_active, getString(R.string.skin_color)));

        hairColorMode = getIntent().getBooleanExtra("HairColor", false);

        // SaveImageTask loader
        saveLoader = new loading.LoadingDialog(this);
        AdHelper.showBanner(this, findViewById(R.id.fml_slim_sponsored), 1);

        Thread thread;
        // A fresh launch first deletes every .jpg and .png left in internal storage by an earlier
        // session, because history file names restart at main_1 and would otherwise collide.
        if (savedInstanceState == null) {
            for (String temp : getFilesDir().list()) {
                if (temp.endsWith(".jpg") || temp.endsWith(".png")) deleteFile(temp);
            }


            orientation = getIntent().getExtras().getInt("orientationImage");
            imagePath = getIntent().getStringExtra("path");
            feature = getIntent().getStringExtra("feature");
            // A missing or empty feature means the full editor.
            if (feature == null || feature.equals("")) feature = "full";
            thread = new Thread(new LoadImageRunnable());
        } else {
            lastId = savedInstanceState.getInt("mIdLast");
            feature = savedInstanceState.getString("feature");
            currentId = savedInstanceState.getInt("mIdCurrent");
            // historyIndex is not saved; the shown step becomes the current request.
            historyIndex = currentId;
            thread = new Thread(new RestoreImageRunnable());
        }
        thread.start();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Deletes history files main_0 to main_lastId and the stored original; files above lastId
        // were already deleted on truncation. A configuration change keeps them for the new
        // activity's RestoreImageRunnable.
        if (!isChangingConfigurations()) {
            for (int i = 0; i <= lastId; i++) deleteFile("main_" + i + ".png");
            deleteFile("original.png");
        }

        // clean memory
        if (originalBitmap != null) originalBitmap.recycle();
        if (bitmap != null) bitmap.recycle();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Drops input events still queued for the page, for example taps made just before the
        // activity paused; the call exists from API 19 on.
        if (Build.VERSION.SDK_INT >= 19) findViewById(R.id.page).onCancelPendingInputEvents();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // These keys are read back in onCreate when the activity is recreated, and
        // RestoreImageRunnable uses currentId to pick the step file.
        outState.putInt("mIdCurrent", currentId);
        outState.putInt("mIdLast", lastId);
        outState.putString("feature", feature);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouch(View v, MotionEvent event) {// show/hide before
        // While a finger is held on the before area, the original is shown. ACTION_DOWN swaps it
        // in and ACTION_MOVE keeps it, while UP, CANCEL and any other action fall through and
        // restore the working bitmap.
        int action = event.getAction();
        switch (action) {
            case MotionEvent.ACTION_CANCEL:
                break;
            case MotionEvent.ACTION_DOWN:
                imageView.setImageBitmap(originalBitmap);
                return true;
            case MotionEvent.ACTION_MOVE:
                return true;
        }
        imageView.setImageBitmap(bitmap);
        return true;
    }

    @Override
    public void onBackPressed() {

        // The premium dialog is closed first, before the busy check, so it can be dismissed even
        // while a tool is open.
        BuyPremiumDialogFragment buyPremiumDialog = FragmentHelper.findBuyPremiumDialog(this);
        if (buyPremiumDialog != null && buyPremiumDialog.isVisible()) {
            buyPremiumDialog.dismiss();
            return;
        }

        if (busy) return;

        // With no tool busy, back either asks to discard, when the top bar is visible, or closes
        // the open tool without saving.
        if (topUtils.getVisibility() == View.VISIBLE)
            confirmDiscard();
        else if (tool != null) tool.dismiss(false);
    }

    @Override
    public void onClick(View v) {
        if (busy)
            return;

        switch (v.getId()) {
            case R.id.mShare: {
                // Saving is deferred by 50 ms on a fresh Handler instead of running inside the
                // click.
                new Handler().postDelayed(this::prepareSave, 50);
            }
            break;

            case R.id.mBack: {
                if (!busy)
                    confirmDiscard();
            }
            break;

            case R.id.mUndoButton:
                // For steps 2 and above, the previous step is read from its file asynchronously,
                // and onBitmapLoaded swaps it in. Passing (from, to) lets that callback reject
                // results that arrive out of order.
                if (historyIndex > 1) {
                    historyIndex--;
                    imaging.BitmapHistoryLoader.load(historyIndex + 1, historyIndex, "main_" + historyIndex + ".png", this, this);
                    logEvent("Tool - Back");
                } else if (historyIndex == 1) {
                    historyIndex = 0;
                    currentId = 0;
                    bitmap.recycle();
                    bitmap = originalBitmap.copy(Bitmap.Config.ARGB_8888, true);
                    imageView.setImageBitmap(bitmap);
                    logEvent("Tool - Back");
                    imageView.refreshImage();
                }
                break;


            case R.id.mRedoButton:
                // Redo stops at lastId, the newest step still on disk.
                if (historyIndex < lastId) {
                    historyIndex++;
                    imaging.BitmapHistoryLoader.load(historyIndex - 1, historyIndex, "main_" + historyIndex + ".png", this, this);
                    logEvent("Tool - Forward");
                }
                break;
        }
    }

    private void prepareSave() {
        // In hair color mode the color tool stays open, since there is no menu, so its color is
        // applied into bitmap before export.
        if (hairColorMode)
            if (tool instanceof SkinColorTool) {
                ((SkinColorTool) tool).applyColor();
            }

        startSaveTask();
    }

    public void saveToGallery() {
        // Called on the SaveImageTask worker thread. The file is named by the current time in
        // milliseconds and placed in the app's album directory.
        shareUri = media.ImageUtils.saveBitmap(this, bitmap, System.currentTimeMillis() + ".png", "/" + getString(R.string.directory), true);
    }

    public void logEvent(String name) {
    }

    public void shareImage() {
        logEvent("Share buttons - tap");
        final Intent intent = new Intent(Intent.ACTION_SEND);
        // Shares the URI from the last save; before any save, shareUri is null.
        intent.setType("image/jpeg");
        intent.putExtra(Intent.EXTRA_STREAM, shareUri);
        startActivityLogged(this, Intent.createChooser(intent, "Share to"));
    }

    public void startSaveTask() {
        new SaveImageTask().execute();
    }

    /**
     * Entry point for a tool's finished result. The result is drawn unscaled at the origin over
     * the working bitmap, then recorded as a history step, which also dismisses the tool.
     */
    public void applyResult(Bitmap result) {
        canvas = new Canvas(bitmap);
        canvas.drawBitmap(result, 0, 0, null);
        saveHistoryStep();
        menuRecycler.setVisibility(View.VISIBLE);
    }

    /**
     * dismiss(true) closes a tool after its result has been applied; dismiss(false) closes it and
     * discards its changes.
     */
    public interface EditTool {
        void dismiss(boolean isSave);
    }

    public class ToolSelectListener implements ToolMenuAdapter.OnToolSelectedListener {
        @Override
        public void onToolSelected(int position) {
            busy = true; // block main-screen actions while a tool is open
            logEvent("Tool - open");
            if (tool != null) tool.dismiss(false);

            switch (position) {
                case 0:
                    tool = new RefineTool(bitmap, VelneViaActivity.this, imageView);
                    break;
                case 1:
                    tool = new EnhanceTool(bitmap, VelneViaActivity.this, imageView);
                    break;
                case 2:
                    tool = new HeightTool(bitmap, VelneViaActivity.this, imageView);
                    break;
                case 3:
                    tool = new WaistTool(bitmap, VelneViaActivity.this, imageView);
                    break;
                case 4:
                    tool = new HipsTool(bitmap, VelneViaActivity.this, imageView);
                    break;
                case 5:
                    tool = new SkinColorTool(bitmap, VelneViaActivity.this, imageView);
                    break;
            }
        }
    }

    public class RestoreImageRunnable implements Runnable {
        /**
         * Rebuilds the editor after recreation. It clears the tool_ files on this worker thread,
         * decodes original.png, then decodes the current step on the main thread and calls
         * initViews.
         */
        public void run() {
            int i = 0;

            // Delete all tool history images
            while (true) {
                try {
                    i++;
                    boolean deleted = deleteFile("tool_" + i + ".jpg");
                    if (!deleted) deleted = deleteFile("tool_" + i + ".png");
                    // stop at the first index with no file left
                    if (!deleted) break;

                } catch (Exception e) {
                    e.printStackTrace();
                    // Close Activity if cannot delete
                    handler.post(new Runnable() {
                        public void run() {
                            finish();
                        }
                    });
                    return;
                }
            }
            try (FileInputStream in = new FileInputStream(new File(getFilesDir(), "original.png"))) {
                final Bitmap original = BitmapFactory.decodeStream(in);
                if (original == null) throw new IOException("original.png unreadable");
                handler.post(new Runnable() {
                    public void run() {
                        originalBitmap = original;
                        try {
                            // At step 0 no main_0.png exists, so opening it throws and the catch
                            // below falls back to a copy of the original.
                            File file = new File(getFilesDir(), "main_" + currentId + ".png");
                            // Mutable: applyResult and the tools draw into it.
                            BitmapFactory.Options options = new BitmapFactory.Options();
                            options.inMutable = true;
                            try (FileInputStream stepIn = new FileInputStream(file)) {
                                bitmap = BitmapFactory.decodeStream(stepIn, null, options);
                            }
                            // if cannot load image when rotated screen or when rerun app
                            if (bitmap == null) {
                                bitmap = originalBitmap.copy(Bitmap.Config.ARGB_8888, true);
                                currentId = 0;
                                historyIndex = 0;
                            }
                        } catch (IOException e) {
                            bitmap = originalBitmap.copy(Bitmap.Config.ARGB_8888, true);
                            currentId = 0;
                            historyIndex = 0;
                            e.printStackTrace();
                        }
                        initViews();
                    }
                });
            } catch (IOException e) {
                e.printStackTrace();
                // Without the original there is nothing to edit: close, as when the history
                // cannot be cleared.
                handler.post(VelneViaActivity.this::finish);
            }
        }
    }

    public class LoadImageRunnable implements Runnable {
        /**
         * Decodes the launch image into originalBitmap, normalizes its size and rotation, and
         * keeps a copy on disk for restores. It then makes the working copy and posts initViews.
         */
        public void run() {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inMutable = true;

            try {
                int angle = 0;
                // Orientation values other than the three rotations, such as normal or flipped,
                // leave angle at 0.
                switch (getOrientation(VelneViaActivity.this)) {
                    case ExifInterface.ORIENTATION_ROTATE_90:
                        angle = 90;
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_180:
                        angle = 180;
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_270:
                        angle = 270;
                        break;
                }

                Uri uri = Uri.parse(imagePath);

                // The decode is bounded near 1500 px, and the block below then caps the longer
                // side at exactly 1500. Example: 4000×3000 gives ratio 0.375 and a result of
                // 1500×1125.
                originalBitmap = media.ImageUtils.decodeUri(VelneViaActivity.this, uri, 1500, 1500);

                if (originalBitmap == null) {
                    finish();
                    return;
                }

                int width = originalBitmap.getWidth();
                int height = originalBitmap.getHeight();

                int max = Math.max(width, height);

                if (max > 1500) {
                    float ratio = ((float) 1500) / max;

                    width = (int) (width * ratio);
                    height = (int) (height * ratio);

                    Bitmap unscaled = originalBitmap;
                    originalBitmap = Bitmap.createScaledBitmap(originalBitmap, width, height, true);
                    unscaled.recycle();
                }

                if (angle != 0) {
                    // Rotate
                    Matrix matrix = new Matrix();
                    matrix.postRotate(angle);

                    // Rotate
                    Bitmap unrotated = originalBitmap;
                    // width and height hold the dimensions after scaling, so the rotation covers
                    // the whole bitmap; a 90° or 270° turn swaps its sides.
                    originalBitmap = Bitmap.createBitmap(originalBitmap, 0, 0, width, height, matrix, true);
                    unrotated.recycle();
                }

                if (originalBitmap == null) {
                    finish();
                    return;
                }

                // Mutable?
                if (!originalBitmap.isMutable()) {
                    Bitmap mutable = originalBitmap.copy(Bitmap.Config.ARGB_8888, true);
                    originalBitmap.recycle();
                    originalBitmap = mutable;
                }
                File file = new File(imagePath);
                // An input that lies in the app's own external Pictures folder, such as a camera
                // capture, is deleted once decoded, since the original is kept internally from
                // here on.
                if (file.getParentFile().equals(getExternalFilesDir(Environment.DIRECTORY_PICTURES)))
                    if (file.delete()) logEvent("Camera - Tap");

                bitmap = originalBitmap.copy(Bitmap.Config.ARGB_8888, true);

                // Writes the original for RestoreImageRunnable, in JPEG format under the name
                // original.png, on its own thread. It reads originalBitmap while the main thread
                // may also use it.
                new Thread(new Runnable() {
                    public void run() {
                        try {
                            OutputStream stream = VelneViaActivity.this.openFileOutput("original.png", 0);
                            originalBitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
                            stream.close();
                        } catch (Exception e) {
                            Log.d("My", "Error (save Original): " + e.getMessage());
                        }
                    }
                }).start();

                handler.post(new Runnable() {
                    public void run() {
                        initViews();
                    }
                });
            } catch (Throwable ignored) {
                finish();
            }
        }
    }

    /**
     * Shows progress in onPreExecute, exports the bitmap off the main thread in doInBackground,
     * then hides progress and routes to the share screen after an interstitial.
     */
    public class SaveImageTask extends task.AsyncTaskBase<Object, Object, Object> {

        @Override
        public Object doInBackground(Object... arg0) {
            saveToGallery();
            return null;
        }

        @Override
        public void onPostExecute(Object result) {
            saveLoader.hide();
            findViewById(R.id.progressSave).setVisibility(View.INVISIBLE);
            findViewById(R.id.imv_body_save).setVisibility(View.VISIBLE);

            AdHelper.showInterstitial(VelneViaActivity.this, this::openSaveAndShare, false);
        }

        private void showError() {
            Toast.makeText(VelneViaActivity.this, getResources().getString(R.string.error), Toast.LENGTH_LONG).show();
        }

        private void openSaveAndShare() {
            // A null shareUri means the export failed; the error toast is posted to the UI thread.
            if (shareUri == null) {
                runOnUiThread(this::showError);
            } else if (shareUri != null) {
                // The share screen receives the saved image URI as a string under KEY_CHOOSE, and
                // a snackbar on this screen reports the folder and offers a share action.
                Intent intent = new Intent(VelneViaActivity.this, SaveAndShareActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("KEY_CHOOSE", shareUri.toString());
                intent.putExtras(bundle);
                startActivityLogged(VelneViaActivity.this, intent);
                snackbar.show();

                if (finishAfterSave) finish();
            }
        }

        @Override
        public void onPreExecute() {
            findViewById(R.id.progressSave).setVisibility(View.VISIBLE);
            findViewById(R.id.imv_body_save).setVisibility(View.INVISIBLE);
            saveLoader.show();
        }
    }
}
