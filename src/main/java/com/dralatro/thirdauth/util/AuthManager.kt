/*
 * Manages third-party auth for the app. App credentials (app id, secret, unionid, package) live in
 * static fields and SharedPreferences. Access tokens are fetched over OkHttp with a signed query,
 * cached in memory tables keyed "pkg/uid/unionid", persisted in SharedPreferences and used to sign
 * later API requests with an authorization header. Most instance methods read a weakly held
 * context, so setCommonArgs must run first, and initConfig must run before the role and mode
 * fields matter. When another app registers as token provider, lookups go through its content
 * provider or an implicit service, and replies return via onReceivedAuthToken. Concurrent
 * refreshes for one packet share a single request: later callers only join a per-key callback
 * queue that is drained on success or failure.
 */
package com.dralatro.thirdauth.util

import android.annotation.SuppressLint
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.database.Cursor
import android.net.Uri
import android.os.Build
import android.os.SystemClock
import android.provider.Settings
import android.text.TextUtils
import android.util.Pair
import com.google.gson.Gson
import com.dralatro.foreignauth.ForeignAuth
import com.dralatro.provider.UserDbSearch
import com.dralatro.thirdauth.AuthScheme
import com.dralatro.thirdauth.api.IAppAPICallback
import com.dralatro.thirdauth.api.ICallback
import com.dralatro.thirdauth.api.IExternalStorageCompat
import com.dralatro.thirdauth.api.ThirdAuthStorageImpl
import com.dralatro.thirdauth.bean.network.GrantedAuthToken
import com.dralatro.thirdauth.bean.response.ResponseAuthToken
import com.dralatro.thirdauth.exception.ThirdAuthException
import io.reactivex.Single
import io.reactivex.SingleObserver
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Request
import okhttp3.Response
import java.io.IOException
import java.lang.ref.WeakReference
import java.util.Arrays
import java.util.HashSet
import java.util.Random
import java.util.TreeMap
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ConcurrentLinkedQueue
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicLong
import java.util.regex.Pattern

/**
 * Singleton whose only constructor call sits in the companion's instance getter. The companion
 * keeps process-wide configuration and credentials. The instance keeps the context reference,
 * token caches, pending callback queues and the provider-state cache.
 */
