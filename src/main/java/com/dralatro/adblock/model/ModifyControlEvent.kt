/*
 * Immutable event wrapping AdApplicationInfo entries, compared as a list of references.
 */
package com.dralatro.adblock.model

data class ModifyControlEvent(val dataList: List<AdApplicationInfo>)
