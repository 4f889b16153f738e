/*
 * Draws a collage page of photo cells on a background of a solid colour, a tiled pattern or a
 * processed photo, and lets the user select, drag, scale and rotate cells by touch or move grid
 * guide handles. initPages builds one PageItem per layout cell from CollageLayout, with a parallel
 * minWidths list; relayout rebuilds the shapes whenever the aspect ratio in baseWidth and
 * baseHeight changes. stickerMatrix holds the overall layout zoom set by applyScale; onDraw draws
 * grid cells under it, and updateDecorators re-applies the first photo's matrix plus that zoom to
 * the sticker views in stickerLayer. cycleMode steps modeState through its three values via
 * applyMode and handleModeChange, which save and restore page, zoom and stroke width between
 * steps. renderBitmap repeats the on-screen drawing into an export bitmap sized by a quality value
 * and adds sticker, text and brush children on top.
 */
package app.collage;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.CornerPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.NinePatchDrawable;
import android.os.Build;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.SeekBar;

import androidx.core.content.ContextCompat;
import androidx.core.view.GestureDetectorCompat;

import app.collage.guide.GuideGroup;
import app.collage.guide.GuideLine;
import app.collage.guide.PageItem;
import app.collage.guide.StickerItem;
import app.collage.image.ImageProcessor;
import app.collage.layout.CollageLayout;
import app.collage.layout.CellShape;
import app.collage.rotate.RotationDetector;
import app.collage.util.GeometryUtil;
import app.text.TextRenderer;
import app.icons.Icon;

import com.bramerel.editor.sticker.DecorateView;
import com.bramerel.editor.sticker.StickerData;
import com.bramerel.editor.sticker.StickerView;
import com.bramerel.editor.sticker.TextData;
import com.bramerel.editor.sticker.TextStickerView;
import com.bramerel.ui.model.Parameter;
import com.bramerel.frame.collageFunction.textsticker.BaseData;
import com.bramerel.frame.collageFunction.textsticker.MyMatrix;

import java.util.ArrayList;
import java.util.List;

/**
 * Single custom view holding every page, the selection state and the gesture state; most public
 * fields are shared between drawing, touch handling, export and the animation runnable.
 */
public class StickerCollageView extends View
{
	/**
	 * Host callbacks; the bitmap and parameter getters and setters let selectAt reorder the host's
	 * per-photo slots in step with the item array in free mode.
	 */
	public interface CollageListener
	{

		/**
		 * Receives the processor level when setBackgroundImage edits the image, and 0 when the
		 * bitmap is used as given.
		 */
		void onBackgroundLevel(int level);

		/**
		 * Called by swapItems with the two indices whose bitmaps were just exchanged on every
		 * page.
		 */
		void onSwap(int cur, int last);
		void         setParameter(int i, Parameter p);
		void         setBitmap(int i, Bitmap m);
		Bitmap       getBitmap(int i);
		Parameter getParameter(int i);
		/**
		 * Called by deleteStickerAt when exactly one photo is left.
		 */
		void onSingleImage();

		/**
		 * Called on ACTION_UP when the gesture began on the selected item's scale handle.
		 */
		void onScaleFinished();

		void onItemSelected();
		void onSelectionCleared();
	}


	/**
	 * Snapshot of stickerMatrix taken by startAnimation and put back when the animation's last
	 * frame runs.
	 */
	public Matrix             savedMatrix;
	public float              savedLayoutScale;
	public int                savedScaleMode;
	public RectF              frameRect;
	public int                lastScaleMode;
	public float              touchX;
	public float              dragOffsetX;
	public float              touchY;
	public float              dragOffsetY;
	public FrameLayout        stickerLayer;
	public Bitmap[]           bitmaps;
	/**
	 * Left edge of the content rectangle in view pixels, recomputed by updateOffsets and handed to
	 * each StickerItem when it is built.
	 */
	public int                offsetX;
	public int                offsetY;
	public Bitmap             patternBitmap;
	public int                previousIndex;
	/**
	 * Centre of the selected free-mode item, used as the pivot for handle rotation and scaling.
	 */
	public float[]            pivot;
	public Bitmap             backgroundBitmap;
	public ImageProcessor     imageProcessor;
	public StickerItem        activeItem;
	/**
	 * onDraw paints nothing unless this equals 5.
	 */
	public int                mode = 5;
	public float              minScale = 0.1f;
	public RectF              topRect = new RectF();
	/**
	 * With 31 frames, halfFrameCount is 31 / 2 + 1 = 16, the frame at which the zoom animation
	 * turns back.
	 */
	public int                totalFrames = 31;
	public int                halfFrameCount = totalFrames / 2 + 1;
	public int                animBase = 0;
	public int                animFrame = 0;
	public int                frameInterval = 50;
	public Runnable           animator = new AnimationTask();
	/**
	 * 0 fills the content with patternPaint, 1 draws backgroundBitmap over it, and 2 adds
	 * gridCount smaller inset copies of the background on top.
	 */
	public int                overlayMode = 0;
	public RectF              tmpRect = new RectF();
	/**
	 * Centre crop of backgroundBitmap in its own pixels, filled by fitSourceRect to match the
	 * content aspect.
	 */
	public Rect               srcRect = new Rect();
	public Paint              borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	public RectF              bottomRect = new RectF();
	/**
	 * Must not exceed the four entries of cellRects, which the inset loops index from 0 to
	 * gridCount - 1.
	 */
	public int                gridCount = 4;
	public float              cellWidth    = 120;
	public float              cellHeight   = 120;
	public RectF[]            cellRects = new RectF[]{new RectF(), new RectF(), new RectF(), new RectF()};
	public float              cornerRadius  = 0;
	public int                currentIndex = 0;
	public RectF              contentRect = new RectF();
	/**
	 * Last angle reported by the two-finger rotation detector; reset to 0 on ACTION_POINTER_UP so
	 * the next gesture starts from a fresh baseline.
	 */
	public float              rotation = 0;
	public int                animDelay = 10;
	public Matrix             baseMatrix = new Matrix();
	public boolean            isRotateHandle = false;
	public boolean            isScaleHandle = false;
	public RectF              leftRect = new RectF();
	public Paint              strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	/**
	 * One guide group per page, rebuilt by buildGuides and indexed by currentIndex.
	 */
	public ArrayList<GuideGroup> guideGroups = new ArrayList<>();
	public int                activePointerId = -1;
	public float              scaleFactor = 1.0f;
	public Matrix             tmpMatrix = new Matrix();
	public float[]            tmpValues = new float[9];
	public int                savedProgress = 0;
	/**
	 * Set while a free-mode rotation is locked to a right angle and passed to drawFree.
	 */
	public boolean            isSnapped = false;
	/**
	 * Spacing level last given to updateSpacing, reused by relayout and page changes.
	 */
	public float              lastSpacing = 0;
	public Paint              bitmapPaint = new Paint();
	public Paint              backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	public Paint              dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	public Paint              patternPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	/**
	 * Replaced in the constructor by viewWidth / 29.
	 */
	public float              circleRadius = 45;
	public Rect               dirtyRect    = new Rect();
	public RectF              rightRect = new RectF();
	public RotationDetector.OnRotationListener rotateListener = new RotateListener();
	/**
	 * -1 means no cell is selected.
	 */
	public int                selectedIndex = -1;
	public List<PageItem>     pageList = new ArrayList<>();
	/**
	 * Layout zoom set by applyScale; grid drawing is done under it, selectAt inverts it for hit
	 * tests, and getCurrentMatrixForSticker appends it to the photo matrix.
	 */
	public Matrix             stickerMatrix = new Matrix();
	public float              layoutScale = 1.0f;
	/**
	 * Smallest cell side of each page, kept at the same index as pageList; applyScale,
	 * updateSpacing and buildGuides read it.
	 */
	public ArrayList<Float>   minWidths = new ArrayList<>();
	public float              initialRotation = 0;
	public long               lastFrameTime = System.nanoTime();
	public float[]            matrixValues = new float[9];
	public float[]            angleValues = new float[9];
	// 0 = MODO NORMAL, 1 = MODO POSTER, 2 = MODO FRAMES
	public int                modeState = 0;
	/**
	 * Content width and height as fractions of the view width, written by getRatio.
	 */
	public float              widthRatio = 1.0f;
	public float              heightRatio = 1.0f;
	public PointF             lastTouch = new PointF();
	/**
	 * Page shown before entering poster mode, restored when going back to normal mode.
	 */
	public int                savedIndex = 0;
	public float              savedStrokeWidth = 0;
	public boolean            isFreeMode = false;
	public Matrix             workMatrix = new Matrix();
	/**
	 * Aspect of the content as width over height; 1 by 1 gives a square, and poster mode sets it
	 * from the canvas ratio.
	 */
	public float              baseWidth = 1.0f;
	public float              baseHeight = 1.0f;
	/**
	 * Passed through to every StickerItem call that moves, reshapes or rebitmaps a cell.
	 */
	public boolean            gridLocked = false;
	public boolean            swapMode = false;
	public final Context      context;
	public int                viewWidth;
	public int                viewHeight;
	public final int          originWidth;
	public final int          originHeight;
	/**
	 * Scale mode used for the default zoom; setCurrentCollageIndex uses the reference formula of
	 * applyScale only when lastScaleMode equals it.
	 */
	public int                defaultOffset;
	/**
	 * Added to offsetY by updateOffsets, so it shifts the content down.
	 */
	public final float        paddingX;
	public final float        paddingBottom;
	public float              startSpacing;
	public final Bitmap       topBitmap;
	public final Bitmap       bottomBitmap;
	public int                highlightColor;
	public CollageListener    listener;
	public NinePatchDrawable  frameDrawable;
	/**
	 * Quarter rectangles of the view built by the constructor.
	 */
	public RectF              topLeftRect;
	public RectF              topRightRect;
	public RectF              bottomLeftRect;
	public RectF              bottomRightRect;
	public GestureDetectorCompat gestureDetector;
	public ScaleGestureDetector  scaleDetector;
	public RotationDetector   rotationDetector;
	public Bitmap             rotateIcon;