@Suppress("WeakerAccess", "unused", "DEPRECATION", "StaticFieldLeak")
class AuthManager private constructor() {
    companion object {
        private const val TAG = "AuthManager"

        private const val SP_NAME_THIRD_AUTH = "third_auth"

        /**
         * Filled only inside the instance getter with "unknown" and "0123456789ABCDEF". Because
         * that getter is the only place an AuthManager is constructed, any instance method that
         * reaches isValidSerial finds it populated.
         */
        @Volatile
        private var sInvalidSerialSet: MutableSet<String>? = null
        @SuppressLint("StaticFieldLeak")
        @Volatile
        private var sInstance: AuthManager? = null
        /**
         * Holds the subscriptions of in-flight Rx requests. cancelRequest disposes it and sets it
         * to null, so the next compositeDisposable read creates a fresh container. A disposed
         * CompositeDisposable would dispose anything added to it afterwards.
         */
        @Volatile
        private var sDisposable: CompositeDisposable? = null
        /**
         * When true, getAuthTokenUrl builds token URLs on the debug host constant instead of the
         * normal one.
         */
        @Volatile
        private var isDebugHost = false
        /**
         *
         * 多个APP共享AppId的开关
         */
        private var isAppIdShared = false

        /**
         * Backs both the external auth-info file read by checkAuthInfo and the shared auth
         * document used when an app id is shared between apps.
         */
        private val sExternalStorageImpl: IExternalStorageCompat = ThirdAuthStorageImpl()

        /**
         * Set by initConfig to true for any ROLE string containing "provider". It switches
         * checkAuthInfo, preprocessExternalPacket, writeUserInputAuthInfo and
         * updateTokenProviderFlag to their token-holder branches.
         */
        private val isTokenProvider = AtomicBoolean()
        /**
         *
         * 令牌持有者角色
         *
         */
        private var sRole = 0
        /**
         *
         * 个人产品形态
         *
         */
        private var sPersonalCenterMode = 32
        /**
         *
         * 使用环境
         *
         */
        private var sUseEnvironment = 48
        /**
         * Fixes the order of every four-element auth-info array in this class: index 0 app id, 1
         * secret, 2 unionid, 3 package. writeAuthInfo rejects arrays of any other length.
         */
        private val SP_KEY_THIRD_AUTH_INFO = arrayOf("app_id", "app_sec", "unionid", "package")

        /**
         * Empty until setAuthInfo runs, directly or through writeAuthInfo. selfAuthInfoPacket and
         * getAuthInfo read these values at call time.
         */
        private var APP_ID = ""
        private var APP_SEC = ""
        private var UNIONID = ""
        private var PACKAGE = ""
        /**
         *
         * 可通过 setDeviceInfo 设置
         */
        private var SERIAL: String? = null

        /**
         * Set only through setDeviceInfo. When both are null, thirdSn signs with
         * ForeignAuth.getSn3; if either is set, it switches to getSn4 with the two strings
         * concatenated.
         */
        private var MANUFACTURER: String? = null
        private var BRAND: String? = null

        /**
         * Assigned in the instance initializer. Static helpers that use it, such as
         * readAccessToken and writeAccessToken, throw UninitializedPropertyAccessException if no
         * instance has been created yet.
         */
        private lateinit var sGson: Gson

        /**
         * Name of the Boolean field that initConfig reads reflectively from the config class.
         */
        private const val FIELD_NAME_APP_ID_SHARED = "APP_ID_SHARED"

        /**
         * Lazily creates the container with double-checked locking on the class object.
         * sDisposable is volatile, so the inner null check sees a value another thread has just
         * set.
         */
        @JvmStatic
        val compositeDisposable: CompositeDisposable?
            get() {
                if (sDisposable == null) {
                    synchronized(AuthManager::class.java) {
                        if (sDisposable == null) {
                            sDisposable = CompositeDisposable()
                        }
                    }
                }
                return sDisposable
            }

        /**
         * Double-checked creation of the singleton. It also seeds the invalid-serial set in the
         * same locked block, so that set exists before any instance becomes visible.
         */
        @JvmStatic
        val instance: AuthManager?
            get() {
                if (sInstance == null) {
                    synchronized(AuthManager::class.java) {
                        if (sInstance == null) {
                            sInstance = AuthManager()
                            sInvalidSerialSet = HashSet()
                            sInvalidSerialSet!!.add("unknown")
                            sInvalidSerialSet!!.add("0123456789ABCDEF")
                            Logger.w(TAG, "getInstance: instantiated")
                        }
                    }
                }
                return sInstance
            }

        /** Kotlin callers' getInstance(); Java callers reach the getter of instance. */
        @JvmName("getInstanceNonNull")
        fun getInstance(): AuthManager = instance!!

        /**
         * Builds a new packet from the current static credentials on every read, so later
         * setAuthInfo calls are reflected. Mode 34 (set by the provider_login role) turns off the
         * virtual uid. curUidWhenCreated may query provider state and the user database through
         * getUidCompat.
         */
        val selfAuthInfoPacket: AuthInfoPacket
            @JvmStatic
            get() {
                val packet = AuthInfoPacket(APP_ID, APP_SEC, UNIONID, PACKAGE, isAppIdShared)
                when (sPersonalCenterMode) {
                    34 -> {
                        packet.isUseVirtualUid = false
                    }
                }
                // The uid is frozen at creation because getPendingRequestQueuePrimaryKey uses it.
                // The queue key therefore stays stable even if login state changes while a request
                // is pending.
                packet.curUidWhenCreated = instance!!.getUidCompat(packet)
                return packet
            }

        @JvmStatic
        val useEnvironment: Int
            get() = sUseEnvironment

        /**
         * Stops delivery of every in-flight Rx result, then fails every queued token callback with
         * "-7" through cancelPendingUpdateRequests. A disposal exception is only logged, and
         * pending callbacks are still failed.
         */
        @JvmStatic
        fun cancelRequest() {
            if (sDisposable != null && !sDisposable!!.isDisposed) {
                try {
                    Logger.i(TAG, "cancelRequest: with size of " + sDisposable!!.size())
                    sDisposable!!.dispose()
                    Logger.i(TAG, "cancelRequest: now size of " + sDisposable!!.size())
                    sDisposable = null
                } catch (e: Exception) {
                    Logger.mw(TAG, "cancelRequest: ", e)
                }
            }
            instance!!.cancelPendingUpdateRequests()
        }

        /**
         * Returns (source, four-element info). It starts from the local source flag and the static
         * credentials. A non-provider app that finds a provider in another package replaces both
         * with the provider's auth_info row. Source "1" is what writeUserInputAuthInfo stores
         * after user input. Example: local source "1", provider row with source "0" and a
         * non-empty id and secret, so the local flag is rewritten to "0".
         */
        @JvmStatic
        fun checkAuthInfo(context: Context?): Pair<String, Array<String?>> {
            if (context == null) {
                throw NullPointerException("无法读取信息")
            }
            val authInfoSource = readAuthInfoSource(context)
            var resource = Pair(authInfoSource, getAuthInfo())
            // Becomes true whenever a provider is found, even when it is this app's own package.
            // The fallback below then skips the external file unless this app is itself the
            // provider.
            var needCheck = false
            if (!isTokenProvider.get()) {
                Logger.i(TAG, "checkAuthInfo: 普通应用")
                val exists = CommonUtils.queryTokenProviderExists(context)
                if (exists.first) {
                    needCheck = true
                    if (!TextUtils.equals(exists.second, context.packageName)) {
                        var exception: Exception? = null
                        try {
                            context.contentResolver.query(
                                Uri.parse("content://com.dralatro.thirdauth.provider/auth_info"),
                                null, null, null, null
                            )?.use { cursor ->
                                if (cursor.moveToNext()) {
                                    // The info column is a comma-joined list, the same format
                                    // writeUserInputAuthInfo sends to the provider with
                                    // TextUtils.join.
                                    resource = Pair(
                                        cursor.getString(cursor.getColumnIndex("auth_info_source")),
                                        Pattern.compile(",").split(cursor.getString(cursor.getColumnIndex("auth_info")))
                                    )
                                }
                            }
                        } catch (e: Exception) {
                            exception = e
                        }
                        if (exception != null) {
                            Logger.w(TAG, "checkAuthInfo: " + exception.message)
                        }
                    }
                }
            }
            val info = resource.second
            // Takes this branch only when both app id and secret are present and the data did not
            // come from user input. Otherwise the code may fall back to the external file.
            if (!TextUtils.isEmpty(info[0]) && !TextUtils.isEmpty(info[1]) && "1" != resource.first) {
                if ("1" == authInfoSource) {
                    writeAuthInfoSource(context, resource.first)
                }
            } else if (isTokenProvider.get() || !needCheck) {
                // 令牌持有者或者无法定位到令牌持有者的情况下，再检查文件
                val info2 = sExternalStorageImpl.readExternalAuthInfo(context)
                // The external data is accepted only as exactly two elements, id and secret. The
                // null unionid and package make writeAuthInfo keep the stored values, and the
                // source is reset to "0".
                if (info2.size == 2) {
                    writeAuthInfoSource(context, "0")
                    writeAuthInfo(context, arrayOf(info2[0], info2[1], null, null))
                    resource = Pair("0", getAuthInfo())
                }
            }
            return resource
        }

        /**
         * A fresh array in SP_KEY_THIRD_AUTH_INFO order, built from the static fields rather than
         * from SharedPreferences.
         */
        @JvmStatic
        fun getAuthInfo(): Array<String?> {
            return arrayOf(APP_ID, APP_SEC, UNIONID, PACKAGE)
        }

        /**
         * 日志用的认证信息，不含 app_sec
         */
        private fun authInfoForLog(): String {
            return Arrays.toString(arrayOf(APP_ID, UNIONID, PACKAGE))
        }

        /**
         * Like authInfoForLog, it leaves the secret out and adds the package of the app that built
         * the packet.
         */
        private fun packetForLog(packet: AuthInfoPacket): String {
            return Arrays.toString(arrayOf(packet.appId, packet.unionid, packet.pkg, packet.appPkg))
        }

        /**
         * Reads APP_ID_SHARED, ROLE and USE_ENVIRONMENT reflectively from the given config class.
         * A missing field counts as null. An unknown or null role leaves sRole and
         * sPersonalCenterMode unchanged. Only the three provider roles move the mode off its
         * default of 32. Nothing is reset, so a second call with fewer fields keeps the earlier
         * values.
         */
        @JvmStatic
        fun initConfig(configClazz: Class<*>) {
            // The lambda is invoked at once. A null result from the reflective read counts as
            // false.
            isAppIdShared = {
                val value = CommonUtils.getDeclaredField(
                    configClazz,
                    Boolean::class.javaObjectType,
                    FIELD_NAME_APP_ID_SHARED,
                    null
                ) as Boolean?
                value != null && value
            }()

            val role = CommonUtils.getDeclaredField(
                configClazz,
                String::class.java,
                "ROLE",
                null
            ) as String?
            isTokenProvider.set(role != null && role.contains("provider"))
            Logger.i(TAG, "initConfig: isTokenProvider ${isTokenProvider.get()}")

            // Example: ROLE "provider_login" gives isTokenProvider true, sRole 5 and mode 34. ROLE
            // "app" gives sRole 0 and leaves the mode at 32.
            when (role) {
                "app" -> {
                    sRole = 0
                }
                "app_entire" -> {
                    sRole = 2
                }
                "app_entire_append" -> {
                    sRole = 3
                }
                "provider_simply_auth" -> {
                    sRole = 4
                    sPersonalCenterMode = 33
                }
                "provider_login" -> {
                    sRole = 5
                    sPersonalCenterMode = 34
                }
                "provider_third_login" -> {
                    sRole = 6
                    sPersonalCenterMode = 35
                }
            }

            val environment = CommonUtils.getDeclaredField(
                configClazz,
                String::class.java,
                "USE_ENVIRONMENT",
                null
            ) as String?
            if ("DEMO" == environment) {
                sUseEnvironment = 49
            }
        }

        /**
         * True only when the config class has an AUTH_ENABLED field holding Boolean true. A
         * missing or null field gives false.
         */
        @JvmStatic
        fun isNeedAuth(configClazz: Class<*>): Boolean {
            val value = CommonUtils.getDeclaredField(
                configClazz,
                Boolean::class.javaObjectType,
                "AUTH_ENABLED",
                null
            ) as Boolean?
            return value != null && value
        }


        /**
         * Acts only when this app is the token provider. A packet for this app's own package gets
         * this app's stored credentials. A packet with an empty unionid gets this app's unionid.
         * Fields are vals, so a new packet is built, and the caller's force-login flag, appPkg and
         * uid are copied back because the constructor resets appPkg from the context. In mode 34
         * the virtual uid then follows the inverse of the force-login flag.
         */
        @JvmStatic
        fun preprocessExternalPacket(packet: AuthInfoPacket): AuthInfoPacket {
            var p = packet
            Logger.i(TAG, "preprocessExternalPacket: packet -> ${packetForLog(p)}")
            if (isTokenProvider.get()) {
                val tmpForceCheckLogin = p.isForceCheckLogin
                val appPkg = p.appPkg
                val curUidWhenCreated = p.curUidWhenCreated
                if (TextUtils.equals(p.pkg, PACKAGE)) {
                    p = AuthInfoPacket(APP_ID, APP_SEC, UNIONID, PACKAGE, p.isAppIdShared)
                    p.isForceCheckLogin = tmpForceCheckLogin
                    p.appPkg = appPkg
                    p.curUidWhenCreated = curUidWhenCreated
                } else if (TextUtils.isEmpty(p.unionid)) {
                    p = AuthInfoPacket(p.appId, p.appSec, UNIONID, p.pkg, p.isAppIdShared)
                    p.isForceCheckLogin = tmpForceCheckLogin
                    p.appPkg = appPkg
                    p.curUidWhenCreated = curUidWhenCreated
                }
            }
            if (sPersonalCenterMode == 34) {
                p.isUseVirtualUid = !p.isForceCheckLogin
            }
            return p
        }

        @JvmStatic
        fun readAccessToken(context: Context?): GrantedAuthToken? {
            return AuthManager.readAccessToken(context, selfAuthInfoPacket)
        }

        /**
         * Looks up the token JSON under the pkg/uid/unionid key. A missing key gives "", which
         * Gson parses to null, so the result is null. Malformed JSON gives an empty
         * GrantedAuthToken instead. Null context or packet also gives null.
         */
        @JvmStatic
        fun readAccessToken(context: Context?, packet: AuthInfoPacket?): GrantedAuthToken? {
            if (context == null || packet == null) {
                return null
            } else {
                val token = context.getSharedPreferences(SP_NAME_THIRD_AUTH, Context.MODE_PRIVATE)
                    .getString(instance!!.getTokenTablePrimaryKey(packet), "")
                return try {
                    sGson.fromJson(token, GrantedAuthToken::class.java)
                } catch (e: Exception) {
                    GrantedAuthToken()
                }
            }
        }

        /**
         * Reads the stored four values with "" for any missing key. It does not update the static
         * fields; writeAuthInfo and setAuthInfo do that.
         */
        @JvmStatic
        fun readAuthInfo(context: Context): Array<String?> {
            val preferences = context.getSharedPreferences(SP_NAME_THIRD_AUTH, Context.MODE_PRIVATE)
            val result = arrayOfNulls<String>(4)
            result[0] = preferences.getString(SP_KEY_THIRD_AUTH_INFO[0], "")
            result[1] = preferences.getString(SP_KEY_THIRD_AUTH_INFO[1], "")
            result[2] = preferences.getString(SP_KEY_THIRD_AUTH_INFO[2], "")
            result[3] = preferences.getString(SP_KEY_THIRD_AUTH_INFO[3], "")
            return result
        }

        /**
         * Defaults to "0" when nothing was written. writeUserInputAuthInfo writes "1" and
         * checkAuthInfo may overwrite it.
         */
        @JvmStatic
        fun readAuthInfoSource(context: Context): String {
            return context.getSharedPreferences(
                SP_NAME_THIRD_AUTH,
                Context.MODE_MULTI_PROCESS
            ).getString("auth_info_source", "0")!!
        }


        /**
         * The source depends on mTokenProvider as last set by updateTokenProviderFlag. With 0 the
         * local preferences are read. With 1 the provider's vir_srl row is read, giving "" when
         * the row is missing or the query throws. Any other value gives "".
         */
        @JvmStatic
        fun readVirtualSerial(context: Context): String {
            return if (instance!!.mTokenProvider == 0) {
                Logger.i(TAG, "readVirtualSerial: 从sp")
                context.getSharedPreferences(SP_NAME_THIRD_AUTH, Context.MODE_MULTI_PROCESS)
                    .getString("vir_srl", "")!!
            } else if (instance!!.mTokenProvider == 1) {
                Logger.i(TAG, "readVirtualSerial: 从provider")
                val resolver = context.contentResolver
                var serial = ""
                var exception: Exception? = null
                try {
                    resolver.query(
                        Uri.parse("content://com.dralatro.thirdauth.provider/vir_srl"),
                        null, null, null, null
                    )?.use { cursor ->
                        if (cursor.moveToNext()) {
                            serial = cursor.getString(cursor.getColumnIndex("vir_srl"))
                        }
                    }
                } catch (e: Exception) {
                    exception = e
                }
                if (exception != null) {
                    Logger.w(TAG, "readVirtualSerial: " + exception.message)
                }
                serial
            } else {
                ""
            }
        }

        /**
         * Each value goes through CommonUtils.getQueryString before being stored in the static
         * fields used by every packet built afterwards.
         */
        @JvmStatic
        fun setAuthInfo(appId: String?, appSec: String?, unionid: String?, pkg: String?) {
            APP_ID = CommonUtils.getQueryString(appId)
            APP_SEC = CommonUtils.getQueryString(appSec)
            UNIONID = CommonUtils.getQueryString(unionid)
            PACKAGE = CommonUtils.getQueryString(pkg)
        }

        /**
         * A non-empty serial overrides every other source in the serial getter. Manufacturer and
         * brand select the signing variant in thirdSn.
         */
        @JvmStatic
        fun setDeviceInfo(manufacturer: String?, brand: String?, serial: String?) {
            MANUFACTURER = manufacturer
            BRAND = brand
            SERIAL = serial
        }

        @JvmStatic
        fun setIsDebugHost(isDebugHost: Boolean) {
            Companion.isDebugHost = isDebugHost
        }

        /**
         * Skips null context, empty key or null token. commit writes synchronously, so a
         * readAccessToken right after sees the value.
         */
        @JvmStatic
        fun writeAccessToken(context: Context?, key: String?, token: GrantedAuthToken?) {
            if (context == null || TextUtils.isEmpty(key) || token == null) {
                return
            }
            context.getSharedPreferences(SP_NAME_THIRD_AUTH, Context.MODE_MULTI_PROCESS)
                .edit().putString(key, sGson.toJson(token)).commit()
        }

        /**
         * Null entries keep the stored value, and the caller's array is filled with it in place.
         * Example: stored unionid "u" and package "p", input ["id","sec",null,null]. Only id and
         * secret are written, the statics become id, sec, u, p, and the input array becomes
         * ["id","sec","u","p"].
         */
        @JvmStatic
        fun writeAuthInfo(context: Context?, info: Array<String?>?) {
            if (context == null) {
                throw NullPointerException("无法写入信息")
            }
            if (info == null || info.size != SP_KEY_THIRD_AUTH_INFO.size) {
                throw IllegalArgumentException("info数组必须有" + SP_KEY_THIRD_AUTH_INFO.size + "个元素")
            }
            val editor = context.getSharedPreferences(SP_NAME_THIRD_AUTH, Context.MODE_PRIVATE).edit()
            // Read before apply, so the null slots are filled from values stored before this
            // write.
            val oldInfo = readAuthInfo(context)
            for (i in SP_KEY_THIRD_AUTH_INFO.indices) {
                if (info[i] != null) {
                    editor.putString(SP_KEY_THIRD_AUTH_INFO[i], info[i])
                } else {
                    info[i] = oldInfo[i]
                }
            }
            editor.apply()
            setAuthInfo(info[0], info[1], info[2], info[3])
        }

        @JvmStatic
        fun writeAuthInfoSource(context: Context, source: String?) {
            context.getSharedPreferences(
                SP_NAME_THIRD_AUTH,
                Context.MODE_MULTI_PROCESS
            ).edit().putString("auth_info_source", source).apply()
        }

        /**
         * Keeps user-entered credentials. Locally only the first two elements are stored. When
         * another app is provider, the whole array goes comma-joined to its auth_info insert, and
         * success means a non-null returned Uri. Only on success is the source flag set to "1". A
         * null context or fewer than two elements throws.
         */
        @JvmStatic
        fun writeUserInputAuthInfo(context: Context?, info: Array<String?>?): Boolean {
            if (context == null) {
                throw NullPointerException("无法写入信息")
            }
            if (info == null || info.size < 2) {
                throw IllegalArgumentException("info数组至少要有2个元素")
            }
            var success = false
            if (isTokenProvider.get()) {
                writeAuthInfo(context, arrayOf(info[0], info[1], null, null))
                success = true
            } else {
                val exists = CommonUtils.queryTokenProviderExists(context)
                if (!exists.first || TextUtils.equals(exists.second, context.packageName)) {
                    writeAuthInfo(context, arrayOf(info[0], info[1], null, null))
                    success = true
                } else {
                    try {
                        val resolver = context.contentResolver
                        val value = ContentValues()
                        value.put("user_input_auth_info", TextUtils.join(",", info))
                        val uri = resolver.insert(Uri.parse("content://com.dralatro.thirdauth.provider/auth_info"), value)
                        if (uri != null) {
                            success = true
                        }
                    } catch (e: Exception) {
                        Logger.w(TAG, "writeUserInputAuthInfo: " + e.message)
                    }
                }
            }
            if (success) {
                writeAuthInfoSource(context, "1")
            }
            return success
        }

        /**
         * Stores the fallback serial locally with a synchronous commit, so the next
         * readVirtualSerial from local preferences finds it.
         */
        private fun writeVirtualSerial(context: Context, serial: String) {
            context.getSharedPreferences(SP_NAME_THIRD_AUTH, Context.MODE_MULTI_PROCESS)
                .edit().putString("vir_srl", serial).commit()
        }
    }


