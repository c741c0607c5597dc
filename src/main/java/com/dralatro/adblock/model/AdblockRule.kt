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
    var defaultConfigs: List<DefaultConfigsUtil>? = null
        private set

    /**
     * Kept private: callers reach entries only through getSkipActivity.
     */
    private var skipPackages: List<SkipPackageUtil>? = null

    /**
     * Returns the activity of the first skip entry with this package name; null if there is no
     * list, no match, or no activity.
     */
    fun getSkipActivity(packageName: String): String? {
        val skipPackageUtil = skipPackages?.firstOrNull { it.packageName == packageName }
        return skipPackageUtil?.activityName
    }

    class SkipPackageUtil {
        var packageName: String? = null
            private set
        var activityName: String? = null
            private set
    }

    class DefaultConfigsUtil {
        var packageName: String? = null
            private set
        var configs: String? = null
            private set
    }


}
