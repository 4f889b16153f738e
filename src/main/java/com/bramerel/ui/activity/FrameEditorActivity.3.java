package com.bramerel.ui.activity;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.ViewFlipper;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import com.bramerel.editor.sticker.StickerView;
import com.bramerel.editor.view.WaterMarkView;
import com.bramerel.frame.ads.AdHelper;
import com.bramerel.helper.util.FileLocator;
import com.bramerel.ui.model.Parameter;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import adapter.FrameAdapter;
import app.ui.picker.SwatchAdapter;
import collage.ui.DialogUtils;
import collage.ui.IntentLauncher;
import common.BackgroundConfig;
import common.ColorPalette;
import effect.EffectItem;
import param.EffectParam;
import filter.BlendFilter;
import filter.ImageFilter;
import fragment.BaseEffectFragment;
import app.ads2.BlurFragment;
import fragment.EchoFragment;
import app.ads2.FilterFragment;
import app.ads2.FullFilterFragment;
import app.ads2.GlitchFragment;
import fragment.MotionFragment;
import app.ads2.StickerFrameFragment;
import util.MatrixUtils;
import shop.AssetPickListener;
import items.FontProvider;
import sticker.StickerItem;
import task.AsyncTaskBase;

@TargetApi(13)
public class FrameEditorActivity extends FragmentActivity implements AssetPickListener {
	public static final int[] selectedIconRes;
	public static final int[] defaultIconRes;
	public FrameLayout stickerContainer;
	public Bitmap colorBitmap;
	public FrameLayout watermarkViewContainer;
	public jp.co.cyberagent.android.gpuimage.GPUImage gpuImage;
	public EchoFragment echoFragment;
	public String[] frameFolders;
	public ImageView backFrameButton;
	public ViewFlipper viewFlipper;
	public ImageView overlayBackButton;
	public jp.co.cyberagent.android.gpuimage.GPUImage gpuFilter;
	public StickerView stickerView;
	public int selectedButtonId;
	public StickerFrameFragment options;
	public FullFilterFragment effectFragment2;
	public BlurFragment blurFragment;
	public FilterFragment effectProcessor;
	public HorizontalScrollView footerScrollView;
	public GlitchFragment glitchFragment;
	public FrameAdapter frameAdapter;
	public MotionFragment motionFragment;
	public WaterMarkView waterMarkView;
	public AsyncTaskBase editState;
	public boolean watermarkShown;
	public BaseEffectFragment activeEffectFragment;
	public Bitmap resultBitmap;
	public Parameter parameter;
	public SeekBar sizeSeekBar;
	public SeekBar motionAngleSeekBar;
	public int currentMode;
	public Bitmap canvasBitmap;
	public RecyclerView secondRecycler;
	public ImageButton eraserCutButton;
	public Bitmap backupBitmap;
	public FrameLayout pipContainer;
	public LinearLayout menuLayout;
	public LinearLayout toolLayout;
	public Bitmap displayBitmap;
	public ImageButton eraserUndoButton;
	public RelativeLayout rootLayout;
	public Matrix imageMatrix;
	public SwatchAdapter swatchAdapter;
	public BlurEraserView editorView;
	public boolean needsRefresh;
	public Animation slideTopIn;
	public boolean hasOverlays;
	public Animation slideTopOut;
	public SeekBar opacitySeekBar;
	public boolean overlayDisabled;
	public Animation slideBottomIn;
	public View addBackgroundButton;
	public Animation slideBottomOut;
	public int saveAndQuitAction = 4;
	public int shareAction = 5;
	public int saveAction = 3;
	public FragmentActivity hostActivity = this;
	public Context appContext = this;
	public int mode = 2;
	public Matrix drawMatrix = new Matrix();
	public Matrix transformMatrix = new Matrix();
	public int containerWidth = 0;
	public int containerHeight = 0;
	public int frameIndex = -1;
	public int overlayIndex = -1;
	public boolean needsGpuInit = true;
	public boolean eraserMode = false;
	public boolean eraseMode = false;
	public boolean alphaVisible = false;
	public boolean blurMode = false;
	public boolean firstPass = true;
	public List<StickerItem> backgroundItems = new ArrayList<>();
	public List<StickerItem> stickerItems = new ArrayList<>();
	public List<StickerItem> overlayFolderItems = new ArrayList<>();
	public List<StickerItem> overlayItems = new ArrayList<>();
	public ArrayList<View> stickerViews = new ArrayList<>();

