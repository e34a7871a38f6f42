/*
 * Lists reminder messages page by page, with pull-to-refresh, load-more, retry and deletion of a
 * single reminder, acting as the view of RemindMessagePresenter. Requests go out with pageIndex.
 * Results come back through showReminders, deletions through onLoadComplete, and failures through
 * showError, each adjusting messageList, the adapter and the state view. The counter advances only
 * when a page lands. The row index chosen in the delete dialog is kept in selectedPosition until
 * the delete is confirmed by the presenter.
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
import com.melvotor.jiuzhou.adapter.RemindMessageAdapter
import com.melvotor.jiuzhou.model.entity.RemindMessageEntity
import com.melvotor.jiuzhou.presenter.RemindMessagePresenter
import com.melvotor.jiuzhou.presenter.view.ReminderView
import com.melvotor.jiuzhou.ui.widget.CustomSwipeRefreshLayout
import com.qmuiteam.qmui.widget.dialog.QMUIDialogAction

/**
 * 功能介绍：
 * 提醒列表
 */
class RemindMessageFragment:BaseMVPFragment<RemindMessagePresenter>(),ReminderView, BaseQuickAdapter.RequestLoadMoreListener {

    override fun getLayoutId(): Int =
        R.layout.layout_refresh_list

    // 当前页
    private var pageIndex = 1
    /**
     * Rows shown by the adapter. They are created in initView, and any use of this lateinit field
     * before that throws.
     */
    private lateinit var messageList:MutableList<RemindMessageEntity.RemindMessage>
    private lateinit var adapter: RemindMessageAdapter
    /**
     * Index of the reminder awaiting deletion. It is written on item child click and used in
     * onLoadComplete.
     */
    private var selectedPosition = 0

    /**
     * Resolved through view!! each time it is read, so it throws when the fragment's view is gone.
     */
    private val mRefreshLayout: CustomSwipeRefreshLayout
        get() = view!!.findViewById(R.id.mRefreshLayout)

    private val mRecyclerView: RecyclerView
        get() = view!!.findViewById(R.id.mRecyclerView)

    override fun createPresenter(): RemindMessagePresenter = RemindMessagePresenter().apply { this.attachView(this@RemindMessageFragment,this@RemindMessageFragment) }

    override fun showReminders(messageList: List<RemindMessageEntity.RemindMessage>,hasMore: Boolean) {

        // Pull-to-refresh requests page 1, but the reset of pageIndex and the clearing of rows
        // happen only here, once the reply arrives. Example: pageIndex 4 becomes 1, the list
        // empties, then a non-empty page raises it to 2.
        if (mRefreshLayout.isRefreshing) {
            mRefreshLayout.setRefreshing(false)

            pageIndex = 1
            // 清除数据
            this.messageList.clear()
            adapter.notifyDataSetChanged()
        }

        // 没有数据
        if (pageIndex == 1 && messageList.isEmpty()) {

            // The emptiness check above tests the parameter that shadows the field. Only an empty
            // first page lands here, leaving pageIndex at 1.
            stateView?.showEmpty()
            return
        }

        // The counter moves past the page just received, so load-more continues from the following
        // page.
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

        // Removes the reminder confirmed in the dialog, whose id was sent to the presenter.
        adapter.remove(selectedPosition)

        if (messageList.isEmpty()) {

            stateView!!.showEmpty()
        } else {

            adapter.notifyItemChanged(messageList.size - 1)
        }

        Toast.makeText(requireActivity(),R.string.delete_success,Toast.LENGTH_SHORT).apply { show() }
    }

    /**
     * A refresh failure stops the spinner and keeps existing rows and paging. Failing with
     * pageIndex 1 means nothing loaded yet, so the retry view appears. Later failures mark the
     * load-more footer as failed.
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

    override fun getStateViewTarget(): View =
        mRecyclerView

    override fun initView() {

        messageList = mutableListOf()
        // The adapter is built on messageList, so the list must exist first.
        adapter = RemindMessageAdapter(R.layout.item_remind_message,messageList)
        adapter.setEnableLoadMore(true)
        adapter.setOnLoadMoreListener(this,mRecyclerView)
        mRecyclerView.adapter = adapter
    }

    override fun initData() {

        stateView?.setOnRetryClickListener(object :StateView.OnRetryClickListener {

            override fun onRetryClick() {

                // Requests the page that failed; pageIndex did not move on the error.
                presenter.loadRemindMessages(pageIndex)
            }
        })

        mRefreshLayout.setOnRefreshListener(object : androidx.swiperefreshlayout.widget.SwipeRefreshLayout.OnRefreshListener {

            override fun onRefresh() {

                // Fixed page 1; showReminders rewinds pageIndex when the reply comes back.
                presenter.loadRemindMessages(1)
            }
        })

        adapter.setOnItemChildClickListener(object : BaseQuickAdapter.OnItemChildClickListener {

            override fun onItemChildClick(baseQuickAdapter: BaseQuickAdapter<*, *>?, view: View?, position: Int) {

                selectedPosition = position

                DialogHelper.showMessageDialog(mActivity,getString(R.string.confirm_to_delete_this_message),getString(R.string.cancel),null,getString(R.string.delete),
                        object : QMUIDialogAction.ActionListener {

                            override fun onClick(dialog: QMUIDialog?, index: Int) {

                                // Deletion is only requested here; removal waits for
                                // onLoadComplete.
                                presenter.deleteMessage(messageList[position].id)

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
        // On a fresh fragment pageIndex is 1, so this loads the first page behind the loading
        // state.
        presenter.loadRemindMessages(pageIndex)
    }

    override fun onLoadMoreRequested() {

        presenter.loadRemindMessages(pageIndex)
    }

    override fun useStateView(): Boolean = true

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
