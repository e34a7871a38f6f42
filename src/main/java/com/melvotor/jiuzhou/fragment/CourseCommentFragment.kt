/*
 * Shows a course's reviews in a refreshable list, with an overall score header, likes, replies and
 * a popup for writing a new review. The presenter is created attached to this fragment and answers
 * through the CommentView callbacks below. Every list load goes through refreshComments and ends
 * in showCommentPage or showSubmitError. Item clicks store the row index in mClickPosition, and
 * the like, reply and review callbacks later read that index. Likes change the counter text first,
 * and the callbacks then either copy that text into the model or reverse it.
 */
package com.melvotor.jiuzhou.fragment

import android.text.TextUtils
import android.view.View
import android.widget.TextView
import android.widget.Toast
import androidx.recyclerview.widget.LinearLayoutManager
import com.melvotor.baselib.common.mvp.BaseMVPFragment
import com.melvotor.baselib.ext.setOnClick
import com.melvotor.baselib.util.DialogHelper
import com.melvotor.jiuzhou.R
import com.melvotor.jiuzhou.model.entity.Comment
import com.melvotor.jiuzhou.adapter.CommentAdapter
import com.melvotor.jiuzhou.popup.CommentCoursePopup
import com.melvotor.jiuzhou.popup.ReplyCommentPopup
import com.melvotor.jiuzhou.presenter.CommentPresenter
import com.melvotor.jiuzhou.presenter.view.CommentView
import kotlinx.android.synthetic.main.fragment_course_comment.*

class CourseCommentFragment : BaseMVPFragment<CommentPresenter>(), CommentView {

    // Built over mCommentList, so every change to that list must be followed by a notify call.
    private lateinit var mAdapter: CommentAdapter
    private lateinit var mCommentList: MutableList<Comment>
    private lateinit var mCommentCoursePopup: CommentCoursePopup
    private lateinit var mReplyCommentPopup: ReplyCommentPopup
    // Index of the last clicked row; the reply popup and the like callbacks read it after the
    // request returns.
    private var mClickPosition: Int = 0
    // Set when a load came back empty, so that a first new review can switch the state view back
    // to content.
    private var isEmptyState: Boolean = false
    // The like TextView of the last clicked row, whose text holds the counter shown on screen.
    private lateinit var mTvLike: TextView
    //拿到课程 ID
    private var courseId: String = ""


    override fun createPresenter(): CommentPresenter {
        return CommentPresenter().apply {
            attachView(this@CourseCommentFragment, this@CourseCommentFragment)
        }
    }

    override fun showScore(score: Float, count: Int) {
        updateScore(count,score)
    }

    // For example, count 12 and score 4.5 show "综合评分（12人）", set the rating bar to 4.5 and show the
    // text "4.5".
    fun updateScore(count: Int, score: Float) {
        //显示评论数
        mTvScoreCount.setText("综合评分（${count}人）")
        //显示评分
        mRatingBar.setRating(score)
        //显示评分
        mTvScore.setText(score.toString())
    }

    /**
     * 点赞成功回调
     */
    override fun onSubmitSuccess() {
        // The model takes the count already shown on screen: with 5 likes and isvote 0, the click
        // shows 6, and this stores 6 and sets isvote to 1.
        mCommentList.get(mClickPosition).apply {
            review_vote_count = mTvLike.text.toString().toInt()
        }
        mCommentList.get(mClickPosition).isvote = 1
    }

    /**
     * 取消点赞成功
     */
    override fun onDeleteSuccess() {
        mCommentList.get(mClickPosition).apply {
            review_vote_count = mTvLike.text.toString().toInt()
        }
        mCommentList.get(mClickPosition).isvote = 0
    }

    /**
     * 点赞失败
     */
    override fun showDeleteError(msg: String) {
        // Subtracts one and deselects, which reverses the branch that added one.
        Toast.makeText(requireActivity(),msg,Toast.LENGTH_SHORT).show()
        mTvLike.text = (mTvLike.text.toString().toInt() - 1).toString()
        mTvLike.setSelected(false)
    }

    override fun showCommentList(commentList: List<Comment>) {
        //显示评论列表
        mReplyCommentPopup.setComments(commentList)
        // The hint names the author of the row that was clicked to open the replies.
        mReplyCommentPopup.setReplyHint(mCommentList.get(mClickPosition).username)
    }

    /**
     * 评论评论成功
     */
    override fun insertComment(comment: Comment) {
        //对应主条目评论数+1
        mCommentList[mClickPosition].apply {
            // Only the count changes here; the reply itself goes into the popup's list.
            review_comment_count = mCommentList[mClickPosition].review_comment_count + 1
        }
        mAdapter.notifyItemChanged(mClickPosition)
        mReplyCommentPopup.clearInput()
        mReplyCommentPopup.addComment(comment)
        DialogHelper.showTimedTip(mActivity, R.string.succeed_to_comment_cnt, {

        })
    }
    /**
     * 取消点赞出错
     */
    override fun showLikeError(msg: String) {
        //取消点赞失败
        Toast.makeText(requireActivity(),msg,Toast.LENGTH_SHORT).show()
        // Adds one and reselects, which reverses the branch that took one away.
        mTvLike.text = (mTvLike.text.toString().toInt() + 1).toString()
        mTvLike.setSelected(true)
    }

