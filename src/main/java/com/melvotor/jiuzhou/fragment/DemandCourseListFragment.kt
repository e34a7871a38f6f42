/*
 * Shows the on-demand courses in a refreshable RecyclerView, with a state view for the loading,
 * empty and retry states. The presenter's loadDemandCourseList runs on first load, on
 * pull-to-refresh, on retry and when a course is created, and its results come back through
 * showFilteredCourses or showFilterError. mCourseList is shared with the adapter, so it is changed
 * in place and the adapter is then notified. selectedPosition, set when a child view is clicked,
 * tells the chapter-added event handler which row to update.
 */
package com.melvotor.jiuzhou.fragment

import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import com.eightbitlab.rxbus.Bus
import com.eightbitlab.rxbus.registerInBus
import com.melvotor.baselib.common.mvp.BaseMVPFragment
import com.melvotor.baselib.common.ResultCode
import com.melvotor.jiuzhou.R
import com.melvotor.jiuzhou.model.entity.Course
import com.melvotor.jiuzhou.model.event.AddDemandCourseChapterEvent
import com.melvotor.jiuzhou.model.event.CreateDemandCourseEvent
import com.melvotor.jiuzhou.presenter.DemandCoursePresenter
import com.melvotor.jiuzhou.presenter.view.CourseFilterView
import com.melvotor.jiuzhou.adapter.CourseAdapter2
import com.melvotor.jiuzhou.ui.activity.CourseDetailActivity
import com.melvotor.jiuzhou.ui.activity.UploadCourseActivity
import kotlinx.android.synthetic.main.fragment_demand_course_list.*
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.toast

class DemandCourseListFragment : BaseMVPFragment<DemandCoursePresenter>(), CourseFilterView {

    /**
     * initView hands this same instance to the adapter, so it is cleared and refilled rather than
     * reassigned.
     */
    private lateinit var mCourseList: MutableList<Course>
    private lateinit var mAdapter: CourseAdapter2

    // Position of the course whose child view was clicked last
    private var selectedPosition = 0

    override fun createPresenter(): DemandCoursePresenter {
        return DemandCoursePresenter().apply { attachView(this@DemandCourseListFragment, this@DemandCourseListFragment) }
    }

    override fun getStateViewTarget(): View {
        return mRecyclerView
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_demand_course_list
    }

    override fun initView() {
        mCourseList = mutableListOf()
        mAdapter = CourseAdapter2(R.layout.item_course, mCourseList, false)
        mRecyclerView.adapter = mAdapter
    }

    override fun setupRootView(view: View) {
        mRecyclerView.layoutManager = LinearLayoutManager(mActivity)
    }

    override fun loadData() {
        stateView.showLoading()
        presenter.loadDemandCourseList()
    }

    override fun initData() {
        mRefreshLayout.setOnRefreshListener { presenter.loadDemandCourseList() }
        stateView.setOnRetryClickListener { presenter.loadDemandCourseList() }

        // Opens the detail screen with the clicked course's id and the demand flag set to true.
        mAdapter.setOnItemClickListener { _, _, position ->
            requireActivity().startActivity<CourseDetailActivity>(
                    Pair(CourseDetailActivity.courseIdKey, mCourseList[position].id),
                    Pair(CourseDetailActivity.isDemandKey, true)
            )
        }
        // The position is stored before checking the view id, so any child click changes
        // selectedPosition, but only btnRight opens the upload screen with the whole course.
        mAdapter.setOnItemChildClickListener { _, view, position ->
            selectedPosition = position
            when (view.id) {
                R.id.btnRight -> {
                    requireActivity().startActivity<UploadCourseActivity>(UploadCourseActivity.courseExtra to mCourseList[position])
                }
            }
        }
    }

    override fun useStateView(): Boolean {
        return true
    }

    override fun initListener() {
        Bus.observe<CreateDemandCourseEvent>().subscribe {
            presenter.loadDemandCourseList()
        }.registerInBus(this)

        // Updates the count locally instead of reloading, relying on selectedPosition still
        // pointing at the course that was opened for upload.
        Bus.observe<AddDemandCourseChapterEvent>().subscribe {
            mCourseList[selectedPosition].cur_count++
            mAdapter.notifyItemChanged(selectedPosition)
        }.registerInBus(this)
    }

    override fun showFilteredCourses(courseList: List<Course>) {
        // Stops the spinner whether the load came from a pull-to-refresh or not.
        if (mRefreshLayout.isRefreshing) mRefreshLayout.isRefreshing = false

        // An empty result shows the empty state and leaves the old items in mCourseList.
        if (courseList.isEmpty()) {
            stateView.showEmpty()
            return
        }

        this.mCourseList.clear()
        this.mCourseList.addAll(courseList)
        mAdapter.notifyDataSetChanged()
        stateView.showContent()
    }

    override fun showFilterError(code: Int, msg: String) {
        requireActivity().toast(msg)

        // An unauthorized code shows the empty state. Other errors show retry only when no refresh
        // was running, so a failed pull-to-refresh keeps the current list visible.
        when (code) {
            ResultCode.getUnauthorizedCode() -> {
                if (mRefreshLayout.isRefreshing) mRefreshLayout.isRefreshing = false
                stateView.showEmpty()
            }
            else -> {
                if (mRefreshLayout.isRefreshing) mRefreshLayout.isRefreshing = false
                else stateView.showRetry()
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Drops both Bus subscriptions that initListener registered with this fragment.
        Bus.unregister(this)
    }
}
