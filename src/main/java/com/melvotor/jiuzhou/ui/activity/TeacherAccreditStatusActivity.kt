/*
 * Shows a teacher's accreditation record. initData reads the status the page was opened with,
 * shows the loading state and asks AccreditInfoPresenter2 to load the record. The presenter
 * answers through showAccreditDetail, which shows the content, fills the text fields and adds the
 * attachment to a three-column image grid. imgList and adapter are lateinit and are created in
 * initData, so initListener needs initData to have run first.
 */
package com.melvotor.jiuzhou.ui.activity

import android.view.View

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager

import com.eightbitlab.rxbus.Bus
import com.melvotor.baselib.common.mvp.BaseMVPActivityWithTop
import com.melvotor.baselib.ext.setOnClick
import com.melvotor.baselib.ext.setVisible
import com.melvotor.jiuzhou.R
import com.melvotor.jiuzhou.adapter.ImageAdapter
import com.melvotor.jiuzhou.model.entity.AccreditInfo
import com.melvotor.jiuzhou.model.event.AccreditStatusChangedEvent
import com.melvotor.jiuzhou.presenter.AccreditInfoPresenter2
import com.melvotor.jiuzhou.presenter.view.AccreditDetailView
import kotlinx.android.synthetic.main.act_teacher_accredit_status.*
import org.jetbrains.anko.startActivity

class TeacherAccreditStatusActivity : BaseMVPActivityWithTop<AccreditInfoPresenter2>(), AccreditDetailView {

  companion object {

    /**
     * Intent key for the Int status; callers get it through getStatusKey.
     */
    private val EXTRA_STATUS = "status"

    fun getStatusKey() = EXTRA_STATUS
  }

  /**
   * The presenter gets this activity as its view, so loaded data comes back through
   * showAccreditDetail.
   */
  override fun createPresenter(): AccreditInfoPresenter2 = AccreditInfoPresenter2().apply {
    attachView(this@TeacherAccreditStatusActivity, this@TeacherAccreditStatusActivity)
  }

  override fun getTitleResId(): Int = R.string.app_teacher_accredit_status

  override fun getTopBarLayoutId(): Int = R.layout.layout_back_top_bar

  override fun getStateContentView(): View = mLlContent

  override fun getStatusBarColor(): Int = R.color.white

  override fun hasStateView(): Boolean = true

  override fun getLayoutId(): Int = R.layout.act_teacher_accredit_status

  override fun isLightStatusBar(): Boolean = true

  /**
   * Status passed in at launch; it is 0 when the extra is absent.
   */
  private var status = 0

  override fun initData() {
    // For example, opened with 2 and loaded as 1, showAccreditDetail sends
    // AccreditStatusChangedEvent; opened with 1 and loaded as 1, it sends nothing.
    status = intent.getIntExtra(EXTRA_STATUS, 0)
    imgList = ArrayList()
    adapter = ImageAdapter(R.layout.item_choose_img, imgList)
    mRvImg.adapter = adapter
    stateView?.showLoading()
    presenter.loadAccreditInfo()
  }

  override fun initListener() {
    // Retry repeats the same load, and the presenter calls back showAccreditDetail again.
    stateView?.setOnRetryClickListener {
      presenter.loadAccreditInfo()
    }
    // The viewer gets the whole list plus the tapped index, so it can page between images.
    adapter.setOnItemClickListener { _, _, position ->
      startActivity<ImageViewPagerActivity>("imgUrls" to imgList, "position" to position)
    }
    mTvToAccredit.setOnClick {
      startActivity<TeacherAccreditActivity>()
    }
  }

  override fun showAccreditDetail(accreditInfo: AccreditInfo) {
    stateView?.showContent()
    // the status differs from the one this page was opened with, so let other pages refresh
    if (status != accreditInfo.verified_status) {
      Bus.send(AccreditStatusChangedEvent())
    }
    // Only codes 0, 1 and 2 set mTvStatus, and any other code leaves it unchanged. Only 0 shows
    // the link to TeacherAccreditActivity.
    when (accreditInfo.verified_status) {
      0 -> {
        mTvStatus.text = "审核未通过"
        mTvToAccredit.setVisible(true)
      }
      1 -> {
        mTvStatus.text = "已审核通过"
      }
      2 -> {
        mTvStatus.text = "已提交认证，待审核"
      }
    }
    mTvSchoolName.text = accreditInfo.school_name
    mTvTeacherLevel.text = accreditInfo.teacher_level_name
    mTvType.text = accreditInfo.parent_currency_name
    mTvCategory.text = accreditInfo.currency_name
    mTvName.text = accreditInfo.name
    mTvPhone.text = accreditInfo.phone
    // The single attach string is appended to the list that the adapter holds, and
    // notifyDataSetChanged redraws the grid.
    imgList.add(accreditInfo.attach)
    adapter.notifyDataSetChanged()
  }

  private lateinit var imgList: MutableList<String>
  private lateinit var adapter: ImageAdapter

  override fun initView() {
    // GridLayoutManager extends LinearLayoutManager, so it fits this declared type; it lays the
    // images out in 3 columns.
    val layoutManager: LinearLayoutManager = GridLayoutManager(this@TeacherAccreditStatusActivity, 3)
    mRvImg.layoutManager = layoutManager
    layoutManager.setSmoothScrollbarEnabled(true)
    mRvImg.setHasFixedSize(true)
    mRvImg.isNestedScrollingEnabled = false
  }
}
