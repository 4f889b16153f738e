/*
 * Lets the user compose a text sticker in an EditText preview, with a toolbar that switches
 * between the soft keyboard, a font grid, a text color grid and a background color grid, cycles
 * alignment and confirms. onCreateView wires every control and fills textData, a new TextData
 * copied from the "text_data" argument or from a default. Every later edit writes to both textData
 * and the EditText, so the two stay in step. showPanel toggles panel visibility and calls
 * selectTab to highlight the matching icon, while setAlignment sets its own icon state. Pressing
 * OK with non-empty text hands textData to the callback registered through setCallback.
 */
package app.ads2;

import android.app.Activity;
import android.content.Context;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.bramerel.editor.sticker.TextData;
import com.bramerel.editor.view.TextStickerEditText;
import com.bramerel.frame.collageFunction.textsticker.MyPaint;

import foto.arte.selfie.camera.filter.beauty.R;

import java.io.IOException;

import font.FontCache;
import app.text.TextRenderer;
import app.ui.picker.ColorPaletteAdapter;
import app.ui.picker.FontAdapter;
import com.bramerel.helper.util.FileLocator;
import common.DimenUtil;

public class TextEditorFragment extends Fragment {
    /**
     * Callback interface for returning the final state of the TextData object edited through
     * the TextEditorFragment when a user is done editing text.
     */
    public interface TextDataCallback {
        void accept(TextData textData);
    }

    /**
     * Set through setCallback; while it is null, OK with text only hides the keyboard.
     */
    public TextDataCallback callback;

    /**
     * Alignment index as read by setAlignment: 0 left, 1 center, 2 right. The align button cycles
     * through these values.
     */
    public int alignment = 0;

    public View colorContainer;
    public View bgColorContainer;

    /**
     * KeyBoard icon on the toolbar
     */
    public ImageView keyboardIcon;
    /**
     * Font icon on the toolbar
     */
    public ImageView fontIcon;
    /**
     * Color icon on the toolbar
     */
    public ImageView colorIcon;
    /**
     * Background color icon on the toolbar
     */
    public ImageView bgColorIcon;
    /**
     * Text Align icon on the toolbar
     */
    public ImageView alignIcon;
    /**
     * Check-mark / OK icon on the toolbar
     */
    public ImageView okIcon;

    /**
     * Text input being edited
     */
    public TextStickerEditText textEditor;
    /**
     * Data object for storing the edited text configuration in - with text, font, color, alignment, background..
     */
    public TextData textData;
    /**
     * All click events for the toolbar
     */
    public OnClickListener clickListener = new ToolClickListener();
    /**
     * All change events for the opacity seekbars
     */
    public OnSeekBarChangeListener seekBarListener = new OpacityChangeListener();

    /**
     * Filled in onCreateView with the keyboard, font, color and background-color icons, in the
     * same order as the panel indexes used by showPanel.
     */
    public View[] tabViews = new View[]{null, null, null, null};
    /**
     * List of all loaded font names
     */
    public String[] fontNames;

    public FontAdapter fontAdapter;

    public GridView bgColorGrid;
    public GridView colorGrid;
    public GridView fontGrid;

    /**
     * Unselected drawable of the current alignment. setAlignment sets it, and updateTabIcons puts
     * it back whenever a panel tab is highlighted.
     */
    public int paragraphIcon = R.drawable.ic_paragraph;
    public Activity activity;

    public TextEditorFragment() {
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_canvas_texview, parent, false);
        activity = getActivity();

        SeekBar colorSeekBar = rootView.findViewById(R.id.seekbar_text_color_opacity);
        colorSeekBar.setOnSeekBarChangeListener(seekBarListener);

        SeekBar bgColorSeekBar = rootView.findViewById(R.id.seekbar_text_background_color_opacity);
        bgColorSeekBar.setOnSeekBarChangeListener(seekBarListener);

