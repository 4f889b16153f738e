/*
 * Shows a full-size effect preview and a horizontal list of effect thumbnails, and returns the
 * processed bitmap to an EraserFragment.EraserCallback on save. The caller must pass the image
 * through setBitmap before the view is built, since that image and a 100×100 thumbnail of it feed
 * both the main EffectView and the list previews. The list adapter pulls names, thumbnails and
 * selection through a GlitchDataSource defined here. Selecting an item maps its name to an
 * EffectView mode number and resets the intensity slider, which afterwards only changes the view's
 * translate value.
 */
package app.ads2;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import foto.arte.selfie.camera.filter.beauty.R;

import app.ui.picker.GlitchAdapter;
import collage.EffectView;
import util.BitmapUtil;
import util.MatrixUtils;
import com.bramerel.helper.util.FileLocator;

public class GlitchFragment extends Fragment {

    // effectNames holds every effect the view can render; filterNames is the subset offered in the list.
    public static final String[] filterNames = {
            "RGB", "RB", "GB", "RG", "Negative", "Swirl", "Pixel", "Emboss", "Sepia", "Bulge",
            "Glitch", "Neon", "Scanline", "RedPaper", "Colortint", "TV VHS"};

    /**
     * Mode lookups compare names against this array, so the order of filterNames does not change
     * which mode a name gets. The Cross and Droste branches, modes 12 and 15, are taken only if a
     * caller passes those names.
     */
    public static final String[] effectNames = {
            "RGB", "RB", "GB", "RG", "Negative", "Swirl", "Pixel", "Emboss", "Sepia", "Bulge", "Cross", "Glitch", "Neon",
            "Droste", "Scanline", "RedPaper", "Colortint", "TV VHS"};


    public EraserFragment.EraserCallback listener;
    public Bitmap bitmap;
    public Bitmap thumbnail;
    public EffectView glitchView;
    public ImageView btnBack, btnSave;
    public ImageView btnNone;
    public LinearLayout contentLayout;
    public SeekBar seekBar;
    public RecyclerView recyclerView;
    public GlitchAdapter adapter;
    public GlitchAdapter.GlitchDataSource adapterCallback;
    public View blurLayout;