    /**
     * Last state computed with isNeedCheckState true. It stays valid until the elapsedRealtime
     * deadline in mStateCacheTimeout.
     */
    @Volatile
    private var mTokenProviderStateCache = 0
    /**
     * One-shot flag. Both argument-less updateAuthTokenSmart variants copy it into the packet and
     * then reset it to true, so setForceCheckLogin(false) affects only the next call.
     */
    private var mForceCheckLogin = true
    /**
     * Weak, so the manager does not keep the caller's context alive. Many methods dereference it
     * with !!, so it must have been set by setCommonArgs or one of the clear methods.
     */
    private var mContextRef: WeakReference<Context?> = WeakReference(null)
    /**
     *
     * 标明令牌所在位置。0 表示本地sp，1 表示令牌提供者
     *
     */
    @Volatile
    private var mTokenProvider = 0

    /**
     * Maps "pkg/unionid" to the uid segment of the last token key used, and "pkg/unionid/virtual"
     * to the last virtual uid. getUidCompat reads this map when it cannot resolve a logged-in
     * user.
     */
    private val mLastUsedUidTable = ConcurrentHashMap<String, String>()
    /**
     *
     * AuthInfoPacket与令牌一起作为值
     */
    private val mTokenTable = ConcurrentHashMap<String, Pair<AuthInfoPacket, GrantedAuthToken?>>()
    /**
     * Keyed by getPendingRequestQueuePrimaryKey. A non-empty queue means a token request for that
     * key is in flight. Queues stay in the map after they are drained.
     */
    private val mPendingUpdateRequestQueues = ConcurrentHashMap<String, ConcurrentLinkedQueue<ICallback<GrantedAuthToken>>>()

    /**
     * Elapsed-time deadline for the provider-state cache. It starts at 0, so the first
     * updateTokenProviderFlag call always computes the state.
     */
    private val mStateCacheTimeout = AtomicLong()

    /**
     * The instance initializer is the only place sGson is assigned, which is why the static token
     * helpers need an instance first.
     */
    init {
        sGson = Gson()
    }

    /**
     * Creates the queue on first use for a key and appends to it afterwards. The callback is later
     * answered by the default consumers, onReceivedAuthToken or cancelPendingUpdateRequests,
     * whichever drains the queue first.
     */
    private fun pendingRequestEnqueue(packet: AuthInfoPacket, callback: ICallback<GrantedAuthToken>) {
        val queuePrimaryKey = getPendingRequestQueuePrimaryKey(packet)
        Logger.i(TAG, "pendingRequestEnqueue: request of $queuePrimaryKey")
        if (mPendingUpdateRequestQueues.containsKey(queuePrimaryKey)) {
            mPendingUpdateRequestQueues[queuePrimaryKey]!!.add(callback)
        } else {
            val queue = ConcurrentLinkedQueue<ICallback<GrantedAuthToken>>()
            queue.add(callback)
            mPendingUpdateRequestQueues[queuePrimaryKey] = queue
        }
    }

    /**
     * Returns true at once for packets without a shared app id. Otherwise it reads the shared
     * document and requires its first entry to equal this packet's token key. If the stored token
     * parses and differs from the cached one by toString, it is adopted through refreshAuthToken
     * without rewriting the document. A missing document, another key, or an unparsable or null
     * token returns false, which isTokenPredictedExpired treats as expired.
     */
    @Synchronized
    private fun checkSharedAuthInfo(packet: AuthInfoPacket, cachedToken: GrantedAuthToken?): Boolean {
        if (!packet.isAppIdShared) {
            return true
        }
        var result = true
        val priKey = getTokenTablePrimaryKey(packet)
        val info = readSharedAuthDocument(packet)
        Logger.i(TAG, "checkSharedAuthInfo: info key: ${info.firstOrNull()}")
        if (info.size >= 2 && TextUtils.equals(priKey, info[0])) {
            try {
                val token = sGson.fromJson(info[1], GrantedAuthToken::class.java)
                if (token != null) {
                    if (cachedToken == null || !TextUtils.equals(token.toString(), cachedToken.toString())) {
                        refreshAuthToken(packet, token, false)
                    }
                } else {
                    result = false
                }
            } catch (e: Exception) {
                Logger.mw(TAG, "checkSharedAuthInfo: Parsing GrantedAuthToken failed: " + e.message)
                result = false
            }
        } else {
            result = false
        }
        return result
    }

