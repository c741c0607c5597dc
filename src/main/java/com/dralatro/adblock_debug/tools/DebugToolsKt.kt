@file:JvmName("DebugToolsKt")

package com.dralatro.adblock_debug.tools

import android.content.Context
import android.media.AudioManager
import android.os.Build

fun askEnterDebugMode(context: Context) {
    // On user builds the dialog opens only when music volume is at its maximum. Other build types
    // open the debug page directly.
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