    /**
     * This is the default slider and translate value. select resets to it on every pick, and
     * slider moves never write back to it.
     */
    public int intensity = 15;
    /**
     * The full image is fitted into the screen width and the screen height minus 180 dp. For
     * example, a 2400 px tall screen at density 3 gives 2400 − 540 = 1860 px.
     */
    public int viewWidth;
    public int viewHeight;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_glitch, container, false);

        // The callback must exist before bindViews, which passes it into the GlitchAdapter
        // constructor. The views must exist before bindListeners attaches to them.
        initAdapterCallback();
        bindViews(view);
        bindListeners();

        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the EffectView created in setupGlitchView. This runs in onDestroy, not
        // onDestroyView.
        glitchView.release();
    }

    public final void bindViews(View view) {
        btnBack = view.findViewById(R.id.btnBack_glitch);
        btnSave = view.findViewById(R.id.btnSave_glitch);
        btnNone = view.findViewById(R.id.imvNone);
        recyclerView = view.findViewById(R.id.rcyGlitch);
        seekBar = view.findViewById(R.id.seekbarGlitch);
        contentLayout = view.findViewById(R.id.contentGlitch);
        blurLayout = view.findViewById(R.id.layoutBlur);
        adapter = new GlitchAdapter(adapterCallback);
        viewWidth = getResources().getDisplayMetrics().widthPixels;
        viewHeight = (int) (getResources().getDisplayMetrics().heightPixels - dpToPx(180));

        // The blur layout is shown on start and on every selection, and hidden only by the None
        // button.
        blurLayout.setVisibility(View.VISIBLE);


        FileLocator.styleSeekBar(getActivity(), seekBar);
        seekBar.setProgress(intensity);

        setupRecycler(recyclerView, adapter);
        setupGlitchView();
    }

    public final void bindListeners() {
        btnNone.setOnClickListener(this::onNoneClicked);
        btnBack.setOnClickListener(this::onBackClicked);
        btnSave.setOnClickListener(this::onSaveClicked);

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Slider moves reach only the view; intensity is unchanged, so the next selection
                // starts from the default again.
                glitchView.setTranslateValues(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
    }

    /**
     * Mode -1 clears the effect, and selection -1 removes the list highlight.
     */
    private void onNoneClicked(View view) {
        glitchView.setMode(-1);
        adapter.setSelectedPosition(-1);
        blurLayout.setVisibility(View.GONE);
    }

    private void onBackClicked(View view) {
        dismissEditor();
    }

    public void dismissEditor() {
        // Back only reports the close, with no discard to confirm, to the listener; removing the
        // fragment is up to the listener.
        listener.onClose(false);
    }

    private void onSaveClicked(View view) {
        if (listener != null) {
            // Hands over the bitmap produced by the effect view at its current mode and translate
            // value. The fragment itself stays in place.
            listener.onResult(glitchView.getResultBitmap());
        }
    }

    public final void setupGlitchView() {
        // The view is built from the full bitmap, so setBitmap must have run. The fit matrix
        // scales the image into viewWidth by viewHeight, and intensity is applied before the view
        // is added to the layout.
        glitchView = new EffectView(getContext(), bitmap);

        glitchView.setSetUpMatrix(MatrixUtils.createFitMatrix(bitmap, viewWidth, viewHeight));

        glitchView.setTranslateValues(intensity);
        contentLayout.addView(glitchView);
    }

    public final void setupRecycler(RecyclerView recyclerView, GlitchAdapter adapter) {
        LinearLayoutManager llmHor = new LinearLayoutManager(getContext());
        llmHor.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(llmHor);
        recyclerView.setAdapter(adapter);
        // Only highlights the first item. It does not go through select, so no setMode call
        // happens here.
        adapter.setSelectedPosition(0);
    }

    /**
     * Converts density-independent pixels to pixels for the current display; for example, 180 dp
     * at density 2.0 is 360 px.
     */
    public final float dpToPx(float dp) {
        return TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                dp,
                getResources().getDisplayMetrics()
        );
    }

    public final void initAdapterCallback() {
        adapterCallback = new GlitchAdapter.GlitchDataSource() {
            @Override
            public Bitmap getBitmap(String name) {
                // Each request renders a new EffectView over the 100×100 thumbnail with a fixed
                // translate value of 10, independent of the slider, and returns its preview. An
                // unknown name returns null.
                EffectView v = new EffectView(getContext(), thumbnail);
                v.setTranslateValues(10);

                // Positions 0 to 6 in effectNames map to modes 0 to 6, and positions 7 to 17 map
                // to modes 9 to 19, so modes 7 and 8 are never set here.
                if (name.equals(effectNames[0]))
                    v.setMode(0);
                else if (name.equals(effectNames[1]))
                    v.setMode(1);
                else if (name.equals(effectNames[2]))
                    v.setMode(2);
                else if (name.equals(effectNames[3]))
                    v.setMode(3);
                else if (name.equals(effectNames[4]))
                    v.setMode(4);
                else if (name.equals(effectNames[5]))
                    v.setMode(5);
                else if (name.equals(effectNames[6]))
                    v.setMode(6);
                else if (name.equals(effectNames[7]))
                    v.setMode(9);
                else if (name.equals(effectNames[8]))
                    v.setMode(10);
                else if (name.equals(effectNames[9]))
                    v.setMode(11);
                else if (name.equals(effectNames[10]))
                    v.setMode(12);
                else if (name.equals(effectNames[11]))
                    v.setMode(13);
                else if (name.equals(effectNames[12]))
                    v.setMode(14);
                else if (name.equals(effectNames[13]))
                    v.setMode(15);
                else if (name.equals(effectNames[14]))
                    v.setMode(16);
                else if (name.equals(effectNames[15]))
                    v.setMode(17);
                else if (name.equals(effectNames[16]))
                    v.setMode(18);
                else if (name.equals(effectNames[17]))
                    v.setMode(19);
                else
                    return null;

                return v.getPreview();
            }

            @Override
            public String getName(int pos) {
                // pos comes from the adapter and must be below getCount, that is, within
                // filterNames.
                return filterNames[pos];
            }

            @Override
            public void select(int pos) {
                // Each pick first resets the slider and the effect to intensity, so the previous
                // effect's slider value is discarded.
                adapter.setSelectedPosition(pos);
                seekBar.setProgress(intensity);
                blurLayout.setVisibility(View.VISIBLE);
                glitchView.setTranslateValues(intensity);

                String filter = filterNames[pos];

                if (filter.equals(effectNames[0]))
                    glitchView.setMode(0);
                else if (filter.equals(effectNames[1]))
                    glitchView.setMode(1);
                else if (filter.equals(effectNames[2]))
                    glitchView.setMode(2);
                else if (filter.equals(effectNames[3]))
                    glitchView.setMode(3);
                else if (filter.equals(effectNames[4]))
                    glitchView.setMode(4);
                else if (filter.equals(effectNames[5])) {
                    // Swirl overrides the reset with a starting value of 52, on both the slider
                    // and the view.
                    seekBar.setProgress(52);
                    glitchView.setTranslateValues(52);
                    glitchView.setMode(5);
                } else if (filter.equals(effectNames[6]))
                    glitchView.setMode(6);
                else if (filter.equals(effectNames[7]))
                    glitchView.setMode(9);
                else if (filter.equals(effectNames[8]))
                    glitchView.setMode(10);
                else if (filter.equals(effectNames[9]))
                    glitchView.setMode(11);
                else if (filter.equals(effectNames[10]))
                    glitchView.setMode(12);
                else if (filter.equals(effectNames[11]))
                    glitchView.setMode(13);
                else if (filter.equals(effectNames[12]))
                    glitchView.setMode(14);
                else if (filter.equals(effectNames[13]))
                    glitchView.setMode(15);
                else if (filter.equals(effectNames[14]))
                    glitchView.setMode(16);
                else if (filter.equals(effectNames[15]))
                    glitchView.setMode(17);
                else if (filter.equals(effectNames[16]))
                    glitchView.setMode(18);
                else if (filter.equals(effectNames[17]))
                    glitchView.setMode(19);

                // The slider is hidden for Negative, and any other choice shows it again.
                if (filter.equals(effectNames[4]))
                    seekBar.setVisibility(View.GONE);
                else
                    seekBar.setVisibility(View.VISIBLE);
            }

            @Override
            public int getCount() {
                return filterNames.length;
            }
        };
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        // The thumbnail is rebuilt on each call, and getBitmap renders the list previews from it.
        this.thumbnail = BitmapUtil.scaleBitmap(bitmap, 100, 100);
    }

    /**
     * Must be set before Back is tapped, since dismissEditor calls the listener without a null
     * check.
     */
    public void setListener(EraserFragment.EraserCallback listener) {
        this.listener = listener;
    }
}
