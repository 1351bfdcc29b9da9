/*
 * Renders text frames on a single background thread and hands them out by image id from a small
 * cache. Setters edit one shared parameter object. invalidateAll issues a new uuid, drops cached
 * frames and load states, cancels queued tasks and returns the page count for the current
 * parameters. getImages and preload call prepareImage, which queues a DrawTask carrying a clone of
 * the parameters. When that task finishes, onImageLoaded stores its frames only if its uuid still
 * equals the current one, and the load states and pending list are only touched while holding the
 * provider's monitor.
 */
package app.animtext;

import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.util.Log;
import android.util.LruCache;
import android.util.SparseIntArray;

import cn.fenvinor.cpplibs.image.HScale;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class AnimationTextProvider {
    private static final String TAG = "AnimationTextProvider";

    /**
     * One worker thread, so tasks run in the order they were queued and at most one renders at a
     * time.
     */
    private ExecutorService executor = Executors.newSingleThreadExecutor();

    private final TextParams params;
    private final LruCache<Integer, Bitmap[]> cache;
    /**
     * Per image id, 0 (absent) means not requested or evicted, 1 means frames are in the cache,
     * and -1 means rendering or scaling produced nothing; a -1 entry blocks retries until
     * invalidateAll clears it.
     */
    private final SparseIntArray loadStates;
    /**
     * Tasks queued but not yet reported back; this list stops the same uuid and id from being
     * queued twice and lets invalidateAll cancel everything.
     */
    private List<DrawTask> pendingTasks;

    /**
     * Renders and scales the frames for one image id from its own parameter copy, then reports to
     * its callback unless cancelled.
     */
    private static class DrawTask implements Runnable {
        private boolean canceled;

        private DrawCallback callback;

        private TextParams params;
        private int imageId;

        public DrawTask(TextParams params, int imageId) {
            this.params = params;
            this.imageId = imageId;
        }

        public void cancel() {
            this.canceled = true;
        }

        public boolean matches(UUID uuid, int imageId) {
            return uuid.equals(this.params.uuid) && imageId == this.imageId;
        }

        public interface DrawCallback {
            void onComplete(DrawTask task, UUID uuid, int imageId, Bitmap... bitmaps);
        }
        public void setCallback(DrawCallback callback) {
            this.callback = callback;
        }

        @Override
        public void run() {
            // The flag is checked before the costly render and again before the callback, so a
            // task cancelled while rendering still drops its result.
            if (canceled) {
                Log.d(TAG, "AsyncDrawTextTask::task canceled 1");
                return;
            }
            Bitmap[] bitmaps = TextRenderer.renderFrames(this.params, this.imageId);
            float scale = params.scale;
            Bitmap[] scaledBitmaps = null;
            // A null or empty render leaves scaledBitmaps null, which onImageLoaded records as a
            // failure.
            if (bitmaps != null && bitmaps.length > 0) {
                scaledBitmaps = new Bitmap[bitmaps.length];
                try {
                    for (int i = 0; i < bitmaps.length; ++i) {
                        if (bitmaps[i] == null) {
                            continue;
                        }
                        // The integer part of scale goes to HScale, then createScaledBitmap sizes
                        // the result to the exact fractional scale without filtering; for scale
                        // 1.5 a 40x20 frame passes 1 here and ends 60x30. Null frames stay null in
                        // the output.
                        Bitmap bmp = HScale.scaleBitmapBy(bitmaps[i], (int) scale, 0);
                        scaledBitmaps[i] = Bitmap.createScaledBitmap(
                                bmp,
                                (int) (bitmaps[i].getWidth() * scale),
                                (int) (bitmaps[i].getHeight() * scale),
                                false
                        );
                    }
                } catch (RuntimeException e) {
                    Log.w(TAG, "Bitmap scaling failed, scale: " + scale, e);
                    // One failing frame discards the whole set, so the id is marked failed rather
                    // than partly cached.
                    scaledBitmaps = null;
                }
            }

            if (canceled) {
                Log.d(TAG, "AsyncDrawTextTask::task canceled 2");
                return;
            }
            if (this.callback != null) {
                this.callback.onComplete(this, params.uuid, this.imageId, scaledBitmaps);
            }
        }
    }

    public AnimationTextProvider() {
        params = new TextParams();
        pendingTasks = new ArrayList<>();
        loadStates = new SparseIntArray();
        // Because sizeOf returns 1, the limit is 5 entries, each holding all frames of one id,
        // whatever their pixel size.
        cache = new LruCache<Integer, Bitmap[]>(5) {
            @Override
            protected int sizeOf(Integer integer, Bitmap[] bitmaps) {
                return 1;
            }

            @Override
            protected void entryRemoved(boolean evicted, Integer key, Bitmap[] oldValue, Bitmap[] newValue) {
                Log.d(TAG, "remove cache: " + key);
                // Clearing the state lets an evicted id be queued again on its next request; the
                // monitor is reentrant, so this also works when cache.put or evictAll trigger
                // eviction inside a synchronized block.
                synchronized (AnimationTextProvider.this) {
                    loadStates.delete(key);
                }
            }
        };
    }

    private void prepareImage(int imageId) {
        synchronized (AnimationTextProvider.this) {
            // Any non-zero state, loaded or failed, means there is nothing more to do.
            if (loadStates.get(imageId) != 0) {
                return;
            }
            for (int i = 0; i < pendingTasks.size(); ++i) {
                if (pendingTasks.get(i).matches(params.uuid, imageId)) {
                    return;
                }
            }
            Log.d(TAG, "prepare image: " + imageId);

            // The task gets params.clone() and reports to onImageLoaded on the worker thread.
            DrawTask task = new DrawTask(params.clone(), imageId);
            task.setCallback(this::onImageLoaded);

            pendingTasks.add(task);
            executor.execute(task);
        }
    }

    private void onImageLoaded(DrawTask task, UUID uuid, int imageId, Bitmap... bitmaps) {
        synchronized (AnimationTextProvider.this) {
            // Results from a task started before the last invalidateAll carry an old uuid and are
            // dropped, but the task is still removed from the pending list.
            if (uuid.equals(params.uuid)) {
                Log.d(TAG, "image load finish: " + imageId);
                if (bitmaps != null) {
                    cache.put(imageId, bitmaps);
                    loadStates.put(imageId, 1);
                } else {
                    loadStates.put(imageId, -1);
                }
            }
            pendingTasks.remove(task);
        }
    }

    public int invalidateAll() {
        synchronized (AnimationTextProvider.this) {
            // The new uuid marks every task already running as outdated, on top of the cancel flag
            // set below.
            params.uuid = UUID.randomUUID();
            cache.evictAll();
            loadStates.clear();
            for (int i = 0; i < pendingTasks.size(); ++i) {
                pendingTasks.get(i).cancel();
            }
            pendingTasks.clear();
        }
        // Runs outside the lock on the live parameters; countPages also writes the count into
        // params.
        return TextRenderer.countPages(params);
    }

    /**
     * Returns whatever the cache holds right after queueing, so a first call usually yields null
     * and a later call returns the frames; a failed id keeps returning null.
     */
    public Bitmap[] getImages(int imageId) {
        prepareImage(imageId);
        return cache.get(imageId);
    }

    /**
     * 提前准备某帧图片，加快后续getImages()的访问速度
     *
     * @param imageId 图片数据即将被加载
     */
    public void preload(int imageId) {
        prepareImage(imageId);
    }

    /**
     * Setters only change the shared parameters; cached frames and running tasks keep the old
     * values until invalidateAll is called.
     */
    public AnimationTextProvider setSize(int width, int height) {
        params.width = width;
        params.height = height;
        return this;
    }

    public AnimationTextProvider setFakeBold(boolean bold) {
        params.fakeBold = bold;
        return this;
    }

    public AnimationTextProvider setMode(int mode) {
        params.mode = mode;
        return this;
    }

    public AnimationTextProvider setStroke(boolean stroke) {
        params.stroke = stroke;
        return this;
    }

    public AnimationTextProvider setItalic(boolean italic) {
        params.italic = italic;
        return this;
    }

    public AnimationTextProvider setSpacing(int spacing) {
        params.spacing = spacing;
        return this;
    }

    /**
     * Applied after rendering, in DrawTask.run, not by TextRenderer.
     */
    public AnimationTextProvider setScale(float scale) {
        params.scale = scale;
        return this;
    }

    public AnimationTextProvider setText(String text) {
        params.text = text;
        return this;
    }

    public AnimationTextProvider setColor(int color) {
        params.color = color;
        return this;
    }

    public AnimationTextProvider setTextSize(int size) {
        params.textSize = size;
        return this;
    }

    public AnimationTextProvider setTypeface(Typeface typeface) {
        params.typeface = typeface;
        return this;
    }

    public AnimationTextProvider setUnderline(boolean underline) {
        params.underline = underline;
        return this;
    }
}
