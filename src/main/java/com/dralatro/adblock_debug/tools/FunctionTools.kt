/*
 * Produces the text reports and actions behind the debug buttons. Three query methods read content
 * provider tables through getDatabaseData, which flattens every row into one line per column.
 * getCompatibilityInfo combines package versions, device build strings, a field read by reflection
 * from the applet_control system service, and a check of which listed classes load. refreshCache
 * and restoreDatabase act on that same service and provider, showing popups or ending the process.
 * Apart from the context, the only state is a main-thread handler.
 */
package com.dralatro.adblock_debug.tools

import android.annotation.SuppressLint
import android.content.Context
import android.database.Cursor
import android.net.Uri
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.os.Process
import android.util.Log
import com.lxj.xpopup.core.PopupInfo
import com.lxj.xpopup.impl.ConfirmPopupView
import com.lxj.xpopup.interfaces.OnConfirmListener
import com.dralatro.adblock_debug.R
import java.nio.charset.Charset

class FunctionTools (private val mContext: Context) {
    /**
     * Bound to the main looper, so the delayed kill in restoreDatabase runs on the UI thread
     * whichever thread posts it.
     */
    private val mHandler by lazy { Handler(Looper.getMainLooper()) }

    /**
     * Fully qualified names checked with Class.forName in getCompatibilityInfo; each gives one
     * success or failure line, in this order.
     */
    private val compatibilityClassArray =
        arrayOf(
            "com.dralatro.controller.AdblockController",
            "com.dralatro.controller.AdViewController",
            "com.dralatro.controller.BlockPageController",
            "com.dralatro.controller.ParentManagerController",
            "com.dralatro.manager.AppletControlManager",
            "com.dralatro.manager.IAppletControl",
            "com.dralatro.utils.AppletDumpConfig",
            "com.dralatro.utils.AppletInfoUtil",
        )

    /**
     * Queries all columns with no selection or sort order and returns one text block per row; a
     * null cursor gives an empty string.
     */
    private fun getDatabaseData(uri: Uri): String {
        val builder = StringBuilder()
        val cursor = mContext.contentResolver.query(uri, null, null, null, null)
        if (null != cursor) {
            while (cursor.moveToNext()) {
                for (col in 0 until cursor.columnCount) {
                    val cell = StringBuilder()
                    cell.append('{').append(cursor.getColumnName(col)).append("}>>>  ")
                    // Reads each cell by its stored type. Blobs are decoded as text in the
                    // platform default charset, integers as Long, and floats through getFloat,
                    // which narrows doubles to float precision.
                    val data : String = when(cursor.getType(col)) {
                        Cursor.FIELD_TYPE_NULL -> "null"
                        Cursor.FIELD_TYPE_BLOB -> String(cursor.getBlob(col), Charset.defaultCharset())
                        Cursor.FIELD_TYPE_STRING -> cursor.getString(col)
                        Cursor.FIELD_TYPE_INTEGER -> cursor.getLong(col).toString()
                        Cursor.FIELD_TYPE_FLOAT -> cursor.getFloat(col).toString()
                        else -> "unknow"
                    }
                    // Lines are laid out for a 60-character width. The header "{name}>>>  " is the
                    // name plus 7 characters, so for "pkg" (10 characters) any value longer than 48
                    // characters goes on its own line, below a line of arrows.
                    if (data.length > 60 - cell.length - 2) {
                        cell.append("\u2193\u2193\u2193\u2193\u2193\u2193\u2193\u2193\n")
                    }
                    // Each cell ends with a newline, so every column takes at least one line.
                    builder.append(cell.append(data + "\n"))
                }
                // Each row's block ends with a line of '=' signs and a blank line.
                builder.append("\n============================================================\n\n")
            }
            cursor.close()
        }
        return builder.toString()
    }

    fun getAdblockData(): String {
        return getDatabaseData(
            Uri.parse("content://com.dralatro.adblock_provider/packages")
        )
    }

