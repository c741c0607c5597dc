/*
 * Immutable event wrapping AdApplicationInfo entries, whose equality checks element identity.
 */
package com.dralatro.adblock.model

data class ControlDataEvent(val dataList: List<AdApplicationInfo>)
