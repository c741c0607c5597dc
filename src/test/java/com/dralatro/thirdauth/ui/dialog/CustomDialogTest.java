/*
 * Drives the input dialog built by DialogUtils.showInputDialog. It checks the prefill and hints
 * taken from an IInfoInputDialog, that the positive listener can read both fields, and that a
 * positive click leaves the dialog open. It also checks that the default cancel closes the dialog
 * and finishes the activity.
 */
package com.dralatro.thirdauth.ui.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;
import android.widget.TextView;

import com.dralatro.thirdauth.R;
import com.dralatro.thirdauth.api.IInfoInputDialog;
import com.dralatro.thirdauth.util.DialogUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class CustomDialogTest {

    /**
     * Field 0 gets prefill AB and hint Code; field 1 gets a null prefill and hint Key.
     */
    private final IInfoInputDialog input = new IInfoInputDialog() {
        @Override
        public CharSequence getEditInfoPrefill(int index) {
            return index == 0 ? "AB" : null;
        }

        @Override
        public CharSequence getEditInfoHint(int index) {
            return index == 0 ? "Code" : "Key";
        }
    };

    @Test
    public void inputDialogReturnsWhatWasTyped() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AtomicReference<String> typed = new AtomicReference<>();
        CustomDialog dialog = DialogUtils.showInputDialog(activity, input,
                (d, which) -> typed.set(((CustomDialog) d).getEditInfoText(0) + "|" + ((CustomDialog) d).getEditInfoText(1)),
                null, null);
        EditText code = dialog.findViewById(R.id.ed_info_0);
        assertEquals("AB", code.getText().toString());
        assertEquals("Code", ((TextView) dialog.findViewById(R.id.tv_ed_info_0)).getText().toString());
        assertEquals("Key", ((TextView) dialog.findViewById(R.id.tv_ed_info_1)).getText().toString());
        // append keeps the prefill, so field 0 reads ABC-123, and the listener joins the two
        // fields with a bar into ABC-123|xyz.
        code.append("C-123");
        ((EditText) dialog.findViewById(R.id.ed_info_1)).setText("xyz");
        dialog.findViewById(R.id.btn_positive).performClick();
        assertEquals("ABC-123|xyz", typed.get());
        // The positive click alone does not close the dialog; the listener given here leaves it
        // open.
        assertTrue(dialog.isShowing());

        // the default cancel closes the dialog and finishes the host activity
        CustomDialog second = DialogUtils.showInputDialog(activity, input, null, null, null);
        second.findViewById(R.id.btn_negative).performClick();
        assertFalse(second.isShowing());
        assertTrue(activity.isFinishing());
    }
}
