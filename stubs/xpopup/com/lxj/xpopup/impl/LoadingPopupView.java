// Stand-in for the XPopup library (com.lxj.xpopup), which no registry here serves: only the
// members this app calls.
package com.lxj.xpopup.impl;

import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lxj.xpopup.core.BasePopupView;
import com.lxj.xpopup.widget.LoadingView;

/**
 * A spinning LoadingView above a title; the title's id is R.id.tv_title.
 */
public class LoadingPopupView extends BasePopupView {
    private final TextView titleView;

    public LoadingPopupView(Context context) {
        this(context, new LinearLayout(context));
    }

    private LoadingPopupView(Context context, LinearLayout content) {
        super(context, content);
        int padding = (int) (24 * context.getResources().getDisplayMetrics().density);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setGravity(Gravity.CENTER);
        content.setPadding(padding, padding, padding, padding);
        content.addView(new LoadingView(context, null), new LinearLayout.LayoutParams(padding * 2, padding * 2));
        titleView = new TextView(context);
        titleView.setId(com.lxj.xpopup.R.id.tv_title);
        titleView.setPadding(0, padding / 2, 0, 0);
        content.addView(titleView);
    }

    public LoadingPopupView setTitle(CharSequence title) {
        titleView.setText(title);
        return this;
    }
}
