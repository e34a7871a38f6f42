/*
 * Shows the user's exam papers page by page, combining pull-to-refresh with the adapter's
 * load-more footer. Every request goes through MyExamPresenter.loadMyExamPagerList, and results
 * come back through showMyExams or showMyExamError. page holds the number of the next page to ask
 * for. It starts at 1, goes up by one after each page that is appended, and is set back to 1 when
 * a refresh result arrives.
 */
package com.melvotor.jiuzhou.fragment

import android.view.View
import android.widget.Toast
import androidx.recyclerview.widget.LinearLayoutManager
import com.chad.library.adapter.base.BaseQuickAdapter
import com.melvotor.baselib.common.mvp.BaseMVPFragment
import com.melvotor.baselib.ext.completeLoadMore
import com.melvotor.jiuzhou.R
import com.melvotor.jiuzhou.model.entity.MyExamEntity.MyExamPager
import com.melvotor.jiuzhou.presenter.MyExamPresenter
import com.melvotor.jiuzhou.presenter.view.MyExamView
import com.melvotor.jiuzhou.adapter.MyExamAdapter
import com.melvotor.jiuzhou.ui.activity.ExamDetailActivity
import kotlinx.android.synthetic.main.fragment_exam_list.*
import org.jetbrains.anko.startActivity

class ExamListFragment : BaseMVPFragment<MyExamPresenter>(), MyExamView, BaseQuickAdapter.RequestLoadMoreListener {

    private lateinit var examPagers: MutableList<MyExamPager> // 我的考卷
    private lateinit var adapter: MyExamAdapter
    private var page = 1 // 下一次要加载的页码

    override fun createPresenter() = MyExamPresenter().apply {
        attachView(this@ExamListFragment, this@ExamListFragment)
    }

    override fun showMyExams(examPagerList: List<MyExamPager>, isLastPage: Boolean) {

        // A refresh asks for page 1, but page is only reset here, when that result arrives. page
        // goes back to 1 and the old rows are cleared before the new ones are added.
        if (mRefreshLayout.isRefreshing) {
            mRefreshLayout.isRefreshing = false
            page = 1
            examPagers.clear()
            adapter.notifyDataSetChanged()
        }

        // Only an empty first page counts as no data. An empty later page is still appended and
        // still advances page.
        if (page == 1 && examPagerList.isEmpty()) {
            stateView.showEmpty()
            return
        }
        // Example: after the first papers arrive, page goes from 1 to 2, so the next load-more
        // request asks for page 2.
        page++
        this.examPagers.addAll(examPagerList)
        adapter.notifyDataSetChanged()
        // On the last page loadMoreEnd(true) stops further loading. Otherwise the footer is reset
        // so it can request the next page.
        if (isLastPage) adapter.loadMoreEnd(true)
        else adapter.completeLoadMore()
        stateView.showContent()
    }

    override fun showMyExamError(msg: String) {
        Toast.makeText(requireActivity(), msg, Toast.LENGTH_SHORT).show()
        // Errors are handled by what was being loaded. A refresh only stops its spinner. A first
        // load, with page still 1, shows the retry view. A load-more marks the footer as failed.
        if (mRefreshLayout.isRefreshing) {
            mRefreshLayout.isRefreshing = false
        } else {
            if (page == 1) {
                stateView.showRetry()
            } else {
                adapter.loadMoreFail()
            }
        }
    }

    override fun useStateView() = true

    override fun getStateViewTarget(): View =
        mRecyclerView


    override fun getLayoutId() = R.layout.fragment_exam_list


    override fun initView() {
        examPagers = mutableListOf()
        adapter = MyExamAdapter(R.layout.item_exam, examPagers)
        adapter.setEnableLoadMore(true)
        // Registers this fragment as the load-more listener, so onLoadMoreRequested asks for page.
        adapter.setOnLoadMoreListener(this@ExamListFragment, mRecyclerView)
        mRecyclerView.adapter = adapter
    }

    override fun initData() {
        mRefreshLayout.setOnRefreshListener {
            presenter.loadMyExamPagerList(1) // 刷新一定要从第1页开始获取考卷
        }

        stateView.setOnRetryClickListener {
            // Retry asks for page, which stays 1 until a page succeeds, so it repeats a failed
            // first load.
            presenter.loadMyExamPagerList(page)
        }

        adapter.setOnItemClickListener { _, _, position ->
            requireActivity().startActivity<ExamDetailActivity>(
                ExamDetailActivity.TITLE_KEY to examPagers[position].exams_paper_title,
                ExamDetailActivity.EXAM_USER_ID_KEY to examPagers[position].exams_users_id
            )
        }
    }


    override fun setupRootView(view: View) {
        mRecyclerView.layoutManager = LinearLayoutManager(mActivity)
    }

    // 加载更多
    override fun onLoadMoreRequested() {
        presenter.loadMyExamPagerList(page)
    }

    override fun loadData() {
        stateView.showLoading()
        presenter.loadMyExamPagerList(page)
    }
}
