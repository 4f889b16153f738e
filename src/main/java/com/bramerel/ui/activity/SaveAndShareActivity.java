package com.bramerel.ui.activity;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;

import com.bramerel.helper.util.FileLocator;

import java.io.File;

import app.base.BaseActivity;
import app.base.BaseContentActivity;
import common.DimenUtil;
import foto.arte.selfie.camera.filter.beauty.R;
import media.ImageUtils;

/**
 * A saved picture with its share, delete and edit-more actions. KEY_CHOOSE holds the picture as a
 * file path or a Uri string; delete is offered only when fromAct says the collection opened it.
 */
public class SaveAndShareActivity extends BaseContentActivity {
    public static final int FROM_COLLECTION = 1;

    public String imagePath;
    public Uri imageUri;

    @Override
    public void setupPage() {
    }

    @Override
    public BaseActivity.ToolbarMode getToolbarMode() {
        return BaseActivity.ToolbarMode.NONE;
    }

    @Override
    public int getLayoutResId() {
        return R.layout.activity_save_and_share;
    }

    @Override
    public void loadData() {
        DimenUtil.applyWindowInsets(this);
        imagePath = getIntent().getStringExtra("KEY_CHOOSE");
        imageUri = imagePath.startsWith("/") ? Uri.fromFile(new File(imagePath)) : Uri.parse(imagePath);
        int screen = Math.max(getResources().getDisplayMetrics().widthPixels, getResources().getDisplayMetrics().heightPixels);
        ((ImageView) findViewById(R.id.imv_save_share_photo)).setImageBitmap(ImageUtils.decodeUri(this, imageUri, screen, screen));
        boolean fromCollection = getIntent().getIntExtra("fromAct", 0) == FROM_COLLECTION;
        findViewById(R.id.btn_save_share_delete).setVisibility(fromCollection ? View.VISIBLE : View.GONE);
    }

    @Override
    public void bindEvents() {
        findViewById(R.id.btn_back).setOnClickListener(v -> finish());
        findViewById(R.id.btn_save_share_share).setOnClickListener(this::onShare);
        findViewById(R.id.btn_save_share_delete).setOnClickListener(this::onDelete);
        findViewById(R.id.btn_save_share_edit_more).setOnClickListener(this::onEditMore);
    }

    private void onShare(View view) {
        // Other apps read a file through the app's FileProvider, never through a file Uri.
        Uri stream = "file".equals(imageUri.getScheme()) ? FileLocator.getUriForFile(this, new File(imageUri.getPath()), false) : imageUri;
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("image/*");
        share.putExtra(Intent.EXTRA_STREAM, stream);
        share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivity(Intent.createChooser(share, getString(R.string.share)));
    }

    private void onDelete(View view) {
        // The collection lists the saved files again when it resumes.
        new File(imageUri.getPath()).delete();
        finish();
    }

    /** Back to the home screen, which opens the editor on this picture. */
    private void onEditMore(View view) {
        Intent intent = getPackageManager().getLaunchIntentForPackage(getPackageName());
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("editMore", true);
        intent.putExtra("imagePath", imagePath);
        startActivity(intent);
        finish();
    }
}
