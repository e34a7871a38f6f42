/*
 * Shows the live-course list in a swipe-to-refresh RecyclerView and leaves loading to
 * LiveCoursePresenter, which reports back through showCourses or showCourseError. The list is
 * loaded whole each time, with no paging: the first load, pull-to-refresh, retry and a
 * course-created bus event all call loadLiveCourseList. courses is the list the adapter was built
 * on, so it is changed in place and the adapter is notified. page remembers the last row whose
 * child button was tapped, so that a later chapter-added bus event can raise that row's count.
 */
package com.melvotor.jiuzhou.fragment

import android.view.View
import android.widget.Toast
import androidx.recyclerview.widget.LinearLayoutManager
import com.eightbitlab.rxbus.registerInBus
import com.eightbitlab.rxbus.Bus
import com.melvotor.baselib.common.ResultCode
import com.melvotor.baselib.common.mvp.BaseMVPFragment
import com.melvotor.jiuzhou.R
import com.melvotor.jiuzhou.model.entity.Course
import com.melvotor.jiuzhou.model.event.AddLiveCourseChapterEvent
import com.melvotor.jiuzhou.model.event.CreateLiveCourseEvent
import com.melvotor.jiuzhou.presenter.LiveCoursePresenter
import com.melvotor.jiuzhou.presenter.view.CoursePageView
import com.melvotor.jiuzhou.adapter.CourseAdapter2
import com.melvotor.jiuzhou.ui.activity.CourseDetailActivity
import com.melvotor.jiuzhou.ui.activity.CreateCourseActivity
import kotlinx.android.synthetic.main.fragment_exam_list.*
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.toast

/**
 * 直播课列表
 *
 */
class CourseListFragment2 : BaseMVPFragment<LiveCoursePresenter>(), CoursePageView {

    /**
     * Created in initView and handed to CourseAdapter2, which reads this same instance, so it must
     * never be reassigned.
     */
    private lateinit var courses: MutableList<Course>
    private lateinit var adapter: CourseAdapter2
    /**
     * Starts at 0, so a chapter-added event before any button tap updates row 0.
     */
    private var page = 0 // 记录点击的是哪个上课事件

    override fun createPresenter() = LiveCoursePresenter().apply {
        attachView(this@CourseListFragment2, this@CourseListFragment2)
    }

    /**
     * The spinner is stopped first so that it ends on both the empty branch and the filled branch.
     */
    override fun showCourses(courseList: List<Course>) {
        if (mRefreshLayout.isRefreshing) mRefreshLayout.isRefreshing = false
        if (courseList.isEmpty()) {
            stateView.showEmpty()
            return
        }
        // Clearing and refilling the same list keeps the adapter's reference valid.
        this.courses.clear()
        this.courses.addAll(courseList)
        adapter.notifyDataSetChanged()
        stateView.showContent()
    }

    override fun showCourseError(code: Int, msg: String) {
        Toast.makeText(requireActivity(), msg, Toast.LENGTH_SHORT).show()
        // A not-logged-in response is shown as the empty state instead of an error with retry.
        if (code == ResultCode.getUnauthorizedCode()) {
            if (mRefreshLayout.isRefreshing) mRefreshLayout.isRefreshing = false

            stateView.showEmpty() // 未登录视为无数据
            return
        }

        // A failed refresh keeps the rows already shown and only stops the spinner. A failed first
        // load or retry has nothing on screen, so it shows the retry view.
        if (mRefreshLayout.isRefreshing) {
            mRefreshLayout.isRefreshing = false
        } else {
            stateView.showRetry()
        }
    }

    override fun getLayoutId() = R.layout.fragment_exam_list

    override fun useStateView() = true

    override fun getStateViewTarget(): View =
        mRecyclerView


    override fun initView() {
        courses = mutableListOf()
        adapter = CourseAdapter2(R.layout.item_course, courses, true)

        mRecyclerView.adapter = adapter
    }

    override fun initData() {
        mRefreshLayout.setOnRefreshListener {
            presenter.loadLiveCourseList()
        }

        stateView.setOnRetryClickListener {
            presenter.loadLiveCourseList()
        }

        adapter.setOnItemClickListener { _, _, position ->
            requireActivity().startActivity<CourseDetailActivity>(
                CourseDetailActivity.courseIdKey to courses[position].id,
                CourseDetailActivity.isDemandKey to false
            )
        }

        // 结束课程
        adapter.setOnItemChildClickListener { _, view, position ->
            page = position

            // The tapped row was saved in page just above, before the button is checked, so the
            // chapter-added handler in initListener targets this row whichever button was pressed.
            when (view.id) {
                R.id.btnLeft -> {
                    requireActivity().toast("请去电脑端开始直播授课")
                }
                R.id.btnRight -> {
                    // 跳转去修改
                    requireActivity().startActivity<CreateCourseActivity>(CreateCourseActivity.courseKey to courses[position])
                }
            }
        }
    }

    override fun setupRootView(view: View) {
        mRecyclerView.layoutManager = LinearLayoutManager(mActivity)
    }

    override fun loadData() {
        stateView.showLoading()
        presenter.loadLiveCourseList()
    }

    override fun initListener() {
        // 创建课程成功
        Bus.bus.ofType(CreateLiveCourseEvent::class.java)
            .subscribe {
                presenter.loadLiveCourseList()
            }.registerInBus(this)

        // 创建一条上课事件
        Bus.bus.ofType(AddLiveCourseChapterEvent::class.java)
            .subscribe {
                // Raises the count on the row saved by the last button tap, then redraws only that
                // row instead of reloading the list.
                courses[page].cur_count++
                // 更新上课事件
                adapter.notifyItemChanged(page)
            }.registerInBus(this)
    }

    override fun onDestroy() {
        super.onDestroy()

        // Drops the subscriptions tied to this fragment by registerInBus, so bus events no longer
        // reach it after it is destroyed.
        Bus.unregister(this)
    }
}