    /**
     * Returns the provider's token_provider_state column, or -1 when the cursor is null or empty,
     * or when anything throws, including a cleared context reference. The cursor is closed in
     * every case.
     */
    private fun checkTokenProviderStateExternal(): Int {
        val tick = System.currentTimeMillis()
        var cursor: Cursor? = null
        var state = -1
        try {
            cursor = mContextRef.get()!!.contentResolver.query(
                Uri.parse("content://com.dralatro.thirdauth.provider/state"),
                null, null, null, null
            )
            if (cursor != null && cursor.moveToNext()) {
                state = cursor.getInt(cursor.getColumnIndex("token_provider_state"))
            }
            Logger.i(TAG, "checkTokenProviderStateExternal: get state: $state in ${System.currentTimeMillis() - tick} ms")
        } catch (e: Exception) {
            Logger.w(TAG, "checkTokenProviderStateExternal: " + e.message)
        } finally {
            cursor?.close()
        }
        return state
    }

    /**
     * Forwards any throwable unchanged to the app-level callback used by requestWithThirdAuth.
     */
    private fun getDefaultErrorConsumer(callback: IAppAPICallback): Consumer<Throwable> {
        return Consumer { callback.onFailure(it) }
    }

    /**
     * Drains every callback waiting on this packet's key. ThirdAuthException errors pass their
     * errno, message and service flag; anything else becomes "-4". The key uses the packet's
     * frozen curUidWhenCreated, so it matches the key used when the request was queued.
     */
    private fun getDefaultErrorConsumer(packet: AuthInfoPacket): Consumer<Throwable> {
        return Consumer<Throwable> {
            val queuePrimaryKey = getPendingRequestQueuePrimaryKey(packet)
            if (mPendingUpdateRequestQueues.containsKey(queuePrimaryKey)) {
                val queue = mPendingUpdateRequestQueues[queuePrimaryKey]
                while (queue != null && !queue.isEmpty()) {
                    val callback = queue.poll()
                    if (callback != null) {
                        if (it is ThirdAuthException) {
                            callback.onFailure(
                                it.errno.toString() + "", it.message,
                                it.isServiceError, it
                            )
                        } else {
                            callback.onFailure("-4", "未知错误", false, it)
                        }
                    }
                }
            }
        }
    }

    /**
     * Passes the raw response body to the app callback on the thread the Single observes on.
     */
    private fun getDefaultSuccessConsumer(callback: IAppAPICallback): Consumer<String> {
        return Consumer { callback.onSuccess(it) }
    }

    /**
     * Used for the cached-token path of updateAuthTokenSmart, where no queue is involved.
     */
    private fun getDefaultSuccessConsumer(callback: ICallback<GrantedAuthToken>): Consumer<GrantedAuthToken> {
        return Consumer { callback.onSuccess(it) }
    }

    /**
     * Gives the same token to every callback queued for the packet, including the one whose call
     * started the request. Callbacks added while draining are answered too, as the loop runs until
     * the queue is empty.
     */
    private fun getDefaultSuccessConsumer(packet: AuthInfoPacket): Consumer<GrantedAuthToken> {
        return Consumer {
            val queuePrimaryKey = getPendingRequestQueuePrimaryKey(packet)
            if (mPendingUpdateRequestQueues.containsKey(queuePrimaryKey)) {
                val queue = mPendingUpdateRequestQueues[queuePrimaryKey]
                while (queue != null && !queue.isEmpty()) {
                    val callback = queue.poll()
                    Logger.i(TAG, "getDefaultSuccessConsumer accept: $callback")
                    callback?.onSuccess(it)
                }
            }
        }
    }

    /**
     * @return first: 令牌所在位置（0 本地sp，1 令牌提供者）；
     * second: 状态（-2 未检查，-1 令牌提供者不存在或查询失败，1 已登录，2 第三方已登录，3 未登录，4 第三方未登录）
     */
    private fun updateTokenProviderFlag(context: Context?, isNeedCheckState: Boolean): Pair<Int, Int> {
        // Inside the 2.5 s window, the cached pair is returned even when isNeedCheckState is
        // false. The provider location is not recomputed either.
        if (SystemClock.elapsedRealtime() <= mStateCacheTimeout.get()) {
            Logger.i(TAG, "updateTokenProviderFlag: hit state cache: $mTokenProviderStateCache")
            return Pair(mTokenProvider, mTokenProviderStateCache)
        }
        // When checking, the state stays 0 in any mode other than 34 or 35. When not checking, -2
        // marks the state as not evaluated.
        var state = if (isNeedCheckState) {
            0
        } else {
            -2
        }
        // This app holds the tokens itself, so tokens are always local. Login state comes from the
        // local checks for modes 34 and 35.
        if (isTokenProvider.get()) {
            Logger.i(TAG, "updateTokenProviderFlag: 个人中心")
            mTokenProvider = 0
            if (isNeedCheckState) {
                when (sPersonalCenterMode) {
                    34 -> {
                        state = if (CommonUtils.isUserLogin(context!!)) {
                            1
                        } else {
                            3
                        }
                    }
                    35 -> {
                        state = if (CommonUtils.isThirdPartyUserLogin()) {
                            2
                        } else {
                            4
                        }
                    }
                }
            }
        } else {
            Logger.i(TAG, "updateTokenProviderFlag: 普通应用")
            // The context is dereferenced here, so a non-provider app needs a context even for
            // this query.
            val existsResult = CommonUtils.queryTokenProviderExists(context!!)
            val tokenProviderExists = existsResult.first
            if (!tokenProviderExists) {
                mTokenProvider = 0
                state = -1
            } else {
                mTokenProvider = 0
                if (!TextUtils.equals(existsResult.second, context!!.packageName)) {
                    // Another app is provider, so its reported state decides. Any answer other
                    // than -1 moves token handling to it, except role 3 (app_entire_append) with
                    // state 0. Example: sRole 3 and state 0 keep mTokenProvider at 0; sRole 0 and
                    // state 1 set it to 1.
                    state = checkTokenProviderStateExternal()
                    if (state != -1) {
                        if (sRole != 3 || state != 0) {
                            mTokenProvider = 1
                        }
                    }
                } else if (isNeedCheckState) {
                    when (sPersonalCenterMode) {
                        34 -> {
                            state = if (CommonUtils.isUserLogin(context)) {
                                1
                            } else {
                                3
                            }
                        }
                        35 -> {
                            state = if (CommonUtils.isThirdPartyUserLogin()) {
                                2
                            } else {
                                4
                            }
                        }
                    }
                }
            }
        }
        // Only checked results are cached, with a deadline 2500 ms ahead on the elapsedRealtime
        // clock. mTokenProvider was already updated either way.
        if (isNeedCheckState) {
            mTokenProviderStateCache = state
            mStateCacheTimeout.set(SystemClock.elapsedRealtime() + 2500L)
        }
        return Pair(mTokenProvider, state)
    }

    /**
     * With a token, the key's uid comes from token.uid, prefixed "virtual_" for virtual-uid
     * packets. Without a token, the key falls back to getUidCompat.
     */
    private fun refreshAuthToken(
        packet: AuthInfoPacket,
        newToken: GrantedAuthToken?,
        isRewritePersistent: Boolean
    ) {
        val key = getTokenTablePrimaryKey(packet, newToken)
        refreshAuthToken(key, packet, newToken, isRewritePersistent)
    }

    /**
     * Stores the pair in memory, then records the uid segment between the first and last "/".
     * Example: key "com.a/virtual_42/u1" stores "virtual_42" under "com.a/u1", and also under
     * "com.a/u1/virtual" when the packet uses virtual uids. A key like "com.a//u1" has an empty
     * segment and is skipped. The token is always persisted locally; the shared document is
     * rewritten only for shared app ids when isRewritePersistent is true.
     */
    private fun refreshAuthToken(
        key: String, packet: AuthInfoPacket, newToken: GrantedAuthToken?,
        isRewritePersistent: Boolean
    ) {
        Logger.i(TAG, "refreshAuthToken: token key: $key")
        mTokenTable[key] = Pair(packet, newToken)
        val prevIndex = key.indexOf("/")
        val lastIndex = key.lastIndexOf("/")
        if (lastIndex > prevIndex + 1) {
            val uidKey = packet.pkg + "/" + packet.unionid
            mLastUsedUidTable[uidKey] = key.substring(prevIndex + 1, lastIndex)
            if (packet.isUseVirtualUid) {
                mLastUsedUidTable["$uidKey/virtual"] = key.substring(prevIndex + 1, lastIndex)
            }
        }

        writeAccessToken(mContextRef.get(), key, newToken)
        if (packet.isAppIdShared && isRewritePersistent) {
            writeSharedAuthDocument(key, newToken)
        }
    }

