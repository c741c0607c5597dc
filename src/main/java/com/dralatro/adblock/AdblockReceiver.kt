/*
 * Reacts to system and app broadcasts. On Android 6.0+ it first checks write-storage permission
 * and builds an XPermission callback that only logs the outcome. It then injects its dependencies
 * and acts on the broadcast's action. After boot or an update of this app, it signals a change on
 * the provider's packages URI. When a package is added or changed, it starts a scan through the
 * data tool. A database-update broadcast appends its message to a log file.
 */
package com.dralatro.adblock

import android.Manifest
import android.annotation.TargetApi
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.util.Log
import com.lxj.xpopup.util.XPermission
import com.dralatro.adblock.dagger.DaggerAppComponent
import com.dralatro.adblock.tool.AdblockDataTool
import java.io.File
import java.text.SimpleDateFormat
import java.util.Locale
import javax.inject.Inject
import kotlin.io.appendText

class AdblockReceiver : BroadcastReceiver() {
	
	/**
	 * Set by the Dagger injection in onReceive, which must run before any branch reads it.
	 */
	@Inject
	lateinit var mDataTool: AdblockDataTool

	override fun onReceive(context: Context?, intent: Intent?) {
		val action = intent?.action
		// This is also true when context is null, so the permission helper can then receive a null
		// context.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !(context != null && checkWriteStoragePermission(context) == PackageManager.PERMISSION_GRANTED)) {
			XPermission.create(context, "STORAGE").callback(object: XPermission.SimpleCallback {
				override fun onGranted() {
					Log.i("AdblockReceiver", "Permission OK")
				}
				override fun onDenied() {
					Log.i("AdblockReceiver", "Permission ERROR")
				}
			})
		}
		if (action != null && context != null) {
			// Injection runs on each broadcast, before the action is dispatched.
			DaggerAppComponent.factory().provideContext(context).inject(this)
			when (action) {
				"android.intent.action.BOOT_COMPLETED" -> {
					context.contentResolver.notifyChange(Uri.parse("content://com.dralatro.adblock_provider/packages"), null)
				}
				"android.intent.action.PACKAGE_ADDED",
				"android.intent.action.PACKAGE_CHANGED" -> {
					mDataTool.startScan(true)
				}
				"android.intent.action.MY_PACKAGE_REPLACED" -> {
					context.contentResolver.notifyChange(Uri.parse("content://com.dralatro.adblock_provider/packages"), null)
				}
				"com.dralatro.adblock.database.UPDATE_RECEIVED" -> {
					// Any failure while creating or writing the log file is silently dropped.
					try {
						val msg = intent?.getStringExtra("msg")
						val currentTime = SimpleDateFormat("yyyy-MM-dd HH:mm:ss:SSS", Locale.getDefault()).format(System.currentTimeMillis())
						val logDir = File("${context.getExternalFilesDir(null).toString()}/log")
						val logFile = File(logDir.absolutePath + "/log_database_received.log")
						if (!logDir.exists()) {
							logDir.mkdirs()
						}
						if (!logFile.exists()) {
							logFile.createNewFile()
						}
						// Each entry is one line shaped like time-->msg, and a missing extra is
						// written as "null".
						logFile.appendText("$currentTime-->$msg\n")
					} catch (e: Exception) {}
				}
			}
		}
	}

	/**
	 * The only caller is behind the SDK_INT >= M check, since checkSelfPermission needs API 23.
	 */
	@TargetApi(Build.VERSION_CODES.M)
	private fun checkWriteStoragePermission(context: Context): Int {
		return context.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
	}
}
