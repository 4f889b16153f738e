/*
 * Hosts the brush panel for a cut-out eraser: two seek bars for brush size and hardness, undo and
 * redo buttons, and three controls that select one mode each (erase, redraw, zoom). User actions
 * go to an outside CutEraserListener, while undo and redo go to a separate HistoryListener. The
 * editor calls back through EraserViewCallback and ZoomIconCallback to enable the history buttons
 * or reset the zoom icon. A local broadcast can swap the erase and redraw click handlers so each
 * control applies the opposite editor mode. The editor listener must be set before the view is
 * created, because building the view already selects erase mode through it.
 */
package app.ads2;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import foto.arte.selfie.camera.filter.beauty.R;

import eraser.EraserViewCallback;
import eraser.HistoryListener;
import zoom.ZoomIconCallback;
import com.bramerel.helper.util.FileLocator;

public class CutEraserFragment extends Fragment implements EraserViewCallback, ZoomIconCallback {

    public View rootView;
    /**
     * Initial brush size and hardness are read from the arguments in onCreate and pushed into the
     * seek bars and counters when the view is built. Later slider moves do not write back to these
     * fields.
     */
    public int size;
    public int hardness;
    public ImageView undoButton, redoButton;
    public SeekBar sizeSeekBar, hardnessSeekBar;
    public TextView hardnessCount, sizeCount;
    public LinearLayout eraserLayout, redrawLayout, zoomLayout;
    public ImageButton eraserButton, redrawButton, zoomButton;
    public CutEraserListener editorListener;
    /**
     * The receiver is registered in onCreateView and unregistered in onDestroyView, so each view
     * lifetime has one live registration.
     */
    public ToggleReceiver receiver;
    public HistoryListener historyListener;
    public FragmentActivity activity;