    /**
     * Wraps an async OkHttp call in a Single that runs on the io scheduler and delivers on the
     * main thread. The header signs the URL's query parameters with the given token. Any HTTP
     * response, whatever its status code, counts as success with its body; an IOException becomes
     * "-2" and a build failure "-1". The disposable joins the shared container so cancelRequest
     * stops delivery.
     */
    private fun requestWithThirdAuth(authToken: GrantedAuthToken?, unEncodedUrl: String, callback: IAppAPICallback) {
        val disposable = object : Single<String>() {
            override fun subscribeActual(observer: SingleObserver<in String>) {
                try {
                    Logger.i(TAG, "requestWithThirdAuth: url->$unEncodedUrl")
                    val request = Request.Builder().apply {
                        header("RB-Authorization", getRBAuthorization(authToken, unEncodedUrl))
                        url(unEncodedUrl)
                    }.build()
                    Logger.i(TAG, "requestWithThirdAuth: header->" + request.headers().names())
                    NetUtils.getOkHttpClient(null).newCall(request).enqueue(object : Callback {
                        override fun onFailure(call: Call, e: IOException) {
                            Logger.w(TAG, "requestWithThirdAuth onFailure: " + e.message)
                            observer.onError(ThirdAuthException(-2, "网络错误", false, e))
                        }

                        override fun onResponse(call: Call, response: Response) {
                            observer.onSuccess(NetUtils.getResponseBody(response))
                        }
                    })
                } catch (e: Exception) {
                    observer.onError(ThirdAuthException(-1, "内部错误", false, e))
                }
            }
        }.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
            .subscribe(getDefaultSuccessConsumer(callback), getDefaultErrorConsumer(callback))
        compositeDisposable!!.add(disposable)
    }

    /**
     * Passes this packet's token key as the lookup key for the shared document.
     */
    private fun readSharedAuthDocument(packet: AuthInfoPacket): Array<String?> {
        val priKey = getTokenTablePrimaryKey(packet)
        return sExternalStorageImpl.readSharedAuthDocument(mContextRef.get(), arrayOf(priKey))
    }

    /**
     * Synchronized so the emptiness check, starting a request and enqueueing happen together
     * relative to other calls on this instance. A network request starts only when no callback is
     * waiting for this key. The caller's callback is queued in every case and answered when that
     * request's consumer drains the queue.
     */
    @Synchronized
    private fun updateAuthToken(
        packet: AuthInfoPacket, grantType: AuthScheme,
        callback: ICallback<GrantedAuthToken>
    ) {
        Logger.logTrace(
            Logger.LogInfo(
                Thread.currentThread().stackTrace,
                "updateAuthToken: auth info: "
                        + authInfoForLog()
                        + "\nGrantedAuthToken local expire_expect: "
                        + readAccessToken(mContextRef.get(), packet)?.expire_expect
            )
        )
        val queuePrimaryKey = getPendingRequestQueuePrimaryKey(packet)
        var isUpdating = false
        if (mPendingUpdateRequestQueues.containsKey(queuePrimaryKey)) {
            val queue = mPendingUpdateRequestQueues[queuePrimaryKey]
            isUpdating = !queue!!.isEmpty()
        }
        Logger.i(TAG, "updateAuthToken: token of $queuePrimaryKey is updating: $isUpdating")
        if (!isUpdating) {
            val disposable = thirdAuthToken(packet, grantType)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(getDefaultSuccessConsumer(packet), getDefaultErrorConsumer(packet))
            compositeDisposable!!.add(disposable)
        }
        pendingRequestEnqueue(packet, callback)
    }

    /**
     * A cold Single that fetches a token when subscribed. An invalid serial fails with "-5" before
     * any network use. A failed response status becomes a service error carrying the server errno.
     * Missing data or a parse failure gives "-3". On success the token gets app_id and an absolute
     * expiry; expire_in 7200 means now plus 7,200,000 ms. It is stored before onSuccess, so queued
     * callbacks see the updated table.
     */
    private fun thirdAuthToken(packet: AuthInfoPacket, grantType: AuthScheme): Single<GrantedAuthToken> {
        return object : Single<GrantedAuthToken>() {
            override fun subscribeActual(observer: SingleObserver<in GrantedAuthToken>) {
                try {
                    if (!isValidSerial) {
                        observer.onError(ThirdAuthException(-5, "序列号无效", false))
                        return
                    }
                    val url = getAuthTokenUrl(packet, grantType, System.currentTimeMillis() / 1000)
                    Logger.i(TAG, "thirdAuthToken: url->${url.substringBefore('?')}")
                    val request = Request.Builder().apply {
                        url(url)
                        method("GET", null)
                    }.build()
                    NetUtils.getOkHttpClient(null).newCall(request).enqueue(object : Callback {
                        override fun onFailure(call: Call, e: IOException) {
                            Logger.w(TAG, "thirdAuthToken onFailure: " + e.message)
                            observer.onError(
                                ThirdAuthException(
                                    -2,
                                    "网络错误", false, e
                                )
                            )
                        }

                        override fun onResponse(call: Call, response: Response) {
                            val body = NetUtils.getResponseBody(response)
                            Logger.i(TAG, "thirdAuthToken response: ${response.code()}")
                            try {
                                val authToken = sGson.fromJson(body, ResponseAuthToken::class.java)
                                if (!authToken.isOk) {
                                    observer.onError(
                                        ThirdAuthException(
                                            authToken.errno, authToken.errmsg,
                                            true
                                        )
                                    )
                                } else if (authToken.data == null) {
                                    observer.onError(
                                        ThirdAuthException(
                                            -3, "令牌为空",
                                            false
                                        )
                                    )
                                } else {
                                    authToken.data!!.app_id = packet.appId
                                    authToken.data!!.expire_expect =
                                        System.currentTimeMillis() + authToken.data!!.expire_in * 1000L
                                    // Only the unionid scheme copies the packet's unionid into the
                                    // token. Other schemes keep whatever the server returned.
                                    if (grantType == AuthScheme.unionid) {
                                        authToken.data!!.unionid = CommonUtils.getQueryString(packet.unionid)
                                    }
                                    refreshAuthToken(packet, authToken.data, true)
                                    observer.onSuccess(authToken.data!!)
                                }
                            } catch (e: Exception) {
                                observer.onError(
                                    ThirdAuthException(
                                        -3, "令牌为空",
                                        false, e
                                    )
                                )
                            }
                        }
                    })
                } catch (e: Exception) {
                    observer.onError(
                        ThirdAuthException(
                            -1, "内部错误",
                            false, e
                        )
                    )
                }
            }
        }
    }

    /**
     * Blocking counterpart of thirdAuthToken. It calls execute, so it must not run on the main
     * thread. It returns null for an invalid serial, an IOException, a failed response status or
     * missing data, and it stores a successful token exactly as the async path does.
     */
    private fun thirdAuthTokenSync(packet: AuthInfoPacket, grantType: AuthScheme): GrantedAuthToken? {
        if (!isValidSerial) {
            return null
        }
        val url = getAuthTokenUrl(packet, grantType, System.currentTimeMillis() / 1000)
        Logger.i(TAG, "thirdAuthToken: url->${url.substringBefore('?')}")
        val request = Request.Builder().apply {
            url(url)
            method("GET", null)
        }.build()
        val call = NetUtils.getOkHttpClient(null).newCall(request)
        try {
            val response = call.execute()
            val body = NetUtils.getResponseBody(response)
            Logger.i(TAG, "thirdAuthTokenSync response: ${response.code()}")
            val authToken = sGson.fromJson(body, ResponseAuthToken::class.java)
            if (!authToken.isOk || authToken.data == null) {
                return null
            }
            authToken.data!!.app_id = packet.appId
            authToken.data!!.expire_expect = System.currentTimeMillis() + authToken.data!!.expire_in * 1000L
            if (grantType == AuthScheme.unionid) {
                authToken.data!!.unionid = CommonUtils.getQueryString(packet.unionid)
            }
            refreshAuthToken(packet, authToken.data, true)
            return authToken.data
        } catch (e: IOException) {
            Logger.w(TAG, "thirdAuthTokenSync: " + e.message)
        }
        return null
    }

    /**
     * @param accessToken
     * - null while requesting for auth token
     * - not null while requesting others
     */
    private fun thirdSn(
        isGetAuthToken: Boolean, packet: AuthInfoPacket?,
        timeStamp: String, encodeString: String, accessToken: String?
    ): String {
        // For token requests the signature comes from ForeignAuth using the packet's secret and
        // app id over the sorted parameter string, so packet must be non-null then. For other
        // requests it is the MD5 of the parameter string, access token and timestamp concatenated.
        // Example: manufacturer "X" with brand null signs with "X" through getSn4.
        return if (isGetAuthToken) {
            var manufacturer = MANUFACTURER
            var brand = BRAND
            if (manufacturer == null && brand == null) {
                ForeignAuth.getSn3(timeStamp, packet!!.appSec, packet.appId, encodeString)
            } else {
                if (manufacturer == null) {
                    manufacturer = ""
                }
                if (brand == null) {
                    brand = ""
                }
                Logger.i(TAG,"thirdSn: others==$manufacturer$brand");
                ForeignAuth.getSn4(timeStamp, packet!!.appSec, packet.appId, manufacturer + brand, encodeString)
            }
        } else {
            CommonUtils.getMd5(encodeString + accessToken + timeStamp)!!
        }
    }

