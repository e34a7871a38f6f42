/*
 * Shows paged feedback messages with a total count and holds a form for sending new feedback.
 * initData shares an empty list with the adapter, turns on load-more and requests page 1.
 * showFeedbacks writes the count, appends each page and advances page, and showFeedbackError uses
 * page to choose between the full retry view and a load-more failure. The send button checks the
 * text, then passes the content, the contact way and an anonymity flag to FeedbackPresenter. The
 * success callback shows a timed tip and hands finish to it.
 */
package com.melvotor.jiuzhou.ui.activity

import com.melvotor.jiuzhou.R
import com.chad.library.adapter.base.BaseQuickAdapter
import android.text.TextUtils
import android.view.View
import android.widget.Toast
import androidx.recyclerview.widget.LinearLayoutManager
import com.github.nukc.stateview.StateView
import com.melvotor.baselib.common.mvp.BaseMVPActivityWithTop
import com.melvotor.baselib.ext.completeLoadMore
import com.melvotor.baselib.ext.setOnClick
import com.melvotor.baselib.ext.setVisible
import com.melvotor.baselib.util.DialogHelper
import com.melvotor.jiuzhou.adapter.FeedbackAdapter
import com.melvotor.jiuzhou.model.entity.FeedbackEntity
import com.melvotor.jiuzhou.presenter.FeedbackPresenter
import com.melvotor.jiuzhou.presenter.view.FeedbackView
import kotlinx.android.synthetic.main.activity_feedback.*

class FeedbackActivity : BaseMVPActivityWithTop<FeedbackPresenter>(), FeedbackView, BaseQuickAdapter.RequestLoadMoreListener {

    private lateinit var mAdapter: FeedbackAdapter
    private lateinit var mFeedbackList: MutableList<FeedbackEntity.Feedback>
    // Next page to request; only showFeedbacks advances it, so retry and load-more repeat a page
    // that failed.
    private var page:Int = 1
    override fun createPresenter() = FeedbackPresenter().apply {
        this.attachView(this@FeedbackActivity, this@FeedbackActivity)
    }

    override fun getLayoutId() = R.layout.activity_feedback

    override fun getStateContentView(): View = mLlContent

    override fun getTitleResId() = R.string.feedback

    override fun initData() {
        mFeedbackList = mutableListOf()
        mAdapter = FeedbackAdapter(R.layout.item_feedback,mFeedbackList)
        mAdapter.apply {
            setEnableLoadMore(true)
            setOnLoadMoreListener(this@FeedbackActivity,mRvFeedback)
        }
        mRvFeedback.adapter = mAdapter
        stateView?.showLoading()
        presenter.loadFeedbackList(page)
    }

    override fun initListener() {
        stateView?.setOnRetryClickListener(object : StateView.OnRetryClickListener {
            override fun onRetryClick() {
                presenter.loadFeedbackList(page)
            }
        })

        mTvPublic.setOnClick {
            // The view's selected state is the only store for this toggle; the commit handler
            // reads it as anonymity 1 when selected and 0 otherwise.
            mTvPublic.isSelected=!mTvPublic.isSelected
        }

        mBtnCommit.setOnClick {
            val content = mEtContent.text.toString()
            val contactWay = mEtContactWay.text.toString()
            val anonymity = if(mTvPublic.isSelected) 1 else 0
            // Only content is required: TextUtils.isEmpty rejects an empty string, while text made
            // only of spaces and an empty contact way are sent as they are.
            if(TextUtils.isEmpty(content)){
                Toast.makeText(this@FeedbackActivity,"反馈的内容不能为空", Toast.LENGTH_SHORT).show()
                return@setOnClick
            }
            showTip(R.string.committing)
            presenter.submitFeedback(content,contactWay,anonymity)
        }
    }

    override fun initPresenter() {
        mRvFeedback.layoutManager=LinearLayoutManager(this)
    }

    override fun showFeedbacks(count: Int, feedbackList: List<FeedbackEntity.Feedback>, hasMore: Boolean) {
        mTvCount.text = "留言（$count）"
        // Content is shown before the empty check, so the count and the form stay visible even
        // when there are no messages.
        stateView?.showContent()
        // An empty first page hides only the message section mLlFeedback; an empty later page is
        // appended and still advances page.
        if(page == 1 && feedbackList.isEmpty()){
            mLlFeedback.setVisible(false)
            return
        }

        page++
        mFeedbackList.addAll(feedbackList)
        mAdapter.notifyDataSetChanged()
        if (hasMore) {
            mAdapter.loadMoreEnd(true)
        } else {
            mAdapter.completeLoadMore()
        }
    }

    override fun onLoadMoreRequested() {
        presenter.loadFeedbackList(page)
    }

    override fun showFeedbackSuccess() {
        // finish is passed as the tip's callback rather than called here, so DialogHelper decides
        // when the screen closes.
        DialogHelper.showTimedTip(this, R.string.commit_success, {
            finish()
        })
    }

    override fun showFeedbackError(msg: String) {
        Toast.makeText(this@FeedbackActivity,msg, Toast.LENGTH_SHORT).show()
        if(page==1){
            stateView?.showRetry()
        } else{
            mAdapter.loadMoreFail()
        }
    }

    override fun getTopBarLayoutId() = R.layout.layout_top_bar_white

    override fun getStatusBarColor() = com.luck.picture.lib.R.color.white

    override fun isLightStatusBar(): Boolean {
        return true
    }

    override fun hasStateView(): Boolean {
        return true
    }
}
