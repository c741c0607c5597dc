// Stand-in for the XPopup library (com.lxj.xpopup), which no registry here serves: only the
// members this app calls.
package com.lxj.xpopup.impl;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lxj.xpopup.core.BasePopupView;
import com.lxj.xpopup.interfaces.OnCancelListener;
import com.lxj.xpopup.interfaces.OnConfirmListener;

/**
 * Title, content and a cancel / confirm button row. Fields are read when the popup shows; empty
 * title or content is hidden, null button texts fall back to the system's Cancel / OK.
 */
public class ConfirmPopupView extends BasePopupView {
    public CharSequence title;
    public CharSequence content;
    public CharSequence hint;
    public CharSequence cancelText;
    public CharSequence confirmText;
    public OnConfirmListener confirmListener;
    public OnCancelListener cancelListener;
    public boolean isHideCancel;

    protected final LinearLayout contentLayout;
    private final TextView titleView;
    private final TextView contentTextView;
    private final Button cancelButton;
    private final Button confirmButton;

    public ConfirmPopupView(Context context) {
        this(context, new LinearLayout(context));
    }

    private ConfirmPopupView(Context context, LinearLayout layout) {
        super(context, layout);
        contentLayout = layout;
        int padding = (int) (20 * context.getResources().getDisplayMetrics().density);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(padding, padding, padding, padding / 2);
        titleView = new TextView(context);
        titleView.setTextSize(18);
        titleView.setTypeface(Typeface.DEFAULT_BOLD);
        layout.addView(titleView);
        contentTextView = new TextView(context);
        contentTextView.setPadding(0, padding / 2, 0, 0);
        layout.addView(contentTextView);

        LinearLayout buttons = new LinearLayout(context);
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        cancelButton = new Button(context);
        cancelButton.setOnClickListener(v -> {
            if (cancelListener != null) {
                cancelListener.onCancel();
            }
            dismiss();
        });
        confirmButton = new Button(context);
        // Confirm always dismisses here; in XPopup it dismisses only while the popup's autoDismiss
        // setting is on (the default), a setting this stub's PopupInfo lacks.
        confirmButton.setOnClickListener(v -> {
            onConfirm();
            dismiss();
        });
        buttons.addView(cancelButton, new LinearLayout.LayoutParams(0, -2, 1));
        buttons.addView(confirmButton, new LinearLayout.LayoutParams(0, -2, 1));
        layout.addView(buttons);
    }

    protected void onConfirm() {
        if (confirmListener != null) {
            confirmListener.onConfirm();
        }
    }

    @Override
    protected void onShow() {
        titleView.setText(title);
        titleView.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
        contentTextView.setText(content);
        contentTextView.setVisibility(TextUtils.isEmpty(content) ? View.GONE : View.VISIBLE);
        cancelButton.setText(cancelText != null ? cancelText : context.getText(android.R.string.cancel));
        cancelButton.setVisibility(isHideCancel ? View.GONE : View.VISIBLE);
        confirmButton.setText(confirmText != null ? confirmText : context.getText(android.R.string.ok));
    }
}