    /**
     * Returns "" when no context is held; building a Request from that URL throws, which
     * thirdAuthToken reports as "-1". The TreeMap sorts keys, so the signed string and the query
     * list share one order: appid, bluetooth_mac, board and so on. The device and unionid schemes
     * both send grant_type "device", and unionid adds its own parameter. The sn parameter is
     * prepended and is not part of the signed string.
     */
    private fun getAuthTokenUrl(packet: AuthInfoPacket, grantType: AuthScheme, timeStamp: Long): String {
        val context = mContextRef.get() ?: return ""
        val timeStampString = "" + timeStamp
        // 方便排序
        val paramMap = TreeMap<String, String>()
        if (grantType == AuthScheme.device || grantType == AuthScheme.unionid) {
            paramMap["grant_type"] = AuthScheme.device.name
        } else {
            paramMap["grant_type"] = grantType.name
        }
        paramMap["appid"] = CommonUtils.getQueryString(packet.appId)
        paramMap["package"] = CommonUtils.getQueryString(packet.pkg)
        paramMap["timestamp"] = timeStampString
        paramMap["serial"] = serial
        paramMap["wifi_mac"] = CommonUtils.getQueryString(ForeignAuth.getWifiMAC(context))
        paramMap["bluetooth_mac"] = CommonUtils.getQueryString(ForeignAuth.getBluetoothMAC(context))
        paramMap["system_version"] = CommonUtils.getQueryString(ForeignAuth.system_version())
        paramMap["sdk"] = CommonUtils.getQueryString(ForeignAuth.sdk())
        paramMap["model"] = CommonUtils.getQueryString(ForeignAuth.model())
        paramMap["device"] = CommonUtils.getQueryString(ForeignAuth.device())
        paramMap["board"] = CommonUtils.getQueryString(ForeignAuth.board())
        paramMap["manufacturer"] = CommonUtils.getQueryString(ForeignAuth.manufacturer())
        when (grantType) {
            AuthScheme.dralatro_token -> {
                val timeTaken = System.currentTimeMillis()
                // The scheme that sends uid and token reads the current user. With no user or a
                // uid of 0 or less, both parameters are sent as empty strings.
                val userInfo = UserDbSearch.getInstance(mContextRef.get()).userInfo
                if (userInfo == null || userInfo.uid <= 0) {
                    paramMap["uid"] = ""
                    paramMap["token"] = ""
                } else {
                    paramMap["uid"] = userInfo.uid.toString() + ""
                    paramMap["token"] = CommonUtils.getQueryString(userInfo.token)
                }
                Logger.i(TAG, "getAuthTokenUrl: read uid in " + (System.currentTimeMillis() - timeTaken) + " ms")
            }
            AuthScheme.unionid -> {
                paramMap["unionid"] = CommonUtils.getQueryString(packet.unionid)
            }
            else -> {
            }
        }
        val host = if (isDebugHost) Constant.THIRD_MACHINE_HOST_DEBUG else Constant.THIRD_MACHINE_HOST
        val signature = thirdSn(true, packet, timeStampString, getEncodeString(paramMap), null)
        val builder = StringBuilder(host)
        builder.append("/v1/auth/token").append('?')
        builder.append("sn").append('=').append(signature)
        for ((key, value) in paramMap) {
            builder.append('&')
            builder.append(NetUtils.encodeParameter(key))
            builder.append('=')
            builder.append(NetUtils.encodeParameter(value))
        }
        return builder.toString()
    }

    private fun getTokenTablePrimaryKey(packet: AuthInfoPacket): String {
        return getTokenTablePrimaryKey(packet, null)
    }

    /**
     * Keys look like "pkg/uid/unionid". Example: package "com.a", token uid 42, virtual packet,
     * unionid "u1" gives "com.a/virtual_42/u1". Without a token and with no known uid the key
     * becomes "com.a//u1". A null pkg or unionid formats as "null".
     */
    private fun getTokenTablePrimaryKey(packet: AuthInfoPacket, token: GrantedAuthToken?): String {
        val uid: String
        if (token == null) {
            uid = getUidCompat(packet)
            Logger.i(TAG, "getTokenTablePrimaryKey: uid from getUidCompat: $uid")
        } else {
            uid = (if (packet.isUseVirtualUid) "virtual_" else "") + token.uid
            Logger.i(TAG, "getTokenTablePrimaryKey: uid from token: $uid")
        }
        val key = String.format("%s/%s/%s", packet.pkg, uid, packet.unionid)
        Logger.i(TAG, "getTokenTablePrimaryKey: $key")
        return key;
    }

    /**
     * Produces "k1=v1&k2=v2" in key order, with only the values passed through
     * NetUtils.encodeParameter. A null or empty map gives "". Token URLs and the authorization
     * header both sign this string.
     */
    private fun getEncodeString(paramMap: TreeMap<String, String>?): String {
        return if (paramMap == null || paramMap.isEmpty()) {
            ""
        } else {
            var index = 0
            val temp = StringBuilder()
            for ((key, value) in paramMap) {
                val j = index++
                if (j > 0) {
                    temp.append('&')
                }
                temp.append(key).append('=').append(NetUtils.encodeParameter(value))
            }
            Logger.i(TAG, "getEncodeString: ${paramMap.keys}")
            temp.toString()
        }
    }

    /**
     * Uses the real user id only when the packet forces a login check, a provider exists and its
     * state is 1 (logged in), and the user database has a uid above 0. Otherwise only virtual uids
     * come from the last-used map. Example: "com.a/u1"→"42" and "com.a/u1/virtual"→"virtual_7"
     * returns "virtual_7". No entry for "pkg/unionid" returns "".
     */
    fun getUidCompat(packet: AuthInfoPacket): String {
        var isNeedCheck = false
        var uid = ""
        if (packet.isForceCheckLogin) {
            // checkTokenProviderState may answer from the 2.5 s cache, and it also updates
            // mTokenProvider as a side effect.
            if (CommonUtils.isTokenProviderExists(mContextRef.get()!!)
                && checkTokenProviderState() == 1
            ) {
                val userInfo = UserDbSearch.getInstance(mContextRef.get()).userInfo
                if (userInfo != null && userInfo.uid > 0) {
                    uid = "" + userInfo.uid
                    isNeedCheck = true
                }
            }
        }
        if (!isNeedCheck) {
            val uidKey = packet.pkg + "/" + packet.unionid
            if (mLastUsedUidTable.containsKey(uidKey)) {
                uid = mLastUsedUidTable[uidKey] ?: ""
                if (TextUtils.isEmpty(uid)) {
                    uid = ""
                } else if (!uid.contains("virtual_")) {
                    uid = mLastUsedUidTable["$uidKey/virtual"] ?: ""
                    if (uid.isEmpty()) {
                        Logger.w(TAG, "getUidCompat: unexpected empty virtual uid which key is: $uidKey/virtual")
                        uid = ""
                    } else if (!uid.startsWith("virtual_")) {
                        Logger.w(
                            TAG, ("getUidCompat: unexpected non virtual uid which key is: " + uidKey
                                    + "/virtual, uid is: " + uid)
                        )
                        uid = ""
                    }
                }
            }
        }
        return uid
    }

    /**
     * Returns this for chaining. The value lasts only until the next argument-less
     * updateAuthTokenSmart or updateAuthTokenSmartSync call.
     */
    fun setForceCheckLogin(forceCheckLogin: Boolean): AuthManager? {
        mForceCheckLogin = forceCheckLogin
        return this
    }

    /**
     * Replaces the context reference and points the trace log at the app's external files
     * directory. It must run before any method that dereferences the context.
     */
    fun setCommonArgs(context: Context?): AuthManager? {
        mContextRef.clear()
        mContextRef = WeakReference(context)
        if (context != null) {
            Logger.logFilePath = (context.getExternalFilesDir(null)!!.absolutePath
                    + "/third_auth_trace.log")
        }
        return this
    }

    /**
     * Forces a state evaluation, or returns the cached one within 2.5 s. Callers read
     * mTokenProvider afterwards, as the call has just refreshed it.
     */
    fun checkTokenProviderState(): Int {
        return updateTokenProviderFlag(mContextRef.get(), true).second
    }

    /**
     * A forced login check with state 3 or 4 fails at once with "-6". Otherwise it builds this
     * app's packet and consumes the one-shot flag. With local tokens it refreshes or serves the
     * cached token. With a remote provider it queues the callback and starts the provider's
     * service with the packet JSON and grant name; the reply reaches onReceivedAuthToken. Every
     * call on this path starts the service, and callback must be non-null on it.
     */
    fun updateAuthTokenSmart(grantType: AuthScheme, callback: ICallback<GrantedAuthToken>?) {
        val flag = checkTokenProviderState()
        // 3: 未登录，4: 第三方未登录
        if (mForceCheckLogin
            && (flag == 3
                    || flag == 4)
        ) {
            callback!!.onFailure(
                "-6", "个人中心未登录", false,
                ThirdAuthException(
                    -6,
                    "个人中心未登录", false
                )
            )
            return
        }
        val selfInfo = selfAuthInfoPacket
        selfInfo.isForceCheckLogin = mForceCheckLogin
        if (!selfInfo.isForceCheckLogin) {
            selfInfo.isUseVirtualUid = true
        }
        mForceCheckLogin = true
        if (mTokenProvider == 0) {
            updateAuthTokenSmart(selfInfo, grantType, callback)
        } else if (mTokenProvider == 1) {
            pendingRequestEnqueue(selfInfo, callback!!)
            CommonUtils.startImplicitService(
                mContextRef.get()!!,
                Intent("com.dralatro.ACTION_THIRD_GET_TOKEN")
                    .putExtra(
                        "info",
                        arrayOf(sGson.toJson(selfInfo), grantType.name)
                    )
            )
        }
    }