    /**
     * The values are stored under the keys "size" and "hardness" in the arguments bundle so they
     * survive fragment re-creation. onCreate reads them back.
     */
    public static CutEraserFragment newInstance(int size, int hardness) {
        CutEraserFragment fragment = new CutEraserFragment();
        Bundle args = new Bundle();
        args.putInt("size", size);
        args.putInt("hardness", hardness);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, for example when the fragment is constructed directly rather than
        // through newInstance, size and hardness stay at 0.
        if (getArguments() != null) {
            this.size = getArguments().getInt("size");
            this.hardness = getArguments().getInt("hardness");
        }

        // The activity is captured once here and used as the LocalBroadcastManager context both
        // when registering and when unregistering, so both calls use the same context.
        activity = getActivity();


    }


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.cut_eraser_fragment, container, false);
        getContext();


        hardnessCount = rootView.findViewById(R.id.tvHardnessCount);
        sizeCount = rootView.findViewById(R.id.tvSizeCount);

        sizeSeekBar = rootView.findViewById(R.id.seekbar_size_cut);
        hardnessSeekBar = rootView.findViewById(R.id.seekbar_hardness_cut);

        FileLocator.styleSeekBar(getActivity(), sizeSeekBar);
        FileLocator.styleSeekBar(getActivity(), hardnessSeekBar);

        // Initial progress is set before bindSeekBars attaches listeners, so these starting values
        // are not reported to the editor listener.
        sizeSeekBar.setProgress(size);
        hardnessSeekBar.setProgress(hardness);

        sizeCount.setText(String.valueOf(size));
        hardnessCount.setText(String.valueOf(hardness));

        undoButton = rootView.findViewById(R.id.btn_eraser_undo_cut);
        redoButton = rootView.findViewById(R.id.btn_eraser_redo_cut);
        eraserLayout = rootView.findViewById(R.id.layout_eraser);
        redrawLayout = rootView.findViewById(R.id.layout_redraw);
        zoomLayout = rootView.findViewById(R.id.layout_zoom);
        zoomButton = rootView.findViewById(R.id.btn_zoom_cut);
        eraserButton = rootView.findViewById(R.id.btn_eraser_cut);
        redrawButton = rootView.findViewById(R.id.btn_redraw_cut);
        TextView eraserTextView = rootView.findViewById(R.id.tvEraser);
        TextView redrawTextView = rootView.findViewById(R.id.tvRedraw);

        // Erase mode is the default. This call goes through resetModeSelection, which uses
        // editorListener without a null check, so setEditorListener must already have run.
        selectEraserMode();

        // The history buttons start disabled, and the editor turns them on later through
        // setUndoEnabled and setRedoEnabled.
        undoButton.setEnabled(false);
        redoButton.setEnabled(false);

        undoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (historyListener != null) {
                    historyListener.onUndo();
                }
            }
        });

        redoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (historyListener != null) {
                    historyListener.onRedo();
                }
            }
        });

        // attach hands this fragment to the editor as its EraserViewCallback. setEditorListener
        // also attaches, so a listener set before the view is built is attached twice.
        if (editorListener != null) {
            editorListener.attach(this);
        }

        // The layout row and the icon button of each mode trigger the same action: they tell the
        // editor first, then update the selection highlight.
        eraserLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editorListener.onEraserMode();
                selectEraserMode();
            }
        });

        redrawLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editorListener.onRedrawMode();
                selectRedrawMode();
            }
        });

        eraserButton.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                editorListener.onEraserMode();
                selectEraserMode();
            }
        });

        redrawButton.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                editorListener.onRedrawMode();
                selectRedrawMode();
            }
        });


        // Zoom has no editor mode call of its own; selectZoomMode switches the editor's zoom flag
        // instead.
        zoomLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectZoomMode();
            }
        });

        zoomButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectZoomMode();
            }
        });

        bindSeekBars();

        // The receiver is registered here rather than in onCreate so its lifetime matches the
        // view's, ending in onDestroyView.
        registerToggleReceiver();

        return rootView;
    }

    public final void registerToggleReceiver() {
        receiver = new ToggleReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("toggle-broadcastintent");
        LocalBroadcastManager.getInstance(activity).registerReceiver(receiver, filter);
    }

    @Override
    public void onDestroyView() {
        LocalBroadcastManager.getInstance(activity).unregisterReceiver(receiver);

        super.onDestroyView();
    }

    public void setHistoryListener(HistoryListener listener) {
        this.historyListener = listener;
    }

    /**
     * The editor calls this through EraserViewCallback, possibly before the view exists, hence the
     * null check on the button.
     */
    @Override
    public void setUndoEnabled(boolean enabled) {
        if (undoButton != null) {
            undoButton.setEnabled(enabled);
        }
    }

    @Override
    public void setRedoEnabled(boolean enabled) {
        if (redoButton != null) {
            redoButton.setEnabled(enabled);
        }
    }

    /**
     * Each slider updates its counter text and streams every progress step to the editor. It then
     * sends a separate stop event when the finger lifts, so the editor can tell live changes from
     * the final value.
     */
    public final void bindSeekBars() {
        sizeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean b) {
                sizeCount.setText(String.valueOf(progress));
                editorListener.onSizeChanged(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                editorListener.onSizeStop();
            }
        });

        hardnessSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean b) {
                hardnessCount.setText(String.valueOf(progress));
                editorListener.onHardnessChanged(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                editorListener.onHardnessStop();
            }
        });
    }

    public void selectEraserMode() {
        resetModeSelection();

        eraserButton.setSelected(true);
    }

    public void selectRedrawMode() {
        resetModeSelection();

        redrawButton.setSelected(true);
    }

    /**
     * The null check covers calls that arrive before onCreateView has found the button.
     */
    @Override
    public void setZoomIcon() {
        if (zoomButton != null) {
            zoomButton.setImageResource(R.drawable.ic_zoom_in);
        }
    }

    /**
     * resetModeSelection turns the editor's zoom flag back on, so setZoomEnabled(false) must come
     * after it or the reset would override it. Undo and redo are disabled here, and switching back
     * to erase or redraw does not re-enable them; they return only when the editor calls
     * setUndoEnabled or setRedoEnabled.
     */
    public void selectZoomMode() {
        resetModeSelection();

        zoomButton.setSelected(true);
        editorListener.setZoomEnabled(false);

        setUndoEnabled(false);
        setRedoEnabled(false);
    }

    /**
     * Clears all three highlights and sets the editor's zoom flag to true. Every mode switch
     * passes through here, so at most one control is selected afterwards.
     */
    public void resetModeSelection() {
        redrawButton.setSelected(false);
        eraserButton.setSelected(false);
        zoomButton.setSelected(false);

        editorListener.setZoomEnabled(true);
    }

    /**
     * Attaches at once, so the editor gets this fragment as its callback even before the view is
     * inflated. The argument must not be null.
     */
    public void setEditorListener(CutEraserListener editorListener) {
        this.editorListener = editorListener;
        this.editorListener.attach(this);
    }

    public void setToggleState(boolean isToggled) {
        // When toggled, each control keeps its own selection but applies the opposite mode.
        if (isToggled) {
            redrawButton.setOnClickListener(this::onRedrawButtonToggled);
            redrawLayout.setOnClickListener(this::onRedrawLayoutToggled);
            eraserButton.setOnClickListener(this::onEraserButtonToggled);
            eraserLayout.setOnClickListener(this::onEraserLayoutToggled);
        } else {
            eraserLayout.setOnClickListener(this::onEraserLayoutTap);
            redrawLayout.setOnClickListener(this::onRedrawLayoutTap);
            eraserButton.setOnClickListener(this::onEraserButtonTap);
            redrawButton.setOnClickListener(this::onRedrawButtonTap);
        }
        // Re-apply the currently selected mode with the new bindings.
        View triggerTarget = eraserButton.isSelected() ? eraserButton : redrawButton;
        // performClick runs the listener just bound, so the editor receives the mode call that
        // matches the new toggle state. If zoom is selected, neither eraser nor redraw is
        // selected, so the redraw button is clicked.
        triggerTarget.performClick();


    }

    /**
     * For example, tapping redraw while toggled highlights redraw but calls onEraserMode on the
     * editor.
     */
    private void onRedrawButtonToggled(View v) {
        editorListener.onEraserMode();
        selectRedrawMode();
    }

    private void onRedrawLayoutToggled(View v) {
        editorListener.onEraserMode();
        selectRedrawMode();
    }

    private void onEraserButtonToggled(View v) {
        editorListener.onRedrawMode();
        selectEraserMode();
    }

    private void onEraserLayoutToggled(View v) {
        editorListener.onRedrawMode();
        selectEraserMode();
    }

    /**
     * The untoggled handlers restore the same pairing as the anonymous listeners set in
     * onCreateView.
     */
    private void onEraserLayoutTap(View v) {
        editorListener.onEraserMode();
        selectEraserMode();
    }

    private void onRedrawLayoutTap(View v) {
        editorListener.onRedrawMode();
        selectRedrawMode();
    }

    private void onEraserButtonTap(View v) {
        editorListener.onEraserMode();
        selectEraserMode();
    }

    private void onRedrawButtonTap(View v) {
        editorListener.onRedrawMode();
        selectRedrawMode();
    }

    /**
     * Size and hardness arrive as raw seek bar progress values. attach hands back this fragment so
     * the editor can drive the undo, redo and zoom controls.
     */
    public interface CutEraserListener {
        void onSizeChanged(int size);

        void onSizeStop();

        void onHardnessChanged(int hardness);

        void onHardnessStop();

        void onRedrawMode();

        void onEraserMode();

        void setZoomEnabled(boolean flag);

        void attach(EraserViewCallback eraserViewCallback);
    }

    /**
     * This is an inner class so onReceive can call setToggleState on this fragment. A missing
     * isToggle extra counts as false and restores the normal bindings.
     */
    public class ToggleReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null || TextUtils.isEmpty(intent.getAction())) {
                return;
            }

            if (intent.getAction().equals("toggle-broadcastintent")) {
                boolean extra = intent.getBooleanExtra("isToggle", false);
                setToggleState(extra);
            }
        }
    }
}
