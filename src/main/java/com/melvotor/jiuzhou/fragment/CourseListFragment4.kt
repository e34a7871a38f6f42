/*
 * Shows a paged course list that can be filtered, in a fragment that loads lazily. Loading starts
 * by asking the presenter for teacher accreditation. When showCurrencyCategory is called, it sets
 * the starting category and requests the first page. Each result reaches showCourseList, which
 * appends the rows and advances pageIndex; refresh, retry and load-more requests all share that
 * counter. showCourseError chooses between a retry view, a failed load-more and an unauthorized
 * state that blocks search. The two popups change categoryId, levelId and orderId, and
 * refreshCourses then restarts the list from page one.
 */
package com.melvotor.jiuzhou.fragment

import com.chad.library.adapter.base.BaseQuickAdapter
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import com.github.nukc.stateview.StateView
import com.qmuiteam.qmui.util.QMUIDisplayHelper
import com.melvotor.baselib.common.ResultCode
import com.melvotor.baselib.common.mvp.BaseMVPFragment
import com.melvotor.baselib.ext.completeLoadMore
import com.melvotor.baselib.ext.setOnClick
import com.melvotor.jiuzhou.R
import com.melvotor.jiuzhou.adapter.CourseAdapter
import com.melvotor.jiuzhou.model.entity.Course
import com.melvotor.jiuzhou.model.entity.TeacherAccredit
import com.melvotor.jiuzhou.popup.CourseFilterPopup
import com.melvotor.jiuzhou.popup.CourseSelectPopup
import com.melvotor.jiuzhou.presenter.SkillCoursePresenter
import com.melvotor.jiuzhou.presenter.view.CourseAccreditView
import com.melvotor.jiuzhou.ui.activity.SearchActivity
import kotlinx.android.synthetic.main.fragment_couse_list.*
import org.jetbrains.anko.support.v4.startActivity
import org.jetbrains.anko.support.v4.toast
import razerdp.basepopup.BasePopupWindow

