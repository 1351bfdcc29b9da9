/*
 * Posted after a zoom animation; it prints a line and passes the listener's scale to the
 * workspace's scale listeners.
 */
package com.galtedex.fullcolorprogram.view.widget;

class ScaleReapplyTask implements Runnable {

	final ScaleAnimationListener listener;

	ScaleReapplyTask(ScaleAnimationListener listener) {
		this.listener = listener;
	}

	@Override
	public void run() {
		System.out.println("postDelayed");
		listener.workSpace.notifyScaleListeners(listener.scale);
	}
}
