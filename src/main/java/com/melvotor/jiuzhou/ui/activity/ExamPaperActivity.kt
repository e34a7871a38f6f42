/*
 * Lists the exam papers of one module page by page, and opens a paper only if it has questions.
 * initData reads the module id from the intent, shares an empty list with the adapter, enables
 * load-more and requests page 1. showExamPagers appends each page and advances page, while
 * showPagerError uses page to choose between the full retry view and a load-more failure. Tapping
 * a child view in a row stores selectedPosition and requests that paper; showExamDetail later
 * reads the stored position to start ExamActivity.
 */
package com.melvotor.jiuzhou.ui.activity

import com.melvotor.jiuzhou.R
import com.chad.library.adapter.base.BaseQuickAdapter
import android.view.View
import android.widget.Toast
import androidx.recyclerview.widget.LinearLayoutManager
import com.github.nukc.stateview.StateView
import com.melvotor.baselib.common.mvp.BaseMVPActivityWithTop
import com.melvotor.baselib.ext.completeLoadMore
import com.melvotor.jiuzhou.adapter.ExamPagerAdapter
import com.melvotor.jiuzhou.model.entity.Exam
import com.melvotor.jiuzhou.model.entity.ExamPagerEntity
import com.melvotor.jiuzhou.presenter.ExamPresenter
import com.melvotor.jiuzhou.presenter.view.ExamPagerView
import kotlinx.android.synthetic.main.activity_exam_paper.*
import org.jetbrains.anko.startActivity

class ExamPaperActivity : BaseMVPActivityWithTop<ExamPresenter>(), ExamPagerView, BaseQuickAdapter.RequestLoadMoreListener {
    private lateinit var mAdapter: ExamPagerAdapter
    private var moduleId: String = ""
    private lateinit var mExamPagerList: MutableList<ExamPagerEntity.ExamPager>
    /**
     * Set on each child click and read when showExamDetail runs, to pick that row's title and id.
     */
    private var selectedPosition: Int = 0
    /**
     * Next page to request: it starts at 1, grows only in showExamPagers and stays unchanged on
     * errors, so retry and load-more ask for the same page again.
     */
    private var page:Int = 1

    /**
     * Intent keys that ExamEncyclopediaActivity uses to pass the title and module id.
     */
    companion object {
        val titleKey = "title"
        val MOUDLE_ID = "moudleId"
    }

    override fun createPresenter() = ExamPresenter().apply {
        this.attachView(this@ExamPaperActivity, this@ExamPaperActivity)
    }

    override fun getLayoutId() = R.layout.activity_exam_paper

    override fun isLightStatusBar(): Boolean{
        return true
    }

    /**
     * No title resource is given; initPresenter puts the intent's title text into mTvTitle
     * instead.
     */
    override fun getTitleResId() = 0

    override fun getStateContentView(): View = mLlContent

    override fun initData() {
        moduleId = intent.getStringExtra(MOUDLE_ID)
        mExamPagerList = mutableListOf()
        mAdapter = ExamPagerAdapter(R.layout.item_exam_paper, mExamPagerList)
        mAdapter.apply {
            setEnableLoadMore(true)
            setOnLoadMoreListener(this@ExamPaperActivity,mRvExam)
        }

        mRvExam.adapter = mAdapter
        stateView?.showLoading()
        presenter.loadExamPagerList(moduleId,page)
    }

    override fun initListener() {
        stateView?.setOnRetryClickListener(object : StateView.OnRetryClickListener {
            override fun onRetryClick() {
                presenter.loadExamPagerList(moduleId,page)
            }
        })

        mAdapter.setOnItemChildClickListener(object : BaseQuickAdapter.OnItemChildClickListener {
            override fun onItemChildClick(baseAdapter: BaseQuickAdapter<*, *>?, view: View?, position: Int) {
                selectedPosition = position
                showTip(R.string.getting_paper)
                presenter.loadExam(mExamPagerList[position].exams_paper_id)
            }
        })
    }

    override fun onLoadMoreRequested() {
        presenter.loadExamPagerList(moduleId,page)
    }

    override fun initPresenter() {
        mRvExam.layoutManager=LinearLayoutManager(this)
        val title = intent.getStringExtra(titleKey)
        mTvTitle.text = title
    }

    override fun showExamPagers(examPagerList:List<ExamPagerEntity.ExamPager>, hasMore : Boolean) {
        // Only an empty first page means the module has no papers; an empty later page is still
        // appended and advances page.
        if(page == 1 && examPagerList.isEmpty()){
            stateView?.showEmpty()
            return
        }

        page++
        mExamPagerList.addAll(examPagerList)
        mAdapter.notifyDataSetChanged()
        if (hasMore) {
            mAdapter.loadMoreEnd(true)
        } else {
            mAdapter.completeLoadMore()
        }
        stateView?.showContent()
    }

    override fun showPagerError(errorMsg: String) {
        Toast.makeText(this,errorMsg,Toast.LENGTH_SHORT).show()
        // On the first page the list is replaced by the retry view, whose click reloads the same
        // page; on later pages only the adapter's load-more footer is marked as failed.
        if(page == 1){
            stateView?.showRetry()
        } else{
            mAdapter.loadMoreFail()
        }
    }

    override fun showPagerWarning(warningMsg: String) {
        Toast.makeText(this,warningMsg,Toast.LENGTH_SHORT).show()
    }

    override fun showExamDetail(exam: Exam) {
        // A paper with empty question data shows a short toast and stays on this screen instead of
        // opening ExamActivity.
        if(exam.paper_options.options_questions_data.isEmpty()){
            Toast.makeText(this, "不在考试范围", Toast.LENGTH_SHORT).show()
            return
        }
        startActivity<ExamActivity>(
            ExamActivity.TITLE_EXTRA to mExamPagerList[selectedPosition].exams_paper_title,
            ExamActivity.PAGER_ID_EXTRA to mExamPagerList[selectedPosition].exams_paper_id
        )
    }

    override fun getTopBarLayoutId() = R.layout.layout_top_bar_white

    override fun getStatusBarColor() = com.luck.picture.lib.R.color.white

    override fun hasStateView(): Boolean {
        return true
    }

}
