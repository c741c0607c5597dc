/*
 * Static helpers that build a CustomDialog of a fixed type with fixed Chinese titles, messages and
 * button labels, show it and return it. Where a caller passes a null listener, several helpers
 * substitute defaults: cancelling dismisses the dialog and finishes the activity, the login
 * default opens the personal center, and the tips default just dismisses. None of them sets
 * cancelable, so all dialogs keep the Builder's non-cancelable default and close only through
 * their buttons or code.
 */
package com.dralatro.thirdauth.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.widget.Toast;

import com.dralatro.provider.UserDbSearch;
import com.dralatro.thirdauth.api.IInfoInputDialog;
import com.dralatro.thirdauth.ui.dialog.CustomDialog;

public class DialogUtils {

    /**
     * Shows an input dialog and fills both fields' labels and prefilled text from
     * inputDialogInterface, which must not be null. The positive listener is not defaulted, so
     * with null the confirm button does nothing.
     */
    public static CustomDialog showInputDialog(final Activity activity, final IInfoInputDialog inputDialogInterface,
                                                       DialogInterface.OnClickListener positiveListener,
                                                       DialogInterface.OnClickListener negativeListener,
                                                       DialogInterface.OnDismissListener dismissListener) {
        // Default cancel: dismiss, then finish the activity unless it is already finishing.
        if (negativeListener == null) {
            negativeListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    if (activity != null && !activity.isFinishing()) {
                        activity.finish();
                    }
                }
            };
        }
        CustomDialog dialog = new CustomDialog.Builder(activity)
                .setDialogType(CustomDialog.Builder.TYPE_DIALOG_INPUT_INFO)
                .setTitle("温馨提示")
                .setMessage("请输入授权码：")
                .setPositiveButton("确认", positiveListener)
                .setNegativeButton("取消", negativeListener)
                .setOnDismissListener(dismissListener)
                .create();
        // Shown before filling, because the field views are only looked up in onCreate; each
        // setter skips empty values, keeping the layout's own text.
        dialog.show();
        return dialog.setEditInfoTextHint(0, inputDialogInterface.getEditInfoHint(0))
                .setEditInfoText(0, inputDialogInterface.getEditInfoPrefill(0))
                .setEditInfoTextHint(1, inputDialogInterface.getEditInfoHint(1))
                .setEditInfoText(1, inputDialogInterface.getEditInfoPrefill(1));
    }

    /**
     * Fills both default listeners and delegates with a fixed title and message, so the other
     * overload's null check for the negative listener is not reached from here.
     */
    public static Dialog showLoginDialog(final Activity activity,
                                                 DialogInterface.OnClickListener positiveListener,
                                                 DialogInterface.OnClickListener negativeListener,
                                                 DialogInterface.OnDismissListener dismissListener) {
        if (positiveListener == null) {
            positiveListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The dialog closes only when opening the personal center reports success;
                    // otherwise a toast appears and the dialog stays up for another try.
                    if (UserDbSearch.getInstance(activity).startPersonalsetting(activity)) {
                        dialog.dismiss();
                    }else {
                        Toast.makeText(activity, "跳转个人中心失败！", Toast.LENGTH_SHORT).show();
                    }
                }
            };
        }
        if (negativeListener == null) {
            negativeListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    if (activity != null && !activity.isFinishing()) {
                        activity.finish();
                    }
                }
            };
        }
        return showLoginDialog(activity, "温馨提示", "暂未登录个人中心，请先去登录吧。",
                positiveListener, negativeListener, dismissListener);
    }

    /**
     * Single-button dialog; with a null listener the button does nothing and, being
     * non-cancelable, the dialog stays until code dismisses it.
     */
    public static Dialog showSimpleTipsDialog(Activity activity, String title, String message,
                                              DialogInterface.OnClickListener listener,
                                              DialogInterface.OnDismissListener dismissListener) {
        Dialog dialog = new CustomDialog.Builder(activity)
                .setDialogType(CustomDialog.Builder.TYPE_DIALOG_SIMPLE_TIPS)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton("知道了", listener)
                .setOnDismissListener(dismissListener)
                .create();
        dialog.show();
        return dialog;
    }

    /**
     * Simple tips with a fixed message and a default listener that only dismisses.
     */
    public static Dialog showVirtualSerialTipsDialog(final Activity activity,
                                                     DialogInterface.OnClickListener listener,
                                                     DialogInterface.OnDismissListener dismissListener) {
        if (listener == null) {
            listener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            };
        }
        return showSimpleTipsDialog(activity, "温馨提示",
                "未找到序列号，已生成虚拟序列号，清除数据后将无法使用。",
                listener,
                dismissListener);
    }

    /**
     * Uses the default confirm type with login and cancel buttons; the positive listener is passed
     * as given, so null makes the login button inert.
     */
    public static Dialog showLoginDialog(final Activity activity, String title, String message,
                                          DialogInterface.OnClickListener positiveListener,
                                         DialogInterface.OnClickListener negativeListener,
                                          DialogInterface.OnDismissListener dismissListener) {

        if (negativeListener == null) {
            negativeListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    if (activity != null && !activity.isFinishing()) {
                        activity.finish();
                    }
                }
            };
        }
        Dialog dialog = new CustomDialog.Builder(activity)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton("登录", positiveListener)
                .setNegativeButton("取消", negativeListener)
                .setOnDismissListener(dismissListener)
                .create();
        dialog.show();
        return dialog;
    }


}
