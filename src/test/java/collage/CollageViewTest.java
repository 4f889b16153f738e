package collage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import androidx.fragment.app.FragmentActivity;

import com.bramerel.ui.model.Parameter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.List;

import app.collage.StickerCollageView;
import app.collage.guide.StickerItem;
import app.collage.layout.CollageLayout;
import app.collage.layout.LayoutPiece;
import foto.arte.selfie.camera.filter.beauty.R;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CollageViewTest {
    private static final int W = 1000, H = 1600;
    private static final int[] COLOURS = {Color.RED, Color.GREEN, Color.BLUE, Color.YELLOW, Color.CYAN, Color.MAGENTA};
    private final List<String> events = new ArrayList<>();
    private StickerCollageView view;

    private StickerCollageView open(int count, boolean scrapbook) {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        Bitmap[] photos = new Bitmap[count];
        for (int i = 0; i < count; i++) {
            photos[i] = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
            photos[i].eraseColor(COLOURS[i]);
        }
        Bitmap handle = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
        view = new StickerCollageView(activity, W, H, scrapbook, Color.WHITE, Color.GRAY, Color.BLACK, count,
                R.drawable.collage_guide_arrow, R.drawable.collage_photo_frame, 100, 300, photos, handle, handle,
                10, 10, Color.RED, new StickerCollageView.CollageListener() {
            public void onBackgroundLevel(int level) { }
            public void onSwap(int cur, int last) { events.add("swap " + cur + " " + last); }
            public void setParameter(int i, Parameter p) { }
            public void setBitmap(int i, Bitmap m) { }
            public Bitmap getBitmap(int i) { return null; }
            public Parameter getParameter(int i) { return null; }
            public void onSingleImage() { }
            public void onScaleFinished() { }
            public void onItemSelected() { events.add("selected"); }
            public void onSelectionCleared() { events.add("cleared"); }
        });
        activity.setContentView(view, new FrameLayout.LayoutParams(W, H));
        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(W, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(H, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, W, H);
        return view;
    }

    private Bitmap draw() {
        Bitmap screen = Bitmap.createBitmap(W, H, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(screen));
        return screen;
    }

    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    @Test
    public void explore() {
        open(3, false);
        Bitmap screen = draw();
        for (StickerItem item : view.pageList.get(0).items) {
            RectF b = item.bounds;
            System.out.println(b + " " + Integer.toHexString(screen.getPixel((int) b.centerX(), (int) b.centerY())));
        }
        System.out.println(view.offsetX + " " + view.offsetY + " " + view.layoutScale + " pages " + view.pageList.size() + " guides " + view.guideGroups.get(0).lines.size());
        Bitmap out = view.renderBitmap(W, H, 2000, null);
        System.out.println(out.getWidth() + "x" + out.getHeight() + " " + Integer.toHexString(out.getPixel(500, 500)) + " " + Integer.toHexString(out.getPixel(1500, 1500)));
    }
}