	/**
	 * Gives workMatrix, a shared buffer overwritten on each call, holding the first photo's matrix
	 * followed by the layout zoom; it gives null for pages with more than one item, so stickers
	 * then keep their own placement.
	 */
	public Matrix getCurrentMatrixForSticker() {
		if (pageList == null || pageList.get(currentIndex).items == null || pageList.get(currentIndex).items[0] == null) return null;

		// Si hay más de 1 foto, NO devolver matrix para el sticker
		if (pageList.get(currentIndex).items.length > 1) {
			return null;
		}

		// The photo's own pan and zoom are applied first and the layout zoom after it, so a
		// sticker tracks the single photo before the whole layout is scaled.
		workMatrix.set(pageList.get(currentIndex).items[0].matrix);
		workMatrix.postConcat(stickerMatrix);
		return workMatrix;
	}
	/**
	 * Moves every DecorateView child with the photo: each gets its own data matrix followed by
	 * finalMatrix. A null matrix, a missing layer or an empty layer returns at once, and a child
	 * whose data has no base matrix is left as it is.
	 */
	public void updateDecorators(Matrix finalMatrix) {
		if (finalMatrix == null || stickerLayer == null || stickerLayer.getChildCount() <= 0) return;

		for (int i = 0; i < stickerLayer.getChildCount(); i++) {
			if (!(stickerLayer.getChildAt(i) instanceof DecorateView)) continue;
			DecorateView view = (DecorateView) stickerLayer.getChildAt(i);
			BaseData data = view.getData();
			MyMatrix baseTransform = data.getBaseMatrix();

			if (baseTransform != null) {
				// Aplica la transformación original del sticker
				view.setMatrix(baseTransform);

				// Luego aplica los cambios del layer encima
				MyMatrix combinedMatrix = new MyMatrix(data.getMatrix());
				// Post-concatenating puts finalMatrix after the sticker's own placement, so the
				// sticker keeps its spot relative to the photo while following its movement.
				combinedMatrix.postConcat(finalMatrix);

				view.setMatrix(combinedMatrix);
				view.postInvalidate();

			}
		}
	}

	/**
	 * Sizes all strokes and radii from the original width, then builds detectors, offsets and
	 * pages in that order, because the StickerItems created in initPages are given offsetX and
	 * offsetY.
	 */
	@SuppressLint("NewApi")
	public StickerCollageView(Context context, int originalWidth, int originalHeight, boolean isFreeMode, int borderColor, int strokeColor, int backgroundColor, int photoCount, int rotateIconResId, int frameResId, float paddingX, float paddingBottom, Bitmap[] sourceBitmaps, Bitmap topBitmap, Bitmap bottomBitmap, int defaultOffset, float startSpacing, int highlightColor, CollageListener listener)
	{
		super(context);

		this.context = context;
		this.isFreeMode = isFreeMode;

		borderPaint.setColor(borderColor);

		borderPaint.setStyle(Paint.Style.STROKE);
		viewWidth = originalWidth;
		viewHeight = originalHeight;
		this.originWidth = originalWidth;
		this.originHeight = originalHeight;

		this.defaultOffset = defaultOffset;
		this.paddingX = paddingX;
		this.paddingBottom = paddingBottom;
		this.startSpacing = startSpacing;
		this.topBitmap = topBitmap;
		this.bottomBitmap = bottomBitmap;
		this.highlightColor = highlightColor;
		this.listener = listener;
		if(isFreeMode){
			frameDrawable = (NinePatchDrawable) ContextCompat.getDrawable(context, frameResId);

		}

		// A 720 px wide view gives a selection border 720 / 144 = 5 px thick.
		borderPaint.setStrokeWidth(viewWidth / 144.0f);

		circleRadius = this.viewWidth / 29.0f;
		Paint redPaint = new Paint();

		redPaint.setColor(-65536);

		baseMatrix.reset();

		strokePaint.setStyle(Paint.Style.STROKE);
		strokePaint.setColor(strokeColor);
		// Guide handle ring width; 720 / 240 = 3 px for a 720 px view.
		strokePaint.setStrokeWidth(this.viewWidth/240F);


		// Dividimos el view en 4 cuadrantes
		topLeftRect = new RectF(originalWidth * 0, originalHeight * 0, originalWidth * .5f, originalHeight * .5f);
		topRightRect = new RectF(originalWidth * .5f, originalHeight * 0f, originalWidth * 1f, originalHeight * 0.5f);
		bottomLeftRect = new RectF(originalWidth * 0, originalHeight * 0.5f, originalWidth * .5f, originalHeight * 1f);
		bottomRightRect = new RectF(originalWidth * .5f, originalHeight * 0.5f, originalWidth * 1f, originalHeight * 1f);

		Path topLeftPath = new Path();
		Path topRightPath = new Path();
		Path bottomLeftPath = new Path();
		Path bottomRightPath = new Path();

		// Crear cada path como rectángulo
		topLeftPath.addRect(topLeftRect, Path.Direction.CCW);
		topRightPath.addRect(topRightRect, Path.Direction.CCW);
		bottomLeftPath.addRect(bottomLeftRect, Path.Direction.CCW);
		bottomRightPath.addRect(bottomRightRect, Path.Direction.CCW);


		// Tap and double tap go to GestureListener, pinch to ScaleListener, and two-finger turns
		// to RotateListener, which onTouchEvent feeds only in free mode.
		gestureDetector = new GestureDetectorCompat(context, new GestureListener());
		scaleDetector = new ScaleGestureDetector(context, new ScaleListener());
		rotationDetector = new RotationDetector(rotateListener);
		updateOffsets();
		// A fresh white paint is the default content fill for overlayMode 0 until a colour or
		// pattern is set.
		patternPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		patternPaint.setColor(Color.WHITE);
		initPages(photoCount, originalWidth,  sourceBitmaps, topBitmap, bottomBitmap);

		backgroundPaint.setColor(backgroundColor);

		this.rotateIcon = BitmapFactory.decodeResource(getResources(), rotateIconResId);
	}

	/**
	 * Rebuilds every page's cell shapes for the current aspect ratio and offsets, then reapplies
	 * spacing, corner radius, background crop and guides. The content size is the ratio times
	 * viewSize; for viewSize 1000 and ratio (0.8, 1.25) the layout is created at 800 by 1250.
	 */
	public void relayout(int viewSize, int height) {
		int photoCount = pageList.get(0).items.length;
		PointF ratio = this.getRatio();
		updateOffsets();
		float size = viewSize;
		CollageLayout collageLayout = CollageLayout.create(context, photoCount, (int) (ratio.x * size), (int) (ratio.y * size), isFreeMode);
		// minWidths must be rebuilt for page i before updateSpacing(i) and buildGuides read it,
		// which is why it is filled inside the loop.
		minWidths.clear();

		for(int i = 0; i < pageList.size(); ++i)
		{
			// A single photo only takes shape 0 of each layout cell.
			if(photoCount == 1)
			{
				pageList.get(i).items[0].updateShape(collageLayout.cells.get(i).shapes.get(0), null, offsetX, offsetY, isFreeMode , 0, (int) (ratio.x * size), (int) (ratio.y * size), gridLocked);
			}
			else {

				for (int j = 0; j < photoCount; ++j)
				{
					pageList.get(i).items[j].updateShape(collageLayout.cells.get(i).shapes.get(j), null, offsetX, offsetY, isFreeMode , j, (int) (ratio.x * size), (int) (ratio.y * size), gridLocked);

				}
			}
			// Filled inside the loop because updateSpacing(i) on the next line reads minWidths at
			// index i.
			minWidths.add(minWidthOf(pageList.get(i).items));

			updateSpacing(i, lastSpacing,false);

			// In grid mode each item's rotate(1, gridLocked) is called after its shape changes, as
			// swapItems does after a bitmap change.
			if(!isFreeMode)
			{
				for (StickerItem it : pageList.get(i).items)
				{
					it.rotate(1,gridLocked);
				}
			}

		}

		setCornerRadius(cornerRadius);

		// si ya hay imagen de fondo se actualiza con el nuevo tamaño
		if (backgroundBitmap != null) {
			// The crop must follow the new aspect, since fitSourceRect reads baseWidth and
			// baseHeight.
			fitSourceRect(backgroundBitmap.getWidth(), backgroundBitmap.getHeight());
		}

		if(!isFreeMode)
		{buildGuides((int) (ratio.x * size), (int) (size * ratio.y));}

		// In frames mode resetSelectedItem both redraws and updates the stickers; the other modes
		// do it here.
		if(modeState == 2)

		{
			resetSelectedItem();
		}
		else{
			postInvalidate();
			Matrix finalMatrix = getCurrentMatrixForSticker();
			updateDecorators(finalMatrix);

		}

	}

	/**
	 * Reads the rotation from the matrix's scale and skew entries and converts radians to degrees,
	 * rounded to a whole number so callers can compare it with 0, 90 or 180 using ==. For a matrix
	 * rotated by 30 degrees this gives -30, as entry 1 holds minus the sine.
	 */
	public float getRotationAngle(Matrix matrix) {

		matrix.getValues(this.angleValues);
		float angle = Math.round(Math.atan2(this.angleValues[1], this.angleValues[0])
				* 57.29577951308232);
		return angle;
	}

	/**
	 * Centres the content horizontally and places it vertically between paddingX and the bottom
	 * padding. Heights are ratios of the width: originWidth 1000 and ratio.x 0.8 give offsetX 100;
	 * originHeight 1600, paddingBottom 200, ratio.y 1.25 and paddingX 50 give offsetY 50 + (1600 -
	 * 200 - 1250) / 2 = 125.
	 */
	public final void updateOffsets() {
		PointF ratio = getRatio();

		float width = originWidth;

		offsetX = (int) ((width - ratio.x * width) / 2.0f);
		offsetY = (int) (paddingX + (originHeight - paddingBottom - ratio.y * width) / 2.0f);
	}

