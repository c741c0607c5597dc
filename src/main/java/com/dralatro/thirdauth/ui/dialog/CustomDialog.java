/*
 * A configurable dialog with three looks chosen by an integer type: two buttons, two labelled
 * input fields with two buttons, or a single acknowledgement button. Callers fill a Builder, whose
 * create() copies its values into an immutable DialogParams passed to the private constructor.
 * onCreate, run when the dialog is first shown, picks the layout, binds texts and routes every
 * button through one SingleClicker into onClickImpl, which calls the positive or negative
 * listener. The edit-field accessors only work after onCreate has looked up their views, so
 * callers must show the dialog before filling or reading them.
 */
package com.dralatro.thirdauth.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import com.dralatro.thirdauth.R;
import com.dralatro.thirdauth.util.SingleClicker;

public class CustomDialog extends Dialog {

    /**
     * Fixed configuration taken from the Builder at create() time; every text, listener and the
     * type are read from here.
     */
    private final DialogParams mParams;

    /**
     * Null until onCreate runs, and still null afterwards for any layout other than the input one,
     * so every accessor checks for null.
     */
    private EditText mEdInfo0;
    private EditText mEdInfo1;

    private TextView mTvInfo0;
    private TextView mTvInfo1;

    /**
     * A single click handler shared by all buttons, so onClickImpl tells them apart by view ID.
     */
    private final SingleClicker mClicker;

    /**
     * Calls the stored dismiss listener after the base dismissal, on each call to this method,
     * including calls made from button listeners.
     */
    @Override
    public void dismiss() {
        super.dismiss();
        if (mParams.dismissListener != null) {
            mParams.dismissListener.onDismiss(this);
        }
    }

    /**
     * Defaults are the confirm type and not cancelable; any text or listener left unset stays null
     * and is passed through to the views as is.
     */
    public static class Builder {

        /**
         * Only TYPE_DIALOG_INPUT_INFO selects a different layout and only TYPE_DIALOG_SIMPLE_TIPS
         * changes the buttons, so any other value, checked or not, gets the two-button default.
         */
        public static final int TYPE_DIALOG_CONFIRM = 0;
        public static final int TYPE_DIALOG_INPUT_INFO = 1;
        public static final int TYPE_DIALOG_SIMPLE_TIPS = 2;

        private int dialogType = TYPE_DIALOG_CONFIRM;
        private CharSequence title;
        private CharSequence pText;
        private CharSequence nText;
        private CharSequence message;
        private DialogInterface.OnClickListener pListener;
        private DialogInterface.OnClickListener nListener;
        private boolean cancelable = false;
        private DialogInterface.OnDismissListener dismissListener;
        private final Context context;

        public Builder(Context context) {
            this.context = context;
        }

        /**
         * Each call builds a new DialogParams from the values held at that moment, so changing the
         * Builder afterwards does not affect dialogs already created.
         */
        public CustomDialog create() {
            return new CustomDialog(new DialogParams(
                    context,
                    dialogType,
                    cancelable,
                    title,
                    message,
                    pText, pListener,
                    nText, nListener,
                    dismissListener));
        }

        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        /**
         * The value is not checked; an unknown type such as 7 behaves like TYPE_DIALOG_CONFIRM.
         */
        public Builder setDialogType(int type) {
            this.dialogType = type;
            return this;
        }

        public Builder setMessage(CharSequence message) {
            this.message = message;
            return this;
        }

        public Builder setNegativeButton(CharSequence text, DialogInterface.OnClickListener listener) {
            this.nText = text;
            this.nListener = listener;
            return this;
        }

        public Builder setOnDismissListener(DialogInterface.OnDismissListener listener) {
            this.dismissListener = listener;
            return this;
        }

        public Builder setPositiveButton(CharSequence text, DialogInterface.OnClickListener listener) {
            this.pText = text;
            this.pListener = listener;
            return this;
        }

        public Builder setTitle(CharSequence title) {
            this.title = title;
            return this;
        }
    }

    /**
     * The single btn_ok is treated as positive, so a simple-tips dialog reports BUTTON_POSITIVE to
     * pListener. Nothing here dismisses the dialog, so a missing or non-dismissing listener leaves
     * it open.
     */
    private void onClickImpl(View v) {
        switch (v.getId()) {
            case R.id.btn_positive:
            case R.id.btn_ok:
                if (mParams.pListener != null) {
                    mParams.pListener.onClick(this, DialogInterface.BUTTON_POSITIVE);
                }
                break;
            case R.id.btn_negative:
                if (mParams.nListener != null) {
                    mParams.nListener.onClick(this, DialogInterface.BUTTON_NEGATIVE);
                }
                break;
        }
    }