    @SuppressLint("WrongConstant")
    fun getCompatibilityInfo(): String {
        // Reads the private int field "version" of the applet_control service by reflection. A
        // missing service or field, or an access error, lands in the catch and yields -1.
        val adblockVersion =
            try {
                val service = mContext.getSystemService("applet_control")
                val versionField = service.javaClass.getDeclaredField("version")
                versionField.isAccessible = true
                versionField.getInt(service)
            } catch (e: Exception) {
                e.printStackTrace()
                -1
            }
        // A package that is not installed gives null.
        val adblockInfo = runCatching { mContext.packageManager.getPackageInfo("com.dralatro.adblock", 0) }.getOrNull()
        val parentManagerInfo = runCatching { mContext.packageManager.getPackageInfo("com.dralatro.parentmanager", 0) }.getOrNull()
        // fold starts from the formatted header and appends one line per class name, giving the
        // header plus eight class lines in array order.
        return compatibilityClassArray.fold(
            mContext.getString(
                R.string.normal_info_check_format,
                adblockInfo?.versionName,
                adblockInfo?.versionCode,
                parentManagerInfo?.versionName,
                parentManagerInfo?.versionCode,
                Build.MODEL,
                Build.DISPLAY,
                adblockVersion.toString()
            )
        ) { result, className ->
            result + try {
                // Only whether loading the class throws matters; the outcome picks the success or
                // failure message format.
                Class.forName(className)
                mContext.getString(R.string.framework_info_check_format_success, className)
            } catch (e: Exception) {
                mContext.getString(R.string.framework_info_check_format_fail, className)
            }
        }
    }

    fun getExtraViewData(): String {
        return getDatabaseData(
            Uri.parse("content://com.dralatro.parentmanager.AppContentProvider/applet_layout")
        )
    }

    fun getViewData(): String {
        return getDatabaseData(
            Uri.parse("content://com.dralatro.adblock_provider/views")
        )
    }

    @SuppressLint("WrongConstant")
    fun refreshCache() {
        // Looked up once and shared by both attempts below.
        val service = mContext.getSystemService("applet_control")
        try {
            //通知升级
            val method =
                service?.javaClass?.getDeclaredMethod("updateDatabase")
            method?.invoke(service)
            if (null != method) {
                val popupInfo = PopupInfo()
                popupInfo.maxWidth = 640
                val title = mContext.getString(R.string.cache_refresh_new)
                ConfirmPopupView(mContext).apply {
                    this.title = title
                    content = ""
                    hint = null
                    cancelText = null
                    confirmText = null
                    confirmListener = OnConfirmListener {}
                    isHideCancel = false
                    this.popupInfo = popupInfo
                    show()
                }
                // Returning here stops the onBootCompleted fallback from also running after a
                // successful update.
                return
            }
        } catch (e: Exception) {
            Log.i("adblock", "error notify server data, no method updateDatabase")
        }
        try {
            //通知重启
            val method =
                service?.javaClass?.getDeclaredMethod("onBootCompleted")
            method?.invoke(service)
            val popupInfo = PopupInfo()
            popupInfo.maxWidth = 640
            val title = mContext.getString(R.string.cache_refresh_old)
            ConfirmPopupView(mContext).apply {
                this.title = title
                content = ""
                hint = null
                cancelText = null
                confirmText = null
                confirmListener = OnConfirmListener {}
                isHideCancel = false
                this.popupInfo = popupInfo
                show()
            }
        } catch (e: Exception) {
            Log.i("adblock", "error notify server data, no method onBootCompleted")
        }
    }

    fun restoreDatabase() {
        // Deletes from the packages table only the rows whose default_data column equals "0"; all
        // other rows stay.
        mContext.contentResolver.delete(
            Uri.parse("content://com.dralatro.adblock_provider/packages"),
            "default_data=?",
            arrayOf("0")
        )
        // Ends this app's own process one second later on the main thread; the delete call above
        // has already returned by then.
        mHandler.postDelayed({Process.killProcess(Process.myPid())}, 1000)
    }
}
