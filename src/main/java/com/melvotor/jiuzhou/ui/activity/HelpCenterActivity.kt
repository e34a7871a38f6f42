/*
 * Shows help-center questions loaded by HelpCenterPresenter, with a state view for loading, empty
 * and retry states and a pull-to-refresh layout. initData builds the list and adapter and starts
 * the first load. Retry and refresh trigger the same load, and the presenter answers through
 * showQuestions or showQuestionError.
 */
package com.melvotor.jiuzhou.ui.activity

import android.widget.Toast
import androidx.recyclerview.widget.LinearLayoutManager
import com.melvotor.baselib.common.mvp.BaseMVPActivityWithTop
import com.melvotor.baselib.util.AppUtils
import com.melvotor.jiuzhou.R
import com.melvotor.jiuzhou.adapter.HelpCenterQuestionAdapter
import com.melvotor.jiuzhou.model.entity.HelpCenterQuestion
import com.melvotor.jiuzhou.presenter.HelpCenterPresenter
import com.melvotor.jiuzhou.presenter.view.HelpCenterView
import android.view.View
import kotlinx.android.synthetic.main.activity_help_center.*

class HelpCenterActivity : BaseMVPActivityWithTop<HelpCenterPresenter>(), HelpCenterView{
    // The adapter is handed this same instance, so the list is changed in place and never
    // reassigned after initData.
    private lateinit var questionList: MutableList<HelpCenterQuestion>
    private lateinit var adapter: HelpCenterQuestionAdapter

    override fun showQuestions(questionList: List<HelpCenterQuestion>) {
        if (mRefreshLayout.isRefreshing) mRefreshLayout.setRefreshing(false)
        // An empty result switches to the empty state and returns without clearing or notifying,
        // so the list keeps its earlier items.
        if (questionList.isEmpty()) {
            stateView?.showEmpty()
            return
        }
        this.questionList.clear()
        this.questionList.addAll(questionList)
        adapter.notifyDataSetChanged()
        stateView?.showContent()
    }

    override fun createPresenter(): HelpCenterPresenter {
        return HelpCenterPresenter().apply { attachView(this@HelpCenterActivity, this@HelpCenterActivity) }
    }

    override fun showQuestionError(msg: String) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show()
        // During a pull-to-refresh, only the spinner stops and the current content stays. On a
        // first load or a retry, the retry state is shown instead.
        if (mRefreshLayout.isRefreshing) mRefreshLayout.setRefreshing(false)
        else stateView?.showRetry()
    }

    override fun getStateContentView(): View = mRecyclerView

    override fun initData() {
        questionList = mutableListOf()
        adapter = HelpCenterQuestionAdapter(R.layout.adapter_help_center_question, questionList)
        mRecyclerView.adapter = adapter
        stateView?.showLoading()
        presenter.loadHelpCenterQuestions()
    }

    override fun initListener() {
        // Retry and pull-to-refresh both repeat the full load of all questions.
        stateView?.setOnRetryClickListener { presenter.loadHelpCenterQuestions() }
        mRefreshLayout.setOnRefreshListener { presenter.loadHelpCenterQuestions() }
    }

    override fun initPresenter() {
        mRecyclerView.layoutManager = LinearLayoutManager(this)
        mRecyclerView.setBackgroundColor(AppUtils.getColor(R.color.grey_color))
    }

    override fun getTitleResId() = R.string.title_help_center

    override fun getTopBarLayoutId() = R.layout.top_bar_layout

    override fun getStatusBarColor() = R.color.white

    override fun isLightStatusBar() = true

    override fun hasStateView() = true

    override fun getLayoutId() = R.layout.activity_help_center
}
