/*
 * Shows a course's files in a pull-to-refresh list and opens a tapped file as a PDF in
 * WebViewActivity. Lazy loadData, pull-to-refresh and the retry button all call
 * presenter.loadCourseInformation with the course id, and the presenter answers through showFiles
 * or showFileError. FileAdapter and this fragment share fileList, so the list is changed in place
 * and then notified. initData uses downloadPopup, which setupRootView creates, so setupRootView
 * must run first.
 */
package com.melvotor.jiuzhou.fragment

import android.graphics.Rect
import android.view.View
import android.widget.Toast
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.melvotor.baselib.common.mvp.BaseMVPFragment
import com.melvotor.jiuzhou.R
import com.melvotor.jiuzhou.adapter.FileAdapter
import com.melvotor.jiuzhou.model.entity.InformationFile
import com.melvotor.jiuzhou.popup.DownloadCompleteTipPopup
import com.melvotor.jiuzhou.popup.DownloadPopup
import com.melvotor.jiuzhou.presenter.CourseInformationPresenter
import com.melvotor.jiuzhou.presenter.view.InformationView
import com.melvotor.jiuzhou.ui.activity.WebViewActivity
import kotlinx.android.synthetic.main.include_base_refresh_list.*
import org.jetbrains.anko.support.v4.startActivity

class CourseFilesFragment : BaseMVPFragment<CourseInformationPresenter>(), InformationView {

    companion object {
        /**
         * Callers store the course id in the arguments under this key, and initView reads it with
         * !!, so a missing id throws.
         */
        private const val COURSE_ID = "courseId"

        fun getCourseIdKey(): String {
            return COURSE_ID
        }
    }

    /**
     * FileAdapter holds this same instance, so assigning a new list would leave the adapter
     * showing the old one.
     */
    private lateinit var fileList: MutableList<InformationFile>

    private lateinit var adapter: FileAdapter
    private lateinit var downloadPopup: DownloadPopup
    private lateinit var downloadTask: com.liulishuo.filedownloader.BaseDownloadTask
    private var courseId: String = ""

    override fun createPresenter(): CourseInformationPresenter {
        return CourseInformationPresenter().apply { attachView(this@CourseFilesFragment, this@CourseFilesFragment) }
    }

    override fun getStateViewTarget(): View {
        return mLlContent
    }

    override fun isLazyLoad(): Boolean {
        return true
    }

    override fun getLayoutId(): Int {
        return R.layout.include_base_refresh_list
    }

    override fun initView() {
        courseId = arguments!!.getString(COURSE_ID)!!
        fileList = ArrayList()
        adapter = FileAdapter(R.layout.adapter_course_file_list, fileList)
        mRvFile.adapter = adapter
    }

    override fun initData() {
        mRefreshLayout.setOnRefreshListener { presenter.loadCourseInformation(courseId) }

        stateView.setOnRetryClickListener { presenter.loadCourseInformation(courseId) }

        adapter.setOnItemChildClickListener { _, _, position ->
            // 点击打开查看文件
            val name = fileList[position].name
            // The cut is at the first dot, so "a.b.pdf" gives the title "a".
            val end = name.indexOf(".")
            // 没有扩展名时使用完整文件名
            val fileName = if (end >= 0) name.substring(0, end) else name
            startActivity<WebViewActivity>(
                    WebViewActivity.getTitleKey() to fileName,
                    WebViewActivity.getUrlKey() to fileList[position].url,
                    WebViewActivity.getIsLoadPdfKey() to true)

        }

        downloadPopup.setCancelListener {
            // Nothing in this class assigns downloadTask, so this check keeps pause from throwing
            // UninitializedPropertyAccessException.
            if (::downloadTask.isInitialized) {
                downloadTask.pause()
                downloadPopup.resetProgress()
            }
        }
    }

    override fun setupRootView(view: View) {
        with(mRvFile) {
            layoutManager = LinearLayoutManager(mActivity)

            addItemDecoration(object : RecyclerView.ItemDecoration() {
                override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
                    // Offsets stay zero, and the callback is only used to show vLast below the
                    // final row and hide it on reused rows.
                    val position = parent.getChildAdapterPosition(view)
                    val vLast = view.findViewById<View>(R.id.vLast)
                    vLast.visibility = if (position == fileList.size - 1) View.VISIBLE else View.GONE
                }
            })
        }

        downloadPopup = DownloadPopup(mActivity)
        DownloadCompleteTipPopup(mActivity)

        // Initialises the FileDownloader library with the activity context.
        com.liulishuo.filedownloader.FileDownloader.setup(mActivity)
    }

    override fun loadData() {
        stateView.showLoading()
        presenter.loadCourseInformation(courseId)
    }

    override fun showFiles(fileList: List<InformationFile>) {
        if (mRefreshLayout.isRefreshing) {
            mRefreshLayout.isRefreshing = false
        }
        // An empty result shows the empty state and returns before clearing, so fileList keeps its
        // earlier items.
        if (fileList.isEmpty()) {
            stateView.showEmpty()
            return
        }
        this.fileList.clear()
        this.fileList.addAll(fileList)
        adapter.notifyDataSetChanged()
        stateView.showContent()
    }

    override fun showFileError(msg: String) {
        Toast.makeText(requireActivity(), msg, Toast.LENGTH_SHORT).show()
        // A failed refresh only stops the spinner and keeps the current content, while a failed
        // first load shows the retry view.
        if (mRefreshLayout.isRefreshing) {
            mRefreshLayout.isRefreshing = false
        } else {
            stateView.showRetry()
        }
    }
}
