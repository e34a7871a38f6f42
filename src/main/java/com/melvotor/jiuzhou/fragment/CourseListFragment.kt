/*
 * Lists courses with the finished learn status for the current category and sort filter, as the
 * view of StudyRecordPresenter. Every request calls loadStudyRecord with the same finished status
 * and the stored categoryId and sortOrder, whether it is the first load, a retry, a
 * pull-to-refresh or a filter change. A refresh therefore keeps the last chosen filter. Each
 * result replaces the whole list, with no paging. The filter popup is built in setupRootView and
 * gets its listener in initData, so setupRootView must run first or the lateinit access fails.
 */
package com.melvotor.jiuzhou.fragment

import android.view.View
import android.widget.Toast
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.melvotor.baselib.common.mvp.BaseMVPFragment
import com.melvotor.jiuzhou.R
import com.melvotor.jiuzhou.config.AppConstants
import com.melvotor.jiuzhou.model.entity.Course
import com.melvotor.jiuzhou.popup.CourseFrgamentFilterPopup
import com.melvotor.jiuzhou.presenter.StudyRecordPresenter
import com.melvotor.jiuzhou.presenter.view.CourseSearchView
import com.melvotor.jiuzhou.adapter.CourseAdapter
import com.melvotor.jiuzhou.ui.widget.CustomSwipeRefreshLayout

class CourseListFragment : BaseMVPFragment<StudyRecordPresenter>(), CourseSearchView {

    private lateinit var filterPopup: CourseFrgamentFilterPopup
    private lateinit var adapter: CourseAdapter
    private lateinit var courseList: MutableList<Course>

    /**
     * These filter values are sent with every load, and both stay at 0 until the popup reports a
     * choice.
     */
    private var categoryId = 0
    private var sortOrder = 0

    override fun createPresenter(): StudyRecordPresenter {
        return StudyRecordPresenter().also { it.attachView(this, this) }
    }

    override fun getStateViewTarget(): View = requireView().findViewById<RecyclerView>(R.id.mRecyclerView)

    override fun getLayoutId(): Int = R.layout.layout_refresh_list

    override fun useStateView(): Boolean = true

    override fun initView() {
        courseList = ArrayList()
        adapter = CourseAdapter(R.layout.item_main_course, courseList)
        requireView().findViewById<RecyclerView>(R.id.mRecyclerView).adapter = adapter
    }

    override fun initData() {
        stateView.setOnRetryClickListener { presenter.loadStudyRecord(AppConstants.LEARN_STATUS_FINISHED, categoryId, sortOrder) }
        requireView().findViewById<CustomSwipeRefreshLayout>(R.id.mRefreshLayout).setOnRefreshListener { presenter.loadStudyRecord(AppConstants.LEARN_STATUS_FINISHED, categoryId, sortOrder) }

        // A selection stores both values before reloading, so later refreshes and retries reuse
        // them.
        filterPopup.setOnFilterListener(object : CourseFrgamentFilterPopup.FilterListener {
            override fun onFilterSelected(category: Int, sort: Int) {
                categoryId = category
                sortOrder = sort
                stateView.showLoading()
                presenter.loadStudyRecord(AppConstants.LEARN_STATUS_FINISHED, categoryId, sortOrder)
            }
        })
    }

    override fun setupRootView(view: View) {
        requireView().findViewById<RecyclerView>(R.id.mRecyclerView).layoutManager = LinearLayoutManager(mActivity)
        filterPopup = CourseFrgamentFilterPopup(mActivity)
    }

    override fun loadData() {
        stateView.showLoading()
        presenter.loadStudyRecord(AppConstants.LEARN_STATUS_FINISHED, categoryId, sortOrder)
    }

    /**
     * Opens the filter popup anchored to the given view.
     */
    fun showFilterPopup(view: View) {
        filterPopup.showPopupWindow(view)
    }

    /**
     * The parameter shadows the field, so this.courseList is the list the adapter was built on. It
     * is cleared and refilled in place, and then its emptiness picks the empty or content state.
     */
    override fun showSearchResults(courseList: List<Course>) {
        if (requireView().findViewById<CustomSwipeRefreshLayout>(R.id.mRefreshLayout).isRefreshing) {
            requireView().findViewById<CustomSwipeRefreshLayout>(R.id.mRefreshLayout).isRefreshing = false
        }

        this.courseList.clear()
        this.courseList.addAll(courseList)
        adapter.notifyDataSetChanged()
        if (this.courseList.isEmpty()) {
            stateView.showEmpty()
        } else {
            stateView.showContent()
        }
    }

    override fun showSearchError(error: String) {
        Toast.makeText(requireActivity(), error, Toast.LENGTH_SHORT).show()
        if (requireView().findViewById<CustomSwipeRefreshLayout>(R.id.mRefreshLayout).isRefreshing) {
            requireView().findViewById<CustomSwipeRefreshLayout>(R.id.mRefreshLayout).isRefreshing = false
        }
        // Shows the retry view on every failure, including a failed pull-to-refresh, which hides
        // any rows already listed.
        stateView.showRetry()
    }
}