	/**
	 * Renders the editor view into a bitmap in the background and hands it back as the new
	 * blur / eraser source once the stickers have been cleared.
	 */
	public class ApplyBlurTask extends AsyncTask<Void, Void, Bitmap> {
		@Override
		public Bitmap doInBackground(Void... params) {
			// Runs on a worker thread so rendering the editor view does not block the UI. The
			// result is only used in onPostExecute, on the UI thread.
			return FrameEditorActivity.this.editorView.renderBitmap();
		}

		@Override
		public void onPostExecute(Bitmap result) {
			super.onPostExecute(result);
			FrameEditorActivity.getFrameMaker(FrameEditorActivity.this).hide();
			// Every child of the sticker container is dropped here. By contrast, removeStickers
			// removes only StickerView children.
			FrameEditorActivity.this.stickerContainer.removeAllViews();
			// The editor is refreshed only while the sticker view list still holds entries.
			if (!FrameEditorActivity.getStickerViews(FrameEditorActivity.this).isEmpty()) {
				FrameEditorActivity.refreshEditor(FrameEditorActivity.this);
			}
			FrameEditorActivity.setStickerView(FrameEditorActivity.this, null);
			FrameEditorActivity.this.editorView.setBlurEraserBitmap(result);
		}

		@Override
		public void onPreExecute() {
			super.onPreExecute();
			// Shown before the render starts and hidden again in onPostExecute.
			FrameEditorActivity.getFrameMaker(FrameEditorActivity.this).show();
		}
	}

	public final void openEchoFragment() {
		StickerView sticker = getSelectedSticker();
		// Nothing opens without a selected sticker.
		if (sticker == null) {
			return;
		}
		// A fragment found by tag is reused as is. Only a new one is set up with the backup
		// bitmap, matrix and sticker.
		if ((echoFragment = (EchoFragment) getSupportFragmentManager().findFragmentByTag("echoFragment")) == null) {
			(echoFragment = new EchoFragment()).setup(backupBitmap, imageMatrix, sticker);
		}
		// The listener is replaced on every call, so it always captures the sticker selected in
		// this call.
		echoFragment.setResultListener(new BaseEffectFragment.ResultListener() {
			@Override
			public void onApply(Bitmap bitmap) {
				// The sticker view is removed before its echo result is applied.
				FrameEditorActivity.this.stickerContainer.removeView(sticker);
				FrameEditorActivity.applyEchoResult(FrameEditorActivity.this, bitmap, true);
				if (FrameEditorActivity.this.echoFragment.isVisible()) {
					FrameEditorActivity.this.getSupportFragmentManager().beginTransaction()
							.remove(FrameEditorActivity.this.echoFragment).commit();
				}
			}

			@Override
			public void onClose(boolean z) {
				if (FrameEditorActivity.this.echoFragment.isVisible()) {
					FrameEditorActivity.this.getSupportFragmentManager().beginTransaction()
							.remove(FrameEditorActivity.this.echoFragment).commit();
				}
			}
		});
		// commitAllowingStateLoss lets the add go through even after the activity state has been
		// saved, at the cost of the change not surviving a restore.
		getSupportFragmentManager().beginTransaction()
				.add(foto.arte.selfie.camera.filter.beauty.R.id.blur_fragment_container, echoFragment, "echoFragment")
				.commitAllowingStateLoss();
		// Raised after the add so the fragment container draws above its siblings.
		findViewById(foto.arte.selfie.camera.filter.beauty.R.id.blur_fragment_container).bringToFront();
	}

