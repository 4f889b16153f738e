/*
 * Shows the fragment_preview_thumbnail layout, inflated without attaching it to the container; it
 * keeps no state, and reset does nothing.
 */
package app.ads2;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import foto.arte.selfie.camera.filter.beauty.R;

public class PreviewThumbnailFragment extends Fragment {

    public void reset() {

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_preview_thumbnail, container, false);
    }


}
