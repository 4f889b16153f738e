/*
 * Hosts a CropView over a bitmap scaled to fit between a header bar and a footer bar, where the
 * user traces a region. The seek bar sets the crop view's image count. The eraser button writes
 * the crop view's bitmap to a private file and starts CutActivity with the traced points, and the
 * result is read back from that same file into the crop view. Apply and cancel report to the
 * EraserCallback. setBitmap must be called before the view is created, because onCreateView scales
 * and measures that bitmap.
 */
package app.ads2;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import app.collage.CropView;
import com.bramerel.helper.util.FileLocator;
import com.bramerel.ui.activity.CutActivity;
import com.safedk.android.utils.Logger;

import foto.arte.selfie.camera.filter.beauty.R;

import util.BitmapUtil;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class EraserFragment extends Fragment implements View.OnClickListener, CropView.CropListener {

    public View rootView;
    public Bitmap bitmap;
    public EraserCallback listener;
    public ImageButton ibApply;
    public AppCompatSeekBar seekBar;
    public CropView cropView;
    public LinearLayout.LayoutParams layoutParams;
    public LinearLayout mLinear;
    public FragmentActivity hostActivity;
    public LinearLayout mFooter;
    public TextView tvCount;
    /**
     * Progress 0 and 1 both map to a count of 1, so neither the label nor the crop view ever gets
     * a count below one. For example, progress 0 shows "1", while progress 7 passes 7 through.
     */
    public SeekBar.OnSeekBarChangeListener onSeekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            if (progress <= 1) {
                tvCount.setText(String.valueOf(1));
                cropView.setImageCount(1);
            } else {
                tvCount.setText(String.valueOf(progress));
                cropView.setImageCount(progress);
            }
        }

        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        public void onStopTrackingTouch(SeekBar seekBar) {
        }
    };
    /**
     * Hands over an empty arguments bundle; the bitmap and listener are supplied through setBitmap
     * and setListener instead.
     */
    public static EraserFragment newInstance() {
        EraserFragment fragment = new EraserFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * CropView callback that shows the eraser button and the footer, which onCreateView and the
     * reset button leave hidden.
     */
    @Override
    public void showEraserControls() {
        rootView.findViewById(R.id.btnEraser).setVisibility(View.VISIBLE);
        mFooter.setVisibility(View.VISIBLE);
    }

    /**
     * Only reports a close with a discard to confirm to the listener, and does nothing when none
     * is set.
     */
    public void dismissEditor() {
        if (listener != null) {
            listener.onClose(true);

        }
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public void setListener(EraserCallback listener) {
        this.listener = listener;
    }

    /**
     * Handles the CutActivity result started in onClick with the same request code 2312. The
     * edited bitmap comes back through the shared private file rather than the intent, so data is
     * only checked for null. A cropView cleared by onDetach, or a read error, leaves the crop view
     * unchanged.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 2312 && resultCode == Activity.RESULT_OK && data != null && cropView != null) {
            try (InputStream inputStream = hostActivity.openFileInput("tmp191119")) {
                Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
                cropView.setCroppedBitmap(bitmap);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.btnEraser) {
            if (cropView != null) {
                // The bitmap is written as a PNG to the private file that onActivityResult later
                // reads; PNG is lossless, so the quality value of 100 has no effect.
                Bitmap bitmap = cropView.getCroppedBitmap();
                // The cast holds only when getPointsList returns an ArrayList, which
                // putParcelableArrayListExtra requires.
                ArrayList<Point> point = (ArrayList<Point>) cropView.getPointsList();
                try {
                    FileOutputStream fileOutputStream = hostActivity.openFileOutput("tmp191119", Context.MODE_PRIVATE);
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream);
                    fileOutputStream.flush();
                    fileOutputStream.close();
                } catch (Exception e) {
                }
                // A failed write is caught and ignored, and CutActivity is started either way.
                Intent intent = new Intent(hostActivity, CutActivity.class);
                intent.putParcelableArrayListExtra("crop_path", point);
                intent.putExtra("from", 999);
                intent.putParcelableArrayListExtra("points", cropView.getListPoint());
                intent.putExtra("boundLeft", cropView.getBoundLeft());
                intent.putExtra("boundTop", cropView.getBoundTop());
                safeStartActivityForResult(this, intent, 2312);

            }
        } else if (id == R.id.btnReset) {
            if (cropView != null) {
                // Reset also hides the footer again until the crop view calls showEraserControls.
                cropView.reset();
                rootView.findViewById(R.id.footer).setVisibility(View.INVISIBLE);
            }
        } else if (id == R.id.button_apply_action) {
            if (cropView == null) {
                return;
            }
            // An invalid crop produces no result; the listener only hears of the close.
            if (cropView.isCropValid()) {
                Bitmap result = cropView.getResultBitmap();
                if (listener != null) {
                    listener.onResult(result);
                }
            } else {
                if (listener != null) {
                    listener.onClose(false);
                }
            }

        } else if (id == R.id.button_cancel_action) {
            if (listener != null) {
                listener.onClose(false);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getArguments();

        // Cached because onCreateView and onClick use the host activity for the display size, the
        // toast and the private file.
        hostActivity = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Keeps this fragment instance across configuration changes, so fields such as bitmap
        // survive without being set again.
        setRetainInstance(true);
        rootView = inflater.inflate(R.layout.fragment_motion, container, false);
        ibApply = rootView.findViewById(R.id.button_apply_action);
        rootView.findViewById(R.id.button_cancel_action).setOnClickListener(this);
        rootView.findViewById(R.id.btnReset).setOnClickListener(this);
        rootView.findViewById(R.id.btnEraser).setOnClickListener(this);
        mLinear = rootView.findViewById(R.id.linear);
        FrameLayout topFrame = rootView.findViewById(R.id.apply_header);
        mFooter = rootView.findViewById(R.id.footer);
        LinearLayout mSupport = rootView.findViewById(R.id.supportFooter);
        seekBar = rootView.findViewById(R.id.seekBar);
        tvCount = rootView.findViewById(R.id.tvCount);
        seekBar.setOnSeekBarChangeListener(onSeekBarChangeListener);
        ibApply.setOnClickListener(this);
        FileLocator.styleSeekBar(getActivity(), seekBar);

        Toast.makeText(hostActivity, getResources().getString(R.string.toast_draw), Toast.LENGTH_LONG).show();

        // The bitmap is fitted into the screen width and the height left after one header-sized
        // bar at the top and one at the bottom, then centred with margins. Example: a 1080x1920
        // screen with a 150px bar gives a 1080x1620 area, and a scaled 1080x810 bitmap gets side
        // margins of 0 and top and bottom margins of (1620-810)/2+150 = 555.
        int width = hostActivity.getWindowManager().getDefaultDisplay().getWidth();
        int height = hostActivity.getWindowManager().getDefaultDisplay().getHeight();
        int barHeight = (int) getResources().getDimension(R.dimen.header_height);

        bitmap = BitmapUtil.scaleBitmap(bitmap, width, height - 2 * barHeight);

        int h = (height - 2 * barHeight - bitmap.getHeight())/2;
        int w = (width - bitmap.getWidth())/2;
        cropView = new CropView(getContext(), bitmap, this);
        layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        layoutParams.setMargins(w, h + barHeight, w, h + barHeight);
        mLinear.addView(cropView, layoutParams);
        // The header is raised above the crop view, which was added to the layout after it.
        topFrame.bringToFront();
        mFooter.setVisibility(View.INVISIBLE);
        // setProgress notifies the listener only when the value changes, so the label is also set
        // directly in case the bar already sits at 5.
        seekBar.setProgress(5);
        tvCount.setText("5");
        return rootView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Clearing these means later clicks and activity results find cropView null and do
        // nothing, and no callback reaches a detached listener.
        listener = null;
        cropView = null;
        rootView = null;
    }

    /**
     * onClose gets true from dismissEditor, and false from cancel or from apply with an invalid
     * crop; onResult gets the crop view's result bitmap.
     */
    public interface EraserCallback {
        void onResult(Bitmap bitmap);

        void onClose(boolean confirmDiscard);
    }

    /**
     * Writes a fixed trace line to the log, then starts the activity for a result from the given
     * fragment; a null intent starts nothing.
     */
    public static void safeStartActivityForResult(Fragment fragment, Intent intent, int requestCode) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroidx/fragment/app/Fragment;->startActivityForResult(Landroid/content/Intent;I)V");
        if (intent == null) {
            return;
        }
        fragment.startActivityForResult(intent, requestCode);
    }
}
