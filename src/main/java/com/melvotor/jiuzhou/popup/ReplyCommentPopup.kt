/*
 * Shows a popup with a list of comments above a text field, and passes whatever is typed to a
 * listener when Send is tapped. onCreateContentView() builds the list, the adapter and the input
 * field, and it fills every lateinit field. Every other method reads those fields, so it must run
 * first. addComment() and setComments() change the list that the adapter shares, then redraw it.
 * Cancel and dismiss() close the popup and clear the input. Send does neither, so the caller
 * clears the field with clearInput() when it wants to.
 */
package com.melvotor.jiuzhou.popup

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import androidx.recyclerview.widget.LinearLayoutManager
import com.qmuiteam.qmui.util.QMUIDisplayHelper
import com.melvotor.baselib.ext.setOnClick
import com.melvotor.baselib.util.AppUtils
import com.melvotor.jiuzhou.R
import com.melvotor.jiuzhou.adapter.CommentAdapter2
import com.melvotor.jiuzhou.model.entity.Comment
import com.melvotor.jiuzhou.ui.widget.MaxHeightRecyclerView
import razerdp.basepopup.BasePopupWindow

/**
 * Width is QMUIDisplayHelper.getScreenWidth(context) less 56 dp; the height wraps the content.
 */
class ReplyCommentPopup(context: Context) : BasePopupWindow(context, QMUIDisplayHelper.getScreenWidth(context) - AppUtils.dpToPx(56), ViewGroup.LayoutParams.WRAP_CONTENT) {

    /**
     * Shared with the adapter in onCreateContentView(), so changes made here show after
     * notifyDataSetChanged; using it before onCreateContentView() runs throws.
     */
    private lateinit var mCommentList: MutableList<Comment>

    /**
     * Holds mCommentList by reference, so it draws whatever that list holds at the time of each
     * notifyDataSetChanged().
     */
    private lateinit var mAdapter: CommentAdapter2

    /**
     * While this is null, tapping Send does nothing.
     */
    private var listener: OnSendListener? = null

    private lateinit var mEtContent: EditText

    override fun onCreateContentView(): View {
        val view = createPopupById(R.layout.popup_reply_comment)

        val rvComment = view.findViewById<MaxHeightRecyclerView>(R.id.rvComment)
        rvComment.layoutManager = LinearLayoutManager(getContext())
        rvComment.setMaxHeight(AppUtils.dpToPx(230))
        mCommentList = mutableListOf()

        mEtContent = view.findViewById<EditText>(R.id.etContent)

        view.findViewById<Button>(R.id.btnCancel).setOnClick { dismiss() }
        view.findViewById<Button>(R.id.btnSend).setOnClick {
            // The raw text goes to the listener, even when it is empty.
            listener?.onSend(mEtContent.text.toString())
        }

        mAdapter = CommentAdapter2(R.layout.list_item_comment, mCommentList)
        rvComment.adapter = mAdapter

        setAutoShowInputMethod(view.findViewById<EditText>(R.id.etContent), true)
        // With outside taps disabled, only Cancel or a call to dismiss() closes the popup.
        setAllowDismissWhenTouchOutside(false)

        return view
    }

    override fun dismiss() {
        super.dismiss()
        // The field is cleared after super.dismiss(), so the next time the popup opens it starts
        // empty.
        mEtContent.setText("")
    }

    fun addComment(comment: Comment) {
        // Inserting at index 0 puts the newest comment at the top of the list.
        mCommentList.add(0, comment)
        mAdapter.notifyDataSetChanged()
    }

    fun clearInput() {
        mEtContent.setText("")
    }

    fun setComments(commentList: List<Comment>) {
        mCommentList.clear()
        // The contents are replaced in place instead of assigning a new list, because the adapter
        // keeps the original list object.
        mCommentList.addAll(commentList)
        mAdapter.notifyDataSetChanged()
    }

    fun setListener(listener: OnSendListener) {
        this.listener = listener
    }

    fun setReplyHint(name:String){
        mEtContent.hint = "回复${name}"
        // This sets the hint and also opens the popup, so one call prepares the reply and shows
        // it.
        showPopupWindow()
    }

    interface OnSendListener {
        fun onSend(content: String)
    }
}
