/*
 * Builds a collage from one picture by drawing several scaled, shifted, flipped or rotated copies
 * of it into a transparent off-screen buffer. The numbered mode picks the layout. The result is
 * cropped to its opaque pixels and shown through a matrix the user can pinch and drag. setMode,
 * nextMode and setOffset all go through scheduleDraw, which tells the listener a refresh began and
 * runs drawPattern after a short delay. drawPattern owns the buffer, replaces croppedBitmap and
 * transform, and reports back through the listener. onDraw paints croppedBitmap through transform,
 * which gesture callbacks edit in place until the next redraw replaces it.
 */
package app.collage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import util.MatrixUtils;

/**
 * Holds one prepared square copy of the input in source and rebuilds the whole collage from it on
 * every mode or offset change, so no earlier result is reused between draws.
 */
public class PatternView extends View {
    /**
     * Latest result, trimmed to the opaque bounding box of the buffer. It is null before the first
     * draw and after any draw that leaves no opaque pixel. It is the object returned by getBitmap
     * and handed to onBitmapReady.
     */
    public Bitmap croppedBitmap;
    /**
     * offsetY and offsetX are only read when drawPattern rebuilds transform through
     * MatrixUtils.createFitMatrix; both stay 0 until setOffset is called.
     */
    public int offsetY;
    public int offsetX;
    public PatternListener listener;
    /**
     * Selects the layout in drawPattern. Values 1 to 21 draw something; any other value makes
     * drawPattern return right after clearing the buffer. It starts at 21, the layout with rotated
     * copies.
     */
    public int mode = 21;
    /**
     * touchX and touchY are the pivot for pinch scaling: the midpoint of the two pointers from the
     * latest two-finger event, in view coordinates.
     */
    public float touchX = 0;
    public float touchY = 0;
    /**
     * Highest mode nextMode reaches before wrapping back to 1; it matches the last branch in
     * drawPattern.
     */
    public int modeCount = 21;
    /**
     * Side of the square source in pixels; drawPattern takes its pivots as fractions of it (size /
     * 2 = 500 is the centre, size / 1 the far edge). prepareSource fits the input into a literal
     * 1000 by 1000, so the two agree only while size stays 1000.
     */
    public int size = 1000;
    /**
     * Shared drawing surface for every layout, twice as wide as source; any part of a copy placed
     * outside its 2000 by 1000 area is clipped.
     */
    public Bitmap buffer;
    public Canvas bufferCanvas;
    /**
     * Maps croppedBitmap into the view in onDraw. Every drawPattern replaces it, and scale and
     * scroll gestures modify it in place, so gesture changes last only until the next redraw.
     */
    public Matrix transform;
    /**
     * The input redrawn onto a transparent size-by-size square. Every copy in drawPattern is this
     * bitmap under one matrix, so the point (size / 2, size / 2) is the centre of each copy before
     * mapping.
     */
    public Bitmap source;
    public ScaleGestureDetector scaleDetector;
    public GestureDetector gestureDetector;

    /**
     * The input bitmap is read only here, through prepareSource; every later draw uses source, so
     * changes to the input after construction never reach the collage.
     */
    public PatternView(Context context, Bitmap bitmap) {
        super(context);

        // The buffer has an alpha channel whatever the incoming bitmap's config; every pattern is
        // drawn into it and trimmed to its opaque pixels, so the transparent margin beyond the
        // copies never reaches the result.
        buffer = Bitmap.createBitmap(2000, 1000, Bitmap.Config.ARGB_8888);
        bufferCanvas = new Canvas(buffer);

        int widthPixels = this.getResources().getDisplayMetrics().widthPixels;
        int heightPixels = this.getResources().getDisplayMetrics().heightPixels;

        transform = new Matrix();
        source = prepareSource(bitmap);

        // Both detectors are fed from onTouchEvent, and their inner-class listeners edit transform
        // directly.
        scaleDetector = new ScaleGestureDetector(context, new ScaleListener());
        gestureDetector = new GestureDetector(context, new GestureListener());
    }

    /**
     * Creates a transparent size-by-size ARGB_8888 bitmap and draws the input into it through
     * MatrixUtils.createFitMatrix for a 1000 by 1000 target. Any area the drawn input does not
     * cover keeps alpha 0, which later counts as empty in the crop. The returned bitmap is a
     * separate object from the input.
     */
    public final Bitmap prepareSource(Bitmap source) {
        Bitmap targetBitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(targetBitmap);
        canvas.drawBitmap(source, MatrixUtils.createFitMatrix(source, 1000, 1000), null);
        return targetBitmap;
    }


    /**
     * Signals onRefreshStart at once, then posts drawPattern to run 100 ms later on the view's
     * message queue. Each call posts its own draw, so three quick setMode calls produce three
     * draws, each reading mode as it stands when it runs.
     */
    public final void scheduleDraw() {
        if (listener != null) listener.onRefreshStart();
        postDelayed(this::drawPattern, 100);
    }

