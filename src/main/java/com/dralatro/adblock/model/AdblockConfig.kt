package com.dralatro.adblock.model

object AdblockConfig {

    /**
     * Content URIs for the provider's package and view configuration tables.
     */
    const val ADBLOCK_PROVIDER_URI = "content://com.dralatro.adblock_provider/packages"
    const val VIEW_CONFIG_URI = "content://com.dralatro.adblock_provider/views"

    const val REQUEST_VERSION = 2
    const val REQUEST_SECRET = "YOUR_REQUEST_SECRET"

    const val ADBLOCK_RULES_JSON = "rules/scan_rules.json"
    const val VIEW_RULES_JSON = "rules/view_rules.json"

    /**
     * Base URL of the report server (IHttpRequest); a run points it at http://127.0.0.1:<port>/.
     */
    var reportBaseUrl = "https://adblock-report.example/"

}
