/*
 * Immutable event wrapping AdApplicationInfo entries, whose equality uses element identity.
 */
package com.dralatro.adblock.model

data class ReportAppEvent(val dataList: List<AdApplicationInfo>)
