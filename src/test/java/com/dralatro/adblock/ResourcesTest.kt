/*
 * Robolectric tests for resources this app shares with the thirdauth code. One test reads the
 * hand-written thirdauth R by reflection and compares every nested class and field with the
 * generated R of this package. The other builds a CustomDialog on a live Activity in each of its
 * two types, checks the inflated title and button texts, and taps the positive button. The two
 * tests share no state.
 */
package com.dralatro.adblock

import android.app.Activity
import android.content.DialogInterface
import android.view.View
import android.widget.TextView
import com.dralatro.thirdauth.ui.dialog.CustomDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ResourcesTest {

    /** The hand-written com.dralatro.thirdauth.R must hold the ids aapt assigns (pinned in public.xml). */
    @Test
    fun thirdAuthIdsEqualGeneratedIds() {
        // Each nested class is matched by simple name to the generated class of the same name, so
        // Class.forName throws if a kind exists only in the hand-written R.
        com.dralatro.thirdauth.R::class.java.declaredClasses.forEach { type ->
            val generated = Class.forName("com.dralatro.adblock.R$" + type.simpleName)
            type.declaredFields.forEach {
                // Both values are static fields read with getInt(null). getField throws when the
                // generated class lacks the name, and the message names the type and field of any
                // mismatch.
                assertEquals("${type.simpleName}.${it.name}", it.getInt(null), generated.getField(it.name).getInt(null))
            }
        }
    }

    /** Both dialog types inflate their layout, show their texts and pass taps to the listeners. */
    @Test
    fun customDialogShowsInBothTypes() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val clicks = mutableListOf<Int>()
        val listener = DialogInterface.OnClickListener { _, which -> clicks += which }
        for (type in listOf(CustomDialog.Builder.TYPE_DIALOG_CONFIRM, CustomDialog.Builder.TYPE_DIALOG_INPUT_INFO)) {
            val dialog = CustomDialog.Builder(activity)
                .setDialogType(type)
                .setTitle("title $type")
                .setMessage("message")
                .setPositiveButton("ok", listener)
                .setNegativeButton("no", listener)
                .create()
            dialog.show()
            assertTrue(dialog.isShowing)
            assertEquals("title $type", dialog.findViewById<TextView>(R.id.tv_title).text.toString())
            assertEquals("ok", dialog.findViewById<TextView>(R.id.btn_positive).text.toString())
            // Only the positive button is tapped in each pass, so two passes must leave exactly
            // two BUTTON_POSITIVE entries and no BUTTON_NEGATIVE.
            dialog.findViewById<View>(R.id.btn_positive).performClick()
            dialog.dismiss()
        }
        assertEquals(listOf(DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_POSITIVE), clicks)
    }
}
