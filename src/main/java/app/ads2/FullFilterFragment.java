/*
 * Shows a full-size preview image and hosts a child FilterFragment, kept under the tag
 * "MY_FRAGMENT", that produces the filtered bitmaps. onCreateView inflates the layout and posts
 * showEffectFragment(false). That call finds or creates the child once and wires listeners: each
 * produced bitmap goes to imageView and resultBitmap, and each selected index goes to filterIndex
 * and the title. myClickHandler turns button clicks into FilterListener calls or forwards them to
 * the child. updatePreview swaps in a new source photo and pushes it through the child.
 * setFilterListener must be called before any apply, cancel or cancelEffect path runs.
 */
package app.ads2;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.bramerel.ui.model.Parameter;
import com.squareup.picasso.Picasso;

import foto.arte.selfie.camera.filter.beauty.R;

import java.io.File;

public class FullFilterFragment extends Fragment {

    public ImageView imageView;
    public String imagePath = "";
    public Bitmap sourceBitmap;
    /**
     * Latest index reported by the child's selection listener, or -1 until one arrives.
     */
    public int filterIndex = -1;
    /**
     * Last index confirmed by the apply button; the cancel button reports this value back
     * unchanged.
     */
    public int appliedIndex = -1;
    public View applyHeader;
    public TextView titleView;

    /**
     * Last bitmap delivered by the child; while it is null, the apply button behaves as cancel.
     */
    public Bitmap resultBitmap;
    /**
     * Becomes true once the child reports an index through its index listener.
     */
    public boolean hasSelection;


