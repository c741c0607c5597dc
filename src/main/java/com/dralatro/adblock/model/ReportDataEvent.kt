/*
 * Immutable event wrapping AdApplicationInfo entries, distinct in type from ReportAppEvent.
 */
package com.dralatro.adblock.model

data class ReportDataEvent(val dataList: List<AdApplicationInfo>)