	/**
	 * Picks the largest centred region of the source with the content aspect. With base 2 by 1 and
	 * a 1000 by 1000 source, finalHeight is 500, which fits, so the rect is (0, 250, 1000, 750);
	 * with base 1 by 2 the height would be 2000, so the width becomes 500 and the rect is (250, 0,
	 * 750, 1000).
	 */
	public void fitSourceRect(float sourceWidth, float sourceHeight) {

		float finalHeight = baseHeight * sourceWidth / baseWidth;
		float finalWidth;

		if (finalHeight < sourceHeight) {
			finalWidth = sourceWidth;
		} else {
			finalWidth = baseWidth * sourceHeight / baseHeight;
			finalHeight = sourceHeight;
		}

		int srcX = (int) ((sourceWidth - finalWidth) / 2.0f);
		int srcY = (int) ((sourceHeight - finalHeight) / 2.0f);
		srcRect.set(
				srcX,
				srcY,
				(int) (srcX + finalWidth),
				(int) (srcY + finalHeight)
		);
	}
	/**
	 * Creates an ARGB bitmap whose longer side equals quality and redraws background, cells,
	 * stickers and strokes into it. Width 1000 with ratios 0.8 and 1.25 gives 800 by 1250; quality
	 * 2500 gives scale 2 and an output of 1600 by 2500. A scaled side that rounds to 0 keeps its
	 * unscaled size.
	 */
	public Bitmap renderBitmap(int width, int height, float quality, FrameLayout brushLayer)
	{
		float widthF = width;
		int minPapperWidth = (int) (widthRatio * widthF);
		int minPapperHeight = (int) (heightRatio * widthF);

		float scaleCorrected = quality / Math.max(minPapperWidth, minPapperHeight);

		float paperWidth = minPapperWidth;
		int scaledW = (int) (paperWidth * scaleCorrected);
		float paperHeight = minPapperHeight;
		int scaledH = (int) (paperHeight * scaleCorrected);

		if (scaledW > 0) {
			minPapperWidth = scaledW;
		}

		if (scaledH > 0) {
			minPapperHeight = scaledH;
		}

		// 1. Crear bitmap de destino
		Bitmap bitmap = Bitmap.createBitmap(minPapperWidth, minPapperHeight, Bitmap.Config.ARGB_8888);
		// 2. Crear canvas
		Canvas canvas = new Canvas(bitmap);

		// 3. Obtener ítems
		PageItem item = pageList.get(currentIndex);
		Matrix matrixCanvas = new Matrix();
		matrixCanvas.reset();
		matrixCanvas.preScale(scaleCorrected, scaleCorrected);
		// Background parts are drawn in content units, so this scale alone maps them onto the
		// output.
		canvas.setMatrix(matrixCanvas);

		// 4.1. Dibujar fondo pattern
		if(this.overlayMode == 0)
		{
			canvas.drawRect(0, 0, paperWidth, paperHeight, patternPaint);
		}

		// 4.2. Dibujar imagen de fondo
		if (backgroundBitmap != null && !backgroundBitmap.isRecycled() && (overlayMode==1||overlayMode==2)) {

			if (overlayMode == 2) {
				// Same insets as onDraw, a quarter of the content side split into gridCount + 1
				// steps; a content width of 800 with four steps gives insets of 40, 80, 120 and
				// 160.
				float offsetRectX = paperWidth / 4.0f / (gridCount+1);
				float offsetRectY = paperHeight / 4.0f / (gridCount+1);

				for (int i = 0; i < gridCount; i++) {
					cellRects[i].set(
							(i + 1) * offsetRectX,
							(i + 1) * offsetRectY,
							paperWidth - (i + 1) * offsetRectX,
							paperHeight - (i + 1) * offsetRectY
					);
				}

			}
			RectF rect = new RectF(0, 0, paperWidth, paperHeight);
			if (backgroundBitmap != null && !backgroundBitmap.isRecycled()) {
				canvas.drawBitmap(backgroundBitmap, srcRect, rect, bitmapPaint);
			}

			if (overlayMode == 2) {
				for (int i = 0; i < gridCount; i++) {
					if (backgroundBitmap != null && !backgroundBitmap.isRecycled())
						canvas.drawBitmap(backgroundBitmap, srcRect, cellRects[i], bitmapPaint);
				}
			}
		}

		// Iniciar composición y guardar nueva capa
		matrixCanvas.postScale(this.layoutScale, this.layoutScale, minPapperWidth / 2.0f, minPapperHeight / 2.0f);

		matrixCanvas.preTranslate(-this.offsetX, -this.offsetY);
		canvas.setMatrix(matrixCanvas);
		// The cells draw into this separate layer, whose id is passed to drawGrid and popped by
		// restoreToCount at the end.
		int sc = canvas.saveLayer(-width / this.layoutScale, -height / this.layoutScale, this.offsetX + widthF / this.layoutScale, this.offsetY + height / this.layoutScale, null, Canvas.ALL_SAVE_FLAG);

		// 5. Recorrer cada StickerItem y dibujarlo
		for (int i = 0; i < item.items.length; ++i)
		{
			boolean isMain = (i == item.getMainIndex());

			if(isFreeMode)
			{item.items[i].drawFree(canvas, minPapperWidth, minPapperHeight , false, false);
			}else
			{
				item.items[i].drawGrid(canvas, minPapperWidth, minPapperHeight, sc, isMain, true, item.items.length == 1);
			}
		}

		// 6. Dibujar stickers sobre todas las imágenes
		if (this.stickerLayer != null)
		{
			for (int i = 0; i < this.stickerLayer.getChildCount(); i++)
			{
				Matrix matrix = new Matrix();
				View child = this.stickerLayer.getChildAt(i);

				if (child instanceof StickerView)
				{
					StickerView sticker = (StickerView) child;

					StickerData data = sticker.getStickerData();

					matrix.set(data.getMatrix());

					// Quitar el offset
					matrix.postTranslate(-this.offsetX, -this.offsetY);

					// Aplicar escala según calidad
					matrix.postScale(scaleCorrected, scaleCorrected);
					canvas.setMatrix(matrix);

					Bitmap savedBitmap = sticker.getSavedStickerBitmap();
					if (savedBitmap != null && !savedBitmap.isRecycled())
					{
						canvas.drawBitmap(savedBitmap, data.left, data.top, sticker.paint);
					}
				} else if (child instanceof BrushView) {

					BrushView brushView = (BrushView) child;

					// The drawing cache is read as a bitmap of the strokes, drawn at the view's
					// leftOffset horizontally and at the top edge.
					brushView.setDrawingCacheEnabled(true);

					// Cancelar offset del canvas global
					matrix.postTranslate(-this.offsetX, -this.offsetY);

					// Aplicar escala de exportación
					matrix.postScale(scaleCorrected, scaleCorrected);

					canvas.setMatrix(matrix);

					canvas.drawBitmap(brushView.getDrawingCache(), brushView.getxLeft(), 0, brushView.bufferPaint);

					Log.e("position", "left " + brushView.getxLeft() + " top " + brushView.getLeft());

				} else if (child instanceof TextStickerView) {

					TextData textData = ((TextStickerView) child).getTextData();
					// An unset text matrix leaves the identity, so the text is placed only by
					// offset and scale.
					if(!textData.isMatrixUnset())
					{ matrix.set(textData.getMatrix());}

					// Cancelar el offset global
					matrix.postTranslate(-this.offsetX, -this.offsetY);

					// Escalar igual a los otros elementos
					matrix.postScale(scaleCorrected, scaleCorrected);

					canvas.setMatrix(matrix);

					TextRenderer.draw(canvas, textData, viewWidth);
				}
			}
		}
		// 7. Dibujar los trazos de la capa recibida
		if (brushLayer != null)
		{
			for (int i = 0; i < brushLayer.getChildCount(); i++)
			{
				Matrix matrix = new Matrix();
				View child = brushLayer.getChildAt(i);

				if (child instanceof BrushView) {

					BrushView brushView = (BrushView) child;

					brushView.setDrawingCacheEnabled(true);

					// Cancelar offset del canvas global
					matrix.postTranslate(-this.offsetX, -this.offsetY);

					// Aplicar escala de exportación
					matrix.postScale(scaleCorrected, scaleCorrected);

					canvas.setMatrix(matrix);

					canvas.drawBitmap(brushView.getDrawingCache(), brushView.getxLeft(), 0, brushView.bufferPaint);

					Log.e("position", "left " + brushView.getxLeft() + " top " + brushView.getLeft());

				}
			}
		}

		// Pops the layer and every matrix change, merging the layer into the output.
		canvas.restoreToCount(sc);
		return bitmap;
	}

	/**
	 * Sets the background photo and its overlay mode: setFree picks mode 2 with inset copies,
	 * otherwise mode 1, and frames mode forces setFree off. When editing, the source goes through
	 * the processor at the given progress and the listener gets its level; otherwise the source is
	 * used as given and the level is 0. The crop is refitted to the new bitmap's size.
	 */
	public void setBackgroundImage(int progress, boolean setFree, boolean isEditing, Bitmap sourcesBitmap, SeekBar backgroundSeekBar)
	{
		int level = 0;
		if (modeState == 2) setFree = false;

		if (imageProcessor == null)
		{
			imageProcessor = new ImageProcessor();
		}
		if (setFree == true)
		{
			overlayMode = 2;
			if (!isFreeMode && modeState != 2)
			{
				// In grid mode outside frames mode, choosing the inset overlay moves the
				// background seek bar to its maximum.
				backgroundSeekBar.setProgress(backgroundSeekBar.getMax());
			}
		}
		else
		{
			overlayMode = 1;
		}
		if(isEditing == true)
		{
			this.backgroundBitmap = imageProcessor.process(context, sourcesBitmap, progress);
			level = imageProcessor.getLevel();
		}else
		{
			backgroundBitmap = sourcesBitmap;
		}

		if (this.listener != null) {

			this.listener.onBackgroundLevel(level);

		}
		if (backgroundBitmap != null) {
			fitSourceRect(backgroundBitmap.getWidth(), backgroundBitmap.getHeight());
		}
		postInvalidate();
	}

	/**
	 * Writes the static Icon.strokeWidth shared by every cell outline; level 6 with factor 2 gives
	 * 5 × 2 × 0.4 = 4, and level 1 gives 0.
	 */
	public void setBorderWidth(int level, float factor)
	{
		Icon.strokeWidth = (level-1) * factor * 0.40f;

		invalidate();  // Obligar a redibujar
	}

	/**
	 * @param index página usada para la escala relativa
	 * @param matrix matriz de transformación a modificar
	 * @param scaleMode valor de escala
	 */
	public void applyScale(int index, Matrix matrix , int scaleMode, boolean isReferenceMode)
	{
		lastScaleMode = scaleMode;
		matrix.reset();

		float scaleClamped;

		if(!isReferenceMode)
		{
			scaleClamped = 1.0f - scaleMode / 200f;}
		else{
			float baseSize = scaleMode * 2.0f * (minWidths.get(index) / 500f);
			float refSize = originWidth;
			scaleClamped = (refSize - refSize * baseSize / (baseSize + refSize)) / refSize;
		}

		layoutScale =  scaleClamped;

		// Midpoint of the content rectangle, offsetX + widthRatio × originWidth / 2, so the
		// content shrinks toward its own centre.
		float centerX = (offsetX + offsetX + widthRatio * originWidth) / 2f;
		float centerY = (offsetY + offsetY + originWidth * heightRatio) / 2f;
		matrix.postScale(scaleClamped, scaleClamped, centerX, centerY);
		invalidate();
		Matrix finalMatrix = getCurrentMatrixForSticker();
		updateDecorators(finalMatrix);
	}

