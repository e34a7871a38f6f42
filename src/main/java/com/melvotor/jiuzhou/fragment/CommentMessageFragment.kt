/*
 * Shows a paged list of comment messages with pull-to-refresh, load-more and delete after
 * confirmation, as the view of CommentMessagePresenter. Loads go out through loadCommentMessages
 * and come back through showComments or showError; deletes go out through deleteMessage and finish
 * in onLoadComplete. pageIndex is shared by every load path and holds the next page to request,
 * and selectedPosition ties a delete to its completion.
 */
package com.melvotor.jiuzhou.fragment

import android.view.View
import android.widget.Toast
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.melvotor.baselib.common.mvp.BaseMVPFragment
import com.melvotor.baselib.ext.completeLoadMore
import com.melvotor.baselib.util.DialogHelper
import com.melvotor.jiuzhou.R
import com.melvotor.jiuzhou.model.entity.CommentMessageEntity.CommentMessage
import com.melvotor.jiuzhou.presenter.CommentMessagePresenter
import com.melvotor.jiuzhou.presenter.view.CommentListView
import com.melvotor.jiuzhou.adapter.CommentMessageAdapter
import com.melvotor.jiuzhou.ui.widget.CustomSwipeRefreshLayout

class CommentMessageFragment : BaseMVPFragment<CommentMessagePresenter>(),
    CommentListView, BaseQuickAdapter.RequestLoadMoreListener {

    private lateinit var adapter: CommentMessageAdapter
    private lateinit var messageList: MutableList<CommentMessage>
    private var pageIndex = 1
    /**
     * Set when the delete dialog opens and read again in onLoadComplete after the delete is
     * confirmed.
     */
    private var selectedPosition = 0

    override fun createPresenter(): CommentMessagePresenter = CommentMessagePresenter().also { it.attachView(this, this) }
    override fun getLayoutId(): Int = R.layout.layout_refresh_list
    override fun useStateView(): Boolean = true
    override fun getStateViewTarget(): View = requireView().findViewById<RecyclerView>(R.id.mRecyclerView)

    override fun initView() {
        messageList = ArrayList()
        adapter = CommentMessageAdapter(R.layout.item_comment_message, messageList)
        adapter.setEnableLoadMore(true)
        adapter.setOnLoadMoreListener(this, requireView().findViewById(R.id.mRecyclerView))
        requireView().findViewById<RecyclerView>(R.id.mRecyclerView).adapter = adapter
    }

    override fun initData() {
        // Retries whatever page pageIndex currently points at, so after a failed first load it
        // asks for page 1 again.
        stateView?.setOnRetryClickListener { presenter.loadCommentMessages(pageIndex) }
        requireView().findViewById<CustomSwipeRefreshLayout>(R.id.mRefreshLayout)
            .setOnRefreshListener { presenter.loadCommentMessages(1) }

        adapter.setOnItemChildClickListener { _, _, position ->
            selectedPosition = position
            DialogHelper.showMessageDialog(mActivity, getString(R.string.confirm_to_delete_this_message), getString(R.string.cancel), null,
                getString(R.string.delete), { _, _ -> presenter.deleteMessage(messageList[position].id) }, true)
        }
    }

    override fun setupRootView(view: View) {
        requireView().findViewById<RecyclerView>(R.id.mRecyclerView).layoutManager = LinearLayoutManager(mActivity)
    }

    override fun loadData() {
        stateView?.showLoading()
        presenter.loadCommentMessages(pageIndex)
    }

    override fun showComments(messages: List<CommentMessage>, isLastPage: Boolean) {
        val refreshLayout = requireView().findViewById<CustomSwipeRefreshLayout>(R.id.mRefreshLayout)
        // A spinning refresh layout means this result answers a request for page 1, so old rows
        // are dropped and paging restarts; e.g. after pages 1 and 2 pageIndex is 3, the refresh
        // reply resets it to 1, and the append below leaves it at 2.
        if (refreshLayout.isRefreshing) {
            requireView().findViewById<CustomSwipeRefreshLayout>(R.id.mRefreshLayout).isRefreshing = false
            pageIndex = 1
            messageList.clear()
            adapter.notifyDataSetChanged()
        }

        // An empty first page shows the empty state and leaves pageIndex at 1; an empty later page
        // still goes through the append branch and advances pageIndex.
        if (pageIndex == 1 && messages.isEmpty()) {
            stateView?.showEmpty()
        } else {
            pageIndex++
            messageList.addAll(messages)
            adapter.notifyDataSetChanged()
            if (isLastPage) {
                adapter.loadMoreEnd(true)
            } else {
                adapter.completeLoadMore()
            }
            stateView?.showContent()
        }
    }

    override fun onLoadMoreRequested() {
        presenter.loadCommentMessages(pageIndex)
    }

    override fun showError(error: String) {
        Toast.makeText(requireActivity(), error, Toast.LENGTH_SHORT).show()
        val refreshLayout = requireView().findViewById<CustomSwipeRefreshLayout>(R.id.mRefreshLayout)
        if (refreshLayout.isRefreshing) {
            requireView().findViewById<CustomSwipeRefreshLayout>(R.id.mRefreshLayout).isRefreshing = false
        } else {
            // With no refresh running, a first-page failure swaps in the retry view, while a
            // later-page failure only marks the load-more footer as failed.
            if (pageIndex == 1) {
                stateView?.showRetry()
            } else {
                adapter.loadMoreFail()
            }
        }
    }

    override fun onLoadComplete() {
        // Removes the row stored when the delete dialog was opened; emptiness is then checked on
        // messageList, the list the adapter was built on.
        adapter.remove(selectedPosition)
        if (messageList.isEmpty()) {
            stateView.showEmpty()
        } else {
            adapter.notifyItemChanged(messageList.size - 1)
        }
        Toast.makeText(requireActivity(), R.string.delete_success, Toast.LENGTH_SHORT).show()
    }
}