    fun updateAuthTokenSmart(
        packet: AuthInfoPacket, grantType: AuthScheme,
        callback: ICallback<GrantedAuthToken>?
    ) {
        // Expired or missing tokens trigger a refresh. For packets that force a login check, mode
        // 34 forces the uid/token scheme and mode 35 the unionid scheme, whatever grantType was
        // passed.
        if (isTokenPredictedExpired(packet)) {
            var type = grantType
            if (packet.isForceCheckLogin) {
                if (sPersonalCenterMode == 34) {
                    type = AuthScheme.dralatro_token
                } else if (sPersonalCenterMode == 35) {
                    type = AuthScheme.unionid
                }
            }
            updateAuthToken(packet, type, callback!!)
        } else {
            // Reaching this branch means isTokenPredictedExpired just found a non-null token under
            // this key, either already cached or loaded from preferences into the table.
            val observable = Single.just<GrantedAuthToken>(mTokenTable[getTokenTablePrimaryKey(packet)]!!.second)
            val disposable = observable
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(getDefaultSuccessConsumer(callback!!))
            compositeDisposable!!.add(disposable)
        }
    }

    @Synchronized
    fun updateAuthTokenSmartSync(grantType: AuthScheme): GrantedAuthToken? {
        val flag = checkTokenProviderState()
        if (mForceCheckLogin
            && (flag == 3
                    || flag == 4)
        ) {
            return null
        }
        val selfInfo = selfAuthInfoPacket
        selfInfo.isForceCheckLogin = mForceCheckLogin
        if (!selfInfo.isForceCheckLogin) {
            selfInfo.isUseVirtualUid = true
        }
        mForceCheckLogin = true
        if (mTokenProvider == 0) {
            return updateAuthTokenSmartSync(selfInfo, grantType)
        } else if (mTokenProvider == 1) {
            var cursor: Cursor? = null
            try {
                cursor = mContextRef.get()!!.contentResolver.query(
                    Uri.parse("content://com.dralatro.thirdauth.provider/token"),
                    null,
                    sGson.toJson(selfInfo) + "@#@" + grantType.name,
                    null,
                    null
                )
                var packet = selfInfo
                var token: GrantedAuthToken? = null
                if (cursor != null && cursor.moveToNext()) {
                    packet = sGson.fromJson(
                        cursor.getString(cursor.getColumnIndex("auth_info_packet")),
                        AuthInfoPacket::class.java
                    )
                    token = sGson.fromJson(
                        cursor.getString(cursor.getColumnIndex("granted_auth_token")),
                        GrantedAuthToken::class.java
                    )
                }
                refreshAuthToken(packet, token, false)
                return token
            } catch (e: Exception) {
                Logger.w(TAG, "checkTokenProviderStateExternal: " + e.message)
            } finally {
                cursor?.close()
            }
        }
        return null
    }

    @Synchronized
    fun updateAuthTokenSmartSync(packet: AuthInfoPacket, grantType: AuthScheme): GrantedAuthToken? {
        if (isTokenPredictedExpired(packet)) {
            Logger.logTrace(
                Logger.LogInfo(
                    Thread.currentThread().stackTrace,
                    "updateAuthTokenSmartSync: auth info: "
                            + authInfoForLog()
                            + "\nGrantedAuthToken local expire_expect: "
                            + readAccessToken(mContextRef.get(), packet)?.expire_expect
                )
            )
            var type = grantType
            if (packet.isForceCheckLogin) {
                if (sPersonalCenterMode == 34) {
                    type = AuthScheme.dralatro_token
                } else if (sPersonalCenterMode == 35) {
                    type = AuthScheme.unionid
                }
            }
            return thirdAuthTokenSync(packet, type)
        }
        val tokenTablePK = getTokenTablePrimaryKey(packet)
        if (mTokenTable.containsKey(tokenTablePK)) {
            return mTokenTable[tokenTablePK]!!.second
        }
        return null
    }

    /**
     * Obtains a token through updateAuthTokenSmart, then sends the GET. A token failure reaches
     * the app callback only as its throwable.
     */
    fun requestWithThirdAuth(grantType: AuthScheme, unEncodedUrl: String, callback: IAppAPICallback) {
        updateAuthTokenSmart(grantType, object : ICallback<GrantedAuthToken> {
            override fun onFailure(no: String, msg: String, isServiceError: Boolean, e: Throwable?) {
                callback.onFailure(e)
            }

            override fun onSuccess(token: GrantedAuthToken?) {
                requestWithThirdAuth(token, unEncodedUrl, callback)
            }
        })
    }

    /**
     * Query values come back decoded, and a repeated parameter keeps only its first value, as
     * Uri.getQueryParameter returns the first match. The TreeMap then orders them for signing.
     */
    fun getRBAuthorization(authToken: GrantedAuthToken?, unEncodedUrl: String): String {
        val uri = Uri.parse(unEncodedUrl)
        val paramMap = TreeMap<String, String>()
        for (paramName in uri.queryParameterNames) {
            paramMap[paramName] = uri.getQueryParameter(paramName)
        }
        return getRBAuthorization(authToken, paramMap)
    }

    /**
     * Builds "Credential=app_id/access_token/timestamp/uid,Signature=sig" with the timestamp in
     * seconds and the MD5 signature from thirdSn. A null token gives "". The trace log masks the
     * access token.
     */
    fun getRBAuthorization(authToken: GrantedAuthToken?, paramMap: TreeMap<String, String>): String {
        if (authToken == null) {
            return ""
        }
        val timeStamp = "" + System.currentTimeMillis() / 1000
        val signature = thirdSn(false, null, timeStamp, getEncodeString(paramMap), authToken.access_token)
        val info = String.format(
            "Credential=%s/%s/%s/%s,Signature=%s", authToken.app_id, authToken.access_token,
            timeStamp, authToken.uid, signature
        )
        Logger.logTrace(
            Logger.LogInfo(
                Thread.currentThread().stackTrace,
                "getRBAuthorization: " + String.format("Credential=%s/***/%s/%s", authToken.app_id, timeStamp, authToken.uid)
                        + "\nauth info: " + authInfoForLog()
                        + "\nGrantedAuthToken param expire_expect: " + authToken.expire_expect
            )
        )
        return info
    }

    /**
     * Reads this app's token from preferences using the held context. It returns null when the
     * reference is cleared.
     */
    fun readAccessToken(): GrantedAuthToken? {
        return readAccessToken(mContextRef.get())
    }

    val contextMember: Context?
        get() = mContextRef.get()

    /**
     * Builds this app's packet on every read, so it can trigger getUidCompat and a provider-state
     * check.
     */
    val isTokenPredictedExpired: Boolean
        get() = isTokenPredictedExpired(selfAuthInfoPacket)

    /**
     * Takes the token from the table, or loads it from preferences and seeds the table and the uid
     * map. The virtual entry is seeded only when the uid contains "virtual_". The token counts as
     * expired when missing, when the shared-document check fails, or within 5 minutes of
     * expire_expect. Example: at expire_expect minus 299 s the result is true; at minus 301 s it
     * is false.
     */
    fun isTokenPredictedExpired(packet: AuthInfoPacket): Boolean {
        Logger.i(TAG, "isTokenPredictedExpired: app_id: " + packet.appId);
        val priKey = getTokenTablePrimaryKey(packet)
        var token: GrantedAuthToken? = null
        if (mTokenTable.containsKey(priKey)) {
            token = mTokenTable[priKey]!!.second
        } else {
            token = readAccessToken(mContextRef.get(), packet)
            if (token != null) {
                mTokenTable[priKey] = Pair(packet, token)
                val prevIndex = priKey.indexOf("/")
                val lastIndex = priKey.lastIndexOf("/")
                if (lastIndex > prevIndex + 1) {
                    val uidKey = packet.pkg + "/" + packet.unionid
                    val uid = priKey.substring(prevIndex + 1, lastIndex)
                    mLastUsedUidTable[uidKey] = uid
                    if (uid.contains("virtual_")) {
                        mLastUsedUidTable["$uidKey/virtual"] = uid
                    }
                }
            }
        }
        var predictedExpired = true
        if (!packet.isAppIdShared || checkSharedAuthInfo(packet, token)) {
            if (token != null) {
                predictedExpired = System.currentTimeMillis() >= token.expire_expect - 300 * 1000
            }
        }
        Logger.logTrace(
            Logger.LogInfo(
                Thread.currentThread().stackTrace,
                "isTokenPredictedExpired: $predictedExpired"
                        + "\nGrantedAuthToken on memory expire_expect: ${token?.expire_expect}"
            )
        )
        return predictedExpired
    }