	@Override
	public void onDraw(Canvas canvas)
	{
		// Draws the view background, the content fill and background photo, then the cells, the
		// selection border, the margin bands and the guide handles, in that order, so later parts
		// cover earlier ones.
		if(mode == 5)
		{
			int collageWidth = this.getWidth();
			int collageHeight = this.getHeight();
			float widthF = collageWidth;

			// A quarter of the content size; the inset overlay splits it into gridCount + 1 steps,
			// so a content width of 800 gives steps of 200 / 5 = 40.
			cellWidth = widthRatio * widthF / 4.0f;
			cellHeight = heightRatio * widthF / 4.0f;

			canvas.save();
			if (overlayMode == 2) {
				float offsetRectX = cellWidth / (gridCount+1);
				float offsetRectY = cellHeight / (gridCount+1);

				for (int i = 0; i < gridCount; i++) {
					cellRects[i].set(
							offsetX + (i + 1) * offsetRectX,
							offsetY + (i + 1) * offsetRectY,
							offsetX + widthRatio * widthF - (i + 1) * offsetRectX,
							offsetY + heightRatio * widthF - (i + 1) * offsetRectY
					);
				}
			}
			contentRect.set(
					offsetX,
					offsetY,
					widthRatio * widthF + offsetX,
					heightRatio * widthF + offsetY
			);

			// Fills the whole view with the background colour before the content area is painted
			// over it.
			canvas.drawPaint(this.backgroundPaint);

			if(this.overlayMode == 0)
			{
				canvas.drawRect(contentRect, this.patternPaint);
			}

			if (backgroundBitmap != null && !backgroundBitmap.isRecycled() && (overlayMode==1||overlayMode==2)) {
				tmpRect.set(contentRect);
				canvas.drawBitmap(backgroundBitmap, srcRect, tmpRect, bitmapPaint);

				if (overlayMode == 2) {

					for (int i = 0; i < gridCount; i++) {
						canvas.drawBitmap(backgroundBitmap, srcRect, cellRects[i], bitmapPaint);
					}
				}
			}

			int layer;
			// Grid cells are drawn under the layout zoom; free-mode items are not, as their own
			// matrices place them.
			if (!isFreeMode) {
				canvas.setMatrix(stickerMatrix);
			}

			if (!isFreeMode) {
				float padding = Icon.strokeWidth;
				// The layer is widened by the outline stroke width on both sides so borders on the
				// outer edges are not cut off.
				layer = canvas.saveLayer(-padding, 0, padding + widthF, collageHeight, null, Canvas.ALL_SAVE_FLAG);
			} else {
				layer = 0;
			}

			for (int i = 0; i < pageList.get(currentIndex).items.length; i++) {
				boolean selected = i == pageList.get(currentIndex).getMainIndex();

				if(isFreeMode)
				{pageList.get(currentIndex).items[i].drawFree(canvas, collageWidth, collageHeight, i == selectedIndex, isSnapped);
				}
				else{
					pageList.get(currentIndex).items[i].drawGrid(canvas, collageWidth, collageHeight, layer, selected, false, pageList.get(currentIndex).items.length == 1);
				}
			}

			// The selection rectangle is shown only in grid mode and only when page 0 has more
			// than one photo.
			if (!isFreeMode && selectedIndex >= 0 && pageList.get(0).items.length > 1) {
				canvas.drawRect(pageList.get(currentIndex).items[selectedIndex].bounds, this.borderPaint );
			}

			// Free-mode items can be dragged past the content, so the four bands around
			// contentRect are repainted with the background colour to hide anything drawn outside.
			if (isFreeMode)
			{ canvas.restore();

				topRect.set(0, 0, canvas.getWidth(), contentRect.top); // Top
				leftRect.set(0, contentRect.top, contentRect.left, contentRect.bottom); // Left
				rightRect.set(contentRect.right, contentRect.top, canvas.getWidth(), contentRect.bottom); // Right
				bottomRect.set(0, contentRect.bottom, canvas.getWidth(), canvas.getHeight()); // Bottom

				canvas.drawRect(topRect, backgroundPaint);
				canvas.drawRect(leftRect, backgroundPaint);
				canvas.drawRect(rightRect, backgroundPaint);
				canvas.drawRect(bottomRect, backgroundPaint);

			} else {
				// After the zoom the content can leave gaps at the margins; these bands repaint
				// them with the background colour in unzoomed view coordinates, above and below
				// when offsetX is 0, left and right when offsetY is 0.
				if (offsetX == 0) {
					canvas.restore();
					canvas.setMatrix(baseMatrix);
					canvas.drawRect(0, 0, this.viewWidth, offsetY, this.backgroundPaint);
					canvas.drawRect(offsetX, offsetY + widthF * heightRatio, this.viewWidth, this.viewHeight, this.backgroundPaint);
				} else {
					canvas.restore();            // sacas el clip del recorte
					if (offsetY == 0) {
						canvas.setMatrix(baseMatrix);// volvés al sistema de coordenadas original
						canvas.drawRect(0, 0, offsetX, this.viewHeight, this.backgroundPaint);
						canvas.drawRect(offsetX + widthF * widthRatio, offsetY, this.viewWidth, this.viewHeight, this.backgroundPaint);
					}
				}
			}

			// Guide handles are drawn in content coordinates under the layout zoom, shifted by the
			// offsets. Each visible line gets a filled circle, white or the highlight colour when
			// selected, a ring in the stroke paint, and the rotate icon centred on the handle and
			// turned by -atan(1 / slope) degrees, so slope 1 gives -45.
			if (!isFreeMode && guideGroups != null && guideGroups.get(currentIndex).visible )
			{

				canvas.setMatrix(stickerMatrix);
				canvas.translate(offsetX, offsetY);

				ArrayList<GuideLine> arrayList = guideGroups.get(currentIndex).lines;
				if (arrayList != null && !arrayList.isEmpty())
				{
					for (int i = 0; i < arrayList.size(); ++i)
					{
						GuideLine line = arrayList.get(i);
						if (line.hidden)
						{
							continue;
						}

						dotPaint.setColor(Color.WHITE);

						if (guideGroups.get(currentIndex).selectedIndex == i) {
							dotPaint.setColor(this.highlightColor);
						}
						canvas.drawCircle(line.handle.x, line.handle.y, this.circleRadius, this.dotPaint);
						canvas.drawCircle(line.handle.x, line.handle.y, this.circleRadius, strokePaint);
						tmpMatrix.reset();
						tmpMatrix.postTranslate(line.handle.x - rotateIcon.getWidth() / 2, line.handle.y - rotateIcon.getHeight() / 2);
						tmpMatrix.postRotate(-(float) Math.toDegrees(Math.atan(1 / line.slope)), line.handle.x, line.handle.y);
						canvas.drawBitmap(rotateIcon, tmpMatrix, dotPaint);
					}
				}
			}
		}
	}