	public final void openStickerTab(String folder) {
		StickerFrameFragment shop = options;
		if (shop != null) {
			// The tab index is looked up before the refresh and selected after it.
			int tabIndex = shop.getTabIndex(folder);
			options.refresh();
			options.selectTab(tabIndex);
		}
		StickerFrameFragment shop1 = options;
		if (shop1 != null) {
			shop1.showFolder(folder);
		}
		switchTab(3);
		selectedButtonId = foto.arte.selfie.camera.filter.beauty.R.id.button_pip_sticker;
		IntentLauncher.launchTarget(this, "Frame-Sticker");
	}

	public final void initEffectProcessor() {
		// Built once. Later calls keep the first fragment and its source bitmap even if
		// backupBitmap has changed.
		if (effectProcessor == null) {
			(effectProcessor = FilterFragment.newInstance()).setSourceBitmap(backupBitmap);
			effectProcessor.setForceRender(true);
			effectProcessor.setActivity(this);
			effectProcessor.setBitmapListener(new FilterFragment.BitmapListener() {
				@Override
				public void onBitmapReady(Bitmap bitmap) {
					FrameEditorActivity activity = FrameEditorActivity.this;
					// postInvalidate may be called from any thread, so these callbacks need not
					// run on the UI thread.
					activity.displayBitmap = bitmap;
					activity.editorView.postInvalidate();
				}

				@Override
				public void onBitmapUpdate(Bitmap bitmap) {
					FrameEditorActivity activity = FrameEditorActivity.this;
					activity.displayBitmap = bitmap;
					activity.editorView.postInvalidate();
				}
			});
		}
	}

	public final boolean hasStickerChild() {
		for (int i = 0; i < stickerContainer.getChildCount(); i++) {
			if (stickerContainer.getChildAt(i) instanceof StickerView) {
				return true;
			}
		}
		return false;
	}

	public final void endEditing(boolean isStickerMode) {
		animateToolbars();
		if (isStickerMode) {
			// The task runs asynchronously, so exitStickerMode below runs before the rendered
			// bitmap arrives.
			new ApplyBlurTask().execute(new Void[0]);
		}
		exitStickerMode();
	}

	public void initFullFilterFragment() {
		// Only runs while the field is null. Once it is set, later calls do nothing.
		if (effectFragment2 == null) {
			FullFilterFragment found = (FullFilterFragment) getSupportFragmentManager().findFragmentByTag("FULL_FRAGMENT");
			effectFragment2 = found;
			// A new fragment gets the intent extras and backupBitmap. A reused one only gets a
			// fresh preview with the current parameter.
			if (found == null) {
				(effectFragment2 = new FullFilterFragment()).setArguments(getIntent().getExtras());
				effectFragment2.setSourceBitmap(backupBitmap);
				// Transaction failures are swallowed, which leaves effectFragment2 set even if the
				// add never happened.
				try {
					getSupportFragmentManager().beginTransaction()
							.add(foto.arte.selfie.camera.filter.beauty.R.id.pip_effect_fragment_container, effectFragment2,
							"FULL_FRAGMENT").commitAllowingStateLoss();
				} catch (Exception ignore) {}
			} else {
				found.updatePreview(backupBitmap, parameter);
			}
			try {
				// Starts hidden whether it is new or reused.
				getSupportFragmentManager().beginTransaction().hide(effectFragment2).commitAllowingStateLoss();
			} catch (Exception ignore) {}
			effectFragment2.setFilterListener(new FullFilterFragment.FilterListener() {
				@Override
				public void onApply(Bitmap bitmap, Parameter parameter) {
					FrameEditorActivity activity = FrameEditorActivity.this;
					activity.displayBitmap = bitmap;
					activity.editorView.applyParameter(parameter);
					FrameEditorActivity.this.editorView.postInvalidate();
					// Applying hides the fragment. Cancelling goes through setEffectVisible(false)
					// instead.
					FrameEditorActivity.this.getSupportFragmentManager().beginTransaction()
							.hide(FrameEditorActivity.getFullFilterFragment(FrameEditorActivity.this)).commitAllowingStateLoss();
					FrameEditorActivity.this.editorView.postInvalidate();
				}

				@Override
				public void onIndexConfirmed(int position) {
					FrameEditorActivity.setSelectedTab(FrameEditorActivity.this, position);
				}

				@Override
				public void onCancel() {
					FrameEditorActivity.this.setEffectVisible(false);
					FrameEditorActivity.this.editorView.postInvalidate();
				}
			});
			FrameEditorActivity activity = this;
			runOnUiThread(() -> activity.bringPipToFront());
		}
	}