    /**
     * Flips a copy left to right in place. The centre of source, (500, 500), is mapped through m
     * to find where it lands in the buffer, and postScale(-1, 1) about that point mirrors the copy
     * around its own vertical midline. Example: a copy scaled 0.2 and moved 100 right spans x 100
     * to 300 with its centre at 200, and after the flip it still spans 100 to 300.
     */
    public final void mirrorHorizontally(Matrix m) {
        final float[] p = new float[]{size / 2, size / 2};
        m.mapPoints(p);
        m.postScale(-1.0f, 1.0f, p[0], p[1]);
    }
    /**
     * Clears the buffer, draws every copy of the current layout except m1, then draws m1 last so
     * it sits on top. It then scans the buffer for opaque pixels, crops to them, rebuilds
     * transform and notifies the listener. Later draws paint over earlier ones, so each branch
     * lists its copies from back to front.
     */
    public final void drawPattern() {
        // CLEAR sets every pixel, alpha included, to fully transparent; without it, pixels from
        // the previous layout would survive and the alpha test in the crop below would keep them.
        bufferCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        Paint p;

        // m1 and m2 need no initial value because every branch that reaches the shared draw below
        // assigns them, and the final else returns; the other matrices start null because only
        // some layouts use them.
        Matrix m1;
        Matrix m2;
        Matrix m3 = null;
        Matrix m4 = null;
        Matrix m5 = null;
        Matrix m6 = null;
        Matrix m7 = null;
        Matrix m8 = null;
        Matrix m9 = null;
        Matrix m10 = null;
        int s = size;





        // Six copies shrink from m1 to m6, each placed further right and lower (m1 at x 33.2, y
        // 467.2; m6 at 270.4, 544.9). m6, the smallest, is drawn first so each larger copy
        // overlaps the one before it.
        if (mode == 1) {
            m1 = MatrixUtils.parseMatrix("0.2828782,0.0,33.20094,0.0,0.2828782,467.20114,0.0,0.0,1.0");
            m2 = MatrixUtils.parseMatrix("0.24976001,0.0,90.76001,0.0,0.24976001,483.76,0.0,0.0,1.0");
            m3 = MatrixUtils.parseMatrix("0.2174231,0.0,143.92847,0.0,0.2174231,499.9284,0.0,0.0,1.0");
            m4 = MatrixUtils.parseMatrix("0.1887894,0.0,191.2453,0.0,0.1887894,515.2451,0.0,0.0,1.0");
            m5 = MatrixUtils.parseMatrix("0.16469481,0.0,230.29254,0.0,0.16469481,528.2927,0.0,0.0,1.0");
            m6 = MatrixUtils.parseMatrix("0.1349379,0.0,270.393,0.0,0.1349379,544.8931,0.0,0.0,1.0");
            p = new Paint();


            bufferCanvas.drawBitmap(source, m6, p);
            bufferCanvas.drawBitmap(source, m5, p);
            bufferCanvas.drawBitmap(source, m4, p);
            bufferCanvas.drawBitmap(source, m3, p);
            bufferCanvas.drawBitmap(source, m2, p);
        } else if (mode == 2) {
            m1 = MatrixUtils.parseMatrix("0.2828782,0.0,33.20094,0.0,0.2828782,467.20114,0.0,0.0,1.0");
            m2 = MatrixUtils.parseMatrix("0.24976001,0.0,90.76001,0.0,0.24976001,483.76,0.0,0.0,1.0");
            m3 = MatrixUtils.parseMatrix("0.2174231,0.0,143.92847,0.0,0.2174231,499.9284,0.0,0.0,1.0");
            m4 = MatrixUtils.parseMatrix("0.1887894,0.0,191.2453,0.0,0.1887894,515.2451,0.0,0.0,1.0");
            m5 = MatrixUtils.parseMatrix("0.16469481,0.0,230.29254,0.0,0.16469481,528.2927,0.0,0.0,1.0");
            m6 = MatrixUtils.parseMatrix("0.1349379,0.0,270.393,0.0,0.1349379,544.8931,0.0,0.0,1.0");
            p = new Paint();

            m1.postTranslate(600, 0);
            m2.postTranslate(518, 0);
            m3.postTranslate(444, 0);
            m4.postTranslate(380, 0);
            m5.postTranslate(325, 0);
            m6.postTranslate(275, 0);


            bufferCanvas.drawBitmap(source, m6, p);
            bufferCanvas.drawBitmap(source, m5, p);
            bufferCanvas.drawBitmap(source, m4, p);
            bufferCanvas.drawBitmap(source, m3, p);
            bufferCanvas.drawBitmap(source, m2, p);
        }
        else if (mode == 3) {
            m1 = MatrixUtils.parseMatrix("0.2828782,0.0,73.20093,0.0,0.2828782,465,0.0,0.0,1.0");
            m2 = MatrixUtils.parseMatrix("0.26595738,0.0,103.6613,0.0,0.26595738,465,0.0,0.0,1.0");
            m3 = MatrixUtils.parseMatrix("0.24976001,0.0,131.76001,0.0,0.24976001,465,0.0,0.0,1.0");
            m4 = MatrixUtils.parseMatrix("0.23505438,0.0,158.6128,0.0,0.23505438,465,0.0,0.0,1.0");
            m5 = MatrixUtils.parseMatrix("0.22012123,0.0,185.07944,0.0,0.22012123,465,0.0,0.0,1.0");
            m6 = MatrixUtils.parseMatrix("0.20732876,0.0,208.4755,0.0,0.20732876,465,0.0,0.0,1.0");
            p = new Paint();


            bufferCanvas.drawBitmap(source, m6, p);
            bufferCanvas.drawBitmap(source, m5, p);
            bufferCanvas.drawBitmap(source, m4, p);
            bufferCanvas.drawBitmap(source, m3, p);
            bufferCanvas.drawBitmap(source, m2, p);
        }
        else if (mode == 4) {
            m1 = MatrixUtils.parseMatrix("0.2828782,0.0,73.20093,0.0,0.2828782,465,0.0,0.0,1.0");
            m2 = MatrixUtils.parseMatrix("0.26595738,0.0,103.6613,0.0,0.26595738,465,0.0,0.0,1.0");
            m3 = MatrixUtils.parseMatrix("0.24976001,0.0,131.76001,0.0,0.24976001,465,0.0,0.0,1.0");
            m4 = MatrixUtils.parseMatrix("0.23505438,0.0,158.6128,0.0,0.23505438,465,0.0,0.0,1.0");
            m5 = MatrixUtils.parseMatrix("0.22012123,0.0,185.07944,0.0,0.22012123,465,0.0,0.0,1.0");
            m6 = MatrixUtils.parseMatrix("0.20732876,0.0,208.4755,0.0,0.20732876,465,0.0,0.0,1.0");
            p = new Paint();


            m1.postTranslate(600, 0);
            m2.postTranslate(556, 0);
            m3.postTranslate(515, 0);
            m4.postTranslate(475, 0);
            m5.postTranslate(436, 0);
            m6.postTranslate(401, 0);


            bufferCanvas.drawBitmap(source, m6, p);
            bufferCanvas.drawBitmap(source, m5, p);
            bufferCanvas.drawBitmap(source, m4, p);
            bufferCanvas.drawBitmap(source, m3, p);
            bufferCanvas.drawBitmap(source, m2, p);
        }
        else if (mode == 5) {
            m1 = MatrixUtils.parseMatrix("0.23976001,0.0,480,0.0,0.23976001,472,0.0,0.0,1.0");
            m2 = MatrixUtils.parseMatrix("0.21,0.0,430,0.0,0.21,487,0.0,0.0,1.0");
            m3 = MatrixUtils.parseMatrix("0.184,0.0,373,0.0,0.184,500,0.0,0.0,1.0");
            m4 = MatrixUtils.parseMatrix("0.163,0.0,330,0.0,0.163,511,0.0,0.0,1.0");
            m4.postTranslate(-50, 0);
            m3.postTranslate(-130, 0);
            m2.postTranslate(-230, 0);
            m1.postTranslate(-330, 0);
            m5 = MatrixUtils.parseMatrix("0.124,0.0,373,0.0,0.124,531,0.0,0.0,1.0");
            m6 = MatrixUtils.parseMatrix("0.163,0.0,330,0.0,0.163,511,0.0,0.0,1.0");
            m7 = MatrixUtils.parseMatrix("0.184,0.0,373,0.0,0.184,500,0.0,0.0,1.0");
            m8 = MatrixUtils.parseMatrix("0.21,0.0,430,0.0,0.21,487,0.0,0.0,1.0");
            m9 = MatrixUtils.parseMatrix("0.23976001,0.0,480,0.0,0.23976001,472,0.0,0.0,1.0");
            m8.postTranslate(+30, 0);
            m7.postTranslate(+70, 0);
            m6.postTranslate(97, 0);
            p = new Paint();

            bufferCanvas.drawBitmap(source, m5, p);
            bufferCanvas.drawBitmap(source, m6, p);
            bufferCanvas.drawBitmap(source, m7, p);
            bufferCanvas.drawBitmap(source, m8, p);

            bufferCanvas.drawBitmap(source, m9, p);
            bufferCanvas.drawBitmap(source, m4, p);
            bufferCanvas.drawBitmap(source, m3, p);
            bufferCanvas.drawBitmap(source, m2, p);
        }
        else if (mode == 6) {
            m1 = MatrixUtils.parseMatrix("0.23976001,0.0,5.76001,0.0,0.23976001,476,0.0,0.0,1.0");
            m2 = MatrixUtils.parseMatrix("0.15396817,0.0,180.24185,0.0,0.15396817,476,0.0,0.0,1.0");
            m3 = MatrixUtils.parseMatrix("0.101038486,0.0,315.1208,0.0,0.101038486,476,0.0,0.0,1.0");
            p = new Paint();


            bufferCanvas.drawBitmap(source, m2, p);
            bufferCanvas.drawBitmap(source, m3, p);
        }


        else if (mode == 7) {
            // Mirror image of mode 6: the largest copy m1 sits at the right (x 315.8) and the
            // smallest m3 at the left (x 5.1).
            m1 = MatrixUtils.parseMatrix("0.23976001,0.0,315.76,0.0,0.23976001,476,0.0,0.0,1.0");
            m2 = MatrixUtils.parseMatrix("0.15396817,0.0,180.24185,0.0,0.15396817,476,0.0,0.0,1.0");
            m3 = MatrixUtils.parseMatrix("0.101038486,0.0,5.1207886,0.0,0.101038486,476,0.0,0.0,1.0");
            p = new Paint();
            bufferCanvas.drawBitmap(source, m2, p);
            bufferCanvas.drawBitmap(source, m3, p);
        } else if (mode == 9) {
            // m2 repeats m1's string, and m5 and m6 repeat m3 and m4. Those three duplicates are
            // flipped in place with the same steps as mirrorHorizontally and form a mirrored trail
            // at x 401 to 502. m1, m3 and m4 slide left by 140, 216 and 274 to x 261, 238 and 228
            // and stay unflipped.
            m1 = MatrixUtils.parseMatrix("0.23976001,0.0,401.13843,0.0,0.23976001,479.76,0.0,0.0,1.0");
            m2 = MatrixUtils.parseMatrix("0.23976001,0.0,401.13843,0.0,0.23976001,479.76,0.0,0.0,1.0");
            m3 = MatrixUtils.parseMatrix("0.21,0.0,453.97137,0.0,0.21,495.47156,0.0,0.0,1.0");
            m4 = MatrixUtils.parseMatrix("0.17203461,0.0,502.12274,0.0,0.17203461,508.62244,0.0,0.0,1.0");
            m5 = MatrixUtils.parseMatrix("0.21,0.0,453.97137,0.0,0.21,495.47156,0.0,0.0,1.0");
            m6 = MatrixUtils.parseMatrix("0.17203461,0.0,502.12274,0.0,0.17203461,508.62244,0.0,0.0,1.0");

            m4.postTranslate(-274, 0);
            m3.postTranslate(-216, 0);
            m1.postTranslate(-140, 0);
            // Pivot (500, 500) is source's centre, mapped into buffer coordinates so the flip
            // turns the copy about its own midline rather than about the buffer's origin.
            final float[] p1 = new float[]{s / 2, s / 2};
            m2.mapPoints(p1);
            m2.postScale(-1.0f, 1.0f, p1[0], p1[1]);
            final float[] p2 = new float[]{s / 2, s / 2};
            m5.mapPoints(p2);
            m5.postScale(-1.0f, 1.0f, p2[0], p2[1]);
            final float[] p3 = new float[]{s / 2, s / 2};
            m6.mapPoints(p3);
            m6.postScale(-1.0f, 1.0f, p3[0], p3[1]);
            p = new Paint();


            bufferCanvas.drawBitmap(source, m6, p);
            bufferCanvas.drawBitmap(source, m5, p);
            bufferCanvas.drawBitmap(source, m2, p);
            bufferCanvas.drawBitmap(source, m4, p);
            bufferCanvas.drawBitmap(source, m3, p);
        } else if (mode == 10) {
            // Counterpart of mode 9. The unflipped m2, m3 and m4 stay at their string positions on
            // the left. m5, m6 and m1 are pushed right to x 228, 244 and 263 and then flipped in
            // place.
            m1 = MatrixUtils.parseMatrix("0.23976001,0.0,13,0.0,0.23976001,478.76,0.0,0.0,1.0");
            m2 = MatrixUtils.parseMatrix("0.23976001,0.0,13,0.0,0.23976001,478.76,0.0,0.0,1.0");
            m3 = MatrixUtils.parseMatrix("0.21,0.0,62,0.0,0.21,494,0.0,0.0,1.0");
            m4 = MatrixUtils.parseMatrix("0.184,0.0,105,0.0,0.184,507,0.0,0.0,1.0");
            m5 = MatrixUtils.parseMatrix("0.184,0.0,105,0.0,0.184,507,0.0,0.0,1.0");
            m6 = MatrixUtils.parseMatrix("0.21,0.0,62,0.0,0.21,494,0.0,0.0,1.0");
            m5.postTranslate(123, 0);
            m6.postTranslate(182, 0);
            m1.postTranslate(250, 0);
            mirrorHorizontally(m5);
            mirrorHorizontally(m6);
            mirrorHorizontally(m1);

            p = new Paint();


            bufferCanvas.drawBitmap(source, m4, p);
            bufferCanvas.drawBitmap(source, m3, p);
            bufferCanvas.drawBitmap(source, m2, p);
            bufferCanvas.drawBitmap(source, m5, p);
            bufferCanvas.drawBitmap(source, m6, p);
        } else if (mode == 11) {
            // Nine copies along a curve: from m9 (scale 0.171 at x 261, y 585) rising through
            // smaller y to m4 and m3 at y 453, then descending to m1 at (466.5, 512.8). Drawing
            // from m9 onward lets each later copy overlap the one before.
            m1 = MatrixUtils.parseMatrix("0.23976001,0.0,466.51215,0.0,0.23976001,512.76,0.0,0.0,1.0");
            m2 = MatrixUtils.parseMatrix("0.23976001,0.0,435,0.0,0.23976001,482.76,0.0,0.0,1.0");
            m3 = MatrixUtils.parseMatrix("0.23976001,0.0,404,0.0,0.23976001,453,0.0,0.0,1.0");
            m4 = MatrixUtils.parseMatrix("0.23976001,0.0,374,0.0,0.23976001,453,0.0,0.0,1.0");
            m5 = MatrixUtils.parseMatrix("0.224,0.0,348.6844,0.0,0.224,483,0.0,0.0,1.0");
            m6 = MatrixUtils.parseMatrix("0.211,0.0,325,0.0,0.211,510.8946,0.0,0.0,1.0");
            m7 = MatrixUtils.parseMatrix("0.197,0.0,303.933075,0.0,0.197,537,0.0,0.0,1.0");
            m8 = MatrixUtils.parseMatrix("0.183,0.0,280,0.0,0.183,562,0.0,0.0,1.0");
            m9 = MatrixUtils.parseMatrix("0.171,0.0,261,0.0,0.171,585,0.0,0.0,1.0");
            p = new Paint();


            bufferCanvas.drawBitmap(source, m9, p);
            bufferCanvas.drawBitmap(source, m8, p);
            bufferCanvas.drawBitmap(source, m7, p);
            bufferCanvas.drawBitmap(source, m6, p);
            bufferCanvas.drawBitmap(source, m5, p);
            bufferCanvas.drawBitmap(source, m4, p);
            bufferCanvas.drawBitmap(source, m3, p);
            bufferCanvas.drawBitmap(source, m2, p);
        } else if (mode == 12) {
            // Mode 11 shifted unevenly, with m9 moved 400 right and m1 moved 18 left. m9 ends at x
            // 661 and m1 at 448.5, so the curve runs in the opposite horizontal direction.
            m1 = MatrixUtils.parseMatrix("0.23976001,0.0,466.51215,0.0,0.23976001,512.76,0.0,0.0,1.0");
            m2 = MatrixUtils.parseMatrix("0.23976001,0.0,435,0.0,0.23976001,482.76,0.0,0.0,1.0");
            m3 = MatrixUtils.parseMatrix("0.23976001,0.0,404,0.0,0.23976001,453,0.0,0.0,1.0");
            m4 = MatrixUtils.parseMatrix("0.23976001,0.0,374,0.0,0.23976001,453,0.0,0.0,1.0");
            m5 = MatrixUtils.parseMatrix("0.224,0.0,348.6844,0.0,0.224,483,0.0,0.0,1.0");
            m6 = MatrixUtils.parseMatrix("0.211,0.0,325,0.0,0.211,510.8946,0.0,0.0,1.0");
            m7 = MatrixUtils.parseMatrix("0.197,0.0,303.933075,0.0,0.197,537,0.0,0.0,1.0");
            m8 = MatrixUtils.parseMatrix("0.183,0.0,280,0.0,0.183,562,0.0,0.0,1.0");
            m9 = MatrixUtils.parseMatrix("0.171,0.0,261,0.0,0.171,585,0.0,0.0,1.0");
            m9.postTranslate(400, 0);
            m8.postTranslate(355, 0);
            m7.postTranslate(303, 0);
            m6.postTranslate(252, 0);
            m5.postTranslate(196, 0);
            m4.postTranslate(+136, 0);
            m3.postTranslate(+106, 0);
            m2.postTranslate(+44, 0);
            m1.postTranslate(-18, 0);
            p = new Paint();


            bufferCanvas.drawBitmap(source, m9, p);
            bufferCanvas.drawBitmap(source, m8, p);
            bufferCanvas.drawBitmap(source, m7, p);
            bufferCanvas.drawBitmap(source, m6, p);
            bufferCanvas.drawBitmap(source, m5, p);
            bufferCanvas.drawBitmap(source, m4, p);
            bufferCanvas.drawBitmap(source, m3, p);
            bufferCanvas.drawBitmap(source, m2, p);
        } else if (mode == 13) {
            // Five copies along one row, left to right: m2 at x 22, m4 at 159, m1 (largest) at
            // 235, m5 at 404, m3 at 495. The two smallest, m4 and m5, are drawn first.
            m2 = MatrixUtils.parseMatrix("0.1994298,0.0,21.954857,0.0,0.1994298,492.42505,0.0,0.0,1.0");
            m1 = MatrixUtils.parseMatrix("0.23976001,0.0,234.76001,0.0,0.23976001,485.76,0.0,0.0,1.0");
            m3 = MatrixUtils.parseMatrix("0.21116358,0.0,495.0019,0.0,0.21116358,483.55814,0.0,0.0,1.0");
            m4 = MatrixUtils.parseMatrix("0.13527659,0.0,159.00174,0.0,0.13527659,511.0016,0.0,0.0,1.0");
            m5 = MatrixUtils.parseMatrix("0.13444148,0.0,404.4193,0.0,0.13444148,508.83636,0.0,0.0,1.0");
            p = new Paint();


            bufferCanvas.drawBitmap(source, m5, p);
            bufferCanvas.drawBitmap(source, m4, p);
            bufferCanvas.drawBitmap(source, m3, p);
            bufferCanvas.drawBitmap(source, m2, p);
        } else if (mode == 14) {
            // m1, the largest, is at the far left. m2 to m6 shrink while moving right and down. m7
            // to m9 keep scale 0.097 and climb back up (y 560, 549, 537) as they move right.
            m1 = MatrixUtils.parseMatrix("0.16178426,0.0,6.7478986,0.0,0.16178426,530.74805,0.0,0.0,1.0");
            m2 = MatrixUtils.parseMatrix("0.14309666,0.0,48,0.0,0.14309666,541,0.0,0.0,1.0");
            m3 = MatrixUtils.parseMatrix("0.126,0.0,86,0.0,0.126,550,0.0,0.0,1.0");
            m4 = MatrixUtils.parseMatrix("0.11,0.0,119,0.0,0.11,559,0.0,0.0,1.0");
            m5 = MatrixUtils.parseMatrix("0.097,0.0,147,0.0,0.097,565,0.0,0.0,1.0");
            m6 = MatrixUtils.parseMatrix("0.085,0.0,170,0.0,0.085,571,0.0,0.0,1.0");
            m7 = MatrixUtils.parseMatrix("0.097,0.0,180,0.0,0.097,560,0.0,0.0,1.0");
            m8 = MatrixUtils.parseMatrix("0.097,0.0,198,0.0,0.097,549,0.0,0.0,1.0");
            m9 = MatrixUtils.parseMatrix("0.097,0.0,216,0.0,0.097,537,0.0,0.0,1.0");
            p = new Paint();


            bufferCanvas.drawBitmap(source, m9, p);
            bufferCanvas.drawBitmap(source, m8, p);
            bufferCanvas.drawBitmap(source, m7, p);
            bufferCanvas.drawBitmap(source, m6, p);
            bufferCanvas.drawBitmap(source, m5, p);
            bufferCanvas.drawBitmap(source, m4, p);
            bufferCanvas.drawBitmap(source, m3, p);
            bufferCanvas.drawBitmap(source, m2, p);
        } else if (mode == 8) {
            // Every copy uses scale 0.3. m2 to m4 step up from m1 and are pulled left by 75, 150
            // and 225 to x 255, 218 and 180. m5 to m7 are unshifted duplicates at x 330, 368 and
            // 405. This gives two diagonals rising from m1, which is drawn over both.
            m1 = MatrixUtils.parseMatrix("0.3,0.0,291.7479,0.0,0.3,538,0.0,0.0,1.0");
            m2 = MatrixUtils.parseMatrix("0.3,0.0,330.15186,0.0,0.3,500,0.0,0.0,1.0");
            m3 = MatrixUtils.parseMatrix("0.3,0.0,368,0.0,0.3,462,0.0,0.0,1.0");
            m4 = MatrixUtils.parseMatrix("0.3,0.0,405,0.0,0.3,425,0.0,0.0,1.0");
            m2.postTranslate(-75, 0);
            m3.postTranslate(-150, 0);
            m4.postTranslate(-225, 0);
            m5 = MatrixUtils.parseMatrix("0.3,0.0,330.15186,0.0,0.3,500,0.0,0.0,1.0");
            m6 = MatrixUtils.parseMatrix("0.3,0.0,368,0.0,0.3,462,0.0,0.0,1.0");
            m7 = MatrixUtils.parseMatrix("0.3,0.0,405,0.0,0.3,425,0.0,0.0,1.0");
            p = new Paint();


            bufferCanvas.drawBitmap(source, m7, p);
            bufferCanvas.drawBitmap(source, m6, p);
            bufferCanvas.drawBitmap(source, m5, p);
            bufferCanvas.drawBitmap(source, m4, p);
            bufferCanvas.drawBitmap(source, m3, p);
            bufferCanvas.drawBitmap(source, m2, p);
        } else if (mode == 15) {
            // m2 to m4 are pulled left by 62, 116 and 164 to x 236.0, 220.6 and 205.3. m5 to m7
            // are the same strings left in place at 298.0, 336.6 and 369.3. m1, the largest, at
            // 253.9, covers the join between the two trails.
            m1 = MatrixUtils.parseMatrix("0.21151201,0.0,253.88403,0.0,0.21151201,506.88394,0.0,0.0,1.0");
            m2 = MatrixUtils.parseMatrix("0.185,0.0,298.0456,0.0,0.185,520,0.0,0.0,1.0");
            m3 = MatrixUtils.parseMatrix("0.16214589,0.0,336.56705,0.0,0.16214589,531.56714,0.0,0.0,1.0");
            m4 = MatrixUtils.parseMatrix("0.14436407,0.0,369.258,0.0,0.14436407,540.95807,0.0,0.0,1.0");
            m5 = MatrixUtils.parseMatrix("0.185,0.0,298.0456,0.0,0.185,520,0.0,0.0,1.0");
            m6 = MatrixUtils.parseMatrix("0.16214589,0.0,336.56705,0.0,0.16214589,531.56714,0.0,0.0,1.0");
            m7 = MatrixUtils.parseMatrix("0.14436407,0.0,369.258,0.0,0.14436407,540.95807,0.0,0.0,1.0");
            m2.postTranslate(-62, 0);
            m3.postTranslate(-116, 0);
            m4.postTranslate(-164, 0);
            p = new Paint();


            bufferCanvas.drawBitmap(source, m4, p);
            bufferCanvas.drawBitmap(source, m3, p);
            bufferCanvas.drawBitmap(source, m2, p);
            bufferCanvas.drawBitmap(source, m7, p);
            bufferCanvas.drawBitmap(source, m6, p);
            bufferCanvas.drawBitmap(source, m5, p);
        } else if (mode == 16) {
            // Matrices come in identical pairs. The even-numbered ones are drawn first, unflipped
            // at their string positions. The odd-numbered ones are flipped in place, moved left
            // (m9 to x 112, m1 to 206) and drawn afterwards, with m1 last.
            m1 = MatrixUtils.parseMatrix("0.2,0.0,356.1371,0.0,0.2,555.1372,0.0,0.0,1.0");
            m2 = MatrixUtils.parseMatrix("0.2,0.0,356.1371,0.0,0.2,555.1372,0.0,0.0,1.0");
            m3 = MatrixUtils.parseMatrix("0.164,0.0,414,0.0,0.164,580,0.0,0.0,1.0");
            m4 = MatrixUtils.parseMatrix("0.164,0.0,414,0.0,0.164,580,0.0,0.0,1.0");
            m5 = MatrixUtils.parseMatrix("0.134,0.0,462,0.0,0.134,600,0.0,0.0,1.0");
            m6 = MatrixUtils.parseMatrix("0.134,0.0,462,0.0,0.134,600,0.0,0.0,1.0");
            m7 = MatrixUtils.parseMatrix("0.118,0.0,497,0.0,0.118,592,0.0,0.0,1.0");
            m8 = MatrixUtils.parseMatrix("0.118,0.0,497,0.0,0.118,592,0.0,0.0,1.0");
            m9 = MatrixUtils.parseMatrix("0.118,0.0,534,0.0,0.118,570,0.0,0.0,1.0");
            m10 = MatrixUtils.parseMatrix("0.118,0.0,534,0.0,0.118,570,0.0,0.0,1.0");
            p = new Paint();

            bufferCanvas.drawBitmap(source, m10, p);
            bufferCanvas.drawBitmap(source, m8, p);
            bufferCanvas.drawBitmap(source, m6, p);
            bufferCanvas.drawBitmap(source, m4, p);
            bufferCanvas.drawBitmap(source, m2, p);

            // Each pivot is taken before the left shift, so the copy flips about the centre of its
            // string position and the following postTranslate moves the flipped copy as a whole.
            final float[] p9 = new float[]{s / 2, s / 2};
            m9.mapPoints(p9);
            m9.postScale(-1.0f, 1.0f, p9[0], p9[1]);
            final float[] p7 = new float[]{s / 2, s / 2};
            m7.mapPoints(p7);
            m7.postScale(-1.0f, 1.0f, p7[0], p7[1]);
            final float[] p5 = new float[]{s / 2, s / 2};
            m5.mapPoints(p5);
            m5.postScale(-1.0f, 1.0f, p5[0], p5[1]);
            final float[] p3 = new float[]{s / 2, s / 2};
            m3.mapPoints(p3);
            m3.postScale(-1.0f, 1.0f, p3[0], p3[1]);
            final float[] p1 = new float[]{s / 2, s / 2};
            m1.mapPoints(p1);
            m1.postScale(-1.0f, 1.0f, p1[0], p1[1]);

            m9.postTranslate(-422, 0);
            m7.postTranslate(-348, 0);
            m5.postTranslate(-295, 0);
            m3.postTranslate(-230, 0);
            m1.postTranslate(-150, 0);

            bufferCanvas.drawBitmap(source, m9, p);
            bufferCanvas.drawBitmap(source, m7, p);
            bufferCanvas.drawBitmap(source, m5, p);
            bufferCanvas.drawBitmap(source, m3, p);
        } else if (mode == 17) {
            // Copies shrink while alternating sides of m1 at x 283: m2 at 400, m3 at 250, m4 at
            // 460, m5 at 210, m6 at 372. The smallest, m6, is drawn first.
            m1 = MatrixUtils.parseMatrix("0.15133102,0.0,282.97443,0.0,0.15133102,534.9744,0.0,0.0,1.0");
            m2 = MatrixUtils.parseMatrix("0.1095786,0.0,400,0.0,0.1095786,552.3507,0.0,0.0,1.0");
            m3 = MatrixUtils.parseMatrix("0.09898012,0.0,250,0.0,0.09898012,563.14984,0.0,0.0,1.0");
            m4 = MatrixUtils.parseMatrix("0.102010965,0.0,460,0.0,0.102010965,561.6347,0.0,0.0,1.0");
            m5 = MatrixUtils.parseMatrix("0.078475885,0.0,210,0.0,0.078475885,573.402,0.0,0.0,1.0");
            m6 = MatrixUtils.parseMatrix("0.0694296,0.0,372,0.0,0.0694296,577.9251,0.0,0.0,1.0");
            p = new Paint();


            bufferCanvas.drawBitmap(source, m6, p);
            bufferCanvas.drawBitmap(source, m5, p);
            bufferCanvas.drawBitmap(source, m4, p);
            bufferCanvas.drawBitmap(source, m3, p);
            bufferCanvas.drawBitmap(source, m2, p);
        } else if (mode == 18) {
            // Same alternating spread as mode 17 with a seventh copy; scales fall to 0.041 for m7,
            // which is drawn first.
            m1 = MatrixUtils.parseMatrix("0.15133102,0.0,282.97443,0.0,0.15133102,534.9744,0.0,0.0,1.0");
            m2 = MatrixUtils.parseMatrix("0.10957861,0.0,410,0.0,0.10957861,552.3507,0.0,0.0,1.0");
            m3 = MatrixUtils.parseMatrix("0.09898013,0.0,210,0.0,0.09898013,563.14984,0.0,0.0,1.0");
            m4 = MatrixUtils.parseMatrix("0.063466884,0.0,500,0.0,0.063466884,562.90674,0.0,0.0,1.0");
            m5 = MatrixUtils.parseMatrix("0.07063138,0.0,150,0.0,0.07063138,577.32416,0.0,0.0,1.0");
            m6 = MatrixUtils.parseMatrix("0.049169454,0.0,370,0.0,0.049169454,564.4154,0.0,0.0,1.0");
            m7 = MatrixUtils.parseMatrix("0.040694596,0.0,300,0.0,0.040694596,568.2926,0.0,0.0,1.0");
            p = new Paint();


            bufferCanvas.drawBitmap(source, m7, p);
            bufferCanvas.drawBitmap(source, m6, p);
            bufferCanvas.drawBitmap(source, m5, p);
            bufferCanvas.drawBitmap(source, m4, p);
            bufferCanvas.drawBitmap(source, m3, p);
            bufferCanvas.drawBitmap(source, m2, p);
        } else if (mode == 19) {
            // Same paired pattern as mode 16 with smaller scales starting at 0.115. The flipped
            // odd-numbered copies move left by 80 to 234, for example m9 to x 456 - 234 = 222.
            m1 = MatrixUtils.parseMatrix("0.115005895,0.0,356.1371,0.0,0.115005895,555.1372,0.0,0.0,1.0");
            m2 = MatrixUtils.parseMatrix("0.115005895,0.0,356.1371,0.0,0.115005895,555.1372,0.0,0.0,1.0");
            m3 = MatrixUtils.parseMatrix("0.102020226,0.0,386,0.0,0.102020226,562,0.0,0.0,1.0");
            m4 = MatrixUtils.parseMatrix("0.102020226,0.0,386,0.0,0.102020226,562,0.0,0.0,1.0");
            m5 = MatrixUtils.parseMatrix("0.09054968,0.0,413,0.0,0.09054968,568,0.0,0.0,1.0");
            m6 = MatrixUtils.parseMatrix("0.09054968,0.0,413,0.0,0.09054968,568,0.0,0.0,1.0");
            m7 = MatrixUtils.parseMatrix("0.08145863,0.0,435,0.0,0.08145863,573,0.0,0.0,1.0");
            m8 = MatrixUtils.parseMatrix("0.08145863,0.0,435,0.0,0.08145863,573,0.0,0.0,1.0");
            m9 = MatrixUtils.parseMatrix("0.07181136,0.0,456,0.0,0.07181136,578,0.0,0.0,1.0");
            m10 = MatrixUtils.parseMatrix("0.07181136,0.0,456,0.0,0.07181136,578,0.0,0.0,1.0");
            p = new Paint();


            bufferCanvas.drawBitmap(source, m10, p);
            bufferCanvas.drawBitmap(source, m8, p);
            bufferCanvas.drawBitmap(source, m6, p);
            bufferCanvas.drawBitmap(source, m4, p);
            bufferCanvas.drawBitmap(source, m2, p);

            final float[] p9 = new float[]{s / 2, s / 2};
            m9.mapPoints(p9);
            m9.postScale(-1.0f, 1.0f, p9[0], p9[1]);
            m9.postTranslate(-234, 0);
            final float[] p7 = new float[]{s / 2, s / 2};
            m7.mapPoints(p7);
            m7.postScale(-1.0f, 1.0f, p7[0], p7[1]);
            m7.postTranslate(-203, 0);
            final float[] p5 = new float[]{s / 2, s / 2};
            m5.mapPoints(p5);
            m5.postScale(-1.0f, 1.0f, p5[0], p5[1]);
            m5.postTranslate(-168, 0);
            final float[] p3 = new float[]{s / 2, s / 2};
            m3.mapPoints(p3);
            m3.postScale(-1.0f, 1.0f, p3[0], p3[1]);
            m3.postTranslate(-126, 0);
            final float[] p1 = new float[]{s / 2, s / 2};
            m1.mapPoints(p1);
            m1.postScale(-1.0f, 1.0f, p1[0], p1[1]);
            m1.postTranslate(-80, 0);

            bufferCanvas.drawBitmap(source, m9, p);
            bufferCanvas.drawBitmap(source, m7, p);
            bufferCanvas.drawBitmap(source, m5, p);
            bufferCanvas.drawBitmap(source, m3, p);
        }

        else if (mode == 20) {
            // Three sizes in pairs (0.3, 0.25 and 0.2), each smaller pair lower (y 438, 569, 678).
            // m6, m2 and m3 step down and right from x 55 to 246. m4, m5 and m1 are pushed to x
            // 409, 447 and 498 and step back up, forming a V. The smallest pair is drawn first.
            m1 = MatrixUtils.parseMatrix("0.3,0.0,54.92931,0.0,0.3,438.03723,0.0,0.0,1.0");
            m2 = MatrixUtils.parseMatrix("0.25,0.0,157,0.0,0.25,568.7587,0.0,0.0,1.0");
            m3 = MatrixUtils.parseMatrix("0.2,0.0,246,0.0,0.2,678,0.0,0.0,1.0");
            m4 = MatrixUtils.parseMatrix("0.2,0.0,259,0.0,0.2,678,0.0,0.0,1.0");
            m5 = MatrixUtils.parseMatrix("0.25,0.0,171.75882,0.0,0.25,568.7587,0.0,0.0,1.0");
            m6 = MatrixUtils.parseMatrix("0.3,0.0,54.92931,0.0,0.3,438.03723,0.0,0.0,1.0");
            m4.postTranslate(+150, 0);
            m5.postTranslate(+275, 0);
            m1.postTranslate(+443, 0);
            p = new Paint();


            bufferCanvas.drawBitmap(source, m3, p);
            bufferCanvas.drawBitmap(source, m4, p);
            bufferCanvas.drawBitmap(source, m5, p);
            bufferCanvas.drawBitmap(source, m2, p);
            bufferCanvas.drawBitmap(source, m6, p);
        } else if (mode == 21) {
            // Unlike the other layouts, the second and fourth values in m2 to m7 are nonzero, and
            // their signs differ between m2 to m4 and m5 to m7, so the two groups tilt opposite
            // ways beside m1. Each copy then gets an extra shift and a postRotate about a corner
            // or edge point.
            m1 = MatrixUtils.parseMatrix("0.23976001,0.0,239.76001,0.0,0.23976001,492.76,0.0,0.0,1.0");
            m2 = MatrixUtils.parseMatrix("0.23797292,-0.029219396,251.26318,0.029219396,0.23797292,469.0439,0.0,0.0,1.0");
            m3 = MatrixUtils.parseMatrix("0.22383541,-0.08592237,354.18375,0.08592237,0.22383541,445.76086,0.0,0.0,1.0");
            m4 = MatrixUtils.parseMatrix("0.1781764,-0.16043077,480.26132,0.16043077,0.1781764,450.83078,0.0,0.0,1.0");
            m5 = MatrixUtils.parseMatrix("0.23797292,0.0580032,152.31929,-0.0580032,0.23263817,521.8226,0.0,0.0,1.0");
            m6 = MatrixUtils.parseMatrix("0.22383541,0.11256052,75.51204,-0.11256052,0.21169557,579.4236,0.0,0.0,1.0");
            m7 = MatrixUtils.parseMatrix("0.1781764,0.18094923,84.51709,-0.18094923,0.15729676,651.4663,0.0,0.0,1.0");
            p = new Paint();

            m2.postTranslate(14, 13);
            m3.postTranslate(-20, 25);
            // Pivot (500, 1000) is the middle of source's bottom edge, mapped into the buffer; m3
            // turns -10 degrees about the base of its own copy, and m4 does the same with -25.
            final float[] p3_1 = new float[]{s / 2, s / 1};
            m3.mapPoints(p3_1);
            m3.postRotate(-10, p3_1[0], p3_1[1]);
            m4.postTranslate(-50, 30);
            final float[] p4_1 = new float[]{s / 2, s / 1};
            m4.mapPoints(p4_1);
            m4.postRotate(-25, p4_1[0], p4_1[1]);
            m5.postTranslate(33, 23);
            // Pivot (1000, 1000) is source's bottom-right corner; m5, m6 and m7 turn 7, 12 and 26
            // degrees about that corner of each copy.
            final float[] p5_1 = new float[]{s / 1, s / 1};
            m5.mapPoints(p5_1);
            m5.postRotate(7, p5_1[0], p5_1[1]);
            m6.postTranslate(75, 25);
            final float[] p6_1 = new float[]{s / 1, s / 1};
            m6.mapPoints(p6_1);
            m6.postRotate(12, p6_1[0], p6_1[1]);
            m7.postTranslate(42, 66);
            final float[] p7_1 = new float[]{s / 1, s / 1};
            m7.mapPoints(p7_1);
            m7.postRotate(26, p7_1[0], p7_1[1]);

            bufferCanvas.drawBitmap(source, m7, p);
            bufferCanvas.drawBitmap(source, m6, p);
            bufferCanvas.drawBitmap(source, m5, p);
            bufferCanvas.drawBitmap(source, m4, p);
            bufferCanvas.drawBitmap(source, m3, p);
            bufferCanvas.drawBitmap(source, m2, p);
            p.setAlpha(255);
        } else {
            // Any mode outside 1 to 21 leaves the buffer cleared and returns before cropping.
            // croppedBitmap and transform keep their previous values, and neither onRendered nor
            // onBitmapReady follows the onRefreshStart already sent.
            return;
        }





        // Drawn after every branch's own copies, so m1 overlays all of them; every branch that
        // reaches here has assigned both m1 and p.
        bufferCanvas.drawBitmap(source, m1, p);
        Bitmap bitmap = buffer;

        // Bounds start inverted (minimum at the bitmap's size, maximum at -1) so the first opaque
        // pixel sets all four; if none is found they stay inverted and the test below detects the
        // empty case.
        int minX = bitmap.getWidth();
        int maxX = -1;
        int minY = bitmap.getHeight();
        int maxY = -1;

        // Reads all 2000 by 1000 pixels one getPixel call at a time, two million calls per redraw,
        // on the thread that runs the posted drawPattern.
        for (int y = 0; y < bitmap.getHeight(); y++) {
            for (int x = 0; x < bitmap.getWidth(); x++) {
                // getPixel packs ARGB into an int. Shifting right by 24 leaves alpha in the low
                // byte, and the mask removes the sign bits the arithmetic shift copies in:
                // 0x80FF0000 gives 128 rather than a negative number.
                int alpha = (bitmap.getPixel(x, y) >> 24) & 255;
                if (alpha > 0) { // limites dos pixels não transparentes
                    if (x < minX) minX = x;
                    if (x > maxX) maxX = x;
                    if (y < minY) minY = y;
                    if (y > maxY) maxY = y;
                }
            }
        }

        if ((maxX < minX) || (maxY < minY)) {
            croppedBitmap = null; // Bitmap vazio
        } else {
            // Width and height add 1 because both bounds are inclusive: opaque pixels from x 100
            // to 399 give a crop 300 pixels wide.
            croppedBitmap = Bitmap.createBitmap(bitmap, minX, minY, (maxX - minX) + 1, (maxY - minY) + 1);
        }
        // Replaces the display matrix with a fresh fit, discarding any pinch or drag made before
        // this redraw; the same helper receives 1000, 1000 in prepareSource but offsetX and
        // offsetY here, and croppedBitmap may be null at this point.
        transform = MatrixUtils.createFitMatrix(croppedBitmap, offsetX, offsetY);

        // invalidate schedules onDraw; the listener then gets onRendered followed by
        // onBitmapReady, whose argument may be null.
        invalidate();
        if (listener != null) listener.onRendered();
        if (listener != null) listener.onBitmapReady(croppedBitmap);
    }

