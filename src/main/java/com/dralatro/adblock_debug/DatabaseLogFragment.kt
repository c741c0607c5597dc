/*
 * Shows a text file's contents and reloads them whenever the file is modified. The path lives in
 * the arguments and is read lazily; the observer is built lazily from it. The observer starts in
 * onViewCreated and stops in onDestroyView. Each MODIFY event posts a reload through the text
 * view, which rereads the whole file, prefixes it with the path, and scrolls to the bottom.
 */
package com.dralatro.adblock_debug

import android.os.Bundle
import android.os.FileObserver
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.Fragment
import java.io.File
import java.nio.charset.Charset

class DatabaseLogFragment() : Fragment() {

    // The path travels in the arguments, so the fragment can be recreated with no arguments.
    constructor(filePath: String) : this() {
        arguments = Bundle().apply { putString("filePath", filePath) }
    }

    /**
     * Built on first use in onViewCreated. The same observer is then restarted each time the view
     * is recreated.
     */
    private val fileObserver: DatabaseFileObserver by lazy {
        DatabaseFileObserver(mPath)
    }

    private val mPath : String by lazy {
        // Throws if the fragment was created with no filePath argument.
        requireArguments().getString("filePath")!!
    }

    private  lateinit var logTextView: TextView
    private lateinit var scrollView: NestedScrollView

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_database_log, null)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        logTextView = view.findViewById(R.id.tv_log)
        scrollView = view.findViewById(R.id.scroll_view)
        fileObserver.startWatching()

        // The observer reports only later changes, so the current contents are loaded once up
        // front.
        fileObserver.refreshFileContent()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // 停止文件监听
        fileObserver.stopWatching()
    }

    inner class DatabaseFileObserver : FileObserver {

        constructor(path: String) : super(path, MODIFY)

        constructor(file: File) : super(file, MODIFY)

        /**
         * Fires once per write, so a file written often is reread in full many times.
         */
        override fun onEvent(event: Int, path: String?) {
            // 当文件发生变化时，刷新日志内容（回调在后台线程，切回主线程更新UI）
            logTextView.post { refreshFileContent() }
        }

        fun refreshFileContent() {
            // 读取文件内容，并更新UI
            val file = File(mPath)
            // A missing or unreadable file shows as empty.
            val content = runCatching { file.readText(Charset.defaultCharset()) }.getOrDefault("") // 读取文件内容
            // The path heads the text so the viewed file is visible; the content is the entire
            // file, not just the appended part.
            logTextView.text = mPath + "\n\n" + content

            // Scrolling to the bottom keeps the newest lines in view after each reload.
            scrollView.fullScroll(View.FOCUS_DOWN)
        }
    }
}
