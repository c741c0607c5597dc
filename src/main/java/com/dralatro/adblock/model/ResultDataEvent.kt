/*
 * Immutable event carrying a single result string, compared by its content.
 */
package com.dralatro.adblock.model

data class ResultDataEvent(val result: String)