    /**
     * Advances to the next layout and wraps past modeCount back to 1, so 21 becomes 1. A mode set
     * elsewhere to 25 also lands on 1 (26 > 21), and 0 becomes 1.
     */
    public void nextMode() {
        mode++;
        if (mode > modeCount) mode = 1;
        scheduleDraw();
    }



    /**
     * The offsets take effect only when the scheduled drawPattern rebuilds transform, so the
     * collage is redrawn as well even though the offsets never change the buffer.
     */
    public void setOffset(int dx, int dy) {
        offsetX = dx;
        offsetY = dy;
        scheduleDraw();
    }

    /**
     * Returns the last crop: null until a layout has been drawn and after any draw with no opaque
     * pixel. It is the same object passed to onBitmapReady.
     */
    public Bitmap getBitmap() {
        return croppedBitmap;
    }

    public int getMode() {
        return mode;
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (transform != null && croppedBitmap != null) {
            // setMatrix replaces the canvas's current matrix with transform instead of combining
            // with it, so transform alone positions croppedBitmap.
            canvas.setMatrix(transform);
            canvas.drawBitmap(croppedBitmap, 0, 0, null);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);

        // The midpoint is refreshed only when exactly two pointers are down; with three fingers
        // the last two-finger value stays in use.
        if (event.getPointerCount() == 2) {
            touchX = (event.getX(0) + event.getX(1)) / 2;
            touchY = (event.getY(0) + event.getY(1)) / 2;
        }

        return true;
    }

