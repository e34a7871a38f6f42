/*
 * Shows the courses the user is currently studying in a list that can be filtered by category and
 * sort order. Each request goes to StudyRecordPresenter with LEARN_STATUS_STUDYING plus the
 * current category and sortOrder. Results come back through showSearchResults or showSearchError,
 * which update the shared list, the adapter, the refresh spinner and the state view. The chosen
 * filter is kept in fields, so retry and pull-to-refresh repeat the last filtered query.
 */
package com.melvotor.jiuzhou.fragment

import android.view.View
import android.widget.Toast
import androidx.recyclerview.widget.LinearLayoutManager
import com.melvotor.baselib.common.mvp.BaseMVPFragment
import com.melvotor.jiuzhou.R
import com.melvotor.jiuzhou.config.AppConstants
import com.melvotor.jiuzhou.model.entity.Course
import com.melvotor.jiuzhou.popup.CourseFrgamentFilterPopup
import com.melvotor.jiuzhou.presenter.StudyRecordPresenter
import com.melvotor.jiuzhou.presenter.view.CourseSearchView
import com.melvotor.jiuzhou.adapter.CourseAdapter
import kotlinx.android.synthetic.main.fragment_course_list2.*

/**
 * 课程列表，可按分类和排序筛选
 */
class CourseListFragment5 : BaseMVPFragment<StudyRecordPresenter>(), CourseSearchView {

    // Created in setupRootView, which therefore has to run before initData or showFilterPopup
    // touch it.
    private lateinit var mPopup: CourseFrgamentFilterPopup

    // The adapter holds this same list instance from initView, so results are copied into it in
    // place rather than replacing the reference.
    private lateinit var mCourseList: MutableList<Course>
    private lateinit var mAdapter: CourseAdapter

    // Both start at 0, and 0 is what the first load sends; only the popup's filter listener
    // changes them.
    private var category: Int = 0 //分类
    private var sortOrder: Int = 0 //排序


    override fun createPresenter(): StudyRecordPresenter {
        val presenter = StudyRecordPresenter()
        presenter.attachView(this, this)
        return presenter
    }

    fun showFilterPopup(view: View) {
        mPopup.showPopupWindow(view)
    }

    override fun getStateViewTarget() = mRecyclerView

    // Replaces the whole list on every result. The spinner is stopped only if a pull-to-refresh is
    // running. An empty result shows the empty state instead of a blank list.
    override fun showSearchResults(courseList: List<Course>) {
        if (mRefreshLayout.isRefreshing) {
            mRefreshLayout.setRefreshing(false)
        }
        mCourseList.clear()
        mCourseList.addAll(courseList)
        mAdapter.notifyDataSetChanged()
        if (mCourseList.isEmpty()) {
            stateView.showEmpty()
        } else {
            stateView.showContent()
        }
    }

    override fun initView() {
        mCourseList = arrayListOf()
        mAdapter = CourseAdapter(R.layout.item_live_course, mCourseList)
        mRecyclerView.adapter = mAdapter
    }

    override fun initData() {
        // Retry and refresh reuse the last stored filter instead of resetting it to 0.
        stateView.setOnRetryClickListener {
            presenter.loadStudyRecord(AppConstants.LEARN_STATUS_STUDYING, category, sortOrder)
        }
        mRefreshLayout.setOnRefreshListener {
            presenter.loadStudyRecord(AppConstants.LEARN_STATUS_STUDYING, category, sortOrder)
        }
        mPopup.setOnFilterListener(object : CourseFrgamentFilterPopup.FilterListener {
            // The parameters shadow the fields, so the outer instance is named explicitly to store
            // them.
            override fun onFilterSelected(category: Int, sortOrder: Int) {
                this@CourseListFragment5.category = category
                this@CourseListFragment5.sortOrder = sortOrder
                // Changing the filter shows the loading state, because no refresh spinner is
                // running here.
                stateView.showLoading()
                presenter.loadStudyRecord(AppConstants.LEARN_STATUS_STUDYING, this@CourseListFragment5.category, this@CourseListFragment5.sortOrder)
            }
        })
    }

    override fun setupRootView(view: View) {
        mRecyclerView.layoutManager = LinearLayoutManager(mActivity)

        mPopup = CourseFrgamentFilterPopup(mActivity)
    }

    override fun loadData() {
        stateView.showLoading()
        presenter.loadStudyRecord(AppConstants.LEARN_STATUS_STUDYING, category, sortOrder)
    }


    // After the toast, the retry view's listener from initData re-sends the same query.
    override fun showSearchError(msg: String) {
        Toast.makeText(requireActivity(), msg, Toast.LENGTH_SHORT).show()
        if (mRefreshLayout.isRefreshing) {
            mRefreshLayout.setRefreshing(false)
        }
        stateView.showRetry()
    }

    override fun useStateView(): Boolean {
        return true
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_course_list2
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
