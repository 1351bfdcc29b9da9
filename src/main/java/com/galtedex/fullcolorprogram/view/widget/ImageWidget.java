/*
 * Shows one Image model as a picture inside its parent area. Depending on the path and the model's
 * GIF flag, it plays an animated GIF, decodes a still bitmap in the background, or downloads
 * through Glide. setImagePath is the entry point: paths starting with "http" go to Glide or the
 * GIF cache/download route, and other paths are split by BitmapUtils.isGif. GIF frames come from a
 * GifFrameLoader that beforeDraw polls into the inherited bitmap on every draw, while still images
 * are written to that bitmap once, when their load finishes. mImagePath, mIsLocalFile and
 * isRemoteFile are shared state that onSizeChanged and setKeepAspectRadio read to decide how to
 * reload.
 */
package com.galtedex.fullcolorprogram.view.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.animtext.DateFormats;
import cn.fenvinor.hdscapp.HDApplication;
import app.gif.GifFrameLoader;
import gifload.GifLoadTask;
import app.graphics.BitmapUtils;

import cn.fenvinor.cpplibs.image.HScale;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.galtedex.fullcolorprogram.model.Area;
import com.galtedex.fullcolorprogram.model.Image;
import com.galtedex.fullcolorprogram.model.Program;

import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import app.util.FileUtils;

public class ImageWidget extends EffectView<Image> {

	/**
	 * Plays the current GIF; it is kept across calls as long as the path stays the same.
	 */
	private GifFrameLoader mFrameRenderer;
	/**
	 * True only while a GIF is played through mFrameRenderer: set from BitmapUtils.isGif for local
	 * paths, set true by showGifFile, and set false for remote stills.
	 */
	private boolean mIsLocalFile;
	private String mImagePath;
	/**
	 * Latest still-image decode; if it is still running it is cancelled before a new one starts.
	 */
	private BitmapLoadTask task;

	private GifLoadTask gifLoadTask;
	/**
	 * True when the last path given to setImagePath started with "http".
	 */
	private boolean isRemoteFile;

	public ImageWidget(Context context, Image model) {
		super(context, model);
	}

	public ImageWidget(Context context) {
		super(context);
	}

