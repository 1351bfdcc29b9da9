/*
 * Runs work on one thread pool shared by the whole process, optionally after a delay, and tracks
 * which submitted runnables of this task object are still unfinished. execute, executeWith and
 * executeDelayed all lead to executeTask. executeTask wraps a call to doInBackground in a
 * runnable, records it in pendingRunnables, and hands it to the shared executor. Both the caller's
 * thread and pool threads touch pendingRunnables, so every access locks on the list itself.
 */
package app.fullcolor.task;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Subclasses must override doInBackground unless a worker is given; without a worker the base
 * version throws a NullPointerException.
 */
public class BackgroundTask<Params> implements TaskInput<Params> {

	private static final int CPU_COUNT = Runtime.getRuntime().availableProcessors();
	/**
	 * Core threads are clamped to the range 2 to 4: with 8 processors min(7, 4) gives 4, and with
	 * 2 processors min(1, 4) gives 1, which max raises to 2.
	 */
	private static final int CORE_POOL_SIZE = Math.max(2, Math.min(CPU_COUNT - 1, 4));
	/**
	 * With 8 processors this gives 17 threads, and it stays at least the core size even with 1
	 * processor (core 2, max 3).
	 */
	private static final int MAXIMUM_POOL_SIZE = CPU_COUNT * 2 + 1;
	private static final ThreadFactory THREAD_FACTORY;
	private static final BlockingQueue<Runnable> POOL_WORK_QUEUE;
	public static final ThreadPoolExecutor THREAD_POOL_EXECUTOR;

	static {
		THREAD_FACTORY = new ThreadFactory() {
			private final AtomicInteger threadNumber = new AtomicInteger(1);

			public Thread newThread(@NonNull Runnable r) {
				return new Thread(r, "AppAsyncTask #" + threadNumber.getAndIncrement());
			}
		};

		// When this queue is full and all threads are busy, execute throws. executeTask catches
		// it, and the runnable is removed from pendingRunnables.
		POOL_WORK_QUEUE = new LinkedBlockingQueue<>(128);

		ThreadPoolExecutor threadPoolExecutor =
				new ThreadPoolExecutor(CORE_POOL_SIZE, MAXIMUM_POOL_SIZE, 30L, TimeUnit.SECONDS,
						POOL_WORK_QUEUE, THREAD_FACTORY);
		// Core threads also end after 30 idle seconds, so an unused pool keeps no threads alive.
		threadPoolExecutor.allowCoreThreadTimeOut(true);
		THREAD_POOL_EXECUTOR = threadPoolExecutor;
	}

	private final AtomicBoolean cancelled = new AtomicBoolean();
	private final List<Runnable> pendingRunnables = new ArrayList<>(32);
	private final TaskInput<Params> worker;

	public BackgroundTask() {
		this(null);
	}

	public BackgroundTask(TaskInput<Params> worker) {
		this.worker = worker;
		new Handler(Looper.getMainLooper());
	}

	private void addRunnable(Runnable tRunnable) {
		synchronized (pendingRunnables) {
			pendingRunnables.add(tRunnable);
		}
	}

	private void executeTask(final Params params, final int delayMillis) {
		try {
			cancelled.set(false);

			Runnable runnable = new Runnable() {
				@Override
				public void run() {
					// The delay is slept on the pool thread, so a delayed task holds a worker for
					// its whole wait, not only while doInBackground runs.
					if (delayMillis > 0) {
						SystemClock.sleep(delayMillis);
					}
					try {
						BackgroundTask.this.doInBackground(params);
					} finally {
						// Runs whether doInBackground returns normally or throws.
						BackgroundTask.this.removeRunnable(this);
					}
				}
			};
			// The runnable is registered before it is submitted, so hasPendingTasks already
			// reports true while it waits in the queue or sleeps.
			addRunnable(runnable);

			try {
				THREAD_POOL_EXECUTOR.execute(runnable);
			} catch (RuntimeException e) {
				removeRunnable(runnable);
				// The rethrow lands in the outer catch, which only prints it, so callers of
				// execute see no exception when the pool rejects the work.
				throw e;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void removeRunnable(Runnable tRunnable) {
		synchronized (pendingRunnables) {
			// remove matches by equals, which the anonymous runnable inherits as identity, so only
			// the exact instance that was added is removed.
			pendingRunnables.remove(tRunnable);
		}
	}

	@Override
	public void doInBackground(final Params params) {
		//进行后台线程执行耗时任务的方法
		if (worker != null) {
			worker.doInBackground(params);
			return;
		}
		throw null;
	}

	public void execute() {
		executeWith(null);
	}

	public void executeWith(final Params params) {
		executeDelayed(params, 0);
	}

	public void executeDelayed(final Params params, final int delayMillis) {
		executeTask(params, delayMillis);
	}

	public final boolean isCancelled() {
		return cancelled.get();
	}

	public final boolean hasPendingTasks() {
		synchronized (pendingRunnables) {
			return pendingRunnables.size() > 0;
		}
	}

}
