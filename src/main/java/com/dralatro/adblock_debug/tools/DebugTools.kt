/*
 * Gates entry to DebugActivity. askEnterDebugMode opens the activity directly on non-user builds.
 * On user builds it asks the shared DebugTools instance for a dialog, but only when music volume
 * is at its maximum. The dialog shows a key built from the current date and opens the debug page
 * only if the typed text matches a form computed from that same key.
 */
package com.dralatro.adblock_debug.tools

import android.content.Context
import android.content.Intent
import android.media.AudioManager
import android.os.Build
import com.lxj.xpopup.core.PopupInfo
import com.lxj.xpopup.impl.InputConfirmPopupView
import com.lxj.xpopup.interfaces.OnInputConfirmListener
import com.dralatro.adblock_debug.DebugActivity
import com.dralatro.adblock_debug.R
import java.text.SimpleDateFormat
import java.util.Locale

class DebugTools private constructor(){
    companion object {
        /**
         * Single shared instance, created on first access, so curSecretKey persists between
         * showing the dialog and confirming it.
         */
        val instance by lazy { DebugTools() }
    }

    /**
     * Set by showWarningDialog and read when input is confirmed, so opening a newer dialog
     * replaces the key that an older one checks against.
     */
    private var curSecretKey: String = ""

    fun showWarningDialog(context: Context) {
        // Eight digits in yyyyMMdd form, so the later toInt result fits in an Int.
        val key =  SimpleDateFormat("yyyyMMdd", Locale.getDefault()).format(System.currentTimeMillis())
        curSecretKey = key
        val popupInfo = PopupInfo()
        popupInfo.isDestroyOnDismiss = true
        popupInfo.autoOpenSoftInput = false
        popupInfo.maxWidth = 640
        popupInfo.isDismissOnTouchOutside = false
        val title = context.getString(R.string.title_debug_mode)
        val content = context.getString(R.string.msg_debug_mode, key)
        // The first apply sets the text and the listener; the second attaches popupInfo and shows
        // the dialog.
        InputConfirmPopupView(context).apply {
            this.title = title
            this.content = content
            hint = null
            inputContent = null
            // Expected input: hex of the date key followed by "@adblock"
            inputConfirmListener = OnInputConfirmListener { input: String ->
                val expectedInput = Integer.toHexString(curSecretKey.toInt()).lowercase(Locale.ROOT) + "@adblock"
                // Both sides are lowercased, so the hex letters and the suffix match regardless of
                // case; a mismatch simply skips startDebugPage.
                if (input.lowercase(Locale.ROOT) == expectedInput) {
                    startDebugPage(context)
                }
            }
        }.apply {
            this.popupInfo = popupInfo
            show()
        }
    }

    fun startDebugPage(context: Context) {
        context.startActivity(Intent(context, DebugActivity::class.java))
    }
}

fun askEnterDebugMode(context: Context) {
    // On any build type other than "user", the volume check and the dialog are skipped.
    if ("user" == Build.TYPE) {
        (context.getSystemService(Context.AUDIO_SERVICE) as AudioManager).apply {
            if (getStreamVolume(AudioManager.STREAM_MUSIC) == getStreamMaxVolume(AudioManager.STREAM_MUSIC)) {
                DebugTools.instance.showWarningDialog(context)
            }
        }
    } else {
        DebugTools.instance.startDebugPage(context)
    }
}