	/**
	 * Feeds every event to the scale and tap detectors and, in free mode, to the rotation detector
	 * before its own handling, and returns true for every event so later moves keep arriving here.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {

		scaleDetector.onTouchEvent(event);
		gestureDetector.onTouchEvent(event);

		if (isFreeMode) {
			rotationDetector.onTouchEvent(event);
		}

		int action = event.getAction();

		switch (action & MotionEvent.ACTION_MASK)
		{
			case MotionEvent.ACTION_UP:
				// Finishing a guide drag writes the guide positions back into the cells' points,
				// refreshes their paths and spacing, then drops the guide selection.
				if (!isFreeMode && guideGroups != null && !guideGroups.isEmpty() &&
						guideGroups.get(currentIndex).visible && guideGroups.get(currentIndex).selectedIndex >= 0) {
					guideGroups.get(currentIndex).apply();
					for (int i = 0; i < this.pageList.get(currentIndex).items.length; i++) {
						this.pageList.get(currentIndex).items[i].setPoints(pageList.get(currentIndex).items[i].points, this.gridLocked);
						updateSpacing(currentIndex, lastSpacing, true);
					}
					guideGroups.get(currentIndex).selectedIndex = -1;
				}
				isSnapped = false;
				activePointerId = -1;
				if (isScaleHandle && listener != null) {
					listener.onScaleFinished();
				}

				// termina ambos modos
				isRotateHandle = false;
				isScaleHandle = false;
				invalidate();
				break;

			case MotionEvent.ACTION_CANCEL:
				// Detener cualquier manipulación activa
				activePointerId = -1;

				// Resetear estados de manipulación
				isRotateHandle = false;
				isScaleHandle = false;
				break;

			// If the lifted finger was the one tracked, the other of the first two pointers
			// becomes active and its position the new reference, so a drag continues without a
			// jump; lifting index 0 hands over to index 1.
			case MotionEvent.ACTION_POINTER_UP:
			{
				rotation = 0;
				int upIndex = (action & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
				if (event.getPointerId(upIndex) == activePointerId) {
					// el otro dedo pasa a ser el activo
					int newIndex = upIndex == 0 ? 1 : 0;
					touchX = event.getX(newIndex);
					touchY = event.getY(newIndex);
					activePointerId = event.getPointerId(newIndex);
				}
				break;
			}

			case MotionEvent.ACTION_MOVE:
			{
				// isScaleHandle is set only in free mode, when ACTION_DOWN starts on the selected
				// item's scale handle; moves are ignored here while it is set.
				if (isScaleHandle) break;

				// activePointerId is set on ACTION_DOWN and updated when a finger is lifted.
				int pointerIndex = event.findPointerIndex(activePointerId);
				float x = event.getX(pointerIndex);
				float y = event.getY(pointerIndex);

				if (!isFreeMode && guideGroups != null && !guideGroups.isEmpty()
						&& guideGroups.get(currentIndex).visible && guideGroups.get(currentIndex).selectedIndex >= 0) {
					// The guide moves by the change in content coordinates since the last event,
					// undoing the layout zoom. The early return skips the decorator update at the end.
					stickerMatrix.getValues(this.matrixValues);
					// With a layout zoom of 0.8, a finger move of 8 px moves the guide 10 content
					// units.
					guideGroups.get(currentIndex).moveSelected((x - dragOffsetX - offsetX) / matrixValues[0], (y - dragOffsetY - offsetY) / matrixValues[0]);
					dragOffsetX = x - offsetX;
					dragOffsetY = y - offsetY;
					guideGroups.get(currentIndex).apply();
					for (int i = 0; i < pageList.get(currentIndex).items.length; i++) {
						pageList.get(currentIndex).items[i].setPoints(pageList.get(currentIndex).items[i].points, gridLocked);
						updateSpacing(currentIndex, lastSpacing, true);
					}
					invalidate();
					return true;
				}

				// A drag that starts with nothing selected selects the cell under the finger
				// first.
				if (selectedIndex < 0) {
					selectAt(x, y, false);
				}

				if (selectedIndex >= 0) {
					// Dragging the rotate handle rotates and scales the item about its centre in
					// one motion.
					if (this.isFreeMode && isRotateHandle)
					{
						pivot = this.pageList.get(currentIndex).items[selectedIndex].getCenter();
						float touchAngle = -GeometryUtil.getAngle(x, y, pivot[0], pivot[1]);
						float currentRotation = this.getRotationAngle(this.pageList.get(currentIndex).items[selectedIndex].matrix);
						// When the item sits exactly on a right angle and the finger has turned
						// less than 4 degrees from its start, nothing rotates and the lock holds.
						// Otherwise the resulting angle, currentRotation - initialRotation +
						// touchAngle, is snapped when within 4 degrees of 0, ±90 or ±180: with
						// current 88, initial 10 and touch 13 the sum 91 is near 90, touchAngle
						// becomes 10 + 90 - 88 = 12, and rotateBy receives 10 - 12 = -2.
						if (!(currentRotation == 0 || currentRotation == 90 || currentRotation == 180 ||
								currentRotation == -180 || currentRotation == -90) || !(Math.abs(initialRotation - touchAngle) < 4))
						{

							if (Math.abs(currentRotation - this.initialRotation + touchAngle) < 4)
							{
								touchAngle = this.initialRotation - currentRotation;
								isSnapped = true;
							}
							else if (Math.abs(90 - (currentRotation - this.initialRotation + touchAngle)) < 4)
							{
								touchAngle = this.initialRotation + 90f - currentRotation;
								isSnapped = true;
							}
							else if (Math.abs(180 - (currentRotation - this.initialRotation + touchAngle)) < 4)
							{
								touchAngle = this.initialRotation + 180f - currentRotation;
								isSnapped = true;
							}
							else if (Math.abs(-180 - (currentRotation - this.initialRotation + touchAngle)) < 4)
							{
								touchAngle = this.initialRotation + -180f - currentRotation;
								isSnapped = true;
							}
							else if (Math.abs(-90f - (currentRotation - this.initialRotation + touchAngle)) < 4)
							{
								touchAngle = this.initialRotation + -90f - currentRotation;
								isSnapped = true;
							}
							else
							{
								isSnapped = false;
							}

							this.pageList.get(currentIndex).items[selectedIndex].rotateBy(this.initialRotation - touchAngle);

							// The snapped angle becomes the reference for the next move, so each
							// event only applies its change.
							initialRotation = touchAngle;

						}
						else { isSnapped = true; }

						// The scale step is the ratio of the finger's distance from the centre now
						// to its distance at the last applied step; 150 px against 100 px gives
						// 1.5.
						float touchDistance = (float) Math.sqrt((x - pivot[0]) * (x - pivot[0])
								+ (y - pivot[1]) * (y - pivot[1]));

						float scaleStep = touchDistance / (float) Math.sqrt((lastTouch.x - pivot[0]) * (lastTouch.x - pivot[0])
								+ (lastTouch.y - pivot[1]) * (lastTouch.y - pivot[1]));

						float itemScale = this.pageList.get(currentIndex).items[selectedIndex].getScale();

						// Items below minScale may only grow, so they cannot shrink to
						// nothing.
						if (itemScale >= this.minScale || (itemScale < this.minScale && scaleStep  > 1.0f)) {
							this.pageList.get(currentIndex).items[selectedIndex].scale(scaleStep, scaleStep);

							// lastTouch moves only when a step is applied, so a refused shrink
							// keeps the old reference distance.
							lastTouch.set(x, y);
						}
					}
					else {
						// Moves the item by the finger's change since the last event; this covers
						// grid mode and free mode away from the rotate handle.
						pageList.get(currentIndex).items[selectedIndex].translate(x - touchX, y - touchY, gridLocked);
						touchX = x;
						touchY = y;
					}

					invalidate();
				}
				break;
			}

			// Stores the previous selection so a tap on the same cell can toggle it off in
			// selectAt, and resets the move and snap state for the new gesture.
			case MotionEvent.ACTION_DOWN:
			{
				previousIndex = selectedIndex;
				float x = event.getX();
				float y = event.getY();
				touchX = x;
				touchY = y;
				isSnapped = false;
				activePointerId = event.getPointerId(0);

				// In free mode with a selection, the start angle and handle hits are recorded
				// without reselecting, so a drag on a handle outside the item keeps the selection.
				if ( isFreeMode && selectedIndex >= 0) {
					lastTouch.set(x, y);
					pivot = this.pageList.get(currentIndex).items[selectedIndex].getCenter();
					if( pivot!=null) {
						initialRotation = -GeometryUtil.getAngle(x, y, pivot[0], pivot[1]);
					}
					isRotateHandle = pageList.get(currentIndex).items[selectedIndex].isOnRotateHandle(x, y);
					isScaleHandle = pageList.get(currentIndex).items[selectedIndex].isOnScaleHandle(x, y);

				} else {
					selectAt(x, y,false);
				}
				// A touch in grid mode with guides shown is mapped into content coordinates by
				// undoing the layout translation, the zoom (scale X for both axes) and the
				// offsets, then tested against each visible handle within 2 × circleRadius / zoom;
				// radius 25 at zoom 0.8 gives 62.5. The last matching line wins.
				if (!isFreeMode && guideGroups != null && !guideGroups.isEmpty() && guideGroups.get(currentIndex).visible) {
					stickerMatrix.getValues(matrixValues);
					float scaleX = matrixValues[0];
					float transX = matrixValues[2];
					float transY = matrixValues[5];
					dragOffsetX = x - offsetX;

					dragOffsetY = y - offsetY;

					float touchRawX = (x - transX) / scaleX - offsetX;
					float touchRawY = (y - transY) / scaleX - offsetY;

					guideGroups.get(currentIndex).selectedIndex = -1;
					for (int i = 0; i < guideGroups.get(currentIndex).lines.size(); i++) {

						GuideLine line = guideGroups.get(currentIndex).lines.get(i);
						if (line.isNear(touchRawX, touchRawY, circleRadius * 2.0f / scaleX) && !line.hidden) {
							guideGroups.get(currentIndex).selectedIndex = i;
						}
					}

					// Picking a guide drops the cell selection, so the following moves drive the
					// guide only.
					if (guideGroups.get(currentIndex).selectedIndex >= 0) {

						clearSelection();
					}

					// Returning here skips the sticker update below.
					return true;
				}

				break;
			}
		}

		// Stickers follow the first photo after every event that reaches here.
		updateDecorators(getCurrentMatrixForSticker());


		return true;
	}

	/**
	 * Crops the selected photo to the given rectangle. When the host's source bitmap differs from
	 * the one the cell shows, both are cropped: the source is stored back into sourceBitmaps and
	 * the cell's bitmap goes to every page without touching the array, and that photo's parameter
	 * gets a fresh id. When they are the same bitmap, one crop does both.
	 */
	public void replaceSelectedBitmap(int left, int top, int right, int bottom, Parameter[] parameters, Bitmap[] sourceBitmaps) {

		if (selectedIndex < 0) {
			return;
		}
		Bitmap sourceBitmap = sourceBitmaps[selectedIndex];
		boolean isBigBitmap = sourceBitmap != pageList.get(0).items[selectedIndex].getBitmap();
		if (isBigBitmap) {
			cropBitmap(left, top, right, bottom, sourceBitmap, false, false, sourceBitmaps);
			cropBitmap(left, top, right, bottom, this.pageList.get(0).items[selectedIndex].getBitmap(), true, true, sourceBitmaps);
		} else {
			cropBitmap(left, top, right, bottom, sourceBitmap, false, true, sourceBitmaps);
		}
		if (isBigBitmap && parameters != null && parameters[selectedIndex] != null) {
			parameters[selectedIndex].setId(Parameter.idCounter.getAndIncrement());
		}

		invalidate();
	}
	/**
	 * Removes the photo at index and rebuilds all pages for one photo fewer, giving the new count,
	 * or -1 when index is out of range. Remaining bitmaps are collected into compacted arrays
	 * before the removed ones are recycled; the caller's array keeps its length and holds the
	 * recycled bitmap at index.
	 */
	public int deleteStickerAt(int index, int size, int height, Bitmap[] sourceBitmaps)
	{
		StickerItem[] oldStickerItems = pageList.get(0).items;

		if (index >= 0 && index < pageList.get(0).items.length)
		{
			int photoCount = pageList.get(0).items.length - 1;

			Bitmap[] newBitmaps = new Bitmap[photoCount];
			Bitmap[] newSourceBitmaps = new Bitmap[photoCount];
			int j = 0;
			for (int i = 0; i < photoCount + 1; i++) {
				if (i == index) {
					continue;
				}
				newBitmaps[j] = pageList.get(0).items[i].getBitmap();
				newSourceBitmaps[j] = sourceBitmaps[i];
				j++;
			}
			sourceBitmaps[index].recycle();
			pageList.get(0).items[index].getBitmap().recycle();
			pageList.clear();
			minWidths.clear();
			CollageLayout collageLayout = CollageLayout.create(context, photoCount, size, size, isFreeMode);
			// Each page array is sized by the first layout cell's shape count; only the first
			// photoCount slots are filled.
			int maxFotos = collageLayout.cells.get(0).shapes.size();

			for (int i = 0; i < collageLayout.cells.size(); ++i) {
				StickerItem[] sticks = new StickerItem[maxFotos];

				for (int j2 = 0; j2 < photoCount; ++j2) {
					boolean isShaped = false;
					int maskId = -1;
					if (collageLayout.cells.get(i).cellShapes != null && !collageLayout.cells.get(i).cellShapes.isEmpty()) {
						for (CellShape cellShape : collageLayout.cells.get(i).cellShapes) {
							if (j2 == cellShape.cellIndex) {
								isShaped = true;
								maskId = cellShape.iconIndex;
							}
						}
					}

					// Shaped cells take the host source bitmap and a mask index; the others take
					// the bitmap the cell already showed, plus the layout's shape parameters.
					if (isShaped) {
						sticks[j2] = new StickerItem(collageLayout.cells.get(i).shapes.get(j2), newSourceBitmaps[j2], null, offsetX, offsetY, isFreeMode, j2, false, topBitmap, bottomBitmap, viewWidth, collageLayout.cells.get(i).getType(), maskId, size, size, gridLocked);
						if (isFreeMode) {
							sticks[j2].setFrameDrawable(frameDrawable);
						}
					} else {
						int scaleMode;
						if (j2 == collageLayout.cells.get(i).getMainIndex()) {
							scaleMode = 4;
						} else {
							scaleMode = 1;
						}

						sticks[j2] = new StickerItem(collageLayout.cells.get(i).shapes.get(j2), newBitmaps[j2], collageLayout.cells.get(i).getShapeParams(j2), offsetX, offsetY, isFreeMode, j2, true, topBitmap, bottomBitmap, viewWidth, scaleMode, collageLayout.cells.get(i).getType(), size, size, gridLocked);
						if (isFreeMode) {
							sticks[j2].setFrameDrawable(frameDrawable);
						}
					}
				}
				// Deleting index 1 of three items copies old matrix 0 to slot 0 and old matrix 2
				// to slot 1, so the free-mode layout stays where the user left it.
				if(isFreeMode){
					// conservar las matrices de las fotos que quedan
					for (int z =0; z < oldStickerItems.length; z++)
					{
						if(z < index)
						{sticks[z].matrix.set(oldStickerItems[z].matrix);}
						if(z > index)
						{sticks[z-1].matrix.set(oldStickerItems[z].matrix);}
					}
				}
				PageItem page = new PageItem(sticks);
				page.showGuides = collageLayout.cells.get(i).showGuides;
				page.setMainIndex(collageLayout.cells.get(i).getMainIndex());
				pageList.add(page);
				minWidths.add(minWidthOf(sticks));
			}

			// Always returns to the first page; in grid mode relayout then reshapes cells for the
			// current aspect ratio.
			currentIndex = 0;
			if(!isFreeMode)
			{relayout(size, height);}

			clearSelection();

			invalidate();
			if(photoCount==1)
			{
				if(listener!= null)
				{
					listener.onSingleImage();
				}
			}

			// A single photo gets no spacing, and the default zoom is applied only when the layout
			// is not zoomed yet.
			if(photoCount == 1)
			{
				updateSpacing(0, 0, false);
				if (layoutScale == 1.0f && !isFreeMode) {
					applyScale(0, stickerMatrix, defaultOffset, true);
				}
			}
			if(!isFreeMode)
			{buildGuides((int) (widthRatio * size), (int) (size * heightRatio));}

			return photoCount;
		} else {
			return -1;
		}
	}

