/*
 * Shows system messages page by page, with pull-to-refresh, load-more and deletion of a single
 * item. mPage holds the next page to request: the first load, retry and load-more ask for it,
 * while refresh asks for page 1. showSystemMessages resets the list when a refresh is in progress,
 * appends the page and then advances mPage. A delete first goes through a confirm dialog, and
 * onLoadComplete removes the remembered row. showError picks between stopping the refresh spinner,
 * showing the retry screen or marking load-more as failed.
 */
package com.melvotor.jiuzhou.fragment

import com.chad.library.adapter.base.BaseQuickAdapter
import android.view.View
import android.widget.Toast
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.github.nukc.stateview.StateView
import com.qmuiteam.qmui.widget.dialog.QMUIDialog
import com.qmuiteam.qmui.widget.dialog.QMUIDialogAction
import com.melvotor.baselib.common.mvp.BaseMVPFragment
import com.melvotor.baselib.ext.completeLoadMore
import com.melvotor.baselib.util.DialogHelper
import com.melvotor.jiuzhou.R
import com.melvotor.jiuzhou.model.entity.SystemMessageEntity
import com.melvotor.jiuzhou.adapter.SystemMessageAdapter
import com.melvotor.jiuzhou.presenter.SystemMessagePresenter
import com.melvotor.jiuzhou.presenter.view.SystemMessageView
import kotlinx.android.synthetic.main.fragment_system_message.*

class SystemMessageFragment : BaseMVPFragment<SystemMessagePresenter>(), SystemMessageView, BaseQuickAdapter.RequestLoadMoreListener {

    override fun createPresenter(): SystemMessagePresenter = SystemMessagePresenter().apply { attachView(this@SystemMessageFragment, this@SystemMessageFragment) }

    override fun getStateViewTarget(): View = mRecyclerView

    override fun getLayoutId(): Int = R.layout.fragment_system_message

    private lateinit var mMessageList: MutableList<SystemMessageEntity.SystemMessage>
    private lateinit var mAdapter: SystemMessageAdapter

    // This is the row index from the last delete tap, and onLoadComplete reads it to remove that
    // row.
    private var mClickedPosition: Int = 0

    // This 1-based value is the next page to fetch, not the last page received.
    private var mPage: Int = 1

    override fun initView() {
        mMessageList = mutableListOf()
        // The adapter is given this same list, so mutating mMessageList and then notifying updates
        // the rows.
        mAdapter = SystemMessageAdapter(R.layout.item_system_message, mMessageList)
        mAdapter.setEnableLoadMore(true)
        mAdapter.setOnLoadMoreListener(this, mRecyclerView)
        mRecyclerView.adapter = mAdapter
    }

    override fun initData() {
        stateView?.setOnRetryClickListener(object : StateView.OnRetryClickListener {
            override fun onRetryClick() {
                presenter.loadSystemMessages(mPage)
            }
        })

        mRefreshLayout.setOnRefreshListener(object : SwipeRefreshLayout.OnRefreshListener {
            override fun onRefresh() {
                // mPage is not reset here; showSystemMessages resets it while the spinner is still
                // showing, and old rows stay until the response arrives.
                presenter.loadSystemMessages(1)
            }
        })

        mAdapter.setOnItemChildClickListener(object : BaseQuickAdapter.OnItemChildClickListener {
            override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
                // The position is saved before the dialog opens so the success callback knows
                // which row to drop.
                mClickedPosition = position
                DialogHelper.showMessageDialog(mActivity, getString(R.string.confirm_to_delete_this_message), getString(R.string.cancel), null,
                        getString(R.string.delete), object : QMUIDialogAction.ActionListener {
                    override fun onClick(dialog: QMUIDialog, index: Int) {
                        // The id is read from the list at the tapped position when the user
                        // confirms the delete.
                        presenter.deleteMessage(mMessageList[position].id)
                    }
                }, true)
            }
        })
    }

    override fun onLoadMoreRequested() {
        presenter.loadSystemMessages(mPage)
    }

    override fun setupRootView(rootView: View) {
        mRecyclerView.layoutManager = LinearLayoutManager(mActivity)
    }

    override fun loadData() {
        stateView?.showLoading()
        presenter.loadSystemMessages(mPage)
    }

    override fun useStateView(): Boolean = true

    override fun showSystemMessages(messageList: List<SystemMessageEntity.SystemMessage>, hasMore: Boolean) {
        // A response that arrives while the spinner shows is treated as page 1 of a refresh, so
        // the list is cleared before the append.
        if (mRefreshLayout.isRefreshing) {
            mRefreshLayout.setRefreshing(false)
            mPage = 1
            mMessageList.clear()
            mAdapter.notifyDataSetChanged()
        }
        // When the first page is empty, mPage stays at 1 and the next request asks for page 1
        // again.
        if (mPage == 1 && messageList.isEmpty()) {
            stateView?.showEmpty()
            return
        }
        // For example, after page 1 arrives, mPage becomes 2, so the next load-more asks for page
        // 2.
        mPage++
        mMessageList.addAll(messageList)
        mAdapter.notifyDataSetChanged()
        if (hasMore) {
            mAdapter.loadMoreEnd(true)
        } else {
            mAdapter.completeLoadMore()
        }
        stateView?.showContent()
    }

    override fun onLoadComplete() {
        // remove acts on the adapter's data, which is mMessageList, so the emptiness check below
        // sees the list after removal.
        mAdapter.remove(mClickedPosition)
        if (mMessageList.isEmpty()) {
            stateView.showEmpty()
        } else {
            // Rebinds what is now the last row after the removal.
            mAdapter.notifyItemChanged(mMessageList.size - 1)
        }

        Toast.makeText(requireActivity(), R.string.msg_delete_success, Toast.LENGTH_SHORT).show()
    }

    override fun showError(msg: String) {
        Toast.makeText(requireActivity(), msg, Toast.LENGTH_SHORT).show()
        // A failed refresh only stops the spinner and keeps the rows. Otherwise mPage 1 means
        // nothing has loaded yet, so the retry screen shows; a later page marks load-more as
        // failed, and mPage is unchanged so the next attempt asks for the same page.
        if (mRefreshLayout.isRefreshing) {
            mRefreshLayout.setRefreshing(false)
        } else {
            if (mPage == 1) {
                stateView?.showRetry()
            } else {
                mAdapter.loadMoreFail()
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