class CourseListFragment4 : BaseMVPFragment<SkillCoursePresenter>(), CourseAccreditView,
    BaseQuickAdapter.RequestLoadMoreListener {

    /**
     * The fragment is passed twice to attachView, so it serves as both the presenter's view and
     * its second argument.
     */
    override fun createPresenter(): SkillCoursePresenter = SkillCoursePresenter().also { it.attachView(this, this) }

    override fun getLayoutId(): Int = R.layout.fragment_couse_list

    override fun isLazyLoad(): Boolean = true

    private lateinit var mAdapter: CourseAdapter
    private lateinit var mCourseList: MutableList<Course>

    /**
     * Next page to request. It starts at 1 and goes up after every appended page. refreshCourses
     * resets it to 1, and so does a result that arrives during a pull-to-refresh.
     */
    private var pageIndex: Int = 1

    private lateinit var mCourseSelectPopup: CourseSelectPopup
    private lateinit var mCourseFilterPopup: CourseFilterPopup

    /**
     * These three ids go with every list request. They stay 0 until a popup or
     * showCurrencyCategory sets them.
     */
    private var categoryId: Int = 0
    private var levelId: Int = 0
    private var orderId: Int = 0

    override fun setupRootView(view: View) {
        // Sizes the spacer view to the status bar height so the content starts below it.
        view.findViewById<View>(R.id.mView).layoutParams.height = QMUIDisplayHelper.getStatusBarHeight(mActivity)
        mRvCouse.layoutManager = LinearLayoutManager(mActivity)
        mCourseSelectPopup = CourseSelectPopup(mActivity)
        mCourseFilterPopup = CourseFilterPopup(mActivity)
        // mSvContent covers only the list (loading, empty and retry). The base stateView instead
        // targets mLlContent and covers the accreditation load.
        mSvContent = StateView.inject(mRvCouse)
    }

    private lateinit var mSvContent: StateView

    override fun getStateViewTarget(): View = mLlContent

    override fun initView() {
        mCourseList = mutableListOf()
        mAdapter = CourseAdapter(R.layout.item_couse_list_s, mCourseList).apply {
            setEnableLoadMore(true)
            setOnLoadMoreListener(this@CourseListFragment4, mRvCouse)
        }
        mRvCouse.adapter = mAdapter
    }

    // Message of the last unauthorized result, shown instead of opening the search
    private var errorMessage: String = ""
    private var loadFailed = false

    override fun initData() {
        // Retry on the outer state view repeats the accreditation request, while retry on the list
        // view repeats the current page with the current filters.
        stateView.setOnRetryClickListener {
            presenter.loadTeacherAccredit()
        }
        mSvContent.setOnRetryClickListener {
            presenter.loadCourseList(pageIndex, categoryId, levelId, orderId)
        }
        mRefreshLayout.setOnRefreshListener {
            // Requests page 1 without touching pageIndex or the rows. showCourseList clears them
            // once the result arrives, so the old list stays visible while the pull is in
            // progress.
            presenter.loadCourseList(1, categoryId, levelId, orderId)
        }
        mTvSearch.setOnClick {
            // loadFailed is set only by an unauthorized error and is cleared by any success or any
            // other error.
            if (!loadFailed) {
                startActivity<SearchActivity>()
            } else {
                toast(errorMessage)
            }
        }
        mLlType.setOnClick {
            mCourseSelectPopup.showPopupWindow(mLlType)
            mIvType.setImageResource(R.drawable.ic_arrov_up)
        }
        mLlFilter.setOnClick {
            mCourseFilterPopup.showPopupWindow(mLlType)
            mIvFilter.setImageResource(R.drawable.ic_arrov_up)
        }
        mCourseSelectPopup.setListener(object :
            CourseSelectPopup.OnCourseSelectListener {
            override fun onConfirm(main: String, sub: String, categoryIndex: Int) {
                // When the sub choice is the 不限 entry, the label shows the main category name
                // instead.
                mTvType.text = if (sub == "不限") main else sub
                categoryId = categoryIndex
                refreshCourses()
            }

            override fun onReset() {
                mTvType.text = "全部类型"
                // Goes back to the category taken from the accreditation result, not to 0.
                categoryId = defaultCategoryId
                refreshCourses()
            }
        })
        mCourseSelectPopup.setOnDismissListener(object : BasePopupWindow.OnDismissListener() {
            override fun onDismiss() {
                mIvType.setImageResource(R.drawable.ic_arrow_down)
            }
        })
        mCourseFilterPopup.setListener(object : CourseFilterPopup.OnFilterConfirmListener {
            override fun onConfirm(level: Int, order: Int) {
                levelId = level
                orderId = order
                refreshCourses()
            }
        })
        mCourseFilterPopup.setOnDismissListener(object : BasePopupWindow.OnDismissListener() {
            override fun onDismiss() {
                mIvFilter.setImageResource(R.drawable.ic_arrow_down)
            }
        })
    }

    override fun loadData() {
        stateView?.showLoading()
        presenter.loadTeacherAccredit()
    }

    fun refreshCourses() {
        // The rows are cleared and the adapter notified before the request, so stale rows never
        // show under the loading view.
        pageIndex = 1
        mCourseList.clear()
        mAdapter.notifyDataSetChanged()
        mSvContent.showLoading()
        presenter.loadCourseList(pageIndex, categoryId, levelId, orderId)
    }

    // Category restored when the type selection is reset
    private var defaultCategoryId: Int = 0

    override fun showCurrencyCategory(category: TeacherAccredit.CurrencyCategory) {
        // Also stored as the reset target. The request then uses pageIndex as it stands, which is
        // 1 on the first load.
        categoryId = category.zy_currency_category_id
        defaultCategoryId = categoryId
        mCourseSelectPopup.updateCategory(category)
        stateView.showContent()
        mSvContent.showLoading()
        presenter.loadCourseList(pageIndex, categoryId, levelId, orderId)
    }

    override fun showCourseList(courseList: List<Course>, isEnd: Boolean) {
        loadFailed = false
        // A refresh result replaces the list: pageIndex goes back to 1 and the old rows are
        // dropped before the new page is appended.
        if (mRefreshLayout.isRefreshing) {
            mRefreshLayout.setRefreshing(false)
            pageIndex = 1
            mCourseList.clear()
            mAdapter.notifyDataSetChanged()
        }
        // An empty first page shows the empty view and returns early, leaving pageIndex at 1. An
        // empty later page is still appended and ends or completes load-more as usual.
        if (pageIndex == 1 && courseList.isEmpty()) {
            mSvContent.showEmpty()
            return
        }
        // For example, after page 1 is appended pageIndex becomes 2, so the next load asks for
        // page 2.
        pageIndex++
        mCourseList.addAll(courseList)
        mAdapter.notifyDataSetChanged()
        // isEnd ends load-more with its footer hidden; otherwise the footer is reset for the next
        // page.
        if (isEnd) {
            mAdapter.loadMoreEnd(true)
        } else {
            mAdapter.completeLoadMore()
        }
        mSvContent.showContent()
    }

    override fun showCourseError(code: Int, msg: String) {
        toast(msg)
        when (code) {
            // On an unauthorized result, the message is kept for the search button and the list
            // shows its empty view.
            ResultCode.getUnauthorizedCode() -> {
                loadFailed = true
                errorMessage = msg
                if (mRefreshLayout.isRefreshing) {
                    mRefreshLayout.setRefreshing(false)
                }
                mSvContent.showEmpty()
            }
            else -> {
                loadFailed = false
                if (mRefreshLayout.isRefreshing) {
                    mRefreshLayout.setRefreshing(false)
                } else {
                    // A failed first page shows the retry view. A failed later page marks the
                    // load-more footer as failed. pageIndex was not advanced, so the next attempt
                    // asks for the same page.
                    if (pageIndex == 1) mSvContent.showRetry()
                    else mAdapter.loadMoreFail()
                }
            }
        }
    }

    override fun onLoadMoreRequested() {
        // pageIndex already points one past the last appended page. For example, after pages 1 and
        // 2 have loaded this requests page 3.
        presenter.loadCourseList(pageIndex, categoryId, levelId, orderId)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
