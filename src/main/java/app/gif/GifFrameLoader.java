/*
 * Runs a background thread that decodes GIF frames into a small queue and publishes one frame at a
 * time through getFrame() once its delay has passed. The setters must be called before start(),
 * because the thread reads the size, scale, background, border and source fields while it works.
 * The same thread both fills and drains frameQueue, so the queue is never touched from two
 * threads. Files that BitmapUtils.isGif does not accept, and are not from assets, take the
 * single-frame path instead.
 */
package app.gif;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.SystemClock;

import app.graphics.BitmapUtils;
import cn.fenvinor.cpplibs.image.HScale;
import cn.fenvinor.cpplibs.util.HBitmapUtils;
import pl.droidsonroids.gif.GifDrawable;

import java.util.LinkedList;

public class GifFrameLoader {

	/**
	 * One decoded frame waiting in the queue, with its duration and the loop pass it came from.
	 */
	private static class FrameItem {
		Bitmap bitmap;
		int delay;
		/**
		 * Pass number: 0 for the first pass through the GIF, 1 for the second, and so on.
		 */
		int index;

		public FrameItem(Bitmap bitmap, int delay, int index) {
			this.bitmap = bitmap;
			this.delay = delay;
			this.index = index;
		}
	}

	private Context context;
	private int width;
	private int height;
	private int scale;
	private int bgColor = 0;
	private boolean keepAspect;
	private boolean borderEnabled;
	private int borderX;
	private int borderY;

	private String path;
	private boolean fromAssets;

	/**
	 * volatile because stop() and getFrame() are called from other threads while the decode loop
	 * reads and writes these.
	 */
	private volatile boolean running;
	private volatile Bitmap currentFrame;
	private Thread thread;
	private int currentDelay;
	private long lastFrameTime;
	/**
	 * Raw duration of the shown frame; unlike currentDelay it is not replaced by 100 when zero or
	 * negative.
	 */
	private int frameDelay;

	private final LinkedList<FrameItem> frameQueue = new LinkedList<FrameItem>();

	public Bitmap getFrame() {
		return currentFrame;
	}

	public String getPath() {
		return path;
	}

	public int getDelay() {
		return frameDelay;
	}

	public void setSize(int width, int height) {
		this.width = width;
		this.height = height;
	}

	public void setBackgroundColor(int bgColor) {
		this.bgColor = bgColor;
	}

	public void setBorder(int x, int y) {
		borderEnabled = true;
		borderX = x;
		borderY = y;
	}

	public void setContext(Context context) {
		this.context = context;
	}

	public void setSource(String path, boolean fromAssets) {
		this.path = path;
		this.fromAssets = fromAssets;
	}

	public void setKeepAspect(boolean keepAspect) {
		this.keepAspect = keepAspect;
	}

	public void setScale(int scale) {
		this.scale = scale;
	}

	public void start() {
		running = true;
		// A live thread is reused, so calling start() again after stop() can revive a loop that
		// has not yet exited.
		if (thread == null || !thread.isAlive()) {
			thread = new Thread(new Runnable() {
				@Override
				public void run() {
					decodeFrames();
				}
			});
			thread.start();
		}
	}

	public void stop() {
		running = false;
	}

	private void decodeFrames() {
		// Asset sources are always treated as animated, without the isGif check.
		if (fromAssets || BitmapUtils.isGif(path)) {
			GifDrawable gif = null;
			try {
				if (fromAssets) {
					gif = new GifDrawable(
							context.getAssets().open(path));
				} else {
					gif = new GifDrawable(path);
				}
			} catch (Exception e) {
				e.printStackTrace();
				return;
			}

			int frameCount = gif.getNumberOfFrames();
			int index = 0;
			int count = 0;
			while (running) {
				long tick = SystemClock.uptimeMillis();
				// A new frame is shown only when none has been shown yet or the current one has
				// been on screen longer than its delay.
				if (currentFrame == null
						|| tick - lastFrameTime > currentDelay) {
					if (frameQueue.size() > 0) {
						FrameItem frameItem = frameQueue.getFirst();
						currentFrame = frameItem.bitmap;
						currentDelay = frameItem.delay;
						frameDelay = frameItem.delay;
						// A zero or negative duration would flip frames on every loop pass, so 100
						// ms is used for timing instead.
						if (currentDelay <= 0) {
							currentDelay = 100;
						}

						lastFrameTime = tick;

						frameQueue.removeFirst();
					}
				}

				// Keeps at most five frames decoded ahead, then polls every 10 ms until one is
				// consumed.
				if (frameQueue.size() >= 5) {
					SystemClock.sleep(10);
					continue;
				}

				// Wraps to frame 0 for the next loop pass; with 3 frames, index 3 becomes 0 and
				// count becomes 1.
				if (index >= frameCount) {
					index = 0;
					count++;
				}

				try {
					Bitmap bitmap = gif.seekToFrameAndGet(index);
					int delay = gif.getFrameDuration(index);
					if (bitmap != null) {
						bitmap = BitmapUtils.scaleFit(bitmap, width, height,
								keepAspect);
						// On this path the border is drawn after HScale.scaleBitmapBy, while the
						// static path draws it before.
						bitmap = HScale.scaleBitmapBy(bitmap, scale, bgColor);
						if (borderEnabled) {
							HBitmapUtils.drawBorder(bitmap, borderX, borderY);
						}
					}

					if (bitmap != null) {
						frameQueue.addLast(new FrameItem(bitmap, delay, count));
					}

					index++;
				} catch (Exception e) {
					e.printStackTrace();
					break;
				}
			}

			try {
				gif.recycle();
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			decodeStaticFrame();
		}
	}

	private void decodeStaticFrame() {
		// Decodes the file as a single bitmap and stores it as currentFrame, or null if decoding
		// or fitting fails.
		Bitmap bitmap = BitmapUtils.decodeSampled(path, width, height);
		if (bitmap == null) {
			currentFrame = null;
			return;
		}

		bitmap = BitmapUtils.scaleFit(bitmap, width, height, keepAspect);
		if (bitmap == null) {
			currentFrame = null;
			return;
		}
		if (borderEnabled) {
			HBitmapUtils.drawBorder(bitmap, borderX, borderY);
		}

		currentFrame = HScale.scaleBitmapBy(bitmap, scale, bgColor);
	}
}
