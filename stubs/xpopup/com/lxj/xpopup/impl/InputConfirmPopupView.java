// Stand-in for the XPopup library (com.lxj.xpopup), which no registry here serves: only the
// members this app calls.
package com.lxj.xpopup.impl;

import android.content.Context;
import android.widget.EditText;

import com.lxj.xpopup.interfaces.OnInputConfirmListener;

/**
 * A confirm popup with a text field below the content; confirm hands the typed text to
 * inputConfirmListener.
 */
public class InputConfirmPopupView extends ConfirmPopupView {
    public CharSequence inputContent;
    public OnInputConfirmListener inputConfirmListener;

    private final EditText editText;

    public InputConfirmPopupView(Context context) {
        super(context);
        editText = new EditText(context);
        editText.setSingleLine();
        contentLayout.addView(editText, contentLayout.getChildCount() - 1);
    }

    @Override
    protected void onConfirm() {
        if (inputConfirmListener != null) {
            inputConfirmListener.onConfirm(editText.getText().toString());
        }
    }

    @Override
    protected void onShow() {
        super.onShow();
        editText.setHint(hint);
        editText.setText(inputContent);
        if (popupInfo.autoOpenSoftInput) {
            editText.requestFocus();
        }
    }
}
