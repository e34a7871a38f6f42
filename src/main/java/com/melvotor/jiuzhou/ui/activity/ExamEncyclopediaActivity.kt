/*
 * Shows exam modules in a two-column grid and opens a module's paper list when one is tapped.
 * initData creates an empty list that the adapter shares, shows the loading state and asks
 * ExamModulePresenter for modules. The presenter answers through showExamModules, which refills
 * that same list and switches the state view to empty or content. The grid's spacing decoration
 * reads the shared list's size at layout time.
 */
package com.melvotor.jiuzhou.ui.activity

import com.melvotor.jiuzhou.R
import com.chad.library.adapter.base.BaseQuickAdapter
import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.github.nukc.stateview.StateView
import com.melvotor.baselib.common.mvp.BaseMVPActivityWithTop
import com.melvotor.baselib.util.AppUtils
import com.melvotor.jiuzhou.adapter.ExamMoudleAdapter
import com.melvotor.jiuzhou.model.entity.ExamMoudle
import com.melvotor.jiuzhou.presenter.ExamModulePresenter
import com.melvotor.jiuzhou.presenter.view.ExamModuleView
import kotlinx.android.synthetic.main.activity_exam_encyclopedia.*
import org.jetbrains.anko.startActivity

class ExamEncyclopediaActivity : BaseMVPActivityWithTop<ExamModulePresenter>(), ExamModuleView {

    private lateinit var mAdapter: ExamMoudleAdapter
    private lateinit var mExamMoudleList: MutableList<ExamMoudle>

    override fun createPresenter() = ExamModulePresenter().apply {
        // The activity is passed twice to attachView, so the presenter reports back through this
        // class's ExamModuleView methods.
        this.attachView(this@ExamEncyclopediaActivity, this@ExamEncyclopediaActivity)
    }

    override fun getLayoutId() = R.layout.activity_exam_encyclopedia

    override fun getStateContentView(): View = mLlContent

    override fun getTitleResId() = R.string.exam_encyclopedia

    override fun initData() {
        mExamMoudleList = mutableListOf()
        // The adapter holds this same list instance, so changes made to mExamMoudleList in place
        // show up after notifyDataSetChanged.
        mAdapter = ExamMoudleAdapter(R.layout.item_exam_module, mExamMoudleList)
        mRvExam.adapter = mAdapter
        stateView?.showLoading()
        presenter.loadExamModules()
    }

    override fun showExamModules(examMoudleList: List<ExamMoudle>) {
        if (examMoudleList.isEmpty()) {
            stateView?.showEmpty()
            return
        }
        // Clearing before adding replaces the contents, so a retry that delivers the same modules
        // does not duplicate them; an empty result returns above and leaves any earlier items
        // untouched.
        mExamMoudleList.clear()
        mExamMoudleList.addAll(examMoudleList)
        mAdapter.notifyDataSetChanged()
        stateView?.showContent()
    }

    override fun initListener() {
        stateView?.setOnRetryClickListener(object : StateView.OnRetryClickListener {
            override fun onRetryClick() {
                presenter.loadExamModules()
            }
        })

        mAdapter.setOnItemClickListener(object : BaseQuickAdapter.OnItemClickListener {
            override fun onItemClick(baseAdapter: BaseQuickAdapter<*, *>?, view: View?, position: Int) {
                // The title and exams_module_id are read by position from the shared list and sent
                // under ExamPaperActivity's keys, which that screen reads back from its intent.
                startActivity<ExamPaperActivity>(
                    ExamPaperActivity.titleKey to mExamMoudleList[position].title,
                    ExamPaperActivity.MOUDLE_ID to mExamMoudleList[position].exams_module_id
                )
            }
        })

    }

    override fun initPresenter() {
        mRvExam.layoutManager = GridLayoutManager(this@ExamEncyclopediaActivity, 2, GridLayoutManager.VERTICAL, false)
        // Spacing for a two-column grid; the last two items also get a bottom margin
        mRvExam.addItemDecoration(object : RecyclerView.ItemDecoration() {
            override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
                val position = parent.getChildAdapterPosition(view)
                outRect.top = AppUtils.dpToPx(10)
                outRect.left = AppUtils.dpToPx(10)
                // With two spans, even positions sit in the left column and odd ones in the right,
                // so only right-column items get a right offset; with 5 items, positions 3 and 4
                // equal size-2 and size-1 and get the bottom offset below.
                if (position % 2 != 0) {
                    outRect.right = AppUtils.dpToPx(10)
                }
                if (position == mExamMoudleList.size-1 || position== mExamMoudleList.size-2) {
                    outRect.bottom = AppUtils.dpToPx(10)
                }
            }
        })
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
