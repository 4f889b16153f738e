package sticker;

import android.view.View;
import android.widget.FrameLayout;

import androidx.fragment.app.FragmentActivity;

import com.bramerel.editor.sticker.DecorateView;

/** Keeps at most one sticker of the editor's sticker container selected. */
public class StickerSelectionHelper {
    /** The container whose stickers were handed a selection listener last. */
    private static FrameLayout stickerContainer;

    /** Deselects the container's other stickers when the user selects one. */
    public static DecorateView.SelectionListener createSelectionListener(FrameLayout container) {
        stickerContainer = container;
        return view -> {
            for (int i = 0; i < container.getChildCount(); i++) {
                View child = container.getChildAt(i);
                if (child != view && child instanceof DecorateView) {
                    ((DecorateView) child).setViewSelected(false);
                }
            }
        };
    }

    /** After the screen is rebuilt: follows the new container. */
    public void restoreSelection(FragmentActivity activity, FrameLayout container) {
        stickerContainer = container;
    }

    /** Deselects the selected sticker; false when none was selected. */
    public boolean clearSelection() {
        boolean cleared = false;
        for (int i = 0; stickerContainer != null && i < stickerContainer.getChildCount(); i++) {
            View child = stickerContainer.getChildAt(i);
            if (child instanceof DecorateView && ((DecorateView) child).isViewSelected()) {
                ((DecorateView) child).setViewSelected(false);
                cleared = true;
            }
        }
        return cleared;
    }
}
