/*
 * Decodes a GIF or a still image on a background thread and hands frames to a caller through a
 * shared queue. loadAsset and loadFile start a GifLoadTask that fills frameQueue, and nextFrame
 * reads from it. The frame size setters must be called before loading, because startLoad copies
 * their values into the task. An animated GIF is decoded in a loop that wraps back to frame 0, and
 * each frame is removed when read. A still image is queued once and kept, so nextFrame returns it
 * on every call.
 */
package animation.text;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.SystemClock;
import android.util.Log;

import app.graphics.BitmapUtils;

import cn.fenvinor.cpplibs.util.HBitmapUtils;

import java.io.InputStream;
import java.util.LinkedList;

import pl.droidsonroids.gif.GifDrawable;

public class GifImageProvider {
	private GifLoadTask loadTask;
	private Thread loadThread;
	private boolean failed;
	private boolean consumeFrames;
	private final LinkedList<Bitmap> frameQueue = new LinkedList<>();

	private int frameWidth;
	private int frameHeight;

	private class GifLoadTask implements Runnable {
		private Context context;
		private String path;
		private int width;
		private int height;

		private boolean fromAsset;
		private boolean animated;
		private volatile boolean cancelled;

		/**
		 * Clearing the queue here, on the caller's thread before the new thread starts, drops the
		 * frames of the previous load.
		 */
		public GifLoadTask(Context context, String path, boolean fromAsset, boolean animated, int width, int height) {
			this.context = context;
			this.fromAsset = fromAsset;
			this.animated = animated;
			this.path = path;
			this.width = width;
			this.height = height;
			cancelled = false;
			synchronized (frameQueue) {
				frameQueue.clear();
			}
		}

		public void cancel() {
			cancelled = true;
		}

		@Override
		public void run() {
			if (cancelled) {
				return;
			}
			failed = false;

			// The still image is decoded at a bound of 600 by 600. Setting consumeFrames to false
			// makes nextFrame leave this bitmap in the queue.
			if (!animated){
				Bitmap bitmap = BitmapUtils.decodeSampled(path, 600, 600);
				consumeFrames = false;
				synchronized (frameQueue) {
					frameQueue.addLast(bitmap);
				}
				return;
			}

			consumeFrames = true;
			GifDrawable gifDrawable;
			try {
				if (fromAsset) {
					InputStream stream = context.getAssets().open(path);
					gifDrawable = new GifDrawable(stream);
				} else {
					gifDrawable = new GifDrawable(path);
				}
			} catch (Exception e) {
				e.printStackTrace();
				// failed makes nextFrame return null until a later task resets it.
				failed = true;
				return;
			}

			int frameCount = gifDrawable.getNumberOfFrames();
			int index = 0;
			while (!cancelled) {
				// Decoding pauses in 100 ms steps while five frames wait, so it runs only a little
				// ahead of the reader.
				if (frameQueue.size() >= 5) {
					SystemClock.sleep(100);
					continue;
				}

				try {
					Bitmap bitmap = gifDrawable.seekToFrameAndGet(index);
					if (bitmap != null) {
						// The frame is copied into a mutable ARGB_8888 bitmap before applyLevels
						// changes it. A frame for which applyLevels returns false is skipped, but
						// the index still moves on.
						bitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
						if (!HBitmapUtils.applyLevels(bitmap, width, height)) {
							bitmap = null;
						}
					}
					if (cancelled) { break; }

					if (null != bitmap) {
						synchronized (frameQueue) {
							// Checking again under the lock means a task cancelled while decoding
							// cannot add to a queue that a newer task has already cleared.
							if (cancelled) { break; }
							frameQueue.addLast(bitmap);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					failed = true;
					break;
				}

				index += 1;
				if (index >= frameCount) {
					// 一轮结束后从第一帧重新加载
					index = 0;
				}
			}
			Log.d("GifImageProvider", "LoadGifTask finish.");
			try {
				gifDrawable.recycle();
			}catch (Exception e){
				e.printStackTrace();
			}
		}
	}

	private void startLoad(Context context, String path, boolean fromAsset, boolean animated) {
		loadTask = new GifLoadTask(context, path, fromAsset, animated, frameWidth, frameHeight);
		loadThread = new Thread(loadTask);
		loadThread.setName("LoadGifThread");
		loadThread.start();
	}

	public void loadAsset(Context context, String name) {
		// A live thread with the same path and frame size is left running; any other load cancels
		// it and starts a new one. A still image's thread ends right after queuing, so asking for
		// that image again always reloads it.
		if (null != loadThread && null != loadTask && loadThread.isAlive()) {
			if (loadTask.path.equals(name)
					&& loadTask.width == frameWidth
					&& loadTask.height == frameHeight) {
				Log.d("GifImageProvider","loadAsset:: same gif.");
				return;
			}
			loadTask.cancel();
			Log.d("GifImageProvider","loadAsset:: cancel previous task.");
		}
		startLoad(context, name, true, true);
	}

	public void loadFile(String file, boolean animated){
		if (null != loadThread && null != loadTask && loadThread.isAlive()) {
			if (loadTask.path.equals(file)
					&& loadTask.width == frameWidth
					&& loadTask.height == frameHeight) {
				Log.d("GifImageProvider","loadAsset:: same gif.");
				return;
			}
			loadTask.cancel();
			Log.d("GifImageProvider","loadAsset:: cancel previous task.");
		}
		startLoad(null, file, false, animated);
	}

	public Bitmap nextFrame() {
		synchronized (frameQueue) {
			if (failed || frameQueue.isEmpty()) {
				return null;
			}
			Bitmap bitmap = frameQueue.getFirst();
			if (consumeFrames){
				frameQueue.removeFirst();
			}
			return bitmap;
		}
	}

	public void setFrameWidth(int width) {
		frameWidth = width;
	}

	public void setFrameHeight(int height) {
		frameHeight = height;
	}

    public void stop() {
		Log.d("GifImageProvider", "stop::");
        // Only the task is cancelled and dropped; its thread ends at its next cancelled check.
        // With no task left to compare against, the next load always starts fresh.
        if (null != loadTask) {
            loadTask.cancel();
            loadTask = null;
        }
    }
}
