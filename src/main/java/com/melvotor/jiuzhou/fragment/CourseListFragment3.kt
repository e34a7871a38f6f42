/*
 * Shows a paged, filterable course list and talks to a CoursePresenter through the
 * CourseSelectView callbacks. loadData first asks the presenter for the teacher accreditation, and
 * showCurrencyCategory then sets the default category and starts loading the first course page.
 * Results arrive in showCourses and failures in showError. Both share pageNo, courseList and the
 * adapter with the refresh, load-more, retry and popup handlers. The base stateView over
 * mLlContent covers the accreditation step, while courseStateView, injected over the recycler,
 * covers the course list. setupRootView must run before initData, because initData uses the
 * lateinit popups and courseStateView that it creates.
 */
package com.melvotor.jiuzhou.fragment

import com.chad.library.adapter.base.BaseQuickAdapter
import android.view.View
import android.widget.Toast

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.github.nukc.stateview.StateView
import com.qmuiteam.qmui.util.QMUIDisplayHelper
import com.melvotor.baselib.common.ResultCode
import com.melvotor.baselib.common.mvp.BaseMVPFragment
import com.melvotor.baselib.ext.completeLoadMore
import com.melvotor.baselib.ext.setOnClick
import com.melvotor.jiuzhou.R
import com.melvotor.jiuzhou.model.entity.Course
import com.melvotor.jiuzhou.model.entity.TeacherAccredit
import com.melvotor.jiuzhou.popup.CourseFilterPopup
import com.melvotor.jiuzhou.popup.CourseSelectPopup
import com.melvotor.jiuzhou.presenter.CoursePresenter
import com.melvotor.jiuzhou.presenter.view.CourseSelectView
import com.melvotor.jiuzhou.ui.activity.SearchActivity
import com.melvotor.jiuzhou.adapter.CourseAdapter

import kotlinx.android.synthetic.main.fragment_course_list.*

import org.jetbrains.anko.startActivity

import razerdp.basepopup.BasePopupWindow

class CourseListFragment3 : BaseMVPFragment<CoursePresenter>(), BaseQuickAdapter.RequestLoadMoreListener, CourseSelectView {
    override fun createPresenter(): CoursePresenter {
        return CoursePresenter().apply { attachView(this@CourseListFragment3, this@CourseListFragment3) }
    }

    override fun getLayoutId() = R.layout.fragment_course_list

    private lateinit var courseList: MutableList<Course>
    private lateinit var adapter: CourseAdapter
    /**
     * Next page to request. It starts at 1 and only advances in showCourses after a page has been
     * appended, so load-more and retry ask for the page after the last one shown.
     */
    private var pageNo = 1
    /**
     * Filters sent with every course request. categoryId comes from showCurrencyCategory and the
     * type popup; gradeId and subjectId are set only by the filter popup.
     */
    private var categoryId = 0
    private var gradeId = 0
    private var subjectId = 0

    private lateinit var courseSelectPopup: CourseSelectPopup
    private lateinit var courseFilterPopup: CourseFilterPopup
    /**
     * Category id taken from showCurrencyCategory. The type popup's onReset falls back to this
     * value rather than to 0.
     */
    private var currencyCategoryId: Int = 0
    private lateinit var courseStateView: StateView

    override fun useStateView() = true

    override fun getStateViewTarget(): View = mLlContent

    override fun initView() {
        courseList = mutableListOf()
        adapter = CourseAdapter(R.layout.course_recycle_item, courseList)

        adapter.setEnableLoadMore(true)
        adapter.setOnLoadMoreListener(this, mRvCouse)
        mRvCouse.adapter = adapter

    }

    override fun initData() {
        // Retry on the base state view repeats the accreditation step, while retry on
        // courseStateView reloads the current pageNo with the current filters.
        stateView.setOnRetryClickListener(object : StateView.OnRetryClickListener {
            override fun onRetryClick() {
                presenter.loadTeacherAccredit()
            }
        })
        courseStateView.setOnRetryClickListener(object : StateView.OnRetryClickListener {
            override fun onRetryClick() {
                presenter.loadCourseList(pageNo, categoryId, gradeId, subjectId)
            }
        })
        mRefreshLayout.setOnRefreshListener(object : SwipeRefreshLayout.OnRefreshListener {
            override fun onRefresh() {
                // Requests page 1 without touching pageNo. showCourses resets pageNo and clears
                // the list when it sees the refresh still running, so the old rows stay visible
                // until new data arrives.
                presenter.loadCourseList(1, categoryId, gradeId, subjectId)
            }
        })

        mTvSearch.setOnClick {
            // Search is blocked while an unauthorized error has set loadFailed, and that error's
            // message is shown instead. Any later successful showCourses clears the flag.
            if (!loadFailed) {
                requireActivity().startActivity<SearchActivity>()
            } else
                Toast.makeText(requireActivity(), errorMessage, Toast.LENGTH_SHORT).show()
        }

        mLlType.setOnClick {

            courseSelectPopup.showPopupWindow(mLlType)
            mIvType.setImageResource(R.drawable.ic_arrow_up)

        }


        mLlFilter.setOnClick {

            courseFilterPopup.showPopupWindow(mLlType)
            mIvFilter.setImageResource(R.drawable.ic_arrow_up)

        }

        courseSelectPopup.setListener(object : CourseSelectPopup.OnCourseSelectListener {
            override fun onConfirm(main: String, sub: String, i: Int) {

                // When the sub label is the popup's "不限" entry, the main label is shown instead.
                mTvType.text = if (sub == "不限") main else sub
                categoryId = i
                reloadCourses()
            }

            override fun onReset() {
                mTvType.text = "全部类型"
                categoryId = currencyCategoryId
                reloadCourses()
            }
        })
        courseSelectPopup.setOnDismissListener(object : BasePopupWindow.OnDismissListener() {
            override fun onDismiss() {
                mIvType.setImageResource(R.drawable.ic_arrow_down)
            }
        })
        courseFilterPopup.setListener(object : CourseFilterPopup.OnFilterConfirmListener {
            override fun onConfirm(i: Int, j: Int) {
                gradeId = i
                subjectId = j
                reloadCourses()
            }
        })
        courseFilterPopup.setOnDismissListener(object : BasePopupWindow.OnDismissListener() {
            override fun onDismiss() {
                mIvFilter.setImageResource(R.drawable.ic_arrow_down)

            }
        })

    }