    /**
     * Recomputed on every read, with no caching. Order: a non-empty serial from setDeviceInfo,
     * then the build serial (Build.getSerial from API 26, which can throw without permission and
     * then gives "unknown"), then the ro.serialno system property via reflection. The virtual
     * fallback follows, but only in environment 49, which initConfig sets for "DEMO".
     */
    val serial: String
        @SuppressLint("HardwareIds")
        get() {
            val serialFromSystem: String
            if (!TextUtils.isEmpty(SERIAL)) {
                return SERIAL!!
            }
            serialFromSystem = try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    CommonUtils.getQueryString(Build.getSerial())
                } else {
                    CommonUtils.getQueryString(Build.SERIAL)
                }
            } catch (e: Exception) {
                Logger.mw(TAG, "getSerial: " + e.message)
                "unknown"
            }

            var serial = serialFromSystem
            if (!isValidSerial(serial)) {
                try {
                    val clazz: Class<*> = mContextRef.get()!!.classLoader.loadClass("android.os.SystemProperties")
                    val get = clazz.getMethod("get", String::class.java, String::class.java)
                    serial = get.invoke(clazz, "ro.serialno", "unknown") as String
                } catch (e: Exception) {
                    Logger.mw(TAG, "getSerial: " + e.message)
                }
                Logger.i(TAG, "getSerial: serial after reflect -> $serial")
                if (!isValidSerial(serial) && useEnvironment == 49) {
                    try {
                        // A stored virtual serial wins. Otherwise ANDROID_ID is used, or the MD5
                        // of the current time plus a random long when that is empty, and the
                        // result is saved locally so later reads return the same value.
                        serial = readVirtualSerial(mContextRef.get()!!)
                        if (TextUtils.isEmpty(serial)) {
                            var androidId  = Settings.System.getString(
                                mContextRef.get()!!.contentResolver,
                                Settings.System.ANDROID_ID
                            )
                            Logger.i(TAG, "getSerial: androidId -> $androidId")
                            if (TextUtils.isEmpty(androidId)) {
                                // 生成随机序列号
                                androidId = "" + System.currentTimeMillis() + Random().nextLong()
                                Logger.i(TAG, "getSerial: random sequence -> $androidId")
                                androidId = CommonUtils.getMd5(androidId)
                            }
                            serial = androidId!!
                            writeVirtualSerial(mContextRef.get()!!, serial)
                        }
                    } catch (e: Exception) {
                        Logger.mw(TAG, "getSerial: ", e)
                    }
                }
            }
            return serial
        }

    val isValidSerial: Boolean
        get() = isValidSerial(serial)

    /**
     * Case-insensitive, so "UNKNOWN" is rejected like "unknown". A null or empty serial is also
     * invalid.
     */
    fun isValidSerial(serial: String?): Boolean {
        for (invalid in sInvalidSerialSet!!) {
            if (invalid.equals(serial, ignoreCase = true)) {
                return false
            }
        }
        return !TextUtils.isEmpty(serial)
    }

    /**
     * Cancels in-flight work first, and adopts the given context only when none is held. Every
     * cached entry is overwritten with an empty GrantedAuthToken in memory, in preferences and,
     * for shared app ids, in the shared document. The "pkg/unionid" uid entry is removed. Its
     * "/virtual" entry stays, but getUidCompat reads that entry only after finding "pkg/unionid".
     */
    fun clearAllGrantedToken(context: Context?): AuthManager {
        cancelRequest()
        if (mContextRef.get() == null) {
            mContextRef = WeakReference(context)
        }
        for (k in mTokenTable.keys) {
            if (mTokenTable.containsKey(k)) {
                val packet = mTokenTable[k]!!.first
                refreshAuthToken(k, packet, GrantedAuthToken(), true)
                mLastUsedUidTable.remove(packet.pkg + "/" + packet.unionid)
            }
        }
        return this
    }

    /**
     * With a remote provider, it asks the provider to delete the token, using the packet JSON as
     * the selection, and leaves the shared document untouched. It then blanks every cached entry
     * whose packet has the same package. The passed packet is stored as the entry's packet.
     */
    fun clearGrantedToken(context: Context?, packet: AuthInfoPacket): AuthManager {
        if (mContextRef.get() == null) {
            mContextRef = WeakReference(context)
        }
        var isRewriteShared = true
        if (mTokenProvider == 1) {
            isRewriteShared = false
            mContextRef.get()!!.contentResolver.delete(
                Uri.parse("content://com.dralatro.thirdauth.provider/token"),
                sGson.toJson(packet),
                null
            )
        }
        for (k in mTokenTable.keys) {
            if (mTokenTable.containsKey(k)
                && TextUtils.equals(
                    packet.pkg,
                    mTokenTable[k]!!.first.pkg
                )
            ) {
                refreshAuthToken(k, packet, GrantedAuthToken(), isRewriteShared)
                mLastUsedUidTable.remove(packet.pkg + "/" + packet.unionid)
            }
        }
        return this
    }

    /**
     * Cancels in-flight work, then clears only this app's token entries.
     */
    fun clearGrantedToken(context: Context?): AuthManager {
        cancelRequest()
        return clearGrantedToken(context, selfAuthInfoPacket)
    }

    /**
     * Builds the token URL for this app's own packet. It returns "" when no context is held.
     */
    fun getAuthTokenUrl(grantType: AuthScheme, timeStamp: Long): String? {
        return getAuthTokenUrl(selfAuthInfoPacket, grantType, timeStamp)
    }

    /**
     * Expected array: [0] packet JSON, [1] "1" on success, [2] token JSON or error number, [3]
     * message, [4] service-error boolean JSON, [5] exception JSON. Packets for other packages are
     * ignored, as are replies with no waiting queue. The key uses the curUidWhenCreated carried in
     * the JSON, so it matches the key the callback was queued under. A success is stored without
     * rewriting the shared document.
     */
    fun onReceivedAuthToken(infoFromBroadcast: Array<String?>) {
        val produceInfo = sGson.fromJson(infoFromBroadcast[0], AuthInfoPacket::class.java)
        if (!TextUtils.equals(produceInfo.pkg, PACKAGE)) {
            return
        }
        val isSuccess = "1" == infoFromBroadcast[1]
        var newToken: GrantedAuthToken? = null
        var isServiceError = false
        var ex: ThirdAuthException? = null
        val consumerInfo = sGson.fromJson(infoFromBroadcast[0], AuthInfoPacket::class.java)
        val queuePrimaryKey = getPendingRequestQueuePrimaryKey(consumerInfo)
        if (!mPendingUpdateRequestQueues.containsKey(queuePrimaryKey)) {
            Logger.w(TAG, "onReceivedAuthToken: 未找到对应的request，packet为：" + packetForLog(consumerInfo))
            return
        }
        val queue = mPendingUpdateRequestQueues[queuePrimaryKey] ?: return
        if (queue.isEmpty()) {
            return
        }
        if (isSuccess) {
            newToken = sGson.fromJson(infoFromBroadcast[2], GrantedAuthToken::class.java)
            refreshAuthToken(consumerInfo, newToken, false)
        } else {
            isServiceError = sGson.fromJson(
                infoFromBroadcast[4],
                Boolean::class.java
            )
            ex = sGson.fromJson(
                infoFromBroadcast[5],
                ThirdAuthException::class.java
            )
        }
        while (!queue.isEmpty()) {
            val callback = queue.poll()
            if (isSuccess) {
                callback?.onSuccess(newToken)
            } else {
                callback?.onFailure(infoFromBroadcast[2], infoFromBroadcast[3], isServiceError, ex)
            }
        }
    }

    /**
     * A key that was never used counts as empty, just like a drained queue.
     */
    fun isPendingUpdateRequestQueueEmpty(whichPacket: AuthInfoPacket): Boolean {
        val queuePrimaryKey = getPendingRequestQueuePrimaryKey(whichPacket)
        if (mPendingUpdateRequestQueues.containsKey(queuePrimaryKey)) {
            val queue = mPendingUpdateRequestQueues[queuePrimaryKey]
            return queue!!.isEmpty()
        }
        return true
    }

    /**
     * Fails every queued callback in all queues with "-7". It does not dispose in-flight requests;
     * cancelRequest does both. The queues remain in the map.
     */
    fun cancelPendingUpdateRequests(): AuthManager {
        for (queue in instance!!.mPendingUpdateRequestQueues.values) {
            while (!queue.isEmpty()) {
                val callback = queue.poll()
                if (callback != null) {
                    callback.onFailure(
                        "-7",
                        "请求已取消", false, ThirdAuthException(-7, "请求已取消", false)
                    )
                }
            }
        }
        return this
    }

    /**
     * Unlike the token key, this key uses the uid frozen at packet creation, and formats "null"
     * when that uid was never set.
     */
    private fun getPendingRequestQueuePrimaryKey(packet: AuthInfoPacket): String {
        return String.format(
            "%s/%s/%s", packet.pkg, packet.curUidWhenCreated,
            packet.unionid
        )
    }

    /**
     * Stores the key with the token JSON so checkSharedAuthInfo can match it against a packet's
     * key later.
     */
    private fun writeSharedAuthDocument(priKey: String, token: GrantedAuthToken?) {
        sExternalStorageImpl.writeSharedAuthDocument(
            mContextRef.get(),
            arrayOf(priKey, sGson.toJson(token))
        )
    }

    /**
     * Credentials pass through CommonUtils.getQueryString once, at construction. Building a packet
     * needs the singleton, as the initializer reads its context to fill appPkg.
     */
    class AuthInfoPacket(
        appId: String?,
        appSec: String?,
        unionid: String?,
        pkg: String?,
        @JvmField val isAppIdShared: Boolean
    ) {
        /**
         * Set by selfAuthInfoPacket and copied by preprocessExternalPacket. It stays null for
         * packets built elsewhere.
         */
        @JvmField
        var curUidWhenCreated: String? = null
        /**
         * Defaults to true. The token key's uid then carries the "virtual_" prefix, and
         * refreshAuthToken also records it under the "/virtual" entry.
         */
        @JvmField
        var isUseVirtualUid = true
        /**
         * When true, getUidCompat may use the logged-in user id, and mode 34 or 35 overrides the
         * grant scheme.
         */
        @JvmField
        var isForceCheckLogin = true
        @JvmField
        val appId: String? = CommonUtils.getQueryString(appId)
        @JvmField
        val appSec: String? = CommonUtils.getQueryString(appSec)
        @JvmField
        val unionid: String? = CommonUtils.getQueryString(unionid)
        @JvmField
        val pkg: String? = CommonUtils.getQueryString(pkg)
        /**
         * Package of the app whose context was held when the packet was built, or "" without a
         * context.
         */
        @JvmField
        var appPkg: String?

        init {
            val contextMember = AuthManager.instance!!.contextMember
            appPkg = if (contextMember == null) "" else contextMember.packageName
        }
    }
}
