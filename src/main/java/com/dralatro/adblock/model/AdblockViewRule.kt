/*
 * Immutable pair of view rule strings and the version number they carry.
 */
package com.dralatro.adblock.model

data class AdblockViewRule(val data: List<String>, val version: Int)
