package app.ads2;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import foto.arte.selfie.camera.filter.beauty.R;

import shop.AssetPickListener;

/**
 * Inflates fragment_shop without attaching it to the container, which only supplies layout
 * parameters. ShopCallback declares no methods, so any class can implement it.
 */
public class ShopFragment extends Fragment {
    public AssetPickListener selectedItem;

    public void reset() {

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_shop, container, false);
    }

    public void onPositionChanged(int position) {

    }

    public void onItemSelected(ShopCallback callback) {

    }

    public interface ShopCallback {
    }
}
