/*
 * Runs the app under Robolectric as a manual run. It points report uploads at a local
 * ReportServer, adds four packages to the shadow package manager, starts MainActivity, and then
 * captures each pager page. The scan runs on worker threads and posts to the main looper, so the
 * run alternates real sleeps with idling that looper before it reads any view. Each page is drawn
 * with native graphics into a bitmap the size of the root view.
 */
package com.dralatro.adblock

import android.content.pm.ActivityInfo
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Rect
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.dralatro.adblock.model.AdblockConfig
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import stubs.ReportServer
import java.io.File
import java.time.Duration

/**
 * The start: the host's part of running the app in Robolectric (not part of the default test run).
 * Starts the report-server stand-in, installs a few apps, opens the launcher activity through
 * MainApplication, lets the scan finish, writes a PNG of each page under target/screens and prints
 * the texts that each page shows.
 *
 *     mvn -q test -Dtest=AppLauncher
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppLauncher {

    @Test
    fun start() {
        // The port comes from the report.port system property and defaults to 0. The URL below
        // uses whatever port() returns.
        val server = ReportServer.start(Integer.getInteger("report.port", 0))
        // uploadAppList reads this when it builds its Retrofit client, so setting it before any
        // report is enough.
        AdblockConfig.reportBaseUrl = "http://127.0.0.1:${server.port()}/"
        println("report server stand-in: ${AdblockConfig.reportBaseUrl}")
        // Each package gets one activity, so the scan's prefix rules test exactly that class name.
        install("com.example.stargame", "Star Game", "com.google.android.gms.ads.AdActivity")
        install("com.example.adapp.cleaner", "Phone Cleaner", "com.example.adapp.cleaner.MainActivity")
        install("com.example.notes", "Notes", "com.example.notes.MainActivity")
        install("com.example.weather", "Weather", "com.example.weather.MainActivity")

        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // This gives up to five seconds of both real and looper time. The sleeps let worker
        // threads finish, and the idling runs what they post plus any delayed main-thread tasks.
        repeat(50) {
            Thread.sleep(100)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        }
        val binding = activity.mActivityViewBinding
        for (page in 0..1) {
            // false switches pages without a smooth scroll, so the page is in place after the
            // idle.
            binding.mainPager.setCurrentItem(page, false)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
            val root = binding.root
            // The root already has its laid-out size from setup. createBitmap throws if the width
            // or height is zero.
            val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
            root.draw(Canvas(bitmap))
            // The directory is created on the first page and reused for the second.
            val png = File("target/screens/page$page.png").apply { parentFile!!.mkdirs() }
            png.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
            println("== page $page (${png.path})")
            printTexts(root)
        }
        // The server is stopped only if nothing above throws.
        server.stop()
    }

    private fun install(packageName: String, label: String, activityName: String) {
        val applicationInfo = ApplicationInfo().apply {
            this.packageName = packageName
            // loadLabel returns nonLocalizedLabel when it is set, so the scan shows this label.
            nonLocalizedLabel = label
        }
        val packageInfo = PackageInfo().apply {
            this.packageName = packageName
            versionName = "1.0"
            this.applicationInfo = applicationInfo
            activities = arrayOf(ActivityInfo().apply {
                name = activityName
                this.packageName = packageName
                this.applicationInfo = applicationInfo
            })
        }
        // The flags stay 0, so the scan's system-app filter keeps these packages.
        shadowOf(RuntimeEnvironment.getApplication().packageManager).installPackage(packageInfo)
    }

    private fun printTexts(view: View) {
        // Skips hidden views and views outside the visible area, such as an off-screen pager page,
        // together with their children.
        if (!view.isShown || !view.getGlobalVisibleRect(Rect())) return
        if (view is TextView && view.text.isNotEmpty()) println(view.text)
        if (view is ViewGroup) for (i in 0 until view.childCount) printTexts(view.getChildAt(i))
    }
}
