/*
 * Shows the bitmap passed to setData in an image view and adds a PatternView built from the
 * sticker source's saved bitmap. Save sends the PatternView's bitmap to the ResultListener, back
 * reports a close with false, and the mode button steps the PatternView to its next mode and
 * toasts it. setData and setCallback must be called first, because bindViews reads the sticker
 * source and the buttons call the callback.
 */
package app.ads2;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import foto.arte.selfie.camera.filter.beauty.R;

import app.base.BaseFragment;
import app.collage.PatternView;
import com.bramerel.editor.sticker.StickerView;
import loading.LoadingDialog;

public class StickerEditorFragment extends BaseFragment {

    public ImageButton backButton;
    public ImageView imageView;
    public Bitmap bitmap;
    public ImageButton saveButton;

    public RelativeLayout layout;
    public PatternView patternView;
    public StickerView stickerSource;
    public EditorCallbacks.ResultListener callback;

    private void onBackClicked(View view) {
        closeEditor();
    }

    private void onSaveClicked(View view) {
        callback.onResult(patternView.getBitmap());
    }

    private void onModeClicked(View view) {
        if (patternView != null) {
            patternView.nextMode();
            // The guard skips taps that come before setupStickerView has created the view.
            Toast.makeText(context, "mode : " + patternView.getMode(), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void setupListeners() {


    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_echo;
    }

    @Override
    public void initArguments() {

    }

    @Override
    public void bindViews(View rootView) {
        imageView = rootView.findViewById(R.id.imvSrc);
        backButton = rootView.findViewById(R.id.btnBack);
        saveButton = rootView.findViewById(R.id.btnSave);

        backButton.setOnClickListener(this::onBackClicked);
        saveButton.setOnClickListener(this::onSaveClicked);

        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
        }

        layout = rootView.findViewById(R.id.layout);

        rootView.findViewById(R.id.button1).setOnClickListener(this::onModeClicked);

        new LoadingDialog(getActivity());

        setupStickerView();
    }


    public final void setupStickerView() {
        // This local bitmap is the sticker source's saved one; it shadows the field set by
        // setData, which only feeds the image view.
        Bitmap bitmap = stickerSource.getSavedStickerBitmap();


        patternView = new PatternView(getContext(), bitmap);
        // The offset is the screen width and the height less 112dp; on a 1920px screen at density
        // 3 that is 1920 - 336 = 1584px.
        patternView.setOffset(getResources().getDisplayMetrics().widthPixels, (int) (getResources().getDisplayMetrics().heightPixels - TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 112, getResources().getDisplayMetrics())));
        layout.addView(patternView);
    }

    public void closeEditor() {
        callback.onClose(false);
    }

    public void setCallback(EditorCallbacks.ResultListener callback) {
        this.callback = callback;
    }

    public void setData(Bitmap bitmap, Matrix matrix, StickerView view) {
        this.bitmap = bitmap;
        this.stickerSource = view;
    }
}