    override fun setupRootView(rootView: View) {
        // Sizes the mView spacer to the status bar height.
        rootView.findViewById<View>(R.id.mView).layoutParams.height = QMUIDisplayHelper.getStatusBarHeight(mActivity)
        mRvCouse.layoutManager = LinearLayoutManager(mActivity)
        courseSelectPopup = CourseSelectPopup(mActivity)
        courseFilterPopup = CourseFilterPopup(mActivity)
        courseStateView = StateView.inject(mRvCouse)

    }

    /**
     * Runs whenever a filter changes. Clearing the list and notifying the adapter before the
     * request keeps rows from the old filter from showing under the loading view.
     */
    fun reloadCourses() {
        pageNo = 1
        courseList.clear()
        adapter.notifyDataSetChanged()
        courseStateView.showLoading()
        presenter.loadCourseList(pageNo, categoryId, gradeId, subjectId)
    }


    override fun loadData() {
        stateView?.showLoading()
        presenter.loadTeacherAccredit()

    }

    override fun onLoadMoreRequested() {

        presenter.loadCourseList(pageNo, categoryId, gradeId, subjectId)
    }

    override fun showCourses(courseList: List<Course>, isLastPage: Boolean) {

        loadFailed = false
        if (mRefreshLayout.isRefreshing) {
            mRefreshLayout.setRefreshing(false)
            pageNo = 1
            this.courseList.clear()
            adapter.notifyDataSetChanged()
        }

        // Example: after pages 1 and 2 have loaded, pageNo is 3. A pull-to-refresh result resets
        // it to 1, clears the list, appends page 1 and leaves pageNo at 2. An empty first page
        // shows the empty view and leaves pageNo at 1.
        if (pageNo == 1 && courseList.isEmpty())
            courseStateView.showEmpty()
        else {
            pageNo++
            this.courseList.addAll(courseList)
            adapter.notifyDataSetChanged()
            if (isLastPage)
                // On the last page, the adapter's load-more is ended so no further
                // onLoadMoreRequested calls follow.
                adapter.loadMoreEnd(true)
            else
                adapter.completeLoadMore()
            courseStateView.showContent()
        }
    }

    private var loadFailed = false

    private var errorMessage = ""

    override fun showError(code: Int, msg: String) {
        Toast.makeText(requireActivity(), msg, Toast.LENGTH_SHORT).show()
        // An unauthorized code stops the spinner, shows the empty view and keeps the message for
        // the search button.
        if (code == ResultCode.getUnauthorizedCode()) {
            // Remember the failure so the search button shows the message instead
            loadFailed = true
            errorMessage = msg
            if (mRefreshLayout.isRefreshing) {
                mRefreshLayout.setRefreshing(false)
            }
            courseStateView.showEmpty()

        } else {
            // A failed refresh only stops the spinner and keeps the current list. Otherwise a
            // failed first page switches to the retry view, and a failed later page marks the
            // adapter's load-more as failed.
            if (mRefreshLayout.isRefreshing) {
                mRefreshLayout.setRefreshing(false)
            } else if (pageNo == 1)
                courseStateView.showRetry()
            else
                adapter.loadMoreFail()
        }
    }

    /**
     * Runs after the accreditation load and uses pageNo as it stands, which is 1 on the first
     * load. It then switches the outer state view to content while the list shows its own loading
     * view.
     */
    override fun showCurrencyCategory(category: TeacherAccredit.CurrencyCategory) {
        currencyCategoryId = category.zy_currency_category_id
        categoryId = currencyCategoryId
        courseSelectPopup.updateCategory(category)

        stateView.showContent()
        courseStateView.showLoading()
        presenter.loadCourseList(pageNo, categoryId, gradeId, subjectId)

    }

    override fun onDestroyView() {
        super.onDestroyView()
    }


}