    /**
     * Applies each incremental factor to transform about (touchX, touchY); the factors multiply,
     * so two steps of 1.1 give 1.21 overall. Returning true tells the detector the factor was
     * used, so the next one is measured from this event.
     */
    public class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            float scaleFactor = detector.getScaleFactor();
            transform.postScale(scaleFactor, scaleFactor, touchX, touchY);
            invalidate();
            return true;
        }

    }

    public class GestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onDoubleTap(MotionEvent e) {
            // Double taps fall through to the default listener, which returns false and leaves
            // transform unchanged.
            return super.onDoubleTap(e);
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
            // dx and dy are the distance since the last scroll, measured as old position minus
            // new, so they are negated to move the picture with the finger: dragging 30 px right
            // gives dx = -30 and a +30 translate.
            transform.postTranslate(-dx, -dy);
            invalidate();
            return true;
        }
    }


    /**
     * Holds a single listener, and a new one replaces the old; null is accepted because every call
     * site checks for it.
     */
    public void setListener(PatternListener listener) {
        this.listener = listener;
    }

    /**
     * onRefreshStart comes from scheduleDraw before the delay; onRendered and then onBitmapReady
     * come from the end of drawPattern, and a refresh for a mode outside 1 to 21 sends only the
     * first.
     */
    public static interface PatternListener {
        void onRendered();

        void onRefreshStart();

        void onBitmapReady(Bitmap resultBitmap);
    }
    /**
     * No range check: a value outside 1 to 21 still triggers onRefreshStart and a scheduled draw,
     * but that draw only clears the buffer and returns.
     */
    public void setMode(int mode) {
        this.mode = mode;
        scheduleDraw();
    }
}