        keyboardIcon = rootView.findViewById(R.id.text_lib_keyboard);
        fontIcon = rootView.findViewById(R.id.text_lib_font);
        colorIcon = rootView.findViewById(R.id.text_lib_color);
        bgColorIcon = rootView.findViewById(R.id.text_lib_bg_color);
        alignIcon =  rootView.findViewById(R.id.text_lib_align);
        okIcon = rootView.findViewById(R.id.text_lib_ok);

        tabViews[0] = keyboardIcon;
        tabViews[1] = fontIcon;
        tabViews[2] = colorIcon;
        tabViews[3] = bgColorIcon;

        keyboardIcon.setOnClickListener(clickListener);
        fontIcon.setOnClickListener(clickListener);
        colorIcon.setOnClickListener(clickListener);
        bgColorIcon.setOnClickListener(clickListener);
        alignIcon.setOnClickListener(clickListener);
        okIcon.setOnClickListener(clickListener);

        textEditor =  rootView.findViewById(R.id.text_lib_edittext);
        // Bitwise OR keeps the input type from the layout and adds the no-suggestions flag and the
        // filter variation.
        textEditor.setInputType(textEditor.getInputType() |
                InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS |
                InputType.TYPE_TEXT_VARIATION_FILTER);

        Bundle args = getArguments();
        if (args != null) {
            TextData intentTextData = (TextData) args.getSerializable("text_data");

            if (intentTextData == null) {
                // With no stored data, a default TextData is sized from the myFontSize dimension
                // and placed centered horizontally and one third of the way down the screen.
                TextData deepCopyTextData = new TextData(activity.getResources().getDimension(R.dimen.myFontSize));

                float sceneWidth = getResources().getDisplayMetrics().widthPixels;
                float sceneHeight = getResources().getDisplayMetrics().heightPixels;

                // For example, a 1080 x 1920 px display gives centerX 540 and centerY 640.
                float centerX = sceneWidth / 2.0f;
                float centerY = sceneHeight / 3.0f;

                android.graphics.Rect textBounds = new android.graphics.Rect();

                deepCopyTextData.paint.getTextBounds("", 0, 0, textBounds);
                // Moves the start left by half the measured text width; textBounds.width() / 2 is
                // integer division done before the float subtraction.
                float leftX = centerX - textBounds.width() / 2;
                float leftY = centerY;

                deepCopyTextData.x = leftX;
                deepCopyTextData.y = leftY;
                textEditor.setText("");

                // In both branches textData is a new TextData filled by copyFrom, not the argument
                // object itself.
                textData = new TextData();
                textData.copyFrom(deepCopyTextData);
            } else {
                textData = new TextData();
                textData.copyFrom(intentTextData);

                if (!textData.text.equals("")) {
                    textEditor.setText(textData.text, TextView.BufferType.EDITABLE);
                }

                // Loads the stored state into the view: alignment index from the paint, text
                // color, font, both opacity seekbars and background color, so the preview matches
                // what was saved.
                setAlignment(MyPaint.alignmentIndexOf(textData.paint));
                textEditor.setTextColor(textData.paint.getColor());

                textEditor.setText(textData.text);

                // setFontPath is called again with the stored path and the activity before the
                // typeface is looked up in FontCache; a null typeface leaves the editor's current
                // typeface.
                if (textData.getFontPath() != null) {
                    textData.setFontPath(textData.getFontPath(), activity);
                    Typeface tf = FontCache.get(activity, textData.getFontPath());

                    if (tf != null) {
                        textEditor.setTypeface(tf);
                    }
                }

                // Listeners are already attached, so a progress value that differs from the
                // current one fires OpacityChangeListener, which writes the same alpha back into
                // textData and refreshes the editor.
                bgColorSeekBar.setProgress(textData.getBackgroundAlpha());
                colorSeekBar.setProgress(textData.paint.getAlpha());
                textEditor.setBackgroundColor(textData.getBackgroundColor());
            }
        }

        colorContainer = rootView.findViewById(R.id.gridViewColorContainer);
        bgColorContainer = rootView.findViewById(R.id.gridViewBackgroundColorContainer);

        fontGrid = rootView.findViewById(R.id.gridview_font);

