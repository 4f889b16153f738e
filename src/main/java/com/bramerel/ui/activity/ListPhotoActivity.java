/*
 * Lists device photos in a three-column grid. A tap either opens SaveAndShareActivity with that
 * photo or launches FrameEditorActivity, depending on the KEY_CHOOSE mode passed in the start
 * intent. loadData reads the intent extras, finds the views, fills the adapter and shows a banner,
 * and bindEvents then picks the title from the mode. The fields set in loadData are shared with
 * bindEvents, onClick and onItemSelected, so loadData has to run before them. The adapter reports
 * taps back through onItemSelected.
 */
package com.bramerel.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.ui.picker.PhotoChooseAdapter;

import app.base.BaseActivity;
import app.base.BaseContentActivity;

import com.bramerel.frame.ads.AdHelper;
import com.bramerel.helper.util.FileLocator;
import com.safedk.android.utils.Logger;

import foto.arte.selfie.camera.filter.beauty.R;

import java.util.ArrayList;

import listener.OnItemSelectListener;

import model.PhotoItem;

import util.BitmapUtil;
import common.DimenUtil;

public class ListPhotoActivity extends BaseContentActivity implements OnItemSelectListener, View.OnClickListener {
    public View backButton;
    public TextView countText;
    public TextView titleText;
    public ArrayList<PhotoItem> photos;
    public RecyclerView recyclerView;
    public PhotoChooseAdapter adapter;
    /**
     * Upper limit passed to the adapter, read from KEY_MAX_COUNT; it is 0 when the extra is
     * absent.
     */
    public int maxCount;
    /**
     * Mode read from KEY_CHOOSE: 3 opens the tapped photo for saving and sharing, and any other
     * value sends the tap position to the frame editor.
     */
    public int chooseMode;
    /**
     * Passed on to the frame editor as selectedImagePath; it is null when IMAGE_PATH is missing.
     */
    public String imagePath;

    // Logs the call, then starts the activity unless the intent is null
    public static void startActivityLogged(Activity activity, Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/app/Activity;->startActivity(Landroid/content/Intent;)V");
        if (intent == null) {
            return;
        }
        activity.startActivity(intent);
    }

    @Override
    public void setupPage() {

    }

    @Override
    public int getLayoutResId() {
        return R.layout.layout_list;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public BaseActivity.ToolbarMode getToolbarMode() {
        return BaseActivity.ToolbarMode.NONE;
    }

    @Override
    public void loadData() {
        DimenUtil.applyWindowInsets(this);
        FrameLayout adLayout = findViewById(R.id.fml_list_photo_sponsored);
        AdHelper.showBanner(this, adLayout, 1);
        
        // getExtras returns null when the start intent carries no extras, so callers must always
        // supply a bundle; a missing int key reads as 0.
        maxCount = getIntent().getExtras().getInt("KEY_MAX_COUNT");
        chooseMode = getIntent().getExtras().getInt("KEY_CHOOSE");
        imagePath = getIntent().getExtras().getString("IMAGE_PATH");
        countText = findViewById(R.id.tv_count);
        titleText = findViewById(R.id.tv_title);
        backButton = findViewById(R.id.btn_back);
        // Every mode lists the photos. In modes other than 3, taps are treated as frame positions.
        photos = BitmapUtil.loadPhotos(this);
        adapter = new PhotoChooseAdapter(photos, this.appContext, maxCount, this);
        recyclerView = findViewById(R.id.rcv_data);
        LinearLayoutManager gridLayoutManager = new GridLayoutManager(appContext, 3);
        gridLayoutManager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(gridLayoutManager);
        backButton.setOnClickListener(this);
        countText.setOnClickListener(this);
    }

    @Override
    public void bindEvents() {
        // titleText is assigned in loadData, so this needs loadData to have run first.
        if (chooseMode == 3) {
            titleText.setText(getString(R.string.gallery));
        } else {
            titleText.setText(getString(R.string.choose_photo));
        }
    }

    @Override
    public void onClick(View v) {
        if (v == backButton) {
            this.onBackPressed();
        }
    }

    @Override
    public void onItemSelected(int position) {
        if (chooseMode == 3) {
            Bundle bundle = new Bundle();
            // The tapped photo's path is sent under the same KEY_CHOOSE key that brought the mode
            // into this screen.
            bundle.putString("KEY_CHOOSE", photos.get(position).getPath());
            DimenUtil.openActivity(appContext, SaveAndShareActivity.class, bundle);
            // Finishing takes this list off the back stack, so going back from the next screen
            // does not return here.
            finish();
        } else {
            int maxSize = FileLocator.toPixels(this, 1, 1500.0f);
            Intent intent = new Intent(this.getApplicationContext(), FrameEditorActivity.class);

            // The image sent is the one received through IMAGE_PATH, not the tapped photo; the
            // tapped position goes out as selectedFrameRes with frame type 0.
            intent.putExtra("selectedImagePath", imagePath);
            intent.putExtra("MAX_SIZE", maxSize);
            intent.putExtra("selectedFrameRes", position);
            intent.putExtra("selectedFrameType", 0);
            FileLocator.clearCache(ListPhotoActivity.this);
            // Unlike mode 3, this branch does not finish, so going back from the editor returns to
            // this list.
            startActivityLogged(this, intent);
        }

    }
}
