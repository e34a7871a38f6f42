/*
 * Shows a school's accreditation status and details, with the submitted images in a three-column
 * grid. initData reads the last known status from the intent, builds the image list and adapter,
 * shows the loading state and asks the presenter for the data. showAccreditInfo later fills the
 * text views and images. It posts an AccreditStatusChangedEvent when the loaded status differs
 * from the intent value. initListener uses mAdapter, so it must run after initData has assigned
 * it.
 */
package com.melvotor.jiuzhou.ui.activity

import com.eightbitlab.rxbus.Bus
import androidx.recyclerview.widget.GridLayoutManager
import com.melvotor.baselib.common.mvp.BaseMVPActivityWithTop
import com.melvotor.baselib.ext.setOnClick
import com.melvotor.baselib.ext.setVisible
import com.melvotor.jiuzhou.R
import com.melvotor.jiuzhou.adapter.ImageAdapter
import com.melvotor.jiuzhou.model.entity.AccreditInfo
import com.melvotor.jiuzhou.model.event.AccreditStatusChangedEvent
import com.melvotor.jiuzhou.presenter.AccreditInfoPresenter
import com.melvotor.jiuzhou.presenter.view.AccreditInfoView
import com.melvotor.jiuzhou.util.UserSession
import kotlinx.android.synthetic.main.activity_school_accredit_status.*
import org.jetbrains.anko.startActivity

class SchoolAccreditStatusActivity : BaseMVPActivityWithTop<AccreditInfoPresenter>(), AccreditInfoView {
    companion object {
        val statusExtraKey="status"
    }
    /**
     * Status passed in under statusExtraKey, read in initData; it is 0 when the extra is absent.
     */
    private var verifiedStatus=0
    private lateinit var mAdapter:ImageAdapter
    private lateinit var mImgList:MutableList<String>
    override fun getTopBarLayoutId() = R.layout.view_top_with_recharge
    override fun getLayoutId() = R.layout.activity_school_accredit_status
    override fun isLightStatusBar() = true
    override fun getStatusBarColor() = R.color.white
    override fun getTitleResId() = R.string.my_accredited
    override fun hasStateView() = true

    override fun showAccreditInfo(accreditInfo: AccreditInfo) {
        stateView?.showContent()
        // For example, opened with 0 and loaded as 1, the event is sent; opened with 1 and loaded
        // as 1, nothing is sent.
        if(verifiedStatus!=accreditInfo.verified_status){//当前认证状态发生了变化
            Bus.send(AccreditStatusChangedEvent())//发消息通知认证状态更改
        }
        when(accreditInfo.verified_status){
            0->mTvStatus.text="已提交认证，待审核"
            1->mTvStatus.text="已审核通过"
            // Statuses 2 and 3 share the failed text and reveal the re-apply link; any other value
            // leaves mTvStatus unchanged.
            2,3->{
                mTvStatus.text="审核未通过"
                mTvToAccredit.setVisible(true)
            }
        }
        mTvAccount.text= UserSession.getUser().phone
        mTvSchoolName.text=accreditInfo.title
        mTvName.text=accreditInfo.corporation
        mTvIDCardNumber.text=accreditInfo.idcard
        mTvPhone.text=accreditInfo.phone
        mTvAddress.text=accreditInfo.address
        mTvSchoolCode.text=accreditInfo.school_code
        mTvReason.text=accreditInfo.reason

        // Attachment images come first and identity images after, so grid positions follow that
        // order; the list is appended to, not replaced.
        mImgList += accreditInfo.attach_url
        mImgList += accreditInfo.identity_url
        mAdapter.notifyDataSetChanged()
    }

    override fun createPresenter()= AccreditInfoPresenter().apply { attachView(this@SchoolAccreditStatusActivity, this@SchoolAccreditStatusActivity) }

    override fun getStateContentView() = mLlContent

    override fun initData() {
        verifiedStatus=intent.getIntExtra(statusExtraKey,0)
        mImgList= mutableListOf()
        mAdapter= ImageAdapter(R.layout.item_image_item,mImgList)
        mRvImg.adapter=mAdapter
        stateView?.showLoading()
        presenter.loadAccreditInfo()

    }

    override fun initListener() {
        stateView?.setOnRetryClickListener {
            presenter.loadAccreditInfo()
        }
        // The viewer gets the whole URL list plus the tapped index, so it can open on the tapped
        // image and page through the rest.
        mAdapter.setOnItemClickListener { _, _, position ->
            startActivity<ImageViewPagerActivity>("imgUrls" to mImgList, "position" to position)
        }
        mTvToAccredit.setOnClick {
            startActivity<SchoolAccreditActivity>()
        }
    }

    override fun initPresenter() {
        // Three images per row; nested scrolling is turned off for the grid.
        mRvImg.layoutManager=GridLayoutManager(this,3)
        mRvImg.isNestedScrollingEnabled=false
    }

}