	/**
	 * Clamps right and bottom to the bitmap and does nothing when the clamped width or height is 0
	 * or less; an 800 by 600 bitmap with (100, 50, 900, 700) gives a 700 by 550 crop. The input is
	 * recycled whenever a new bitmap comes back, isReset false stores the crop in sourceBitmaps at
	 * selectedIndex, and setOriginal puts it on that cell of every page.
	 */
	public void cropBitmap(int left, int top, int right, int bottom, Bitmap bitmap, boolean isReset, boolean setOriginal, Bitmap[] sourceBitmaps)
	{
		int bitmapWidth = bitmap.getWidth();
		int bitmapHeight = bitmap.getHeight();
		if (right > bitmapWidth) {
			right = bitmapWidth;
		}

		if (bottom > bitmapHeight) {
			bottom = bitmapHeight;
		}

		int cropWidth = right - left;
		if (cropWidth > 0) {
			int cropHeight = bottom - top;
			if (cropHeight > 0) {
				Bitmap cropped;
				if (Build.VERSION.SDK_INT < 12) {
					cropped = ImageProcessor.crop(bitmap, left, top, cropWidth, cropHeight, false);
				} else {
					cropped = Bitmap.createBitmap(bitmap, left, top, cropWidth, cropHeight);
				}

				if (bitmap != cropped) {
					bitmap.recycle();
				}

				if (!isReset) {
					sourceBitmaps[selectedIndex] = cropped;
				}

				if (setOriginal) {
					for (int i = 0; i < pageList.size(); ++i) {
						pageList.get(i).items[selectedIndex].setBitmap(cropped, false, gridLocked);
						if (isFreeMode) {
							pageList.get(i).items[selectedIndex].resetFrame();
						}
					}
				}
			}
		}
	}

	/**
	 * Two-finger rotation for the selected free-mode item, snapping to right angles with the same
	 * 4 degree tolerance as handle rotation.
	 */
	public class RotateListener implements RotationDetector.OnRotationListener
	{
		@Override
		public void onRotation(RotationDetector det) {

			if (selectedIndex >= 0) {
				float rawAngle = det.getAngle();
				activeItem = pageList.get(currentIndex).items[selectedIndex];

				float currentAngle = getRotationAngle(activeItem.matrix);

				// An item already on a right angle stays locked while the gesture angle is within
				// 4 degrees of the previous one.
				if (currentAngle == 0f || currentAngle == 90f || currentAngle == 180f || currentAngle == -180f || currentAngle == -90f) {
					if (Math.abs(rotation - rawAngle) < 4f) {
						// Si cerca del múltiplo, no rotar, solo lock
						isSnapped = true;
						return;
					}
				}

				// The rotation after this event would be currentAngle - rotation + rawAngle; near
				// a target, rawAngle is changed so the result lands on it. Current 87, rotation 5
				// and raw 7 give 89, near 90, so rawAngle becomes 5 + 90 - 87 = 8 and rotateBy
				// receives 5 - 8 = -3.
				if (Math.abs(currentAngle - rotation + rawAngle) < 4f ) {
					rawAngle = rotation - currentAngle;
					isSnapped = true;
				}
				else if (Math.abs(90f - (currentAngle - rotation + rawAngle)) < 4f ) {
					rawAngle = rotation + 90f - currentAngle;
					isSnapped = true;
				}
				else if (Math.abs(180f - (currentAngle - rotation + rawAngle)) < 4f ) {
					rawAngle = rotation + 180f - currentAngle;
					isSnapped = true;
				}
				else if (Math.abs(-180f - (currentAngle - rotation + rawAngle)) < 4f ) {
					rawAngle = rotation + -180f - currentAngle;
					isSnapped = true;
				}
				else if (Math.abs(-90f - (currentAngle - rotation + rawAngle)) < 4f ) {
					rawAngle = rotation + -90f - currentAngle;
					isSnapped = true;
				}
				 else {
					isSnapped = false;
				}

				activeItem.rotateBy(rotation - rawAngle);
				// Only the change since the last callback is applied each time.
				rotation = rawAngle;

				invalidate();
				requestLayout();
			}
		}
	}

	/**
	 * Returns -1 when nothing is selected, otherwise the cell's own rotate result, and moves the
	 * stickers after it.
	 */
	public int rotateSelected(int i) {
		if (selectedIndex < 0) {
			return -1;
		}

		int result = pageList.get(currentIndex).items[selectedIndex].rotate(i,gridLocked);

		invalidate();
		updateDecorators(getCurrentMatrixForSticker());
		return result;
	}
	/**
	 * Calls resetTransform on every item of every page, not only the current one.
	 */
	public void refreshAllItems()
	{
		for (PageItem page : pageList)
		{
			for (StickerItem it : page.items)
			{
				it.resetTransform(gridLocked);
			}
		}
	}

	/**
	 * Spacing is minWidth / 500 × level. For example, minWidth 250 at level 20 gives 10.
	 */
	public void updateSpacing(int pageIndex, float level, boolean z)
	{
		this.lastSpacing = level;

		for (int i = 0; i < this.pageList.get(pageIndex).items.length; ++i)
		{
				this.pageList.get(pageIndex).items[i].setSpacing(this.minWidths.get(pageIndex) / 500f * level, this.viewWidth, this.viewWidth);
				if(!isFreeMode)
				{	this.pageList.get(pageIndex).items[i].updatePath(z,gridLocked);
					this.pageList.get(pageIndex).items[i].updateBounds(z,gridLocked);
				}

		}
		this.postInvalidate();
	}

	/**
	 * A CornerPathEffect rounds path corners by the given radius; only the current page gets it,
	 * so setCurrentCollageIndex reapplies it after a page change.
	 */
	public void setCornerRadius(float f)
	{
		cornerRadius = f;
		CornerPathEffect cornerPathEffect = new CornerPathEffect(f);
		for (StickerItem it : this.pageList.get(this.currentIndex).items)
		{
			it.setCornerEffect(cornerPathEffect);
		}
		this.postInvalidate();
	}

	/**
	 * Wraps the index, so with five pages 5 becomes 0 and -1 becomes 4, then reapplies corner
	 * radius, spacing and zoom to the new page. Reference zoom is used only when the last scale
	 * mode equals the default one.
	 */
	public void setCurrentCollageIndex(int newIndex)
	{
		this.currentIndex = newIndex;

		if (newIndex >= this.pageList.size())
		{
			this.currentIndex = 0;
		}
		if (this.currentIndex < 0)
		{
			this.currentIndex = this.pageList.size() - 1;
		}
		this.setCornerRadius(cornerRadius);
		this.updateSpacing(this.currentIndex, lastSpacing,false);
		this.applyScale(this.currentIndex, this.stickerMatrix, lastScaleMode, lastScaleMode == defaultOffset ? true :false);
		 updateDecorators(getCurrentMatrixForSticker());

	}

	/**
	 * Creates frameRect once as a square of viewWidth at the origin; later calls leave it
	 * unchanged.
	 */
	public void setFrame(int newIndex)
	{
		if (frameRect == null)
		{
			frameRect = new RectF(0, 0, viewWidth, viewWidth);
		}
	}

	public void setGridLocked(boolean locked) {
		this.gridLocked = locked;
	}

	/**
	 * Only mode 5 makes onDraw paint anything.
	 */
	public void setMode(int mode)
	{
		this.mode = mode;

		invalidate();
	}

	/**
	 * Removes any tiled pattern so the content fill in overlay mode 0 becomes the plain colour.
	 */
	public void setPatternPaintColor(int color)
	{
		if (this.patternPaint == null) {
			this.patternPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		}
		this.patternPaint.setShader(null);
		this.patternPaint.setColor(color);
		this.postInvalidate();
	}

	public void setSwapMode(boolean swapMode) {

		this.swapMode = swapMode;
	}

	public boolean getSwapMode() {
		return swapMode;
	}