	public ImageWidget(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	// Renders the animated image into frames sized to the parent area.
	private void renderFrame(final String imagePath) {
		// A loader holding another path, or no path, is stopped and dropped so a fresh one is
		// built below.
		if (this.mFrameRenderer != null) {
			if ((this.mFrameRenderer.getPath() == null)
					|| (!this.mFrameRenderer.getPath().equals(imagePath))) {
				this.mFrameRenderer.stop();
				this.mFrameRenderer = null;
			}
		}

		if (this.mFrameRenderer == null) {
			this.mFrameRenderer = new GifFrameLoader();
		}
		// Defaults used when the image has no parent area.
		int width = 128;
		int height = 128;
		int corner = 3;
		Area area = (Area) model.getParent();
		if (area != null) {
			int borderSize = 0;

			if (area.isBorderEnable()) {
				borderSize = area.getBorderSize();
			}
			// The drawable size is the area minus the border on both sides, e.g. a 128-wide area
			// with a 2-pixel border gives 124.
			width = area.getWidth() - borderSize * 2;
			height = area.getHeight() - borderSize * 2;
			Program program = (Program) area.getParent();
			if (program != null) {
				// The program scale, rounded, is passed to the loader as its scale; with no
				// program it stays 3.
				corner = Math.round(program.getScale());
			}
		}
		// All settings are passed again on every call, including to a reused loader, so the
		// current area size and aspect flag are always handed over before start.
		this.mFrameRenderer.setContext(getContext());
		this.mFrameRenderer.setSource(imagePath, false);
		this.mFrameRenderer.setScale(corner);
		this.mFrameRenderer.setSize(width, height);
		this.mFrameRenderer.setKeepAspect(model.isKeepAspectRadio());
		this.mFrameRenderer.start();
	}

	private void setBitmap(Bitmap b) {
		super.bitmap = b;
	}

	private void showGifFile(String filePath) {
		mIsLocalFile = true;
		renderFrame(filePath);
	}

	/**
	 * Decodes file in the background for width x height and stores the result through setBitmap. A
	 * running task is cancelled first, and a cancelled AsyncTask does not call onPostExecute, so
	 * the older result cannot overwrite the newer one.
	 */
	private void loadBitmapAsync(final String file, final int width,
			final int height) {
		if (task != null && task.getStatus() == AsyncTask.Status.RUNNING) {
			task.cancel(true);
		}
		this.task = new BitmapLoadTask();
		task.setListener(new OnBitmapLoadedListener() {

			@Override
			public void onBitmapLoaded(Bitmap b) {
				setBitmap(b);
			}

		});
		// A zero width or height (view not laid out yet) makes the task return the plain decoded
		// bitmap; onSizeChanged later loads again with the real size.
		Rect rect = new Rect(0, 0, width, height);
		task.execute(file, model, rect);
	}

	/**
	 * In GIF mode, replaces the inherited bitmap with the loader's current frame before each draw.
	 */
	protected void beforeDraw(Canvas canvas) {
		if (this.mIsLocalFile && (this.mFrameRenderer != null))
			super.bitmap = this.mFrameRenderer.getFrame();
	}

	protected void init(Context context, AttributeSet attrs) {
		super.init(context, attrs);
		// Caches the model's aspect flag so onUpdate can detect a later change.
		this.keepAspect = this.model.isKeepAspectRadio();

	}

	public String getFilePath() {
		return this.model.getFilePath();
	}

	public void onUpdate(int action, int originWidth, float scale) {
		if (this.keepAspect != this.model.isKeepAspectRadio()) {
			setKeepAspectRadio(this.model.isKeepAspectRadio());
		}
		restart();
		return;
	}

	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		if (this.mFrameRenderer != null)
			this.mFrameRenderer.stop();
	}

	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Reloads for the new size: a local GIF is rendered again, a remote GIF reloads from its
		// cache file if present, a local still is decoded at w x h, and a remote still keeps what
		// Glide delivered.
		if (this.mIsLocalFile) {
			if (!isRemoteFile) {
				renderFrame(mImagePath);
			} else {
				loadGifFromUrl(getModel());
			}
		} else if (!isRemoteFile) {
			loadBitmapAsync(this.mImagePath, w, h);
		}
	}

	/**
	 * @param path
	 *            the filepath to set
	 */
	public void setFilePath(String path) {
		this.model.setFilePath(path);
	}

	public void setImagePath(String imagePath) {
		this.mImagePath = imagePath;

		// The "http" prefix also matches "https" URLs.
		if ((this.mImagePath != null) && (this.mImagePath.startsWith("http"))) {
			isRemoteFile = true;
			Image model = getModel();
			// Remote stills stop GIF playback, so beforeDraw no longer replaces the Glide bitmap.
			if (!model.isGif()) {
				mIsLocalFile = false;
				if (this.mFrameRenderer != null) {
					this.mFrameRenderer.stop();
				}
				loadImageWithGlide(mImagePath);
			} else {
				loadGifFromUrl(model);
			}
		} else {
			isRemoteFile = false;
			loadLocalImage(imagePath);
		}
	}

	private void loadLocalImage(String imagePath) {
		mIsLocalFile = BitmapUtils.isGif(imagePath);
		if (mIsLocalFile) {
			renderFrame(imagePath);
		} else {
			loadBitmapAsync(imagePath, getWidth(), getHeight());
		}
	}

	/**
	 * A remote GIF is cached as <webResId>.gif in the app cache directory. An existing file plays
	 * at once; otherwise a GifLoadTask fetches model.getFilePath() under that name and plays the
	 * file it reports.
	 */
	private void loadGifFromUrl(Image model) {
		String fileName = model.getWebResId() + ".gif";
		String path = FileUtils.getCacheDirectory(HDApplication.getAppContext()) + "/"
				+ fileName;
		if (FileUtils.fileExists(path)) {
			showGifFile(path);
			mIsLocalFile = true;
			return;
		}
		if (gifLoadTask != null
				&& gifLoadTask.getStatus() == AsyncTask.Status.RUNNING) {
			gifLoadTask.cancel(true);
		}
		this.gifLoadTask = new GifLoadTask();
		gifLoadTask.setFileName(fileName);
		gifLoadTask.setListener(imgFile -> showGifFile(imgFile));
		gifLoadTask.execute(model.getFilePath(), this.model);
	}

	private void loadImageWithGlide(String url) {
		// The application context ties the request to the application lifecycle rather than this
		// view's; override asks for 600 x 600.
		RequestBuilder<Bitmap> rb = Glide.with(HDApplication.getAppContext()).asBitmap();
		rb.load(url).override(600, 600)
				.into(new CustomTarget<Bitmap>() {

					@Override
					public void onResourceReady(@NonNull Bitmap resource,
							@Nullable Transition<? super Bitmap> transition) {
						// Assigned straight to the inherited bitmap, without the area-size scaling
						// that local stills get.
						bitmap = resource;
					}

					@Override
					public void onLoadCleared(@Nullable Drawable placeholder) {

					}

				});
	}

	/**
	 * @param keep
	 *            whether to keep the aspect ratio
	 */
	public void setKeepAspectRadio(boolean keep) {
		// Updates both the view and the model. Remote images are not reloaded, local stills are
		// decoded again, and a playing GIF receives the new flag.
		keepAspect = keep;
		model.setKeepAspectRadio(keep);
		if (!isRemoteFile) {
			if (!mIsLocalFile) {
				loadBitmapAsync(mImagePath, this.getWidth(), this.getHeight());
			} else {
				if (mFrameRenderer != null) {
					mFrameRenderer.setKeepAspect(keep);
				}
			}
		}
	}

	private interface OnBitmapLoadedListener {
		public void onBitmapLoaded(Bitmap b);
	}

	/**
	 * Parameters must be exactly (String path, Image model, Rect size); any other shape, or a null
	 * path, yields null, which onPostExecute ignores.
	 */
	private static class BitmapLoadTask extends AsyncTask<Object, Void, Bitmap> {
		private OnBitmapLoadedListener listener;

		public void setListener(OnBitmapLoadedListener listener) {
			this.listener = listener;
		}

		@Override
		protected Bitmap doInBackground(Object... params) {

			if ((params == null) || (params.length != 3) || (params[0] == null)) {
				return null;
			}

			Bitmap b = BitmapUtils.decodeSampled((String) params[0], 600, 600);
			if (b == null) {
				Log.d("ImageAreaView", "doInBackground: load bitmap failed!");
				return null;
			}
			int corner = 1;
			Image image = (Image) params[1];
			Rect rect = (Rect) params[2];
			// Each early return below hands back the decoded bitmap unscaled.
			if ((rect.height() <= 0) || (rect.width() <= 0)) {
				return b;
			}
			Area area = (Area) image.getParent();
			if (area == null) {
				Log.d("ImageAreaView",
						"doInBackground:: image.getParent == null");
				return b;
			}

			Program p = (Program) area.getParent();
			if (p == null) {
				Log.d("ImageAreaView",
						"doInBackground:: area.getParent == null");
				return b;
			}
			// The program scale is truncated and kept at least 1, e.g. 2.7 becomes 2 and 0.5
			// becomes 1.
			corner = (int) p.getScale();
			if (corner < 1) {
				corner = 1;
			}
			int borderSize = 0;
			if (area.isBorderEnable()) {
				borderSize = area.getBorderSize();
			}
			int width = area.getWidth() - borderSize * 2;
			int height = area.getHeight() - borderSize * 2;

			if ((width <= 0) || (height <= 0)) {
				return b;
			}

			// The target is the inner area size times the DateFormats.fitScale factor, rounded; if
			// its pixel count exceeds the inner area, the inner size is used instead.
			float scale = DateFormats.fitScale(width, height, corner);
			rect.right = ((int) (width * scale + 0.5F));
			rect.bottom = ((int) (height * scale + 0.5F));

			if (rect.width() * rect.height() > width * height) {
				rect.right = width;
				rect.bottom = height;
			}

			Bitmap scaledBitmap = null;
			// Any Throwable, including out-of-memory errors, falls back to the unscaled bitmap.
			try {

				scaledBitmap = scaleBitmap(image.isKeepAspectRadio(), b,
						rect.width(), rect.height());

			} catch (Throwable e) {
				e.printStackTrace();
			}
			if (scaledBitmap == null) {
				return b;
			}

			rect.right = (corner * scaledBitmap.getWidth());
			rect.bottom = (corner * scaledBitmap.getHeight());

			Bitmap bitmap = null;
			try {
				// If HScale throws or returns null, the scaled bitmap is returned instead.
				bitmap = HScale.scaleBitmapBy(scaledBitmap, corner,
						Color.BLACK);
			} catch (Throwable e) {
				e.printStackTrace();
			}
			return bitmap != null ? bitmap : scaledBitmap;
		}

		@Override
		protected void onPostExecute(Bitmap result) {
			super.onPostExecute(result);
			if (result != null && listener != null) {
				listener.onBitmapLoaded(result);
			}
		}

		/**
		 * With the aspect flag, fits b inside w x h and centres it on a transparent ARGB canvas:
		 * e.g. 200 x 100 into 124 x 124 uses min(0.62, 1.24) = 0.62, draws 124 x 62, and leaves
		 * 31-pixel empty bands above and below. Without the flag, DateFormats.scaleToFill builds
		 * the result.
		 */
		public Bitmap scaleBitmap(boolean isKeepAspectRadio, Bitmap b, int w,
				int h) {
			Bitmap scaledBitmap = null;
			if (isKeepAspectRadio) {
				scaledBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
				Canvas scaledBitmapCanvas = new Canvas(scaledBitmap);
				scaledBitmapCanvas.translate(w / 2f, h / 2f);
				float scale = Math.min(w * 1.0f / b.getWidth(),
						h * 1.0f / b.getHeight());
				Bitmap bitmapTemp = Bitmap.createScaledBitmap(b,
						(int) (b.getWidth() * scale),
						(int) (b.getHeight() * scale), true);
				Paint paint = new Paint();
				scaledBitmapCanvas.drawBitmap(bitmapTemp,
						-bitmapTemp.getWidth() * 1.0f / 2,
						-bitmapTemp.getHeight() * 1.0f / 2, paint);
			} else {
				scaledBitmap = DateFormats.scaleToFill(b, w, h);
			}
			return scaledBitmap;
		}

	}

}