    public FilterFragment effectFragment;


    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
    }


    /**
     * Does work only while effectFragment is null. Once a child is held, later calls do nothing,
     * including changing effectsEnabled.
     */
    public void showEffectFragment(boolean effectsEnabled) {
        if (effectFragment == null) {
            // After the screen is rebuilt, the child manager may already hold a restored child
            // under this tag, so it is reused instead of adding a second one.
            effectFragment = (FilterFragment)getChildFragmentManager().findFragmentByTag("MY_FRAGMENT");
            if (effectFragment == null) {
                effectFragment = FilterFragment.newInstance();
                effectFragment.setSourceBitmap(sourceBitmap);
                effectFragment.setNavigationVisible(false);
                effectFragment.setEffectsEnabled(effectsEnabled);
                effectFragment.setArguments(getArguments());

                effectFragment.setIndexListener(index -> {
                    hasSelection = true;
                    titleView.setText(effectFragment.getTabTitle(index));
                });

                getChildFragmentManager().beginTransaction()
                        .add(R.id.fragment_container, effectFragment, "MY_FRAGMENT").commit();
            } else {
                effectFragment.setEffectsEnabled(effectsEnabled);
            }
            getChildFragmentManager().beginTransaction().show(effectFragment).commit();
            // Set for both new and restored children, because a restored instance has none of the
            // listeners assigned to the earlier one.
            effectFragment.setBitmapListener(new FilterFragment.BitmapListener() {
                @Override
                public void onBitmapReady(Bitmap mainBitmap) {
                    imageView.setImageBitmap(mainBitmap);
                    resultBitmap = mainBitmap;
                }

                @Override
                public void onBitmapUpdate(Bitmap mainBitmap) {
                    imageView.setImageBitmap(mainBitmap);
                    resultBitmap = mainBitmap;
                }
            });


            effectFragment.setSelectionListener(index -> FullFilterFragment.this.setFilterIndex(index));
            effectFragment.setStateListener(new CompleteListener() {
            });

        }
    }

    private void setFilterIndex(int index) {
        this.filterIndex = index;
    }

    public interface IndexListener {
        public void onItemSelected(int index);
    }

    public interface CompleteListener {

    }


    public void myClickHandler(View view) {

        // Apply with no result bitmap cancels. Otherwise filterIndex becomes appliedIndex, and the
        // bitmap and a new Parameter built from the child's parameter are sent out.
        if (view.getId() == R.id.button_apply_filter) {
            if (resultBitmap == null) {
                filterListener.onCancel();
            } else {
                appliedIndex = filterIndex;
                Parameter value = new Parameter(effectFragment.parameter);
                filterListener.onApply(resultBitmap, value);
                filterListener.onIndexConfirmed(appliedIndex);
            }
        } else if (view.getId() == R.id.button_lib_cancel) {
            // The previous applied index is reported before the child resets, so a cancel keeps
            // the last confirmed choice.
            filterListener.onIndexConfirmed(appliedIndex);
            effectFragment.resetAll();
            filterListener.onCancel();
        } else {
            // The header is looked up again only if it was never found; the reset button makes it
            // visible, and every other id, reset included, is forwarded to the child.
            if (applyHeader == null) {
                applyHeader = getView().findViewById(R.id.full_fragment_apply_filter_header);
            }
            int id = view.getId();
            if (id == R.id.button_filter_reset) {
                applyHeader.setVisibility(View.VISIBLE);
            }
            effectFragment.onButtonClick(id);
        }
    }


    public void cancelEffect() {
        // Does nothing unless the child exists and is currently visible.
        if (effectFragment != null && effectFragment.isVisible()) {
            effectFragment.resetAll();
            filterListener.onCancel();
            return;
        }

    }


    public boolean canApply() {
        return false;
    }

    public interface FilterListener {
        void onApply(Bitmap baseBitmap, Parameter parameter);

        void onIndexConfirmed(int i);

        void onCancel();
    }

    /**
     * Worked example: if the parameter's filter id is 3 and the child's is also 3, the child keeps
     * its state through setSourceBitmap. With no parameter on either side, or with a different id,
     * replaceBitmap is used instead. In all these cases updateBitmaps follows, then applyParameter
     * if a parameter was given, then loadFilters for a non-null bitmap.
     */
    public void updatePreview(Bitmap bitmap, Parameter parameter) {
        sourceBitmap = bitmap;
        if (effectFragment == null && getChildFragmentManager().findFragmentByTag("MY_FRAGMENT") != null) {
            // After the screen is rebuilt, the restored filter list gets the photo before it shows.
            ((FilterFragment) getChildFragmentManager().findFragmentByTag("MY_FRAGMENT")).setSourceBitmap(bitmap);
        }

        if (imageView != null) {
            imageView.setImageBitmap(sourceBitmap);
        }
        if (effectFragment != null) {

            if (parameter == null || effectFragment.parameter == null) {
                effectFragment.replaceBitmap(sourceBitmap);
            } else if (parameter.getFilterId() == effectFragment.parameter.filterId) {
                effectFragment.setSourceBitmap(sourceBitmap);

            } else {
                effectFragment.replaceBitmap(sourceBitmap);
            }
            effectFragment.updateBitmaps(sourceBitmap);
            if (parameter != null) {
                effectFragment.applyParameter(parameter);
            }

        }
        if (sourceBitmap != null && effectFragment != null) {
            effectFragment.loadFilters(sourceBitmap);
        }
    }

    /**
     * Every apply and cancel path calls this listener without a null check.
     */
    public void setFilterListener(FilterListener filterListener) {
        this.filterListener = filterListener;
    }

    public FilterListener filterListener;

    /**
     * Only stores the bitmap and does not push it to the child, unlike updatePreview.
     */
    public void setSourceBitmap(Bitmap bitmap) {
        this.sourceBitmap = bitmap;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // imagePath starts out empty, so unless it is set before this point the preview shows
        // sourceBitmap instead of a file.
        if (imagePath != null && !imagePath.isEmpty()) {
            Picasso.get().load(new File(imagePath)).into(imageView);
        } else {
            // Posted to the UI thread, which alone may touch the view.
            imageView.post(new Runnable() {
                public void run() {
                    // sourceBitmap is read when the runnable runs, so a bitmap set before then is
                    // still shown.
                    FullFilterFragment.this.imageView.setImageBitmap(FullFilterFragment.this.sourceBitmap);
                }
            });
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        getActivity();
        getActivity();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_full_filter, container, false);
        imageView = (ImageView) view.findViewById(R.id.imageView1);
        applyHeader = view.findViewById(R.id.full_fragment_apply_filter_header);
        titleView = view.findViewById(R.id.txt_fragment_effect_title);
        // The Handler uses the current thread's looper, so the child is set up on a later message
        // after this view is returned, with false passed as effectsEnabled.
        new Handler().post(new Runnable() {
            public void run() {
                FullFilterFragment.this.showEffectFragment(false);
            }
        });
        return view;
    }
}
