/*
 * Shows the courses found for a keyword passed in the launching intent, one page at a time,
 * appending each page to a list that the adapter shares. Every request (first load,
 * scroll-to-load-more, retry and filter confirm) calls the presenter with the same four values:
 * keyword, page, filterType and sortType. The presenter answers through showCourses or
 * showCourseListError. Only a non-empty result advances page, and page == 1 decides whether empty
 * or failed results go to the full-screen state view or to the adapter's load-more footer.
 */
package com.melvotor.jiuzhou.ui.activity

import android.content.Intent
import android.widget.Toast
import androidx.recyclerview.widget.LinearLayoutManager
import com.chad.library.adapter.base.BaseQuickAdapter
import com.melvotor.baselib.common.mvp.BaseMVPActivityWithTop
import com.melvotor.baselib.ext.completeLoadMore
import com.melvotor.baselib.ext.setOnClick
import com.melvotor.baselib.ext.setVisible
import com.melvotor.baselib.util.AppUtils
import com.melvotor.jiuzhou.R
import com.melvotor.jiuzhou.adapter.CourseAdapter
import com.melvotor.jiuzhou.model.entity.Course
import com.melvotor.jiuzhou.popup.CourseFilterPopup
import com.melvotor.jiuzhou.presenter.CourseListPresenter
import com.melvotor.jiuzhou.presenter.view.CourseListView
import kotlinx.android.synthetic.main.activity_course_list.*
import razerdp.basepopup.BasePopupWindow

class SearchResultActivity : BaseMVPActivityWithTop<CourseListPresenter>(), CourseListView,
    BaseQuickAdapter.RequestLoadMoreListener {

    companion object {
        val KEY_WORDS = "keywords"
    }

    /**
     * The next page to request. It starts at 1 and is incremented only in showCourses after a
     * non-empty batch arrives.
     */
    private var page = 1
    private lateinit var courseList: MutableList<Course>
    private lateinit var adapter: CourseAdapter
    private lateinit var popup: CourseFilterPopup
    private var filterType = 0
    private var sortType = 0
    private var keyword = ""
    /**
     * Stays true until the first showCourses call, so the filter bar can be hidden only when the
     * very first search returns nothing.
     */
    private var firstLoad = true

    override fun hasStateView() = true

    override fun getStateContentView() = mRvCouse

    override fun getLayoutId() = R.layout.activity_course_list

    override fun getTitleResId() = R.string.search_result

    override fun getTopBarLayoutId() = R.layout.layout_topbar3

    override fun getStatusBarColor() = R.color.white

    override fun isLightStatusBar() = true


    override fun createPresenter() = CourseListPresenter().apply {
        attachView(this@SearchResultActivity, this@SearchResultActivity)
    }

    override fun initData() {
        // The !! throws if the activity was started without a KEY_WORDS extra, so callers must
        // always supply it.
        keyword = intent.getStringExtra(KEY_WORDS)!!
        mTvSearch.text = keyword
        courseList = mutableListOf()
        // The adapter gets the same list instance as courseList, so the addAll and clear calls
        // below plus notifyDataSetChanged are what update the rows.
        adapter = CourseAdapter(R.layout.item_course_list, courseList)
        adapter.setEnableLoadMore(true)
        adapter.setOnLoadMoreListener(this, mRvCouse)
        mRvCouse.adapter = adapter

        stateView?.run {
            showLoading()
        }

        presenter.loadCourseList(keyword, page, filterType, sortType)
    }

    override fun onLoadMoreRequested() {
        presenter.loadCourseList(keyword, page, filterType, sortType)
    }

    override fun initListener() {
        // Retry resends the current page. After a first-page failure page is still 1, so retry
        // repeats that request.
        stateView?.setOnRetryClickListener {
            presenter.loadCourseList(keyword, page, filterType, sortType)
        }
        mTvSearch.setOnClick {
            val intent = Intent(this, SearchActivity::class.java)
            AppUtils.startPreviousActivity(this, intent, true)
        }
        // popup is assigned in initPresenter, so initPresenter must run before initListener or
        // these lateinit accesses throw.
        mTvFilter.setOnClick {
            mIvFilter.setImageResource(R.mipmap.ic_up)
            popup.showPopupWindow(mLlFilter)
        }
        popup.setListener(object : CourseFilterPopup.OnFilterConfirmListener {
            override fun onConfirm(newFilterType: Int, newSortType: Int) {
                filterType = newFilterType
                sortType = newSortType
                // A new filter restarts from page 1 with an emptied list. This way errors and
                // empty results are again shown full-screen, not in the footer.
                page = 1
                courseList.clear()
                adapter.notifyDataSetChanged()
                stateView?.showLoading()
                presenter.loadCourseList(keyword, page, filterType, sortType)
            }
        })
        popup.setOnDismissListener(object : BasePopupWindow.OnDismissListener() {
            override fun onDismiss() {
                mIvFilter.setImageResource(R.mipmap.ic_down)
            }
        })
    }

    override fun initPresenter() {
        mRvCouse.layoutManager = LinearLayoutManager(this)
        popup = CourseFilterPopup(this)
        stateView?.setEmptyResource(R.layout.layout_emptyview)
    }

    override fun showCourseListError(msg: String) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show()
        // On page 1 nothing is displayed yet, so the state view offers retry. Otherwise the footer
        // is marked failed and the loaded rows stay visible.
        if (page == 1) {
            stateView?.showRetry()
        } else {
            adapter.loadMoreFail()
        }
    }

    /**
     * The parameter shadows the field, which is why the field is reached through this.courseList
     * below.
     */
    override fun showCourses(courseList: List<Course>, isLastPage: Boolean) {
        // For example, a filter that matches nothing after earlier results shows the empty view
        // but keeps the filter bar, because firstLoad is already false.
        if (page == 1 && courseList.isEmpty()) {
            stateView?.showEmpty()
            // 首次加载无数据时隐藏筛选栏
            if (firstLoad) {
                mLlFilter.setVisible(false)
                firstLoad = false
            }
            return
        }
        // For example, page 1 returns 10 courses, so page becomes 2 and the next load-more request
        // asks for page 2.
        page++
        this.courseList.addAll(courseList)
        adapter.notifyDataSetChanged()
        if (isLastPage) {
            adapter.loadMoreEnd(true)
        } else {
            adapter.completeLoadMore()
        }

        // 已有数据后，筛选结果为空时不再隐藏筛选栏
        if (firstLoad) {
            firstLoad = false
        }

        stateView?.showContent()
    }
}