	public final void releaseStickers() {
		for (int i = 0; i < stickerContainer.getChildCount(); i++) {
			View child = stickerContainer.getChildAt(i);
			if (child instanceof StickerView) {
				((StickerView) child).release();
			}
		}
	}

	// Maps a 0-100 progress value onto the range [minValue, maxValue].
	public float interpolate(int value, float minValue, float maxValue) {
		// Example: value 25 with range 10..30 gives 20 * 25 / 100 + 10 = 15. Nothing clamps, so
		// values outside 0-100 land outside the range.
		return (maxValue - minValue) * value / 100.0F + minValue;
	}

	public final void initMotionFragment() {
		((FrameLayout) findViewById(foto.arte.selfie.camera.filter.beauty.R.id.motion_fragment_container))
				.bringToFront();
		MotionFragment found = (MotionFragment) getSupportFragmentManager().findFragmentByTag("motion_fragment");
		motionFragment = found;
		if (found == null) {
			(motionFragment = MotionFragment.newInstance()).setMotionListener(motionListener);
			Bitmap current = displayBitmap;
			MotionFragment target;
			Bitmap source;
			// displayBitmap is used only when it exists, is not recycled and mode is 0 or 2.
			// Otherwise backupBitmap is used.
			if (current != null && !current.isRecycled()) {
				int currentMode = mode;
				if (currentMode == 0 || currentMode == 2) {
					target = motionFragment;
					source = displayBitmap;
				} else {
					target = motionFragment;
					source = backupBitmap;
				}
			} else {
				target = motionFragment;
				source = backupBitmap;
			}
			target.setBitmap(source);
			motionFragment.setArguments(getIntent().getExtras());
			getSupportFragmentManager().beginTransaction()
					.add(foto.arte.selfie.camera.filter.beauty.R.id.motion_fragment_container, motionFragment, "motion_fragment")
					.commitAllowingStateLoss();
			return;
		}
		// A fragment already added under the tag only gets the listener and bitmap again. The
		// extras and the add are not repeated.
		found.setMotionListener(motionListener);
		Bitmap current = displayBitmap;
		MotionFragment target;
		Bitmap source;
		if (current != null && !current.isRecycled()) {
			int currentMode = mode;
			if (currentMode == 0 || currentMode == 2) {
				target = motionFragment;
				source = displayBitmap;
			} else {
				target = motionFragment;
				source = backupBitmap;
			}
		} else {
			target = motionFragment;
			source = backupBitmap;
		}
		target.setBitmap(source);
	}

	public final void refreshWatermark() {
		WaterMarkView view = waterMarkView;
		// watermarkShown is assigned inside the condition, so it stays unchanged when there is no
		// watermark view.
		if (view != null && (watermarkShown = !view.isRemoved())) {
			waterMarkView.show();
		}
	}

	public final void removeStickers() {
		int childCount = stickerContainer.getChildCount();
		List list = new ArrayList<>();
		int i = 0;
		// Stickers are collected first and removed afterwards. Removing inside this index loop
		// would shift later children down and skip every other sticker.
		for (int j = 0; j < childCount; j++) {
			View child = stickerContainer.getChildAt(j);
			if (child instanceof StickerView) {
				list.add(child);
			}
		}
		for (; i < list.size(); i++) {
			View view = (View) list.get(i);
			stickerContainer.removeView(view);
		}
	}

	public final void addStickerBitmap(Bitmap bitmap, boolean select) {
		StickerItem item = new StickerItem();
		item.setBitmap(bitmap);
		item.setType(3);
		onAssetPicked(item, 0);
		if (select) {
			// Acts on the stickerView field as it stands after onAssetPicked.
			stickerView.activate();
			showStickerTools();
		}
		if (needsRefresh) {
			refreshCanvas();
		}
	}

