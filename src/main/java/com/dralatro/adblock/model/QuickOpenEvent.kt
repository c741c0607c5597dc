/*
 * Immutable event carrying a list of package strings, compared by content.
 */
package com.dralatro.adblock.model

data class QuickOpenEvent(val packageList: List<String>)
