package w2;

import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.bramerel.editor.sticker.DecorateView;
import com.bramerel.editor.sticker.TextData;
import com.bramerel.editor.sticker.TextStickerView;

import java.util.ArrayList;

import app.ads2.TextEditorFragment;
import sticker.StickerSelectionHelper;

/**
 * The text stickers of the editor: opens the text editor over the photo, puts what it returns
 * into the sticker container as a TextStickerView, and keeps them when the screen is rebuilt.
 */
public class StickerFrameHelper {
    private static final String EDITOR_TAG = "text_editor";
    private static final String TEXTS_KEY = "text_stickers";

    /** Opens the editor for a new text. */
    public void attach(FragmentActivity activity, FrameLayout stickerContainer, int containerId) {
        openEditor(activity, stickerContainer, containerId, null);
    }

    /** A tap on a selected text sticker opens the editor on its text. */
    private void openEditor(FragmentActivity activity, FrameLayout stickerContainer, int containerId, TextStickerView view) {
        TextEditorFragment editor = new TextEditorFragment();
        Bundle args = new Bundle();
        if (view != null) {
            args.putSerializable("text_data", view.getTextData());
        }
        editor.setArguments(args);
        editor.setCallback(textDataCallback(activity, stickerContainer, containerId, view));
        activity.getSupportFragmentManager().beginTransaction().add(containerId, editor, EDITOR_TAG).commit();
        // Over the sticker's option bar, which may have come to the front since.
        activity.findViewById(containerId).bringToFront();
    }

    private TextEditorFragment.TextDataCallback textDataCallback(FragmentActivity activity, FrameLayout stickerContainer,
                                                                 int containerId, TextStickerView view) {
        return textData -> {
            if (view != null) {
                view.setTextData(textData);
            } else {
                addTextSticker(activity, stickerContainer, containerId, textData);
            }
            handleBackPress(activity);
        };
    }

    private void addTextSticker(FragmentActivity activity, FrameLayout stickerContainer, int containerId, TextData textData) {
        TextStickerView view = new TextStickerView(activity, textData);
        view.setTextAndStickerSelectedListner(StickerSelectionHelper.createSelectionListener(stickerContainer));
        view.setOnClickListener(v -> openEditor(activity, stickerContainer, containerId, view));
        stickerContainer.addView(view);
    }

    /** After the screen is rebuilt: an open editor adds its text as a new sticker again. */
    public void restoreFrames(FragmentActivity activity, FrameLayout stickerContainer, int containerId) {
        Fragment editor = activity.getSupportFragmentManager().findFragmentByTag(EDITOR_TAG);
        if (editor instanceof TextEditorFragment) {
            ((TextEditorFragment) editor).setCallback(textDataCallback(activity, stickerContainer, containerId, null));
        }
    }

    /** Closes the text editor; false when it is not open. */
    public boolean handleBackPress(FragmentActivity activity) {
        Fragment editor = activity.getSupportFragmentManager().findFragmentByTag(EDITOR_TAG);
        if (editor == null) {
            return false;
        }
        activity.getSupportFragmentManager().beginTransaction().remove(editor).commitAllowingStateLoss();
        return true;
    }

    public boolean dismissPanel(FragmentActivity activity) {
        return handleBackPress(activity);
    }

    /** Whether a sticker of the container is selected, its frame and handles shown. */
    public static boolean isLayoutVisible(FrameLayout stickerContainer) {
        for (int i = 0; i < stickerContainer.getChildCount(); i++) {
            View child = stickerContainer.getChildAt(i);
            if (child instanceof DecorateView && ((DecorateView) child).isViewSelected()) {
                return true;
            }
        }
        return false;
    }

    /** Keeps the text stickers in the state; the last argument is not used (the editor passes null). */
    public void saveState(Bundle outState, FrameLayout stickerContainer, Object unused) {
        ArrayList<TextData> texts = new ArrayList<>();
        for (int i = 0; i < stickerContainer.getChildCount(); i++) {
            if (stickerContainer.getChildAt(i) instanceof TextStickerView) {
                texts.add(((TextStickerView) stickerContainer.getChildAt(i)).getTextData());
            }
        }
        outState.putSerializable(TEXTS_KEY, texts);
    }

    /** Puts the kept text stickers back, each with its font. */
    @SuppressWarnings("unchecked")
    public void restoreState(FragmentActivity activity, Bundle savedState, FrameLayout stickerContainer, int containerId,
                             Object unused) {
        ArrayList<TextData> texts = savedState == null ? null : (ArrayList<TextData>) savedState.getSerializable(TEXTS_KEY);
        if (texts == null) {
            return;
        }
        for (TextData textData : texts) {
            if (textData.getFontPath() != null) {
                textData.setFontPath(textData.getFontPath(), activity);
            }
            addTextSticker(activity, stickerContainer, containerId, textData);
        }
    }
}