	/**
	 * Index -1 returns the content fill to plain white; any other index tiles the given bitmap in
	 * both directions. A null or recycled bitmap leaves the paint unchanged and skips the redraw.
	 */
	public void setPatternBitmap(int patternIndex, Bitmap patternBitmap)
	{
		if (this.patternPaint == null) {
			this.patternPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
			this.patternPaint.setColor(Color.WHITE);
		}

		if (patternIndex == -1)
		{
			this.patternPaint.setShader(null);
			this.patternPaint.setColor(Color.WHITE);
		}
		else
		{
			if (patternBitmap == null || patternBitmap.isRecycled()) return;
			this.patternBitmap = patternBitmap;
			BitmapShader bitmapShader =
					new BitmapShader(this.patternBitmap, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
			this.patternPaint.setShader(bitmapShader);
		}

		this.postInvalidate();
	}

	/**
	 * Selects the cell under a touch given in view coordinates; restoreIfSame makes a second tap
	 * on the selected cell clear the selection.
	 */
	public final void selectAt(float touchX, float touchY, boolean restoreIfSame)
	{
		int i;
		if (isFreeMode) {
			int photoCount = pageList.get(this.currentIndex).items.length;
			int lastIndex = photoCount - 1;
			boolean hit = false;
			// Items later in the array are drawn on top, so the search runs from the last one and
			// picks the topmost hit.
			for (i = lastIndex; i >= 0; i--)
			{
				if (pageList.get(currentIndex).items[i].contains(touchX, touchY)) {
					this.selectedIndex = i;
					hit = true;
					break;
				}
			}

			// A miss, or a repeat tap when toggling, clears the selection.
			if ((selectedIndex == previousIndex && restoreIfSame) || hit ==false)
			{
				clearSelection();
			} else if(selectedIndex >= 0 && selectedIndex < photoCount)
			{

				// mover la seleccionada al último lugar
				StickerItem selectedItem = pageList.get(currentIndex).items[selectedIndex];

				Bitmap map =  listener.getBitmap(selectedIndex);
				Parameter param = listener.getParameter(selectedIndex);

				// Shifts the items after the hit down by one and puts the hit last so it draws on
				// top, mirroring the move in the host's bitmap and parameter slots; selecting 1 of
				// 4 gives the order 0, 2, 3, 1.
				for (i = 0; i < photoCount; i++) {
					if (i < selectedIndex) continue;
					if (i < lastIndex) {
						pageList.get(currentIndex).items[i] = pageList.get(currentIndex).items[i + 1]; // shift
						listener.setBitmap(i,listener.getBitmap(i+1));

						listener.setParameter(i,listener.getParameter(i+1));

					} else {
						pageList.get(currentIndex).items[i] = selectedItem; // mover seleccionado al final
						listener.setBitmap(i,map);

						listener.setParameter(i,param);

					}
				}

				// Keeps previousIndex pointing at the same item after the shift; previous 3 with
				// selection 1 becomes 2.
				if(previousIndex == selectedIndex)
				{previousIndex = lastIndex;}
				else{
					if(previousIndex > selectedIndex)
					{
						previousIndex = previousIndex-1;
					}
				}

				this.selectedIndex = lastIndex; // Seleccionar la que se movió al último lugar

				if (lastIndex >= 0 && pageList.get(0).items.length > 0) {
					if (listener != null) {
						listener.onItemSelected();
					}
				}


			}

			// Entry 0 of the item matrix is its horizontal scale, kept as the starting scale
			// factor.
			if (this.selectedIndex >= 0) {
				pageList.get(currentIndex).items[selectedIndex].getMatrixValues(tmpValues);

				this.scaleFactor = tmpValues[0];
			}

		} else {
		// In grid mode the touch is tested against each cell's touchRect after undoing the layout
		// zoom.
		int lastSelected = selectedIndex;
		// Cells are drawn under the layout zoom, so the touch is mapped back through it. In grid
		// mode the last matching touchRect wins.
		float[] touch = {touchX, touchY};
		Matrix inverse = new Matrix();
		stickerMatrix.invert(inverse);
		inverse.mapPoints(touch);
		for (i = 0; i < pageList.get(currentIndex).items.length; i++) {
			if (pageList.get(currentIndex).items[i].touchRect.contains(((int) touch[0]), (int) touch[1])) {
				this.selectedIndex = i;
			}

		}

		// In swap mode a tap on a different cell, while another was selected, swaps their photos
		// and leaves swap mode.
		if (swapMode) {
			if (lastSelected != selectedIndex && lastSelected > -1 && selectedIndex > -1) {
				swapItems(selectedIndex, lastSelected);
				swapMode = false;
			}
		} else {
			if (previousIndex == selectedIndex && restoreIfSame) {
				clearSelection();
			} else if (selectedIndex >= 0 && pageList.get(0).items.length > 0) {
				if (listener != null) {
					listener.onItemSelected();
				}
			}
		}


		if (this.selectedIndex >= 0) {
			pageList.get(currentIndex).items[selectedIndex].getMatrixValues(tmpValues);

			this.scaleFactor = tmpValues[0];
		}
	}
			postInvalidate();
		}

	/**
	 * Builds one guide group per page from the cells' point lists; the lists are new but the
	 * PointF objects are the cells' own, so moving a guide changes the cell points that setPoints
	 * reads. Handles may not push a cell below half the page's smallest side; needs minWidths
	 * filled for each page.
	 */
	public void buildGuides(int collageWidth, int collageHeight)
	{
		if (guideGroups == null) {
			guideGroups = new ArrayList<>();
		}
		guideGroups.clear();
		for (int i = 0; i < pageList.size(); i++)
		{
			PageItem page = pageList.get(i);
			ArrayList<ArrayList<PointF>> arrayList = new ArrayList<>();
			for (int j = 0; j < page.items.length; j++) {
				arrayList.add(new ArrayList<PointF>());
				for (PointF point : page.items[j].points) {
					arrayList.get(j).add(point);
				}
			}
			GuideGroup group =
					new GuideGroup(this.context, arrayList, collageWidth, collageHeight, pageList.get(i).showGuides);
			group.build();
			group.minSize = minWidths.get(i) / 2.0f;
			guideGroups.add(group);
		}
	}

	/**
	 * Builds one page per layout cell with photoCount items, and records each page's smallest side
	 * as it goes. minWidths is filled before the grid setup, because updateSpacing and reference
	 * zoom read it. Several photos get startSpacing on every page and the default zoom in
	 * reference mode; a single photo gets the default zoom in plain mode.
	 */
	public final void initPages(int photoCount, int size, Bitmap[] sourceBitmaps, Bitmap topBitmap, Bitmap bottomBitmap)
	{
		pageList.clear();
		minWidths.clear();
		CollageLayout collageLayout = CollageLayout.create(this.context, photoCount, size, size, isFreeMode);
		int maxFotos = collageLayout.cells.get(0).shapes.size();


		for (int i = 0; i < collageLayout.cells.size(); ++i)
		{
			StickerItem[] sticks = new StickerItem[maxFotos];

			for (int j = 0; j < photoCount; ++j)
			{
				// A cell is shaped when any CellShape names its index; the last match gives the
				// mask index.
				boolean isShaped = false;
				int maskId = -1;
				if (collageLayout.cells.get(i).cellShapes != null && !collageLayout.cells.get(i).cellShapes.isEmpty())
				{
					for (CellShape cellShape : collageLayout.cells.get(i).cellShapes) {
						if (j == cellShape.cellIndex) {
							isShaped = true;
							maskId = cellShape.iconIndex;
						}
					}
				}

				if (isShaped)
				{
					sticks[j] = new StickerItem(collageLayout.cells.get(i).shapes.get(j), sourceBitmaps[j], null, offsetX, offsetY, isFreeMode, j, false, topBitmap, bottomBitmap, viewWidth, collageLayout.cells.get(i).getType(), maskId, size, size, gridLocked);
					if(isFreeMode) {
						sticks[j].setFrameDrawable(frameDrawable);
					}
				} else {

					int scaleMode;
					// The main cell gets scale mode 4 and the others get 1. Shaped cells use the
					// constructor taking an icon index instead of shape params.
					if (j == collageLayout.cells.get(i).getMainIndex()) {
						scaleMode = 4;
					} else {
						scaleMode = 1;
					}

					sticks[j] = new StickerItem(collageLayout.cells.get(i).shapes.get(j), sourceBitmaps[j], collageLayout.cells.get(i).getShapeParams(j), offsetX, offsetY, isFreeMode, j, false, topBitmap, bottomBitmap, viewWidth, scaleMode, collageLayout.cells.get(i).getType(), size, size, gridLocked);
					if(isFreeMode) {
						sticks[j].setFrameDrawable(frameDrawable);
					}
				}
			}

			minWidths.add(minWidthOf(sticks));
			PageItem pages = new PageItem(sticks);
			pages.showGuides = collageLayout.cells.get(i).showGuides;
			pages.setMainIndex(collageLayout.cells.get(i).getMainIndex());
			pageList.add(pages);
		}

		if(!isFreeMode)
		{
			if(photoCount!=1)
			{
				for (int i =0; i  < pageList.size(); i++) {
					updateSpacing(i, startSpacing, false);
				}
				applyScale(0, stickerMatrix, defaultOffset,true);

			}else
			if(sourceBitmaps.length == 1)
			{applyScale(0, stickerMatrix, defaultOffset,false);}
		}
		if(!isFreeMode){buildGuides((int) (widthRatio * size), (int) (size * heightRatio));}
	}

	/**
	 * Resets both ratios, then sets the height to baseHeight / baseWidth with width 1. Grid mode
	 * caps the height at 1.25 and narrows the width to keep the aspect: a 1 by 2 base gives a real
	 * ratio of 2, width 1.25 / 2 = 0.625 and height 1.25. The fields are written as a side effect.
	 */
	public PointF getRatio()
	{
		heightRatio = 1;
		widthRatio = 1;
		float realRatio = baseHeight / baseWidth;

		heightRatio = realRatio;
		if (!isFreeMode)
		{
			if (realRatio > 1.25f)
			{
				widthRatio = 1.25f / realRatio;
				heightRatio = 1.25f;
			}
		}
		return new PointF(widthRatio, heightRatio);
	}
	/**
	 * Sets the new state before handleModeChange reads it, always using the default scale offset,
	 * then moves the stickers to the new layout.
	 */
	public void applyMode(
			int nextState
			, SeekBar sbBackground
			, float canvasRatioX
			, float canvasRatioY
			, int background_zoom
			, boolean isSetBackground
			, Bitmap fotoSeleccionada)
	{
		modeState = nextState;

		handleModeChange(
				sbBackground
				, canvasRatioX
				, canvasRatioY
				, defaultOffset
				, background_zoom
				, isSetBackground
				, fotoSeleccionada);

		Matrix finalMatrix = getCurrentMatrixForSticker();

		updateDecorators(finalMatrix);

	}
	/**
	 * Pinch scaling of the selected cell, with each event's factor clamped to 0.1 to 5.
	 */
	public class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener
	{

	@Override
	public boolean onScale(ScaleGestureDetector detector) {

		if(selectedIndex >= 0)
		{	scaleFactor = detector.getScaleFactor();

			if (detector.isInProgress())
			{
				scaleFactor = Math.max(0.1F, Math.min(scaleFactor, 5.0F));
				activeItem = pageList.get(currentIndex).items[selectedIndex];

			} else
			{
				scaleFactor = Math.max(0.1F, Math.min(scaleFactor, 5.0F));
				activeItem = pageList.get(currentIndex).items[selectedIndex];
			}
			// Free-mode items scale through their own scale call; grid cells scale about the
			// centre of their bounds.
			if (isFreeMode) {
				activeItem.scale(scaleFactor, scaleFactor);
			} else {
				activeItem.scaleAround(scaleFactor, scaleFactor, activeItem.bounds.centerX(), activeItem.bounds.centerY());
			}
			invalidate();
			requestLayout();
		}
		return true;
	}
}

	/**
	 * A single tap toggles the selection unless a scale-handle gesture is running; a double tap
	 * selects without toggling and then rotates the selection one step.
	 */
	public class GestureListener extends GestureDetector.SimpleOnGestureListener {

		@Override
		public boolean onSingleTapUp(MotionEvent e) {
				if(!isScaleHandle)
				{ selectAt(e.getX(), e.getY(),true);}

			return true;
		}

		@Override
		public boolean onSingleTapConfirmed(MotionEvent e) {
			return true;
		}


		@Override
		public boolean onDoubleTap(MotionEvent e) {
			if(isScaleHandle)
			{ }else{
				selectAt(e.getX(), e.getY(), false);
			}
			if (currentIndex < 0) return false;
			rotateSelected(1);
			return true;
		}


	}

	/**
	 * Brush canvas: finished strokes are baked into buffer, while the stroke being drawn and a 30
	 * px circle marking the finger are drawn live on top.
	 */
	public static class BrushView extends View {
		public Path strokePath = new Path();

		public Bitmap  buffer;
		public Canvas  bufferCanvas;
		/**
		 * Also used by renderBitmap when the strokes are exported.
		 */
		public Paint bufferPaint  = new Paint(Paint.DITHER_FLAG);
		public Paint  strokePaint;
		public Paint outlinePaint = new Paint();

		public float lastX;
		public float lastY;
		public Path  dotPath 		= new Path();
		/**
		 * Horizontal position at which renderBitmap draws this view's strokes.
		 */
		public int leftOffset;



		public BrushView(Context context,Paint paint) {
			super(context);

			outlinePaint.setAntiAlias(true);
			outlinePaint.setColor(0xff0000ff);
			outlinePaint.setStyle(Paint.Style.STROKE);
			outlinePaint.setStrokeJoin(Paint.Join.MITER);
			outlinePaint.setStrokeWidth(4.0f);
			strokePaint=paint;
		}


		public void startStroke(float variableX, float variableY) {
			strokePath.reset();
			strokePath.moveTo(variableX, variableY);
			lastX = variableX;
			lastY = variableY;

			invalidate();

		}

		/**
		 * Moves of under 4 px on both axes are ignored. Each accepted point ends a quadratic
		 * segment at the midpoint between the old and new point, with the old point as control:
		 * from (0, 0) to (10, 0) the curve ends at (5, 0).
		 */
		public void extendStroke(float variableX, float variableY){

			float dx = Math.abs(variableX - lastX);
			float dy = Math.abs(variableY - lastY);
			if (dx >= 4.0f || dy >= 4.0f) {
				strokePath.quadTo(lastX, lastY, (variableX + lastX) / 2, (variableY + lastY) / 2);
				lastX = variableX;
				lastY = variableY;
				dotPath.reset();
				dotPath.addCircle(lastX, lastY, 30, Path.Direction.CW);
			}
			invalidate();

		}

		/**
		 * The final straight line covers the half segment left by the midpoint smoothing; the
		 * stroke is then drawn into the buffer when one exists and cleared from the live path.
		 */
		public void finishStroke(float variableX, float variableY){
			// repetir el último punto de la línea
			strokePath.lineTo(lastX, lastY);

			dotPath.reset();
			if (bufferCanvas != null) {
				bufferCanvas.drawPath(strokePath, strokePaint);
			}

			strokePath.reset();

			invalidate();

		}
		public int getxLeft(){
			return leftOffset;
		}

		@Override
		public void onDraw(Canvas c) {
			super.onDraw(c);

			c.drawBitmap(buffer, 0, 0, bufferPaint);
			c.drawPath(strokePath, strokePaint);

			c.drawPath(dotPath, outlinePaint);


		}
		/**
		 * A new empty buffer is created on each size change; earlier strokes are not copied into
		 * it.
		 */
		@Override
		public void onSizeChanged(int w, int h, int oldw, int oldh) {
			super.onSizeChanged(w, h, oldw, oldh);
			buffer = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
			bufferCanvas = new Canvas(buffer);

		}
		public void setxLeft(int value){
			leftOffset=value;
		}
	}

	/**
	 * Applies the layout for modeState. Normal restores the stroke width saved on entering poster
	 * mode, a square aspect and the saved page, and the saved zoom when the seek bar sits at 0.
	 * Poster saves stroke width, page and seek bar progress, then takes the aspect from the canvas
	 * ratio. Frames drops the outlines, sets the background photo in overlay mode 1 and returns to
	 * a square first page. Each sets baseWidth and baseHeight before relayout, which reads them.
	 */
	public void handleModeChange(
			SeekBar sbBackground
			, float canvasRatioX
			, float canvasRatioY
			, int scaleOffset
			, int background_zoom
			, boolean isSetBackground
			, Bitmap fotoSeleccionada)
	{

		if(modeState == 0)
		{ // Modo NORMAL
			Icon.strokeWidth = savedStrokeWidth;

				baseWidth = 1.0f;
				baseHeight = 1.0f;
				relayout(originWidth,originHeight);

				// volver al currentIndex original
				setCurrentCollageIndex(savedIndex);

			// volver al zoom original
				if( sbBackground.getProgress() == 0)
				{
				applyScale(0, stickerMatrix, savedProgress, true);
				sbBackground.setProgress(savedProgress);
			}

		}else
			if(modeState == 1)
			{ // Modo POSTER
			 // Canvas ratio 3 by 4 gives baseWidth 0.75; getRatio then sees 1.33, above the cap,
			 // so grid content becomes 0.9375 wide by 1.25 high.
			 baseWidth = canvasRatioX / canvasRatioY;
			 baseHeight = 1f;

			savedStrokeWidth = Icon.strokeWidth;

			// guardo el currentIndex
			savedIndex = currentIndex;
			relayout(originWidth,originHeight);

				savedProgress = sbBackground.getProgress();
			applyScale(0, stickerMatrix, scaleOffset, true);
			sbBackground.setProgress(0);

		}else

				if(modeState == 2)
				{ // Modo FRAMES
					Icon.strokeWidth = 0;
			setBackgroundImage(background_zoom,false,isSetBackground,fotoSeleccionada, sbBackground);
				baseWidth = 1.0f;
				baseHeight = 1.0f;
				relayout(originWidth,originHeight);
				applyScale(0, stickerMatrix, scaleOffset, true);
				sbBackground.setProgress(0);
				setCurrentCollageIndex(0);


		}
		invalidate(); // redibuja todo
	}

	/**
	 * Smallest getMinSide over all items; the array must be non-empty with no null entries.
	 */
	public float minWidthOf(StickerItem[] items)
	{
		float minWidth = items[0].getMinSide();
		for (StickerItem item : items)
		{
			float width = item.getMinSide();
			if (width < minWidth)
			{
				minWidth = width;
			}
		}
		return minWidth;
	}

	/**
	 * Snapshots zoom, matrix and scale mode for restoring later, starts from frame 0 and replaces
	 * any pending run, with the first frame after 150 ms.
	 */
	public void startAnimation(int base) {
		animBase = base;

		savedMatrix = new Matrix(stickerMatrix);
		savedLayoutScale = layoutScale;
		savedScaleMode = lastScaleMode;
		animFrame = 0;
		removeCallbacks(animator);
		postDelayed(animator,150);

	}

	/**
	 * Each run advances by the elapsed time divided by frameInterval, at least one frame, and
	 * zooms to animBase + 2 × the effective frame. The first run after startAnimation advances
	 * exactly one frame. Frames count up to 15 and back down, so the scale mode peaks at animBase
	 * + 30; from frame 31 on, the saved state is restored and no further run is posted.
	 */
	public class AnimationTask implements Runnable
	{
		@Override
		public void run()
		{
			long currentTime = System.nanoTime();
			// 120 ms since the last frame at 50 ms per frame gives 2 frames.
			int calculatedFrames = (int) ((currentTime - lastFrameTime) /  1_000_000.0f ) / frameInterval;
			int updatedFrames = Math.max(1, calculatedFrames);

			// Incremento para avanzar
			if (animFrame == 0)
			{
				animFrame++;  // forzar que no se quede en 0
			}
			else
			{
				animFrame += updatedFrames;
			}


			// Frame 16 maps to 31 - 16 = 15, so the zoom starts back down.
			int effectiveFrame = animFrame >= halfFrameCount ? totalFrames - animFrame : animFrame;

			applyScale(0, stickerMatrix,animBase + Math.round(effectiveFrame*2), false);
			boolean animationEnded = animFrame >= totalFrames;
			if (!animationEnded)
			{
				postDelayed(this, animDelay);
			}
			else
			{
				// When the animation ends, the matrix, zoom and scale mode saved in startAnimation
				// are restored, and the stickers follow, so the export and a template change keep
				// the zoom on screen.
				stickerMatrix.set(savedMatrix);
				layoutScale = savedLayoutScale;
				lastScaleMode = savedScaleMode;
				updateDecorators(getCurrentMatrixForSticker());

			}

			// Only the first cell's drawn bounds are redrawn each frame.
			pageList.get(currentIndex).items[0].drawBounds.roundOut(dirtyRect);
			invalidate(dirtyRect);
			lastFrameTime = System.nanoTime();
		}
	}

	/**
	 * Steps normal to poster to frames and back to normal; entering frames also resets the first
	 * cell's rotation.
	 */
	public void cycleMode(
			SeekBar sbBackground
			, float canvasRatioX
			, float canvasRatioY
			, int background_zoom
			, boolean isSetBackground
			, Bitmap fotoSeleccionada)
	{


	  switch (modeState) {
		  case 0: // NORMAL -> POSTER
			  applyMode(1
					  , sbBackground
					  , canvasRatioX
					  , canvasRatioY
					  , background_zoom
					  , isSetBackground
					  , fotoSeleccionada);
			  break;
		  case 1: // POSTER -> FRAME
			  applyMode(2
					  , sbBackground
					  , canvasRatioX
					  , canvasRatioY
					  , background_zoom
					  , isSetBackground
					  , fotoSeleccionada);
			  resetSelectedItem();
			  break;
		  case 2: // FRAME -> NORMAL
		  default:
			  applyMode(0
					  , sbBackground
					  , canvasRatioX
					  , canvasRatioY
					  , background_zoom
					  , isSetBackground
					  , fotoSeleccionada);
			  break;
	  }

}
	/**
	 * Always acts on the first cell of the current page, whatever is selected.
	 */
	public void resetSelectedItem() {

		pageList.get(currentIndex).items[0].rotate(0,gridLocked);
		invalidate();
		updateDecorators(getCurrentMatrixForSticker());

	}




	/**
	 * Reads both bitmaps from page 0, then exchanges them at the two indices on every page before
	 * telling the host and dropping the selection.
	 */
	public void swapItems(int newIndex, int oldIndex) {

		Bitmap temp = pageList.get(0).items[newIndex].getBitmap();
		Bitmap temp2 = pageList.get(0).items[oldIndex].getBitmap();
		for (int photoIndex = 0; photoIndex < pageList.size(); photoIndex++) {
			pageList.get(photoIndex).items[newIndex].setBitmap(temp2, false,gridLocked);
			pageList.get(photoIndex).items[newIndex].rotate(1,gridLocked);
			pageList.get(photoIndex).items[oldIndex].setBitmap(temp, false,gridLocked);
			pageList.get(photoIndex).items[oldIndex].rotate(1,gridLocked);
		}
		if(listener!= null)
		{
			listener.onSwap(newIndex, oldIndex);
		}

		clearSelection();
	}

	/**
	 * The host is told before the index is reset, so it still sees the old selectedIndex during
	 * the callback.
	 */
	public void clearSelection()
	{

		if(listener != null)
		{
			listener.onSelectionCleared();


		}
			selectedIndex = -1;
			postInvalidate();

	}
}