    /**
     * Returns the field's live text for index 0 or 1, and an empty string for any other index, for
     * a layout without fields, or before onCreate.
     */
    public CharSequence getEditInfoText(int index) {
        if (index == 0 && mEdInfo0 != null) {
            return mEdInfo0.getText();
        }
        if (index == 1 && mEdInfo1 != null) {
            return mEdInfo1.getText();
        }
        return "";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because window features cannot be requested once
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (mParams.dialogType == Builder.TYPE_DIALOG_INPUT_INFO) {
            setContentView(R.layout.layout_common_dialog_input_info);
        } else {
            setContentView(R.layout.layout_common_dialog_default);
        }
        // Clears the window's default background so that only the layout's own background is
        // drawn.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // The title and message views are used without null checks, so both layouts must contain
        // them.
        TextView tvTitle = findViewById(R.id.tv_title);
        tvTitle.setText(mParams.title);

        TextView tvMessage = findViewById(R.id.tv_message);
        tvMessage.setText(mParams.message);

        // Only the input layout contains these views; elsewhere they stay null
        mTvInfo0 = findViewById(R.id.tv_ed_info_0);
        mTvInfo1 = findViewById(R.id.tv_ed_info_1);
        mEdInfo0 = findViewById(R.id.ed_info_0);
        mEdInfo1 = findViewById(R.id.ed_info_1);

        TextView btnPositive = findViewById(R.id.btn_positive);
        TextView btnNegative = findViewById(R.id.btn_negative);
        // Simple tips uses the default layout, so that layout must also hold btn_ok and the
        // divider, which are hidden for the other types.
        if (mParams.dialogType == Builder.TYPE_DIALOG_SIMPLE_TIPS) {
            TextView btnOk = findViewById(R.id.btn_ok);
            btnOk.setVisibility(View.VISIBLE);
            btnPositive.setVisibility(View.GONE);
            btnNegative.setVisibility(View.GONE);
            findViewById(R.id.divider).setVisibility(View.GONE);
            btnOk.setText(mParams.pText);
            btnOk.setOnClickListener(mClicker);
        } else {
            btnPositive.setText(mParams.pText);
            btnNegative.setText(mParams.nText);
            btnPositive.setOnClickListener(mClicker);
            btnNegative.setOnClickListener(mClicker);
        }
    }

    /**
     * Null or empty text is ignored and keeps what the field already holds; otherwise the cursor
     * moves to the end, e.g. "AB12" puts the selection at 4.
     */
    public CustomDialog setEditInfoText(int index, CharSequence text) {
        if (!TextUtils.isEmpty(text)) {
            if (index == 0 && mEdInfo0 != null) {
                mEdInfo0.setText(text);
                mEdInfo0.setSelection(text.length());
                return this;
            }
            if (index == 1 && mEdInfo1 != null) {
                mEdInfo1.setText(text);
                mEdInfo1.setSelection(text.length());
            }
        }
        return this;
    }

    /**
     * Sets the label TextView next to a field, not the EditText's own hint; empty text leaves the
     * label unchanged.
     */
    public CustomDialog setEditInfoTextHint(int index, CharSequence text) {
        if (!TextUtils.isEmpty(text)) {
            if (index == 0 && mTvInfo0 != null) {
                mTvInfo0.setText(text);
                return this;
            }
            if (index == 1 && mTvInfo1 != null) {
                mTvInfo1.setText(text);
            }
        }
        return this;
    }

    /**
     * Private, so dialogs come only from Builder.create(); cancelability is applied here, before
     * the dialog is shown.
     */
    private CustomDialog(DialogParams params) {
        super(params.context);
        this.mParams = params;
        this.setCancelable(params.cancelable);
        mClicker = new SingleClicker() {
            @Override
            public void onSingleClick(View v) {
                onClickImpl(v);
            }
        };
    }

    /**
     * Immutable holder whose private fields CustomDialog reads directly; note that the constructor
     * takes message before pText and each button text right before its listener.
     */
    public static class DialogParams {

        private final int dialogType;
        private final CharSequence title;
        private final CharSequence pText;
        private final CharSequence nText;
        private final CharSequence message;
        private final DialogInterface.OnClickListener pListener;
        private final DialogInterface.OnClickListener nListener;
        private final boolean cancelable;
        private final DialogInterface.OnDismissListener dismissListener;
        private final Context context;

        public DialogParams(Context context, int type, boolean cancelable, CharSequence title, CharSequence
                message, CharSequence pText,
                             DialogInterface.OnClickListener pListener,
                             CharSequence nText,
                             DialogInterface.OnClickListener nListener,
                             DialogInterface.OnDismissListener dismissListener) {
            this.context = context;
            this.dialogType = type;
            this.title = title;
            this.pText = pText;
            this.nText = nText;
            this.message = message;
            this.pListener = pListener;
            this.nListener = nListener;
            this.cancelable = cancelable;
            this.dismissListener = dismissListener;
        }
    }

}