	public final void hideBottomPanels() {
		// Both panels slide down by the footer's height over 200 ms, so the flipper moves the same
		// distance whatever its own height.
		footerScrollView.animate().translationY(footerScrollView.getHeight()).setDuration(200L).start();
		viewFlipper.animate().translationY(footerScrollView.getHeight()).setDuration(200L).start();
	}

	public final void updateWatermark() {
		int index = frameIndex;
		Bitmap source;
		// -1 means no frame is chosen, and the backup bitmap is used. Any other negative index, or
		// a missing adapter, returns without touching the watermark.
		if (index == -1) {
			source = backupBitmap;
		} else {
			FrameAdapter adapter = frameAdapter;
			if (adapter == null || index < 0) {
				return;
			}
			StickerItem item = adapter.getItem(index);
			// The frame's resource is decoded anew on every call.
			source = BitmapFactory.decodeResource(getResources(), item.resId);
		}
		createWatermark(source);
	}

	public void initShopFragment() {
		// A fragment already registered under the tag is reused before a new one is created.
		if (options == null && (options = (StickerFrameFragment) getSupportFragmentManager().findFragmentByTag("ShopFragmentTab")) == null) {
			options = StickerFrameFragment.newInstance(getIntent().getExtras(), false);
			getSupportFragmentManager().beginTransaction()
					.add(foto.arte.selfie.camera.filter.beauty.R.id.fml_sticker_shop_container, options, "ShopFragmentTab")
					.commitAllowingStateLoss();
		}
	}

	public final void initBackgroundPicker() {
		// Configured before the background items are loaded.
		BackgroundConfig.init();
		FrameEditorActivity activity = this;
		(addBackgroundButton = findViewById(foto.arte.selfie.camera.filter.beauty.R.id.btnAddBackground))
				.setOnClickListener(view -> activity.onLoadBackgroundClick(view));
		(backFrameButton = (ImageView) findViewById(foto.arte.selfie.camera.filter.beauty.R.id.back_frame))
				.setOnClickListener(view -> activity.onLoadPipClick(view));
		setBackgroundItems(backgroundItems = loadBackgroundItems(), true);
	}

	// Replaces the watermark overlay, keeping whether it had been removed before.
	public final void createWatermark(Bitmap bitmap) {
		WaterMarkView view = waterMarkView;
		// The removed state carries over from the old view. With no previous view, it starts as
		// not removed.
		boolean removed = view == null ? false : view.isRemoved();
		// The old view is detached before its replacement is added, so the container holds at most
		// one watermark view from here.
		watermarkViewContainer.removeView(waterMarkView);
		waterMarkView = null;
		FrameEditorActivity activity = this;
		// Origin and scale come from the editor view so the watermark lines up with the drawn
		// image. Style 1 is Typeface.BOLD.
		BlurEraserView editor;
		(waterMarkView = new WaterMarkView(hostActivity, bitmap, (editor = editorView).imageLeft, editor.imageTop,
				BlurEraserView.getScale(editor), removed,
				getResources().getString(foto.arte.selfie.camera.filter.beauty.R.string.store_app_name),
				getResources().getDimension(foto.arte.selfie.camera.filter.beauty.R.dimen.text_size_normal),
				Typeface.create(FontProvider.get(this).fontFamily, 1), () -> activity.onWaterMarkClick())).show();
		watermarkViewContainer.addView(waterMarkView);
		waterMarkView.invalidate();
	}

	public final void setFlipperAnimations(Animation inAnimation, Animation outAnimation) {
		viewFlipper.setInAnimation(inAnimation);
		viewFlipper.setOutAnimation(outAnimation);
	}

