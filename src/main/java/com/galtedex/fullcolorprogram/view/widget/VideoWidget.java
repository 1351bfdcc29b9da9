/*
 * Plays a video in a centred TextureView and falls back to a still preview image when playback is
 * not possible. The constructors build both views and then choose the player's data source; this
 * order matters because choosing the source may rotate the texture or show the preview. The player
 * draws into a Surface made from the texture once it is available. Completion, info code 805 and
 * errors all request a restart from zero, so the clip loops. The stopped flag set by pauseContent
 * blocks automatic starts, and videoWidth/videoHeight, supplied through setters, drive the
 * aspect-ratio measurement.
 */
package com.galtedex.fullcolorprogram.view.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.media.MediaMetadataRetriever;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.galtedex.fullcolorprogram.R;
import com.galtedex.fullcolorprogram.model.Video;

import app.animtext.FileUtils;
import app.media.PlayerFactory;
import app.media.VideoPlayer;

import java.io.File;

public class VideoWidget extends Widget<Video> implements
		TextureView.SurfaceTextureListener,
		VideoPlayer.ErrorListener, VideoPlayer.CompletionListener, VideoPlayer.InfoListener {

	private TextureView textureView;

	/**
	 * Measures against the enclosing widget's videoWidth/videoHeight fields, not the player's own
	 * size. While those fields are 0, it keeps getDefaultSize with a zero preferred size.
	 */
	class AspectRatioTextureView extends TextureView {

		public AspectRatioTextureView(Context context) {
			super(context);
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			int width = getDefaultSize(videoWidth, widthMeasureSpec);
			int height = getDefaultSize(videoHeight, heightMeasureSpec);
			if (!model.isKeepAspectRadio()) {
				super.onMeasure(widthMeasureSpec, heightMeasureSpec);
				return;
			}
			if (videoWidth > 0 && videoHeight > 0) {
				int widthMode = MeasureSpec.getMode(widthMeasureSpec);
				int widthSize = MeasureSpec.getSize(widthMeasureSpec);
				int heightMode = MeasureSpec.getMode(heightMeasureSpec);
				int heightSize = MeasureSpec.getSize(heightMeasureSpec);

				// Ratios are compared by cross-multiplying. Example: an exact 1000x1000 box and a
				// 1920x1080 video give 1920*1000 > 1000*1080, so height becomes 1000*1080/1920 =
				// 562 after integer division and width stays 1000.
				if (widthMode == MeasureSpec.EXACTLY
						&& heightMode == MeasureSpec.EXACTLY) {
					// the size is fixed
					width = widthSize;
					height = heightSize;

					// adjust size based on aspect ratio
					if (videoWidth * height < width * videoHeight) {
						width = height * videoWidth / videoHeight;
					} else if (videoWidth * height > width * videoHeight) {
						height = width * videoHeight / videoWidth;
					}
				} else if (widthMode == MeasureSpec.EXACTLY) {
					// only the width is fixed, adjust the height to match
					// aspect ratio if possible
					width = widthSize;
					height = width * videoHeight / videoWidth;
					if (heightMode == MeasureSpec.AT_MOST && height > heightSize) {
						// couldn't match aspect ratio within the constraints
						height = heightSize;
					}
				} else if (heightMode == MeasureSpec.EXACTLY) {
					// only the height is fixed, adjust the width to match
					// aspect ratio if possible
					height = heightSize;
					width = height * videoWidth / videoHeight;
					if (widthMode == MeasureSpec.AT_MOST && width > widthSize) {
						// couldn't match aspect ratio within the constraints
						width = widthSize;
					}
				} else {
					// neither the width nor the height are fixed, try to use
					// actual video size
					width = videoWidth;
					height = videoHeight;
					// Both clamps run in order, so a size already reduced for height can be
					// reduced again for width; each clamp recomputes the other side from the video
					// ratio.
					if (heightMode == MeasureSpec.AT_MOST && height > heightSize) {
						// too tall, decrease both width and height
						height = heightSize;
						width = height * videoWidth / videoHeight;
					}
					if (widthMode == MeasureSpec.AT_MOST && width > widthSize) {
						// too wide, decrease both width and height
						width = widthSize;
						height = width * videoHeight / videoWidth;
					}
				}
			}
			setMeasuredDimension(width, height);
		}
	}

	private ImageView previewView;
	private VideoPlayer player;

	private int videoWidth;
	private int videoHeight;
	private int surfaceWidth;
	private int surfaceHeight;

	/**
	 * Set by pauseContent; while it is true, surface availability and size changes do not start
	 * the player.
	 */
	private boolean stopped;

	/**
	 * Kept so that onSurfaceTextureDestroyed can release the Surface that
	 * onSurfaceTextureAvailable created.
	 */
	private Surface surface;

	public VideoWidget(Context context) {
		super(context);
		initViews(context);
	}

	public VideoWidget(Context context, Video node) {
		super(context, node);
		initViews(context);
	}

	public VideoWidget(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews(context);
	}

	/**
	 * Hides the texture and shows a still image. For paths starting with http, Glide loads the
	 * model's image preview; otherwise a MINI_KIND thumbnail is taken from the resolved file. With
	 * a null path, the preview is shown empty. The scale type matches the keep-aspect-ratio flag.
	 */
	private void loadPreview() {
		setVideoVisible(false);
		if (isKeepAspectRatio()) {
			previewView.setScaleType(ScaleType.FIT_CENTER);
		} else {
			previewView.setScaleType(ScaleType.FIT_XY);
		}

		String localPath = model.getFilePath();

		if (localPath == null) {
			return;
		}
		if (localPath.startsWith("http")) {
			Glide.with(previewView)
					.load(model.getImagePreview())
					.into(previewView);
		} else {
			Bitmap bitmap = createThumbnail(localPath);
			previewView.setImageBitmap(bitmap);
		}
	}

	// Counter-rotates the texture view by the rotation stored in the video's metadata.
	private void applyRotation(String path) {
		// Stays 0 when the path is null, the file can't be read or the tag is missing, because
		// each of these throws inside the try and is caught.
		int rotation = 0;
		MediaMetadataRetriever metadataRetriever = new MediaMetadataRetriever();
		try {
			metadataRetriever.setDataSource(path.replace("file://", ""));
			rotation = Integer.parseInt(metadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION));

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				metadataRetriever.release();
			} catch (RuntimeException | java.io.IOException ex) {
				// Ignore failures while cleaning up.
			}
		}
		// Example: a stored rotation of 90 turns the view by -90 degrees.
		if (textureView != null && rotation != 0) {
			textureView.setRotation(-rotation);
		}
	}

	private Bitmap createThumbnail(String localPath) {
		return ThumbnailUtils.createVideoThumbnail(FileUtils.getPath(Uri.parse(localPath), getContext()), MediaStore.Images.Thumbnails.MINI_KIND);
	}

	private void setVideoVisible(boolean value) {
		if (value) {
			textureView.setVisibility(View.VISIBLE);
			previewView.setVisibility(View.GONE);
		} else {
			textureView.setVisibility(View.GONE);
			previewView.setVisibility(View.VISIBLE);
		}

	}

	/**
	 * Source priority for http paths is the local cache, then the video preview URL; with neither,
	 * only the still is shown. For other paths, rotation is applied first, and the file is used
	 * only if it resolves to an existing file; otherwise a short toast appears and no source is
	 * set.
	 */
	private void initPlayer(Context context) {
		player = PlayerFactory.getInstance().createPlayer();
		player.setVideoView(this);
		player.setErrorListener(this);
		player.setInfoListener(this);
		player.setCompletionListener(this);

		String localPath = model.getFilePath();
		if (localPath != null && localPath.startsWith("http")) {
			if (model.getLocalCache() != null) {
				player.setDataSource(context, Uri.parse(model.getLocalCache()),
						null);
			} else {
				String preview = model.getVideoPreview();
				if (preview != null) {
					player.setDataSource(context, Uri.parse(preview),
							null);
				} else {
					loadPreview();
				}
			}
		} else {
			applyRotation(localPath);
			if (localPath != null && isLocalFileExists(localPath)) {
				player.setDataSource(context, Uri.parse(localPath),
						null);
			} else {
				Toast toast = Toast.makeText(getContext(), getContext()
						.getString(R.string.can_not_found_video_file),
						Toast.LENGTH_SHORT);
				toast.show();
			}
		}

	}

	/**
	 * The texture is centred so that a smaller keep-ratio measurement sits in the middle of the
	 * widget. The preview is added second, so it draws above the texture, and it starts hidden.
	 * The video size is zeroed after initPlayer, leaving measurement at default sizes until
	 * setVideoWidth/Height are called.
	 */
	private void initViews(Context context) {
		textureView = new AspectRatioTextureView(context);
		textureView.setSurfaceTextureListener(this);
		FrameLayout.LayoutParams textureLp = generateDefaultLayoutParams();
		textureLp.gravity = Gravity.CENTER;
		addView(textureView, textureLp);

		previewView = new ImageView(getContext());
		previewView.setVisibility(View.GONE);
		addView(previewView);

		initPlayer(context);
		videoWidth = 0;
		videoHeight = 0;
		setFocusable(true);
		setFocusableInTouchMode(true);
		requestFocus();
	}

	private boolean isLocalFileExists(String dataSource) {
		String filePath = FileUtils.getPath(Uri.parse(dataSource), getContext());
		return filePath != null && (new File(filePath).exists());
	}

	/**
	 * Acts only while the widget is visible: it shows the texture, then re-prepares the player,
	 * seeks to 0 and starts.
	 */
	private void startPlayback(final VideoPlayer videoPlayer) {
		if (getVisibility() == View.VISIBLE) {
			boolean isShowPlayerTextureView = true;
			setVideoVisible(isShowPlayerTextureView);
			videoPlayer.prepareReplay();
			videoPlayer.seekTo(0);
			videoPlayer.start();
		}
	}

	@Override
	public boolean onInfo(VideoPlayer videoPlayer, int extra, int value) {

		Log.d("VideoAreaView", "OnInfo: +++" + extra);
		// Every info event is logged, but only code 805 restarts playback; false is returned in
		// all cases.
		if (extra == 805) {
			startPlayback(videoPlayer);
		}
		return false;
	}

	@Override
	public void onCompletion(VideoPlayer videoPlayer) {
		startPlayback(videoPlayer);
	}

	@Override
	public boolean onError(final VideoPlayer videoPlayer, int what, int extra) {
		// Posted to the view's message queue, so the view changes run on the UI thread.
		// loadPreview shows the still, then startPlayback switches back to the texture if the
		// widget is visible.
		post(new Runnable() {
			@Override
			public void run() {
				loadPreview();
				startPlayback(videoPlayer);
			}
		});
		return false;
	}

	@Override
	public void pauseContent() {
		// Stops only once; stopped stays set, so later surface callbacks do not start the player
		// again.
		if (player != null && !stopped) {

			int position = player.getCurrentPosition();// unused

			player.stop();

			stopped = true;
		}
	}

	public Uri getDataSource() {
		return player.getUri();
	}

	public int getDuration() {
		return player.getDuration();
	}


	public int getSurfaceHeight() {
		return surfaceHeight;
	}

	public int getSurfaceWidth() {
		return surfaceWidth;
	}

	public int getVideoHeight() {
		return player.getVideoHeight();
	}

	public View getVideoTextureView() {
		return textureView;
	}

	public int getVideoWidth() {
		return player.getVideoWidth();
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		player.release(true);
	}

	@Override
	public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture,
										  int width, int height) {
		// Playback starts here only if pauseContent has not stopped it.
		surface = new Surface(surfaceTexture);
		player.setSurface(surface);
		if (!stopped) {
			player.start();
		}
	}

	@Override
	public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
		// The player is detached from the surface before both are released. Returning false tells
		// TextureView not to release the SurfaceTexture itself.
		player.setSurface(null);
		player.release(true);
		if (surface != null) {
			surface.release();
			surface = null;
		}
		return false;
	}

	@Override
	public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture,
											int width, int height) {
		surfaceWidth = width;
		surfaceHeight = height;
		// currentPlayerStop is true when the player has not been stopped. Playback resumes only
		// when the new surface size exactly equals videoWidth x videoHeight, and a pending seek is
		// applied first.
		boolean currentPlayerStop = !stopped;
		boolean isSameSize = videoWidth == width && videoHeight == height;
		if (player != null && currentPlayerStop && isSameSize) {
			if (player.getSeekWhenPrepared() != 0) {
				seekTo(player.getSeekWhenPrepared());
			}
			resumePlayback();
		}
	}

	@Override
	public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
	}

	/**
	 * requestLayout makes the texture run onMeasure again with the new flag. The preview switches
	 * between FIT_CENTER and FIT_XY to match.
	 */
	public void setKeepAspectRatio(boolean keepAspectRatio) {

		model.setKeepAspectRadio(keepAspectRatio);

		if (null != previewView) {
			if (keepAspectRatio) {
				previewView.setScaleType(ScaleType.FIT_CENTER);
			} else {
				previewView.setScaleType(ScaleType.FIT_XY);
			}
		}
		if (textureView != null) {
			textureView.requestLayout();
			textureView.invalidate();
		}

	}

	/**
	 * Clears the remote preview, image and cache fields so that no stale remote values remain,
	 * then applies the rotation before handing the URI to the player.
	 */
	public void setLocalVideoPath(String localPath) {
		setVideoVisible(true);
		model.setFilePath(localPath);
		model.setVideoPreview(null);
		model.setImagePreview(null);
		model.setLocalCache(null);
		applyRotation(localPath);
		player.setDataSource(getContext(), Uri.parse(localPath), null);

	}

	public void setOnPreparedListener(VideoPlayer.PreparedListener preparedListener) {
		player.setPreparedListener(preparedListener);
	}

	/**
	 * Stored only for measurement; getVideoHeight reads the player instead, so the two values can
	 * differ.
	 */
	public void setVideoHeight(int videoHeight) {
		this.videoHeight = videoHeight;
	}

	public void setVideoWidth(int videoWidth) {
		this.videoWidth = videoWidth;
	}

	public boolean isKeepAspectRatio() {

		return model.isKeepAspectRadio();
	}

	public void seekTo(int milliseconds) {
		player.seekTo(milliseconds);
	}

	public void resumePlayback() {
		if (!player.isPlaying()) {
			player.start();
		}
	}

}
