/*
 * Keeps rendered text-animation frames keyed by frame index and renders missing ones on one
 * background thread. The setters write a shared TextRenderParams; invalidate() stamps it with a
 * fresh UUID, drops cached frames, frame states and queued tasks, and returns the frame count.
 * getFrames() and preload() queue a RenderTask holding a clone of the params. onRenderFinished()
 * stores that task's result only if its UUID still matches, so output from older settings is
 * dropped. invalidate() has to run before the first request, since style.uuid starts null and is
 * dereferenced in the UUID comparisons. It also has to run after style changes for frames rendered
 * with the old settings to be discarded.
 */
package animation.text;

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

    /**
     * One worker thread, so renders run one at a time in the order they were queued.
     */
    private ExecutorService executor = Executors.newSingleThreadExecutor();
    private final TextRenderParams style = new TextRenderParams();

    /**
     * Holds at most five frame entries: sizeOf counts every entry as 1 against the limit of 5,
     * whatever the bitmap sizes.
     */
    private final LruCache<Integer, Bitmap[]> bitmapCache = new LruCache<Integer, Bitmap[]>(5) {
        @Override
        protected int sizeOf(Integer key, Bitmap[] value) {
            return 1;
        }

        // When an entry leaves the cache its state is deleted too, so an evicted frame reads as 0
        // again and the next request renders it anew; the lock is the same one the other
        // frameStates users hold.
        @Override
        protected void entryRemoved(boolean evicted, Integer key, Bitmap[] oldValue, Bitmap[] newValue) {
            Log.d("AnimationTextProvider", "remove cache: " + key);
            synchronized (AnimationTextProvider.this) {
                frameStates.delete(key);
            }
        }
    };


    /**
     * Per-frame state: 0 (absent) not ready, 1 cached, -1 failed. Any non-zero state blocks
     * scheduling, so a failed frame is not retried until invalidate() clears the array.
     */
    private final SparseIntArray frameStates = new SparseIntArray();
    /**
     * Tasks queued or running under the lock; each is removed in onRenderFinished whatever its
     * UUID.
     */
    private List<RenderTask> pendingTasks = new ArrayList<>();

    public AnimationTextProvider() {
    }

    /**
     * Cancelling lets the worker skip queued tasks; a task mid-render skips its callback if it
     * sees the flag at its second check, and the new UUID makes onRenderFinished drop any result
     * that still arrives. The count is computed afterwards on the calling thread, outside the
     * lock, and also writes style.frameCount.
     */
    public int invalidate() {
        synchronized (this) {
            // 取消现有的任务
            style.uuid = UUID.randomUUID();
            bitmapCache.evictAll();
            frameStates.clear();

            for (int a = 0; a < pendingTasks.size(); ++a) {
                pendingTasks.get(a).cancel();
            }
            pendingTasks.clear();
        }
        return TextBitmapRenderer.getFrameCount(style);
    }

    /**
     * Returns null until the frame has been rendered and cached, and after a failure, so callers
     * poll again later; scheduling first does nothing when the frame is cached, failed or already
     * pending.
     */
    public Bitmap[] getFrames(int requested) {
        scheduleRender(requested);
        return bitmapCache.get(requested);
    }

    /**
     * Queues the frame without reading the cache, so a later getFrames call can find it ready.
     */
    public void preload(int frame) {
        scheduleRender(frame);
    }

    private void scheduleRender(int requested) {
        synchronized (this) {
            if (frameStates.get(requested) != 0) {
                return;
            }
            // Avoids a second task for a frame already pending under the current UUID; pending
            // tasks from an older UUID do not count.
            for (int a = 0; a < pendingTasks.size(); ++a) {
                if (pendingTasks.get(a).matches(style.uuid, requested)) {
                    return;
                }
            }
            Log.d("AnimationTextProvider", "prepare image: " + requested);

            // The task gets its own copy, so setter calls made later do not change its params
            // mid-render.
            RenderTask asyncTask = new RenderTask(style.clone(), requested);
            asyncTask.setCallback(this::onRenderFinished);
            pendingTasks.add(asyncTask);
            executor.execute(asyncTask);
        }
    }

    /**
     * Runs on the executor thread. A null frames array, from a render or scaling failure, marks
     * the frame -1.
     */
    private void onRenderFinished(RenderTask task, UUID uuid, int requested, Bitmap... frames) {
        synchronized (this) {
            // 如果style被改变，丢弃生成的图片
            if (uuid.equals(style.uuid)) {
                Log.d("AnimationTextProvider", "image load finish: " + requested);
                if (frames != null) {
                    // The cache is filled before the state is set to 1, because a put that
                    // replaces an entry runs entryRemoved, which deletes the state.
                    bitmapCache.put(requested, frames);
                    frameStates.put(requested, 1);
                } else {
                    // 加载失败
                    frameStates.put(requested, -1);
                }
            }
            // Stale tasks are removed too, so the pending list does not keep finished work.
            pendingTasks.remove(task);
        }
    }

    public AnimationTextProvider setClipToWidth(boolean clip) {
        style.clipToWidth = clip;
        return this;
    }

    public AnimationTextProvider setText(String text) {
        style.text = text;
        return this;
    }

    public AnimationTextProvider setFontColor(int fontColor) {
        style.fontColor = fontColor;
        return this;
    }

    public AnimationTextProvider setFontSize(int fontSize) {
        style.fontSize = fontSize;
        return this;
    }

    public AnimationTextProvider setSize(int width, int height) {
        style.frameWidth = width;
        style.frameHeight = height;
        return this;
    }

    public AnimationTextProvider setTypeface(Typeface typeface) {
        style.typeface = typeface;
        return this;
    }

    public AnimationTextProvider setUnderline(boolean underline) {
        style.underline = underline;
        return this;
    }

    public AnimationTextProvider setBold(boolean bold) {
        style.bold = bold;
        return this;
    }

    public AnimationTextProvider setVerticalOffset(int verticalOffset) {
        style.verticalOffset = verticalOffset;
        return this;
    }

    public AnimationTextProvider setAnimationType(int animationType) {
        style.animationType = animationType;
        return this;
    }

    public AnimationTextProvider setHollow(boolean hollow) {
        style.hollow = hollow;
        return this;
    }

    public AnimationTextProvider setItalic(boolean italic) {
        style.italic = italic;
        return this;
    }

    public AnimationTextProvider setLetterSpacing(int letterSpacing) {
        style.letterSpacing = letterSpacing;
        return this;
    }

    /**
     * Scale factor applied to every rendered bitmap; a scale that makes a side 0 marks the frame as failed.
     */
    public AnimationTextProvider setScale(float scale) {
        style.scale = scale;
        return this;
    }

    /**
     * Renders one frame request with its own params copy, scales the bitmaps and reports them, or
     * null on failure, through the callback.
     */
    private static class RenderTask implements Runnable {
        private RenderCallback callback;
        private TextRenderParams style;
        private int requestId;
        private boolean canceled;

        public RenderTask(TextRenderParams style, int requestId) {
            this.style = style;
            this.requestId = requestId;
        }

        public void cancel() {
            canceled = true;
        }

        public boolean matches(UUID uuid, int frame) {
            return uuid.equals(style.uuid) && frame == requestId;
        }

        public void setCallback(RenderCallback callback) {
            this.callback = callback;
        }

        @Override
        public void run() {
            // Checked before and after the render so a task cancelled in time neither starts work
            // nor reports a result.
            if (canceled) {
                Log.d("AnimationTextProvider", "AsyncDrawTextTask::task canceled 1");
                return;
            }

            Bitmap[] rendered = TextBitmapRenderer.renderFrames(style, requestId);

            float scale = style.scale;
            Bitmap[] scaled = null;
            // A null or empty render result leaves scaled null, which the provider records as a
            // failed frame.
            if (rendered != null && rendered.length > 0) {
                boolean largeSized = false;
                for (Bitmap frame : rendered) {
                    if (frame == null) {
                        continue;
                    }
                    // Sizes are truncated after scaling. The limit is 3840*2160 = 8,294,400
                    // pixels; a 2000x1200 frame at scale 2 gives 4000*2400 = 9,600,000, so the
                    // whole result is dropped, not just that bitmap.
                    int w = (int) (frame.getWidth() * scale);
                    int h = (int) (frame.getHeight() * scale);
                    int size = w * h;
                    if (size > 3840 * 2160) {
                        Log.w("AnimationTextProvider", "Bitmap too large: " + w + " - " + h + ", scale: " + scale);
                        largeSized = true;
                        break;
                    }
                }

                if (!largeSized) {
                    scaled = new Bitmap[rendered.length];
                    try {
                        for (int a = 0; a < rendered.length; ++a) {
                            if (rendered[a] == null) {
                                continue;
                            }
                            // Null slots from the renderer stay null; the final createScaledBitmap
                            // fixes the size to the truncated width and height times scale, with
                            // filtering off.
                            scaled[a] = Bitmap.createScaledBitmap(
                                    HScale.scaleBitmapBy(rendered[a], (int) scale, 0),
                                    (int) (rendered[a].getWidth() * scale), (int) (rendered[a].getHeight() * scale), false);
                        }
                    } catch (RuntimeException e) {
                        // Any RuntimeException in the loop, such as a target side of 0, discards
                        // every frame of this request.
                        Log.w("AnimationTextProvider", "Bitmap scaling failed, scale: " + scale, e);
                        scaled = null;
                    }
                }

            }

            if (canceled) {
                Log.d("AnimationTextProvider", "AsyncDrawTextTask::task canceled 2");
                return;
            }

            RenderCallback o = callback;
            if (o != null) {
                // The clone's UUID is passed so the provider can tell whether settings changed
                // since scheduling.
                o.onRendered(this, style.uuid, requestId, scaled);
            }
        }

        /**
         * frames is the scaled array, or null when rendering or scaling failed.
         */
        public interface RenderCallback {
            void onRendered(RenderTask task, UUID uuid, int requested, Bitmap... frames);
        }

    }


}