    /**
     * 评论列表
     */
    override fun showCommentPage(commentList: List<Comment>, isLastPage: Boolean) {
        //判断是否是刷新
        if (mRefreshLayout.isRefreshing) {
            mRefreshLayout.setRefreshing(false)
        }
        // Every load (first, pull or retry) brings the whole list, so it replaces the rows shown.
        mCommentList.clear()
        // Notifying right after the clear keeps the adapter in step, even when the method returns
        // early on an empty page.
        mAdapter.notifyDataSetChanged()
        // An empty page leaves the list empty and records the empty state so prependComment
        // can switch back to content.
        if (commentList.isEmpty()) {
            stateView?.showEmpty()
            isEmptyState = true
            return
        } else {
            mCommentList.addAll(commentList)
            mAdapter.notifyDataSetChanged()
            stateView?.showContent()

        }


    }

    /**
     * 提交评论成功
     */
    override fun prependComment(comment: Comment) {
        // The score is reloaded because the new review changes the average and the count, and the
        // result arrives in showScore.
        presenter.loadCourseScore(courseId)
        mCommentCoursePopup.dismiss()
        //重置表单
        mCommentCoursePopup.resetForm()
        // Inserted at index 0, so the new review appears at the top without a reload.
        mCommentList.add(0,comment)
        mAdapter.notifyDataSetChanged()
        //如果 评论还是空状态
        if (isEmptyState) {
            stateView?.showContent()
            isEmptyState = false
        }
        DialogHelper.showTimedTip(mActivity, R.string.succeed_to_comment_cnt, {

        })
    }

    override fun showSubmitError(msg: String) {
        Toast.makeText(requireActivity(),msg,Toast.LENGTH_SHORT).show()
        // During pull-to-refresh only the spinner stops and the rows already shown stay; otherwise
        // the retry view appears, and its listener calls refreshComments again.
        if (mRefreshLayout.isRefreshing) {
            mRefreshLayout.setRefreshing(false)
        } else {
            stateView?.showRetry()
        }
    }

    override fun getStateViewTarget(): View {
        return mRvComment
    }

    override fun initView() {
        mCommentList = ArrayList()
        // Throws if the fragment was created without arguments; callers put the ID under
        // courseIdKey.
        courseId = arguments!!.getString(COURSE_ID)
        // The adapter shares this same list instance, which is why it is created first.
        mAdapter = CommentAdapter(R.layout.item_comment, mCommentList)
        mRvComment.adapter = mAdapter
    }

    // Uses both popups, so setupRootView must already have created them.
    override fun initData() {
//失败后重试
        stateView.setOnRetryClickListener {
            presenter.refreshComments(courseId)
        }
//下拉刷新
        mRefreshLayout.setOnRefreshListener {
            presenter.refreshComments(courseId)
        }
        //    提交评论
        mTvWriteComment.setOnClick {
            mCommentCoursePopup.showPopupWindow()
        }
//    点击评论回复
        mAdapter.setOnItemChildClickListener { quickAdapter, view, position ->
            mClickPosition = position
            //处理  点击回复
            when (view.id) {
                R.id.tvComment -> {
                    showTip(R.string.tip_send_rerply)
                    //展开二级评论
                    presenter.loadComments(courseId, mCommentList.get(position).id)
                }
                // The counter text and selection change before the request is sent; the callbacks
                // then keep or reverse that change.
                R.id.tvLike -> {
                    //  点赞
                    mTvLike = view as TextView
                    if (mCommentList.get(mClickPosition).isvote == 1) {
                        //取消点赞
                        mTvLike.setSelected(false)
                        mTvLike.text = (mTvLike.text.toString().toInt() - 1).toString()
                        presenter.giveLike(mCommentList.get(mClickPosition).id)
                    } else {
                        //点赞
                        mTvLike.setSelected(true)
                        mTvLike.text = (mTvLike.text.toString().toInt() + 1).toString()
                        presenter.cancelLike(mCommentList.get(mClickPosition).id)
                    }
                }

            }
        }
        //    评论课程
        mCommentCoursePopup.setListener(object : CommentCoursePopup.OnCommentSendListener {
            override fun onSend(score: Int, content: String) {

                // An empty review is rejected here, and no request is sent.
                if (TextUtils.isEmpty(content)) {
                    Toast.makeText(requireActivity(),"评论内容不能为空",Toast.LENGTH_SHORT).show()
                    return
                }
                //显示提示
                showTip(R.string.tip_send_comment)
                //提交表单
                presenter.addCourseComment(courseId.toInt(), score, content)
            }
        })
        //    评论评论
        mReplyCommentPopup.setListener(object : ReplyCommentPopup.OnSendListener {
            override fun onSend(content: String) {
                // An empty reply is rejected here, and nothing is sent.
                if (TextUtils.isEmpty(content)) {
                    Toast.makeText(requireActivity(),"回复的内容不能为空",Toast.LENGTH_SHORT).show()
                    return
                }
                showTip(R.string.tip_send_rerply)
                //发表评论
                presenter.replyToComment(
                    mCommentList.get(mClickPosition).id,
                    mCommentList.get(mClickPosition).reply_uid,
                    content
                )
            }
        })

    }

    override fun setupRootView(view: View) {
        mRvComment.setLayoutManager(LinearLayoutManager(mActivity))

        mCommentCoursePopup = CommentCoursePopup(mActivity)
        mReplyCommentPopup = ReplyCommentPopup(mActivity)
    }

    override fun useStateView(): Boolean {
        return true
    }

    override fun loadData() {
        // Shows the loading view until showCommentPage or showSubmitError replaces it.
        stateView.showLoading()
        presenter.refreshComments(
            courseId
        )
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_course_comment
    }

    companion object {
        private val COURSE_ID = "courseId"

        /**
         * Lets callers build the arguments bundle without using the private key name.
         */
        val courseIdKey: String
            get() = COURSE_ID
    }

    override fun onDestroyView() {
        // Only the base class clean-up runs here.
        super.onDestroyView()
    }
}
