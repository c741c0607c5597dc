// Stand-in for the XPopup library (com.lxj.xpopup), which no registry here serves: only the
// members this app calls.
package com.lxj.xpopup.core;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

/**
 * A popup shown in an android.app.Dialog. Subclasses build their content view in the constructor.
 */
public abstract class BasePopupView {
    public PopupInfo popupInfo = new PopupInfo();

    protected final Context context;
    private final View contentView;
    private Dialog dialog;

    protected BasePopupView(Context context, View contentView) {
        this.context = context;
        this.contentView = contentView;
    }

    public <T extends View> T findViewById(int id) {
        return contentView.findViewById(id);
    }

    /**
     * Called right before the dialog shows, so fields set after construction take effect.
     */
    protected void onShow() {
    }

    public void show() {
        if (dialog == null) {
            dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(contentView);
            dialog.setOnDismissListener(d -> {
                if (popupInfo.isDestroyOnDismiss) {
                    ((ViewGroup) contentView.getParent()).removeView(contentView);
                    dialog = null;
                }
            });
        }
        onShow();
        dialog.setCanceledOnTouchOutside(popupInfo.isDismissOnTouchOutside);
        dialog.setCancelable(popupInfo.isDismissOnBackPressed);
        Window window = dialog.getWindow();
        window.setSoftInputMode(popupInfo.autoOpenSoftInput
                ? WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE
                : WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        dialog.show();
        if (popupInfo.maxWidth > 0) {
            int screenWidth = context.getResources().getDisplayMetrics().widthPixels;
            window.setLayout(Math.min(popupInfo.maxWidth, screenWidth), ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    public void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }
}
