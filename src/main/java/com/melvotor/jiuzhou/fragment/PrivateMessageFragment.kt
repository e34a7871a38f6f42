/*
 * Shows a paged list of private messages with pull-to-refresh, load-more, a retry state and
 * per-item deletion, acting as the view of PrivateMessagePresenter. The fragment asks the
 * presenter for page pageIndex. The presenter answers through showPrivateMessages, onLoadComplete
 * or showError, which update messageList, the adapter and the state view. pageIndex always holds
 * the next page to request, so it moves forward only after a page arrives. selectedPosition
 * carries the tapped row from the delete dialog to its removal once the deletion succeeds.
 */
package com.melvotor.jiuzhou.fragment

import com.qmuiteam.qmui.widget.dialog.QMUIDialog
import com.chad.library.adapter.base.BaseQuickAdapter
import android.view.View
import android.widget.Toast
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.github.nukc.stateview.StateView
import com.melvotor.baselib.common.mvp.BaseMVPFragment
import com.melvotor.baselib.ext.completeLoadMore
import com.melvotor.baselib.util.DialogHelper
import com.melvotor.jiuzhou.R
import com.melvotor.jiuzhou.adapter.PrivateMessageAdapter
import com.melvotor.jiuzhou.model.entity.PrivateMessageEntity
import com.melvotor.jiuzhou.presenter.PrivateMessagePresenter
import com.melvotor.jiuzhou.presenter.view.PrivateMessageView
import com.melvotor.jiuzhou.ui.widget.CustomSwipeRefreshLayout
import com.qmuiteam.qmui.widget.dialog.QMUIDialogAction

/**
 * 功能介绍：
 * 私信列表
 */
class PrivateMessageFragment:BaseMVPFragment<PrivateMessagePresenter>(),PrivateMessageView,BaseQuickAdapter.RequestLoadMoreListener {

    override fun getLayoutId(): Int =
        R.layout.layout_refresh_list

    // 当前页
    private var pageIndex = 1
    /**
     * Backing rows for the adapter. They are created in initView, so any callback that runs before
     * initView would throw on this lateinit field.
     */
    private lateinit var messageList:MutableList<PrivateMessageEntity.PrivateMessage>
    private lateinit var adapter: PrivateMessageAdapter
    /**
     * Row picked for deletion. It is set when an item child is clicked and read again in
     * onLoadComplete.
     */
    private var selectedPosition = 0

    /**
     * Looked up through view!! on every access, so reading it while the fragment has no view
     * throws.
     */
    private val mRefreshLayout: CustomSwipeRefreshLayout
        get() = view!!.findViewById(R.id.mRefreshLayout)

    private val mRecyclerView: RecyclerView
        get() = view!!.findViewById(R.id.mRecyclerView)

    /**
     * Attaches this fragment to the new presenter before the presenter is handed back.
     */
    override fun createPresenter(): PrivateMessagePresenter = PrivateMessagePresenter().apply { this.attachView(this@PrivateMessageFragment,this@PrivateMessageFragment) }

    override fun showPrivateMessages(messageList: List<PrivateMessageEntity.PrivateMessage>, hasMore: Boolean) {

        // A refresh asks for page 1, but pageIndex only goes back to 1 here, when the answer
        // arrives. The old rows are dropped before the new page is added. Example: after pages 1
        // and 2, pageIndex is 3; a refresh result sets it to 1, clears the list, then raises it to
        // 2.
        if (mRefreshLayout.isRefreshing) {
            mRefreshLayout.setRefreshing(false)
            pageIndex = 1
            // 清空数据
            this.messageList.clear()
            adapter.notifyDataSetChanged()
        }

        // 没有数据
        if (pageIndex == 1 && messageList.isEmpty()) {

            // The emptiness check above reads the incoming page parameter, not the field. An empty
            // first page therefore shows the empty state and leaves pageIndex at 1.
            stateView?.showEmpty()
            return
        }

        // Every page except an empty first one advances the counter, so the next load-more asks
        // for the following page.
        pageIndex++
        this.messageList.addAll(messageList)
        adapter.notifyDataSetChanged()

        if (hasMore) {

            adapter.loadMoreEnd(true)
        } else {

            adapter.completeLoadMore()
        }

        stateView?.showContent()
    }

    override fun onLoadComplete() {

        // Drops the row whose delete was confirmed; the request itself sent that row's message_id.
        adapter.remove(selectedPosition)

        if (messageList.isEmpty()) {

            stateView!!.showEmpty()
        } else {

            adapter.notifyItemChanged(messageList.size - 1)
        }

        Toast.makeText(requireActivity(),R.string.delete_success,Toast.LENGTH_SHORT).apply { show() }
    }

    /**
     * A failed refresh only stops the spinner and keeps the old rows and pageIndex. A failure
     * while pageIndex is still 1 means no page has loaded yet, so the retry view is shown. Any
     * other failure puts the load-more footer into its failed state.
     */
    override fun showError(msg: String) {

        Toast.makeText(requireActivity(),msg,Toast.LENGTH_SHORT).apply { show() }

        if (mRefreshLayout.isRefreshing) {

            mRefreshLayout.setRefreshing(false)
            return
        }

        if (pageIndex == 1) {

            stateView?.showRetry()
        } else {

            adapter.loadMoreFail()
        }
    }

    /**
     * The loading, empty and retry states are laid over the recycler view.
     */
    override fun getStateViewTarget(): View =
        mRecyclerView

    override fun initView() {

        messageList = mutableListOf()
        adapter = PrivateMessageAdapter(R.layout.item_remind_message,messageList)
        adapter.setEnableLoadMore(true)
        // Scrolling to the end calls onLoadMoreRequested, which requests the current pageIndex.
        adapter.setOnLoadMoreListener(this,mRecyclerView)
        mRecyclerView.adapter = adapter
    }

    override fun initData() {

        stateView?.setOnRetryClickListener(object :StateView.OnRetryClickListener {

            override fun onRetryClick() {

                // Retries the page that failed, since pageIndex advances only on success.
                presenter.loadPrivateMessages(pageIndex)
            }
        })

        mRefreshLayout.setOnRefreshListener(object : androidx.swiperefreshlayout.widget.SwipeRefreshLayout.OnRefreshListener {

            override fun onRefresh() {

                // Always requests page 1; showPrivateMessages resets the paging when the result
                // comes in.
                presenter.loadPrivateMessages(1)
            }
        })

        adapter.setOnItemChildClickListener(object : BaseQuickAdapter.OnItemChildClickListener {

            override fun onItemChildClick(baseQuickAdapter: BaseQuickAdapter<*, *>?, view: View?, position: Int) {

                selectedPosition = position

                DialogHelper.showMessageDialog(mActivity,getString(R.string.confirm_to_delete_this_message),getString(R.string.cancel),null,getString(R.string.delete),
                        object :QMUIDialogAction.ActionListener {

                            override fun onClick(dialog: QMUIDialog?, index: Int) {

                                // The row stays in the list until the presenter reports success
                                // through onLoadComplete.
                                presenter.deleteMessage(messageList[position].message_id)
                            }
                        },true)
            }
        })
    }

    override fun setupRootView(view: View) {

        mRecyclerView.layoutManager = LinearLayoutManager(mActivity)
    }

    override fun loadData() {

        stateView?.showLoading()
        // Asks for page 1 on a fresh fragment, because pageIndex starts at 1.
        presenter.loadPrivateMessages(pageIndex)
    }

    override fun onLoadMoreRequested() {

        presenter.loadPrivateMessages(pageIndex)
    }

    override fun useStateView(): Boolean = true

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
