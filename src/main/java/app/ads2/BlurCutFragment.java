/*
 * Shows a seek bar with a number label for a blur amount, both starting at 10, and forwards each
 * progress change to the ProgressListener given through setListener. The listener is called
 * without a null check, so setListener must run before the bar can move.
 */
package app.ads2;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.bramerel.helper.util.FileLocator;

import foto.arte.selfie.camera.filter.beauty.R;

public class BlurCutFragment extends Fragment {
    public SeekBar seekBar;
    public TextView valueText;
    public View rootView;
    public ProgressListener listener;

    public void setListener(ProgressListener listener) {
        this.listener = listener;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.cut_blur_fragment, container, false);
        seekBar = rootView.findViewById(R.id.seekbar_blur_cut);
        valueText = rootView.findViewById(R.id.tvBlurCount);
        int value = 10;
        valueText.setText(String.valueOf(value));
        FileLocator.styleSeekBar(getActivity(), seekBar);
        // The progress is set before the change listener is attached, so this starting value of 10
        // updates the bar but never reaches the ProgressListener.
        seekBar.setProgress(value);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                valueText.setText(String.valueOf(progress));
                // getProgress() equals progress here, and the value is sent whether the user or
                // code moved the bar.
                listener.onBlurChanged(seekBar.getProgress());
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        return rootView;
    }

    public void onBlurValue(int value) {

    }

    /**
     * Receives each new blur value, which lies in the seek bar's progress range.
     */
    public interface ProgressListener {
        public void onBlurChanged(int value);
    }
}
