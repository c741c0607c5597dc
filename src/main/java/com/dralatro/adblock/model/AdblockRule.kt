/*
 * Holds a rule set of a version, rule strings, package lists, per-package default configs and
 * per-package skip activities. Every property is nullable or zeroed and can only be set from
 * inside the class.
 */
package com.dralatro.adblock.model

class AdblockRule {

    var version = 0
        private set
    var rules: List<String>? = null
        private set
    var parentControlPackages: List<String>? = null
        private set
    var adPackages: List<String>? = null
        private set
    var defaultConfigs: List<DefaultConfig>? = null
        private set

    private var skipPackages: List<SkipPackage>? = null

    /**
     * Uses the first skip entry whose package matches, so later duplicates are ignored. Returns
     * null when the list is null, nothing matches, or the match has no activity.
     */
    fun getSkipActivity(packageName: String): String? {
        val skipPackage = skipPackages?.firstOrNull { it.packageName == packageName }
        return skipPackage?.activityName
    }

    class SkipPackage {
        var packageName: String? = null
            private set
        var activityName: String? = null
            private set
    }

    class DefaultConfig {
        var packageName: String? = null
            private set
        var configs: String? = null
            private set
    }


}