	public final void initColorPicker() {
		gpuFilter = new jp.co.cyberagent.android.gpuimage.GPUImage(this);
		gpuImage = new jp.co.cyberagent.android.gpuimage.GPUImage(this);
		if (needsGpuInit) {
			// Loading the backup bitmap into the GPU filter runs on its own thread. needsGpuInit
			// is cleared only if backupBitmap was set when the thread ran, so a null bitmap leaves
			// it for a later call.
			new Thread() {
				@Override
				public void run() {
					FrameEditorActivity activity = FrameEditorActivity.this;
					if (activity.backupBitmap != null) {
						FrameEditorActivity.getGpuFilter(activity).setImage(FrameEditorActivity.this.backupBitmap);
						FrameEditorActivity.this.needsGpuInit = false;
					}
				}
			}.start();
		}
		RecyclerView view = (RecyclerView) findViewById(foto.arte.selfie.camera.filter.beauty.R.id.rcv_frame_hair_color);
		(swatchAdapter = new SwatchAdapter(this, view, ColorPalette.colors)).setListener(new SwatchAdapter.OnColorSelectListener() {
			@Override
			public void onColorPicked(int color) {
				StickerView sticker = FrameEditorActivity.getCurrentSticker(FrameEditorActivity.this);
				FrameEditorActivity activity = FrameEditorActivity.this;
				sticker.setColorBitmap(activity.tintBitmap(FrameEditorActivity.getCurrentSticker(activity).colorSource, color));
			}

			@Override
			public void onColorSelected(int index, int position) {
				FrameEditorActivity.getCurrentSticker(FrameEditorActivity.this).setColorStickerIndex(index);
				// index is 1-based here: index 1 picks ColorPalette.colors[0].
				int color = ColorPalette.colors[index - 1];
				StickerView sticker = FrameEditorActivity.getCurrentSticker(FrameEditorActivity.this);
				FrameEditorActivity activity = FrameEditorActivity.this;
				sticker.setColorBitmap(activity.tintBitmap(FrameEditorActivity.getCurrentSticker(activity).colorSource, color));
			}
		});
		// With clipping off, swatches may draw into the padding and beyond their own bounds.
		view.setClipToPadding(false);
		view.setClipChildren(false);
		// Orientation 0 is horizontal.
		view.setLayoutManager(new LinearLayoutManager(this, 0, false));
		view.setAdapter(swatchAdapter);
	}

	// Fits the sticker to the screen, then shrinks it to 40% around its centre.
	public final void fitStickerMatrix(StickerView sticker) {
		Matrix matrix = MatrixUtils.createFitMatrix(sticker.getSavedStickerBitmap(), getResources().getDisplayMetrics().widthPixels,
				getResources().getDisplayMetrics().heightPixels);
		float[] center = {sticker.getSavedStickerBitmap().getWidth() / 2.0F, sticker.getSavedStickerBitmap().getHeight() / 2.0F};
		// The centre is mapped through the fit matrix first so the 0.4 scale pivots on the fitted
		// sticker's on-screen centre. Example: a 1000x800 bitmap has centre (500, 400) before
		// mapping.
		matrix.mapPoints(center);
		matrix.postScale(0.4F, 0.4F, center[0], center[1]);
		sticker.setMatix(matrix);
	}

	public Bitmap tintBitmap(Bitmap bitmap, int color) {
		// This replaces whatever image gpuFilter held, including the backup bitmap loaded in
		// initColorPicker.
		gpuFilter.setImage(bitmap);
		// colorBitmap is replaced on every call. It has the source size and is filled with the
		// chosen colour as the blend filter's input.
		colorBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(colorBitmap);
		ImageFilter filter = new BlendFilter();
		filter.setBitmap(colorBitmap);
		gpuFilter.setFilter(filter);
		canvas.drawColor(color);
		Bitmap filtered = gpuFilter.getBitmapWithFilterApplied().copy(Bitmap.Config.ARGB_8888, true).copy(Bitmap.Config.ARGB_8888, true);
		EffectItem effects = new EffectItem();
		effects.addEffect(new EffectParam(50));
		return effects.apply(filtered.copy(Bitmap.Config.ARGB_8888, true));
	}

