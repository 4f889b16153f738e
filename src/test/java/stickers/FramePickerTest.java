package stickers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import androidx.fragment.app.FragmentActivity;

import com.squareup.picasso.PicassoProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import app.ads2.FrameImageFragment;
import foto.arte.selfie.camera.filter.beauty.R;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FramePickerTest {
    private FragmentActivity activity;

    private void layOut() {
        ShadowLooper.idleMainLooper();
        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1000, 1600);
    }

    /** A frame: a border of the colour, 10 px wide around a clear 40 x 40 middle, or all of it with 0. */
    private void writeFrame(String pack, String name, int color, int border) throws IOException {
        Bitmap frame = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        frame.eraseColor(color);
        Canvas canvas = new Canvas(frame);
        canvas.clipRect(border, border, 40 - border, 40 - border);
        if (border > 0) {
            canvas.drawColor(Color.TRANSPARENT, android.graphics.PorterDuff.Mode.CLEAR);
        }
        File folder = new File(activity.getFilesDir(), "f/" + pack);
        folder.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(folder, name))) {
            frame.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    @Test
    public void pickerListsThePackOverThePhotoAndHandsOnThePickedFrame() throws IOException {
        Robolectric.setupContentProvider(PicassoProvider.class, "foto.arte.selfie.camera.filter.beauty.com.squareup.picasso");
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        writeFrame("woods", "frame_1.png", Color.BLUE, 10);
        writeFrame("woods", "frame_2.png", Color.GREEN, 0);
        FrameLayout container = new FrameLayout(activity);
        container.setId(View.generateViewId());
        activity.setContentView(container);
        Bitmap photo = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.RED);

        List<Bitmap> frames = new ArrayList<>();
        List<Integer> positions = new ArrayList<>();
        List<Boolean> toggles = new ArrayList<>();
        FrameImageFragment picker = new FrameImageFragment();
        picker.setImage(photo);
        picker.setListener(new FrameImageFragment.FrameCallback() {
            @Override
            public void onToggled(boolean checked) {
                toggles.add(checked);
            }

            @Override
            public void onFrameSelected(Bitmap frame, int position) {
                frames.add(frame);
                positions.add(position);
            }
        });
        picker.setArguments(new Bundle());
        activity.getSupportFragmentManager().beginTransaction().add(container.getId(), picker, "frameImageFragment").commitNow();
        layOut();

        // As the editor opens a pack from the shop: its name, then its first frame.
        picker.setName("woods");
        picker.setPosition(0);
        assertEquals(2, picker.recyclerView.getAdapter().getItemCount());
        assertEquals(Color.BLUE, frames.get(0).getPixel(2, 2));
        assertEquals(0, Color.alpha(frames.get(0).getPixel(20, 20)));
        Bitmap shown = ((BitmapDrawable) picker.imageView.getDrawable()).getBitmap();
        assertEquals(Color.BLUE, shown.getPixel(5, 5));
        assertEquals(Color.RED, shown.getPixel(50, 50));

        layOut();
        picker.recyclerView.findViewHolderForAdapterPosition(1).itemView.performClick();
        assertEquals(1, (int) positions.get(1));
        assertEquals(Color.GREEN, frames.get(1).getPixel(20, 20));

        // A finished download: the list is read again; another pack is shown and its first frame picked.
        writeFrame("woods", "frame_3.png", Color.BLACK, 10);
        picker.reloadItems();
        assertEquals(3, picker.recyclerView.getAdapter().getItemCount());
        writeFrame("lights", "light_1.png", Color.YELLOW, 0);
        picker.selectItem("lights");
        assertEquals(1, picker.recyclerView.getAdapter().getItemCount());
        assertEquals(Color.YELLOW, frames.get(2).getPixel(20, 20));

        picker.getView().findViewById(R.id.btnFrameClose).performClick();
        assertEquals(1, toggles.size());
        assertFalse(toggles.get(0));
    }
}
