/*
 * Gates the app behind a third-party authorization library whenever AuthManager reports that this
 * build needs it. One shared instance holds a weak reference to a context. bindApplicationContext
 * must run first, because initAuth, parseIntent, selfCheck and selfCheckOther each do nothing when
 * authorization is off or the context is gone. initAuth and parseIntent both write the stored
 * four-entry auth info. selfCheck reads the token provider state and either closes or shows a
 * login dialog, or it falls back to an asynchronous device-token refresh.
 */
package com.dralatro.adblock.tool

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.interfaces.OnConfirmListener
import com.dralatro.adblock.BuildConfig
import com.dralatro.adblock.R
import com.dralatro.thirdauth.AuthScheme
import com.dralatro.thirdauth.api.ICallback
import com.dralatro.thirdauth.bean.network.GrantedAuthToken
import com.dralatro.thirdauth.util.AuthManager
import com.dralatro.thirdauth.util.DialogUtils
import com.dralatro.thirdauth.util.Logger
import java.lang.ref.WeakReference

class AuthTool {

    /**
     * Returns this so that binding can chain straight into initAuth. Because the reference is
     * weak, later calls find null and silently skip their work once the context is collected.
     */
    fun bindApplicationContext(context: Context) : AuthTool{
        weakContext = WeakReference(context)
        return this
    }

    private val TAG = "AuthTool"

    companion object{
        /**
         * SYNCHRONIZED lazy creates the instance exactly once, even when several threads reach it
         * first at the same moment.
         */
        val instance: AuthTool by lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED) {
            AuthTool()
        }

        //是否需要第三方授权
        val isThirdAuth = AuthManager.isNeedAuth(BuildConfig::class.java)
    }

    private var weakContext : WeakReference<Context>? = null
    fun initAuth() {
        val context = weakContext?.get()
        if (isThirdAuth && context != null) {
            //配置授权信息
            AuthManager.initConfig(BuildConfig::class.java)
            // 设置公参
            val appIdSec = AuthManager.readAuthInfo(context)
            // Keeps the first three stored entries and forces the fourth to "common_001". If
            // readAuthInfo returns fewer than three entries, the indexing throws.
            val authInfo = arrayOf(
                appIdSec[0],
                appIdSec[1],
                appIdSec[2],
                "common_001"
            )
            AuthManager.writeAuthInfo(context, authInfo)
            AuthManager.getInstance().setCommonArgs(context)
            //关闭log
            Logger.setIsEnableLog(false)
        }
    }

    fun parseIntent(intent: Intent) {
        val context = weakContext?.get()
        if (isThirdAuth && context != null) {
            // getStringExtra gives null for an absent extra, so a missing key is written as a null
            // entry. The fourth entry is always reset to "common_001".
            val authInfo = arrayOf(
                intent.getStringExtra("app_id"),
                intent.getStringExtra("app_sec"),
                intent.getStringExtra("unionid"),
                "common_001"
            )
            // 写入最新的授权信息
            AuthManager.writeAuthInfo(context, authInfo)
        }
    }

    private var loginDialog: Dialog? = null
    /**
     * Returns true only for state 3, where a login dialog has just been shown. Every other path
     * returns false, including the fallback whose outcome arrives later through a callback.
     */
    fun selfCheck(activity: Activity) : Boolean {
        val context = weakContext?.get()
        if(isThirdAuth && context != null){
            val tokenProviderState = AuthManager.getInstance().checkTokenProviderState()
            when(tokenProviderState){
                1,2 -> {
                    // Closes a login dialog left open from an earlier state-3 check.
                    if (loginDialog?.isShowing == true) {
                        loginDialog?.dismiss()
                    }
                    return false
                }
                3 -> {
                    if (loginDialog?.isShowing == true) {
                        loginDialog?.dismiss()
                    }
                    // The old dialog is dismissed before the reference is replaced, so only the
                    // newest dialog is tracked and can be closed later.
                    loginDialog =
                        DialogUtils.showLoginDialog(activity, null, null, null)
                    return true
                }
                4 -> {
                    // State 4 leaves any visible login dialog as it is.
                    return false
                }
                else -> {
                    // selfCheckOther is not awaited, so control falls through to return false.
                    selfCheckOther(activity)
                }
            }
        }
        return false
    }

    private fun selfCheckOther(activity: Activity){
        //是否已经授权
        val context = weakContext?.get()
        if (isThirdAuth && context != null) {
            // Requests a device-scheme token. Success does nothing. On failure, a confirm dialog
            // is shown that neither outside touches nor the back key can dismiss, and confirming
            // it finishes the activity.
            AuthManager.getInstance().updateAuthTokenSmart(AuthScheme.device,object : ICallback<GrantedAuthToken> {
                override fun onSuccess(result: GrantedAuthToken) {
                }

                override fun onFailure(
                    errorCode: String?,
                    errorMessage: String?,
                    isError: Boolean,
                    throwable: Throwable
                ) {
                    XPopup.Builder(activity)
                        .dismissOnTouchOutside(false)
                        .dismissOnBackPressed(false)
                        .asConfirm(
                            context.getString(R.string.device_not_authorized),
                            null,
                            null,
                            null,
                            OnConfirmListener {
                                activity.finish()
                            },
                            null,
                            false
                        )
                        .show()
                }
            })
        }
    }
}
