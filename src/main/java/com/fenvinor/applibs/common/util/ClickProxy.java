package com.fenvinor.applibs.common.util;

import android.view.View;

/**
 * Wraps a click listener and forwards a click only when at least 1000 ms of wall-clock time have
 * passed since the last forwarded one. The first click always passes.
 */
public class ClickProxy implements View.OnClickListener {

    private View.OnClickListener mOrigin;
    private long mLastClick = 0;
    private long mTimeMS = 1000;

    public ClickProxy(View.OnClickListener mOrigin) {
        super();
        this.mOrigin = mOrigin;
    }

    @Override
    public void onClick(View v) {
        if (System.currentTimeMillis() - mLastClick >= mTimeMS) {
            this.mOrigin.onClick(v);
            // Stamped after the wrapped handler returns, so the gap is measured from the end of
            // the previous handler.
            mLastClick = System.currentTimeMillis();
        }
    }
}
