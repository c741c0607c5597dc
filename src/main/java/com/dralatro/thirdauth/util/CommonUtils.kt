/*
 * Stand-alone helpers: reading a private field by reflection, hex MD5 digests and two login
 * checks. They also find an external app that serves both a token service and a token content
 * provider, and turn implicit intents into explicit ones aimed at other packages.
 * isTokenProviderExists keeps only the boolean from queryTokenProviderExists; the other helpers do
 * not depend on each other.
 */
package com.dralatro.thirdauth.util

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.ResolveInfo
import android.text.TextUtils
import android.util.Pair

import com.dralatro.provider.UserDbSearch

import java.security.MessageDigest

object CommonUtils {

    private const val TAG = "CommonUtils"

    /**
     * getDeclaredField sees only fields declared on clazz itself, not inherited ones. obj is null
     * for static fields. Any failure, including a failed cast to cls, logs a warning and returns
     * null, so null does not always mean the field held null.
     */
    fun <T> getDeclaredField(
        clazz: Class<*>,
        cls: Class<T>,
        fieldName: String,
        obj: Any?,
    ): T? {
        try {
            val classField = clazz.getDeclaredField(fieldName)
            classField.isAccessible = true
            return cls.cast(classField.get(obj))
        }catch (e: Exception){
            Logger.w(TAG, "getDeclaredField: ${e.message}")
        }
        return null
    }

    @JvmStatic
    fun getMd5(string: String):String?{
        val messageDigest: MessageDigest
        try {
            messageDigest = MessageDigest.getInstance("md5")
            messageDigest.reset()
            // Kotlin's toByteArray encodes as UTF-8.
            messageDigest.update(string.toByteArray())
            val byteArray = messageDigest.digest()
            val md5StrBuff = StringBuilder()
            for (b in byteArray) {
                // Each byte is masked to 0..255, and values below 16 get a leading zero, so 0x0A
                // becomes "0a". Every digest is therefore exactly 32 hex characters.
                if (Integer.toHexString(0xFF and b.toInt()).length == 1) md5StrBuff.append("0")
                    .append(
                        Integer.toHexString(0xFF and b.toInt())
                    ) else md5StrBuff.append(
                    Integer.toHexString(0xFF and b.toInt())
                )
            }
            return md5StrBuff.toString().lowercase()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return null
    }

    fun isThirdPartyUserLogin(): Boolean {
        // The third element of getAuthInfo is taken as the uid; any non-empty value counts as
        // logged in.
        val uid = AuthManager.getAuthInfo()[2]
        return !TextUtils.isEmpty(uid)
    }

    fun isTokenProviderExists(context: Context) : Boolean {
        val query = queryTokenProviderExists(context);
        return query.first
    }

    /**
     * 检查当前用户是否以登录
     */
    fun isUserLogin(context: Context): Boolean {
        // A missing database instance, user info or uid all become 0, which counts as not logged
        // in.
        return (UserDbSearch.getInstance(context)?.userInfo?.uid ?: 0) > 0
    }

    fun queryTokenProviderExists(context: Context) : Pair<Boolean, String> {
        val startTime = System.currentTimeMillis()
        val authService = Intent("com.dralatro.ACTION_THIRD_GET_TOKEN")
        val authList = context.packageManager.queryIntentServices(
            authService, 64
        )
        // The provider query runs only if a service was found. exists ends up true only when both
        // lists are non-empty.
        var exists = !authList.isNullOrEmpty()
        var provider = ""
        if (exists) {
            val packageName = authList!![0].serviceInfo.applicationInfo.packageName

            val tokenProvider =
                Intent("com.dralatro.ACTION_THIRD_TOKEN_PROVIDER")
            val tokenList = context.packageManager.queryIntentContentProviders(
                tokenProvider, 64
            )
            exists = !tokenList.isNullOrEmpty()
            if (exists) {
                // A package-name mismatch is only logged; the service's package name is still
                // returned.
                if(!TextUtils.equals(
                        packageName,
                        tokenList!![0].providerInfo.applicationInfo.packageName
                    )) {
                    Logger.mw(TAG, "queryTokenProviderExists: pkg name not equal: $packageName <=> ${tokenList[0].providerInfo.applicationInfo.packageName}")
                }
                provider = packageName
            }
        }
        // provider stays "" whenever either query finds nothing.
        Logger.i(TAG, "queryTokenProviderExists: provider $provider, exist $exists, query finished in ${System.currentTimeMillis() - startTime} ms")
        return Pair(exists, provider)
    }

    @JvmStatic
    fun sendImplicitBroadcast(
        context: Context, srcPkg: String, intent: Intent
    ) {
        val resolveInfoList = context.packageManager.queryBroadcastReceivers(intent, 0)
        resolveInfoList?.forEach { resolveInfo ->
            val packageName: String = resolveInfo.activityInfo.applicationInfo.packageName
            // Only receivers in srcPkg get the broadcast, never this app's own package, so if
            // srcPkg is this app nothing is sent. Each receiver gets its own explicit copy of the
            // intent.
            if (!TextUtils.equals(context.packageName, packageName)
                && TextUtils.equals(srcPkg, packageName)
            ) {
                Logger.i(
                    TAG, "sendImplicitBroadcast: to $packageName/${resolveInfo.activityInfo.name}"
                )
                val explicitIntent = Intent(intent)
                val component =
                    ComponentName(packageName, resolveInfo.activityInfo.name)
                explicitIntent.component = component
                context.sendBroadcast(explicitIntent)
            }
        }
    }

    fun startImplicitService(context: Context, intent: Intent) {
        val resolveInfoList = context.packageManager.queryIntentServices(intent, 0)
        if (resolveInfoList != null && resolveInfoList.size > 0) {
            // Only the first resolved service is used, and it is skipped if it belongs to this
            // app.
            val resolveInfo: ResolveInfo = resolveInfoList[0]
            val packageName: String = resolveInfo.serviceInfo.applicationInfo.packageName
            if (!TextUtils.equals(context.packageName, packageName)) {
                val explicitIntent = Intent(intent)
                val component =
                    ComponentName(packageName, resolveInfo.serviceInfo.name)
                explicitIntent.component = component
                context.startService(explicitIntent)
            }
        }
    }

    fun getErrMsg(errNo: Int): String {
        return if (errNo == 7025) {
            "授权数量达到上限，授权失败"
        } else {
            "授权码错误，授权失败"
        }
    }

    /**
     * 防止拼接上"null"
     */
    fun getQueryString(queryParam: String?): String {
        // null becomes "" so that string templates do not insert the text "null".
        return if (queryParam == null) "" else queryParam
    }
}
