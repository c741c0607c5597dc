/*
 * Mutable holder for one app's icon, labels and its ad, selection, block and report flags.
 */
package com.dralatro.adblock.model

import android.graphics.drawable.Drawable

class AdApplicationInfo : Comparable<AdApplicationInfo> {

    var icon: Drawable? = null
    var name = ""
    var packageName = ""
    var version = ""
    var isAd = false
    var isSelected = false
    var isBlocked = false
    var isReported = false

    // Reported apps sort after the others
    override fun compareTo(other: AdApplicationInfo): Int {
        // Only isReported is compared: false against true gives -1, and equal flags give 0
        // whatever the names.
        return isReported.compareTo(other.isReported)
    }
}
