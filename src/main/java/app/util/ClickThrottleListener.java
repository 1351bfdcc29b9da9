/*
 * Wraps another click listener and forwards a click only if at least one second has passed since
 * the last forwarded click.
 */
package app.util;

import android.view.View;

public class ClickThrottleListener implements View.OnClickListener {

    private View.OnClickListener delegate;
    private long lastClickTime = 0;
    private long minIntervalMillis = 1000;

    public ClickThrottleListener(View.OnClickListener delegate) {
        super();
        this.delegate = delegate;
    }

    @Override
    public void onClick(View v) {
        long now = System.currentTimeMillis();
        if (now - lastClickTime >= minIntervalMillis) {
            delegate.onClick(v);
            // The time is stamped after the delegate returns, so a slow handler lengthens the
            // blocked window.
            lastClickTime = System.currentTimeMillis();
        }
    }
}