        try {
            // Font files are listed from the font_text asset folder. The same prefix is joined
            // with the chosen name when a grid item is tapped, so grid positions index directly
            // into fontNames.
            fontNames = getActivity().getAssets().list("font_text");
        } catch (IOException ioe) {
            ioe.printStackTrace();
            DimenUtil.showToast(getContext(), "Không load được fonts");
        }

        fontAdapter = new FontAdapter(activity, R.layout.item_row_text_sticker, fontNames);
        fontGrid.setAdapter(fontAdapter);
        fontGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                Typeface tf = FontCache.get(activity, "font_text/" + fontNames[position]);
                TextRenderer.applyFont(tf, textEditor, textData, "font_text/" + fontNames[position], activity);
            }
        });

        final RelativeLayout container = rootView.findViewById(R.id.text_lib_container);
        final RelativeLayout main_container = rootView.findViewById(R.id.text_lib_main_layout);
        main_container.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Keyboard height is taken as the root layout height minus the visible window
                // frame height. For example, an 1800 px layout with a visible frame from 0 to 1000
                // gives 800, which is above 150, so the panel container is set to 800 px.
                int layoutHeight = main_container.getHeight();
                Rect rect = new Rect();
                main_container.getWindowVisibleDisplayFrame(rect);

                int keyboardHeight = layoutHeight - (rect.bottom - rect.top);
                // Differences of 150 px or less leave the container alone. The height comparison
                // stops requestLayout from running again when nothing changed, since every layout
                // pass calls this listener.
                if (keyboardHeight > 150 && container.getLayoutParams().height != keyboardHeight) {
                    container.getLayoutParams().height = keyboardHeight;
                    container.requestLayout();
                }
            }
        });

        // Focus here and showSoftInput below open the keyboard as soon as the view is built, which
        // matches panel 0.
        textEditor.requestFocus();
        textEditor.addTextChangedListener(new InputTextWatcher());

        textEditor.setFocusableInTouchMode(true);
        textEditor.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int action = event.getAction();

                // Tapping the text returns to the keyboard panel. Returning false lets the EditText
                // still handle the touch itself, so cursor placement keeps working.
                if (MotionEvent.ACTION_UP == action) {
                    showPanel(0);
                }

                return false;
            }
        });

        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(textEditor, 0);

        bgColorGrid = rootView.findViewById(R.id.gridViewBackgroundColor);
        // Background swatches come from TextData.backgroundColors. The tapped item is an Integer
        // color that is stored in textData and then read back to paint the editor background.
        bgColorGrid.setAdapter(new ColorPaletteAdapter(activity, TextData.backgroundColors));
        bgColorGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                textData.setBackgroundColor((Integer)bgColorGrid.getItemAtPosition(position));
                textEditor.setBackgroundColor(textData.getBackgroundColor());
            }
        });

        colorGrid = rootView.findViewById(R.id.gridViewColor);
        colorGrid.setAdapter(new ColorPaletteAdapter(activity, -1));
        colorGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // setTextColor returns the color for the editor, so the data and the preview
                // change in one step.
                int position_color = ((Integer) colorGrid.getItemAtPosition(position));
                textEditor.setTextColor(textData.setTextColor(position_color));
            }
        });

        return rootView;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        // Sets each cached typeface slot to null and then drops the list before the fragment is
        // destroyed.
        if (fontAdapter != null) {
            if (fontAdapter.typefaces != null) {
                int size = fontAdapter.typefaces.size();

                for (int i = 0; i < size; i++) {
                    fontAdapter.typefaces.set(i, null);
                }
            }

            fontAdapter.typefaces = null;
        }

        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Focus is requested again each time the fragment returns to the foreground, so typing
        // goes back into the editor.
        textEditor.requestFocus();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Only when the fragment is already visible: toggleSoftInput forces the keyboard, then
        // showSoftInput makes an implicit request aimed at textEditor.
        if (isVisible()) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);

            InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            inputMethodManager.showSoftInput(this.textEditor, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    public class InputTextWatcher implements TextWatcher {
        @Override
        public void afterTextChanged(Editable s) {}

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            String sin = s.toString();

            // compareToIgnoreCase("") is 0 only for an empty string, so both branches store
            // exactly the current text and textData.text always matches the editor.
            if (sin.compareToIgnoreCase("") != 0) {
                sin = s.toString();
            } else {
                sin = "";
            }

            textData.text = sin;
        }
    }

    public class OpacityChangeListener implements OnSeekBarChangeListener {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            int id = seekBar.getId();

            // Progress from 0 to 255 is used directly as the alpha channel, and other values are
            // ignored. The text branch reads the paint color again because setAlpha changes that
            // color's alpha byte; for example, progress 128 on an opaque paint gives an editor
            // color with alpha 128.
            if (id == R.id.seekbar_text_color_opacity) {
                if (progress >= 0 && progress <= 255) {
                    textData.paint.setAlpha(progress);
                    textEditor.setTextColor(textData.paint.getColor());
                }

            } else if (id == R.id.seekbar_text_background_color_opacity) {
                if (progress >= 0 && progress <= 255) {
                    // Only the alpha is stored here; the editor is then repainted with whatever
                    // getBackgroundColor returns.
                    textData.setBackgroundAlpha(progress);
                    textEditor.setBackgroundColor(textData.getBackgroundColor());
                }
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {}

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {}
    }

    public class ToolClickListener implements OnClickListener {
        @Override
        public void onClick(View v) {
            int id = v.getId();

            // Font and color panels hide the keyboard first so keyboard and grid are not shown
            // together; the keyboard tab toggles the soft input back on.
            if (id == R.id.text_lib_font) {
                FileLocator.hideKeyboard(getActivity());
                showPanel(1);

            } else if (id == R.id.text_lib_keyboard) {
                showPanel(0);

                InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);

            } else if (id == R.id.text_lib_color) {
                InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                inputMethodManager.hideSoftInputFromWindow(textEditor.getWindowToken(), 0);

                showPanel(2);

            } else if (id == R.id.text_lib_bg_color) {
                InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                inputMethodManager.hideSoftInputFromWindow(textEditor.getWindowToken(), 0);

                showPanel(3);

            } else if (id == R.id.text_lib_align) {
                // Cycles 0 to 1 to 2 and back to 0; for example alignment 2 gives (2 + 1) % 3 = 0,
                // left.
                setAlignment((alignment + 1) % 3);

            } else if (id == R.id.text_lib_ok) {
                // OK needs non-empty text. The callback receives this fragment's own textData
                // instance, so later edits here would still change it. With empty text a centered
                // toast asks for input and nothing is passed to the callback.
                String text = textData.text;

                if (text.compareToIgnoreCase("") != 0 && text.length() != 0) {
                    if (text.length() == 0) {
                        text = "";
                    }

                    textData.text = text;

                    if (callback != null) {
                        callback.accept(textData);
                    }

                    InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputMethodManager.hideSoftInputFromWindow(textEditor.getWindowToken(), 0);

                } else {
                    if (activity == null) {
                        activity = getActivity();
                    }

                    Toast toast = Toast.makeText(activity, getString(R.string.canvas_text_enter_text), Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER, toast.getXOffset() / 2, toast.getYOffset() / 2);
                    toast.show();
                }
            }
        }
    }

    /**
     * Sets the callback that receives the configured TextData when editing is done
     * @param callback - The callback to notify
     */
    public void setCallback(TextDataCallback callback) {
        this.callback = callback;
    }

    /**
     * Show the appropriate panel based on which value is passed:
     *
     * @param texttab - which panel to show
     *                0 = keyboard
     *                1 = fonts
     *                2 = text colors
     *                3 = background colors
     */
    public void showPanel(int texttab) {
        // Panel 0 hides all three grids, leaving only the keyboard area; indexes outside 0 to 3
        // change nothing.
        if (texttab == 0) {
            fontGrid.setVisibility(View.GONE);
            colorContainer.setVisibility(View.GONE);
            bgColorContainer.setVisibility(View.GONE);

            selectTab(0);

        } else if (texttab == 1) {
            fontGrid.setVisibility(View.VISIBLE);
            colorContainer.setVisibility(View.GONE);
            bgColorContainer.setVisibility(View.GONE);

            selectTab(1);

        } else if (texttab == 2) {
            fontGrid.setVisibility(View.GONE);
            colorContainer.setVisibility(View.VISIBLE);
            bgColorContainer.setVisibility(View.GONE);

            selectTab(2);

        } else if (texttab == 3) {
            fontGrid.setVisibility(View.GONE);
            colorContainer.setVisibility(View.GONE);
            bgColorContainer.setVisibility(View.VISIBLE);

            selectTab(3);
        }
    }

    /**
     * Select on available configuration tab
     *
     * @param tabIndex - selected configuration tab
     */
    public void selectTab(int tabIndex) {
        updateTabIcons(tabIndex);
    }

    /**
     * The selected tab shows its _sel drawable and the other three their plain ones, then the
     * align icon goes back to paragraphIcon, the unselected form of the current alignment. Indexes
     * outside 0 to 3 return without changing any icon.
     */
    public final void updateTabIcons(int index) {
        switch (index) {
            case 0:
                keyboardIcon.setImageResource(R.drawable.ic_keybroad_sel);
                fontIcon.setImageResource(R.drawable.ic_font);
                colorIcon.setImageResource(R.drawable.ic_color);
                bgColorIcon.setImageResource(R.drawable.ic_text_bg_color);
                break;
            case 1:
                keyboardIcon.setImageResource(R.drawable.ic_keyboard);
                fontIcon.setImageResource(R.drawable.ic_font_sel);
                colorIcon.setImageResource(R.drawable.ic_color);
                bgColorIcon.setImageResource(R.drawable.ic_text_bg_color);
                break;
            case 2:
                keyboardIcon.setImageResource(R.drawable.ic_keyboard);
                fontIcon.setImageResource(R.drawable.ic_font);
                colorIcon.setImageResource(R.drawable.ic_color_sel);
                bgColorIcon.setImageResource(R.drawable.ic_text_bg_color);
                break;
            case 3:
                keyboardIcon.setImageResource(R.drawable.ic_keyboard);
                fontIcon.setImageResource(R.drawable.ic_font);
                colorIcon.setImageResource(R.drawable.ic_color);
                bgColorIcon.setImageResource(R.drawable.ic_text_bg_color_sel);
                break;
            default:
                return;
        }

        alignIcon.setImageResource(paragraphIcon);
    }

    public void setAlignment(int align) {
        // The defaults are the left-alignment values, so any align other than 1 or 2 shows as left
        // while alignment still keeps the raw value. For example, align 1 sets Gravity.CENTER on
        // the editor and Paint.Align.CENTER on the paint.
        int text_align = Gravity.LEFT;
        Paint.Align text_align1 = Paint.Align.LEFT;
        int drawableID = R.drawable.ic_paragraph_left_sel;
        paragraphIcon = R.drawable.ic_paragraph_left;

        alignment = align;

        if (align == 1) {
            text_align = Gravity.CENTER;
            text_align1 = Paint.Align.CENTER;
            drawableID = R.drawable.ic_paragraph_center_sel;
            paragraphIcon = R.drawable.ic_paragraph_center;
        }

        if (align == 2) {
            text_align = Gravity.RIGHT;
            text_align1 = Paint.Align.RIGHT;
            drawableID = R.drawable.ic_paragraph_right_sel;
            paragraphIcon = R.drawable.ic_paragraph_right;
        }

        // Both the editor and the paint change, so the preview and the stored TextData agree.
        textEditor.setGravity(text_align);
        textData.paint.setTextAlign(text_align1);

        // The align icon shows its selected form and the four panel icons their plain forms, so
        // alignment looks like the active tool until a panel tab is chosen.
        alignIcon.setImageResource(drawableID);
        keyboardIcon.setImageResource(R.drawable.ic_keyboard);
        fontIcon.setImageResource(R.drawable.ic_font);
        colorIcon.setImageResource(R.drawable.ic_color);
        bgColorIcon.setImageResource(R.drawable.ic_text_bg_color);
    }
}
