/*
 * Drives the sticker editor with real touch events on a 1000x1600 screen. It covers typing a text
 * sticker in TextEditorFragment, selecting and re-editing it, and saving and restoring it through
 * a Bundle. It also covers the back order for the editor and selection, dragging, zooming, turning
 * and deleting an image sticker, skewing a bitmap, and how TextData handles colours and copies.
 * openScreen builds a fresh activity with a sticker layer and an editor container that share the
 * fields below. layOut must run after views are added so their bounds, and so the tap coordinates,
 * are known. StickerFrameHelper attaches the editor into the container by id, and
 * StickerSelectionHelper's listener and clearSelection act on the stickers in the layer.
 */
package shared;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Parcel;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.bramerel.editor.sticker.DecorateView;
import com.bramerel.editor.sticker.StickerView;
import com.bramerel.editor.sticker.TextData;
import com.bramerel.editor.sticker.TextStickerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;

import app.ads2.TextEditorFragment;
import foto.arte.selfie.camera.filter.beauty.R;
import item.StickerSkewView;
import sticker.StickerSelectionHelper;
import w2.StickerFrameHelper;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StickerHelpersTest {
    /**
     * These three fields are shared state that openScreen replaces on each call, except editorId.
     */
    private FragmentActivity activity;
    private FrameLayout stickers;
    /**
     * editorId is generated once per test instance and reused by every openScreen. This lets a
     * restored screen find its editor container under the same id that was used when the state was
     * saved.
     */
    private final int editorId = View.generateViewId();

    private void openScreen() {
        // setup runs the activity to resumed, so fragments can be committed into it.
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        activity.setTheme(R.style.AppTheme);
        FrameLayout root = new FrameLayout(activity);
        stickers = new FrameLayout(activity);
        FrameLayout editor = new FrameLayout(activity);
        editor.setId(editorId);
        // The sticker layer is added first and the editor container second, so the editor sits
        // above the stickers.
        root.addView(stickers);
        root.addView(editor);
        activity.setContentView(root);
        // Measured straight away so the stickers created next already have a 1000x1600 parent to
        // centre in.
        layOut();
    }

    private void layOut() {
        View root = activity.getWindow().getDecorView();
        // Both sides are measured EXACTLY, which fixes the screen at 1000x1600. The coordinates
        // used in the tests, such as the centre at (500,800), depend on this.
        root.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1000, 1600);
    }

    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // A one-pointer event at the current time. It is recycled after dispatch because obtain
        // takes it from a pool.
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /** Two fingers at (x0, y0) and (x1, y1). */
    private static void touch2(View view, int action, float x0, float y0, float x1, float y1) {
        // Pointer ids 0 and 1 let the sticker layer tell the fingers apart from one move to the
        // next.
        MotionEvent.PointerProperties[] properties = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        properties[0].id = 0;
        properties[1].id = 1;
        MotionEvent.PointerCoords[] coords = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
        coords[0].x = x0;
        coords[0].y = y0;
        coords[1].x = x1;
        coords[1].y = y1;
        long now = SystemClock.uptimeMillis();
        // For ACTION_POINTER_DOWN and ACTION_POINTER_UP the caller shifts the pointer index into
        // the action itself.
        MotionEvent event = MotionEvent.obtain(now, now, action, 2, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    private static void tap(View view, float x, float y) {
        // The down and up land on the same point with no move between them, so they read as a tap
        // rather than a drag.
        touch(view, MotionEvent.ACTION_DOWN, x, y);
        touch(view, MotionEvent.ACTION_UP, x, y);
    }

    private TextEditorFragment editor() {
        // Fragment transactions are posted to the main looper, so it is drained first. Afterwards
        // this returns null when no editor is attached.
        ShadowLooper.idleMainLooper();
        return (TextEditorFragment) activity.getSupportFragmentManager().findFragmentById(editorId);
    }

    @Test
    public void typedTextBecomesAStickerThatOutlivesTheScreen() {
        openScreen();
        StickerFrameHelper controls = new StickerFrameHelper();
        // attach opens the text editor at once, which is why editor() finds it below.
        controls.attach(activity, stickers, editorId);
        TextEditorFragment editor = editor();
        // Confirming while the text is still empty must add no sticker.
        editor.getView().findViewById(R.id.text_lib_ok).performClick();
        assertEquals(0, stickers.getChildCount());
        editor.textEditor.setText("Hello");
        // One click of the align button is expected to switch the text to CENTER.
        editor.getView().findViewById(R.id.text_lib_align).performClick();
        // setTextColor stores the colour in TextData and returns the value to show, and that value
        // is handed to the input field.
        editor.textEditor.setTextColor(editor.textData.setTextColor(Color.RED));
        editor.getView().findViewById(R.id.text_lib_ok).performClick();
        // Confirming with text closes the editor and puts a TextStickerView in the sticker layer.
        assertNull(editor());
        TextData data = ((TextStickerView) stickers.getChildAt(0)).getTextData();
        assertEquals("Hello", data.text);
        assertEquals(Paint.Align.CENTER, data.paint.getTextAlign());
        data.getMatrix().setTranslate(30, 40);

        // A tap selects it, a second one edits it in place.
        layOut();
        // The translation of (30,40) moved the text, so the tap is shifted by the same amount plus
        // 5 pixels downward to land inside it.
        View sticker = stickers.getChildAt(0);
        tap(stickers, data.x + 30, data.y + 45);
        // The first tap only selects the sticker.
        assertTrue(((DecorateView) sticker).isViewSelected());
        // A second tap on the already selected sticker reopens the editor, filled with that
        // sticker's text.
        tap(stickers, data.x + 30, data.y + 45);
        editor = editor();
        assertEquals("Hello", editor.textEditor.getText().toString());
        editor.textEditor.setText("Hi");
        editor.getView().findViewById(R.id.text_lib_ok).performClick();
        // Confirming the edit changes the same sticker in place, so the layer still holds only
        // one.
        assertEquals(1, stickers.getChildCount());
        assertEquals("Hi", ((TextStickerView) stickers.getChildAt(0)).getTextData().text);

        Bundle state = new Bundle();
        // The Bundle is written to a Parcel and read back. Only what survives parcelling can reach
        // the new screen, just as after the process is recreated.
        controls.saveState(state, stickers, null);
        Parcel parcel = Parcel.obtain();
        state.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Bundle restored = parcel.readBundle(getClass().getClassLoader());
        parcel.recycle();
        openScreen();
        // The state is restored into a fresh activity's layer. Matrices are compared through
        // copies made by new Matrix(...), whose equals compares their values.
        new StickerFrameHelper().restoreState(activity, restored, stickers, editorId, null);
        TextData back = ((TextStickerView) stickers.getChildAt(0)).getTextData();
        assertEquals("Hi", back.text);
        assertEquals(Color.RED, back.paint.getColor());
        assertEquals(Paint.Align.CENTER, back.paint.getTextAlign());
        assertEquals(new Matrix(data.getMatrix()), new Matrix(back.getMatrix()));
    }

    @Test
    public void backClosesTheEditorAndThenTheSelection() {
        openScreen();
        StickerFrameHelper controls = new StickerFrameHelper();
        StickerSelectionHelper selection = new StickerSelectionHelper();
        controls.attach(activity, stickers, editorId);
        editor();
        // With the editor open, back is handled by closing it.
        assertTrue(controls.handleBackPress(activity));
        assertNull(editor());
        // With nothing open, dismissPanel reports that it had nothing to close.
        assertFalse(controls.dismissPanel(activity));

        // Both stickers are 100x50 and centred, so they overlap at (500,800). A tap there selects
        // the one added last, which is on top.
        StickerView first = sticker(), second = sticker();
        layOut();
        tap(stickers, 500, 800);
        assertTrue(second.isViewSelected());
        assertFalse(first.isViewSelected());
        second.setViewSelected(false);
        first.setViewSelected(true);
        // With the lower sticker selected by hand, a tap on the overlap leaves it unselected.
        tap(stickers, 500, 800);
        assertFalse(first.isViewSelected());
        assertTrue(StickerFrameHelper.isLayoutVisible(stickers));
        // clearSelection returns true only when something was still selected, so a second call
        // returns false. Afterwards the layout is no longer visible.
        assertTrue(selection.clearSelection());
        assertFalse(selection.clearSelection());
        assertFalse(StickerFrameHelper.isLayoutVisible(stickers));
    }

    private StickerView sticker() {
        // A 100x50 bitmap with no extra arguments, and the two drawable ids for its handle icons.
        StickerView view = new StickerView(activity, Bitmap.createBitmap(100, 50, Bitmap.Config.ARGB_8888), null, null, null,
                null, null, R.drawable.ic_font, R.drawable.ic_color);
        // The selection listener comes from StickerSelectionHelper and is tied to this layer, so
        // the later tap and clearSelection checks act on it.
        view.setTextAndStickerSelectedListner(StickerSelectionHelper.createSelectionListener(stickers));
        stickers.addView(view);
        return view;
    }

    @Test
    public void stickerIsCentredDraggedZoomedAndDeleted() {
        openScreen();
        StickerView view = sticker();
        ArrayList<StickerView> edited = new ArrayList<>();
        view.setStickerViewEditModeListener(edited::add);
        layOut();
        float[] corners = {0, 0, 100, 50};
        // After layout the sticker is centred: (1000 - 100) / 2 = 450 and (1600 - 50) / 2 = 775.
        view.getStickerData().getMatrix().mapPoints(corners);
        assertEquals(450, corners[0], 0.01f);
        assertEquals(775, corners[1], 0.01f);

        // A touch beside it goes on; one on it drags it.
        touch(view, MotionEvent.ACTION_DOWN, 100, 100);
        // The touch at (100,100) is sent straight to the sticker view but lies outside its bitmap,
        // so it passes through without selecting it.
        assertFalse(view.isViewSelected());
        touch(stickers, MotionEvent.ACTION_DOWN, 500, 800);
        touch(stickers, MotionEvent.ACTION_MOVE, 600, 900);
        touch(stickers, MotionEvent.ACTION_UP, 600, 900);
        // Dragging from (500,800) to (600,900) selects the sticker and moves it by (100,100), so
        // its left edge goes from 450 to 550.
        assertTrue(view.isViewSelected());
        float[] moved = {0, 0};
        view.getStickerData().getMatrix().mapPoints(moved);
        assertEquals(550, moved[0], 0.01f);

        // The zoom handle at the bottom right doubles it about its centre.
        touch(stickers, MotionEvent.ACTION_DOWN, 650, 925);
        // After the drag the sticker spans 550..650 by 875..925 around the centre (600,900), and
        // the press lands on its bottom-right corner. Pulling that corner from (50,25) to (100,50)
        // away from the centre doubles the scale, so the 100-wide sticker becomes 200 wide.
        touch(stickers, MotionEvent.ACTION_MOVE, 700, 950);
        touch(stickers, MotionEvent.ACTION_UP, 700, 950);
        float[] size = {0, 0, 100, 0};
        view.getStickerData().getMatrix().mapPoints(size);
        assertEquals(200, size[2] - size[0], 0.5f);

        // Two fingers turned three quarters clockwise about the centre turn it with them.
        touch(stickers, MotionEvent.ACTION_DOWN, 560, 900);
        // The fingers start level on either side of (600,900). Each move turns the pair a quarter
        // turn clockwise on screen: first finger left, then top, then right, then bottom, three
        // quarters in all. The +x edge of the sticker then points up, so (100,0) maps to (0,-200).
        touch2(stickers, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 560, 900, 640, 900);
        touch2(stickers, MotionEvent.ACTION_MOVE, 600, 860, 600, 940);
        touch2(stickers, MotionEvent.ACTION_MOVE, 640, 900, 560, 900);
        touch2(stickers, MotionEvent.ACTION_MOVE, 600, 940, 600, 860);
        touch2(stickers, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 600, 940, 600, 860);
        touch(stickers, MotionEvent.ACTION_UP, 600, 940);
        float[] turned = {0, 0, 100, 0};
        view.getStickerData().getMatrix().mapPoints(turned);
        assertEquals(0, turned[2] - turned[0], 0.5f);
        assertEquals(-200, turned[3] - turned[1], 0.5f);
        // The extra 90 degrees brings the total to a full turn, so the sticker is upright again
        // and 200x100, spanning 500..700 by 850..950.
        view.getStickerData().getMatrix().postRotate(90, 600, 900);

        // The edit handle at the bottom left, the delete one at the top left.
        tap(stickers, 500, 950);
        // (500,950) is the upright sticker's bottom-left corner. A tap on it reports the sticker
        // once to the edit-mode listener.
        assertEquals(1, edited.size());
        assertSame(view, edited.get(0));
        tap(stickers, 500, 850);
        // (500,850) is its top-left corner, and a tap there removes the sticker from the layer.
        assertEquals(0, stickers.getChildCount());
    }

    @Test
    public void skewPullsTheBitmapToItsCorners() {
        openScreen();
        StickerView view = sticker();
        layOut();
        // The skew view is built over the sticker's saved 100x50 bitmap and must be laid out
        // before it takes touches.
        StickerSkewView skew = new StickerSkewView(activity, view, view.getSavedStickerBitmap());
        stickers.addView(skew);
        layOut();
        // (550,825) is the bottom-right corner of the centred sticker. Pulling it by (50,50)
        // stretches the source bitmap to 150x100.
        touch(skew, MotionEvent.ACTION_DOWN, 550, 825);
        touch(skew, MotionEvent.ACTION_MOVE, 600, 875);
        Bitmap skewed = skew.getSourceBitmap();
        assertEquals(150, skewed.getWidth());
        assertEquals(100, skewed.getHeight());
        // reset returns the source bitmap to its first 100-pixel width.
        skew.reset();
        assertEquals(100, skew.getSourceBitmap().getWidth());
    }

    @Test
    public void textColoursKeepTheirAlphaAndNoBackgroundStaysClear() {
        TextData data = new TextData(30);
        data.paint.setAlpha(128);
        // The paint's alpha of 128 is kept when the colour is set, so opaque red comes back with
        // alpha 128.
        assertEquals(Color.argb(128, 255, 0, 0), data.setTextColor(Color.RED));
        assertEquals(Color.TRANSPARENT, data.getBackgroundColor());
        data.setBackgroundColor(Color.BLUE);
        data.setBackgroundAlpha(64);
        // The background starts fully transparent. Its colour and alpha are set separately and
        // combine to blue at alpha 64.
        assertEquals(Color.argb(64, 0, 0, 255), data.getBackgroundColor());
        TextData copy = new TextData();
        copy.copyFrom(data);
        // After copyFrom, changing the source's matrix and paint must leave the copy unchanged, so
        // the copy holds its own values.
        data.getMatrix().setScale(2, 2);
        data.paint.setColor(Color.GREEN);
        assertNotEquals(data.getMatrix(), copy.getMatrix());
        assertEquals(Color.argb(128, 255, 0, 0), copy.paint.getColor());
        assertEquals(Color.argb(64, 0, 0, 255), copy.getBackgroundColor());
    }
}
