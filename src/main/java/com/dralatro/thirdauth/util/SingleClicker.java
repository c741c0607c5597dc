/*
 * Click listener base that ignores clicks coming too soon after the last handled one.
 */
package com.dralatro.thirdauth.util;

import android.view.View;

public abstract class SingleClicker implements View.OnClickListener {

    private final long interval;
    private long lastClickTimeMillis;

    public SingleClicker() {
        this(500);
    }

    public SingleClicker(long interval) {
        this.interval = interval;
    }

    @Override
    public void onClick(View v) {
        // Dropped taps don't move the window: with 500 ms, taps at 0, 300 and 600 ms run
        // onSingleClick at 0 and 600.
        if (System.currentTimeMillis() - lastClickTimeMillis < interval) {
            return;
        }
        lastClickTimeMillis = System.currentTimeMillis();
        onSingleClick(v);
    }

    public abstract void onSingleClick(View v);
}