	public final void initEditorView() {
		editorView = new BlurEraserView(this);
		// -2 is WRAP_CONTENT. Rule 13 with -1 is CENTER_IN_PARENT set to true, so the editor view
		// sits centred in rootLayout.
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(-2, -2);
		params.addRule(13, -1);
		rootLayout.addView(editorView, params);
		viewFlipper = (ViewFlipper) findViewById(foto.arte.selfie.camera.filter.beauty.R.id.pip_view_flipper);
		slideTopIn = AnimationUtils.loadAnimation(this, foto.arte.selfie.camera.filter.beauty.R.anim.slide_top_bottom_for_start);
		slideTopOut = AnimationUtils.loadAnimation(this, foto.arte.selfie.camera.filter.beauty.R.anim.slide_top_bottom_for_exit);
		slideBottomIn = AnimationUtils.loadAnimation(this, foto.arte.selfie.camera.filter.beauty.R.anim.slide_bottom_top_for_start);
		slideBottomOut = AnimationUtils.loadAnimation(this, foto.arte.selfie.camera.filter.beauty.R.anim.slide_bottom_top_for_exit);
	}

	public void save(int action) {
		// The save task starts for every action. Only saveAction and saveAndQuitAction log an
		// event; shareAction and any other value return right after starting it.
		new SaveTask().execute(action);
		String event;
		if (action == saveAction) {
			event = "Frame-SaveNormal";
		} else {
			if (action != saveAndQuitAction) {
				return;
			}
			event = "Frame-SaveQuit";
		}
		IntentLauncher.launchTarget(this, event);
	}

	public final void selectNextFrame(int index) {
		FrameAdapter adapter = frameAdapter;
		if (adapter != null) {
			// The frame after index is selected. The list scrolls only when that position is past
			// 4.
			int next = index + 1;
			StickerItem item = adapter.getItem(next);
			frameAdapter.setSelected(next);
			selectFrame(next, item.resId);
			if (next > 4) {
				secondRecycler.getLayoutManager().scrollToPosition(next);
			}
		}
	}

	public final void initOverlayPicker() {
		overlayBackButton = (ImageView) findViewById(foto.arte.selfie.camera.filter.beauty.R.id.back_frame1);
		Button button = (Button) findViewById(foto.arte.selfie.camera.filter.beauty.R.id.button_frame_overlay);
		// When overlays are disabled, the button is hidden and no folders are loaded.
		if (overlayDisabled) {
			button.setVisibility(8);
			return;
		}
		overlayFolderItems = loadOverlayFolders();
		File folder = FileLocator.getFolder(this, "/f/", "");
		File[] files;
		int hasFiles;
		// listFiles returns null for a missing or unreadable folder, which counts as empty here.
		if (folder != null && (files = folder.listFiles()) != null && files.length > 0) {
			hasFiles = 1;
		} else {
			hasFiles = 0;
		}
		boolean available;
		// Overlays are offered if there is at least one folder item or at least one file under
		// /f/.
		if (overlayFolderItems.size() <= 0 && hasFiles == 0) {
			available = false;
		} else {
			available = true;
		}
		hasOverlays = available;
		if (available) {
			button.setVisibility(0);
			findViewById(foto.arte.selfie.camera.filter.beauty.R.id.button_pip_blender).setVisibility(8);
			FrameEditorActivity activity = this;
			overlayBackButton.setOnClickListener(view -> activity.onOverlayBackClick(view));
			// With a single folder its items are shown directly, without the folder list.
			if (overlayFolderItems.size() == 1) {
				overlayBackButton.setVisibility(8);
				setOverlayItems(overlayItems = loadOverlayItems(frameFolders[0]), false);
			} else {
				setOverlayItems(overlayFolderItems, true);
			}
		}
	}

	public void showAdThenLoad(Uri uri) {
		FrameEditorActivity activity = this;
		// The image is loaded from the ad callback rather than directly.
		AdHelper.showInterstitial(this, () -> activity.loadSelectedImage(uri));
	}

	public final void showDiscardDialog() {
		FrameEditorActivity activity = this;
		DialogUtils.showConfirmDialog(this, null, getString(foto.arte.selfie.camera.filter.beauty.R.string.discard_unsave_change),
				getString(foto.arte.selfie.camera.filter.beauty.R.string.discard), true, true,
				(dialog, which) -> activity.onDiscardConfirmed(dialog, which));
	}
}
