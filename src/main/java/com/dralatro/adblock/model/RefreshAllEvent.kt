/*
 * Immutable event holding the single needPostResult flag, compared by value.
 */
package com.dralatro.adblock.model

data class RefreshAllEvent(val needPostResult: Boolean)
