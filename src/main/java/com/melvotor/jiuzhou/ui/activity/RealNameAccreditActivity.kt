/*
 * Shows the signed-in user's real-name verification status: whether ID details have been verified
 * and whether a portrait photo has been uploaded. The starting flags come from the session user in
 * initData. The presenter then loads the verified ID card and hands it back through showIdCard.
 * Bus events from the capture screens flip the flags and labels while this screen stays open. The
 * two flags decide which capture screen a tap may open.
 */
package com.melvotor.jiuzhou.ui.activity

import android.view.View
import android.widget.Toast
import com.eightbitlab.rxbus.Bus
import app.subscribe.subscribe
import com.melvotor.baselib.common.BaseActivity
import com.melvotor.baselib.common.mvp.BaseMVPActivityWithTop
import com.melvotor.baselib.ext.setOnClick
import com.melvotor.jiuzhou.R
import com.melvotor.jiuzhou.config.AppConstants
import com.melvotor.jiuzhou.model.entity.IDCard
import com.melvotor.jiuzhou.model.entity.User
import com.melvotor.jiuzhou.model.event.UploadPortraitPhotoEvent
import com.melvotor.jiuzhou.model.event.VerifyIDCardSuccessEvent
import com.melvotor.jiuzhou.presenter.IdCardPresenter
import com.melvotor.jiuzhou.presenter.view.IdCardView
import com.melvotor.jiuzhou.util.UserSession
import kotlinx.android.synthetic.main.activity_real_name_accredit.*
import kotlinx.android.synthetic.main.widget_white_top_bar.*
import org.jetbrains.anko.startActivity

class RealNameAccreditActivity : BaseMVPActivityWithTop<IdCardPresenter>(), IdCardView {
    /**
     * 当前操作的用户
     */
    private lateinit var user: User
    /**
     * 是否做过身份信息采集
     */
    private var idVerified: Boolean = false
    /**
     * 是否做过肖像采集
     */
    private var portraitUploaded: Boolean = false

    /**
     * Called back by the presenter after loadIdCardInfo succeeds. It replaces the loading state
     * shown in initData or by a retry with the content.
     */
    override fun showIdCard(idCard: IDCard) {
        stateView?.showContent()
        mTvName.text = idCard.realname
        mTvIDCardNumber.text = idCard.idcard
    }

    override fun createPresenter(): IdCardPresenter {
        return IdCardPresenter().apply { attachView(this@RealNameAccreditActivity, this@RealNameAccreditActivity) }
    }

    override fun initPresenter() {
    }

    override fun getStateContentView(): View? =
        mLlContent

    override fun initData() {
        user = UserSession.getUser()
        // Only a verified value of exactly 1 counts as verified. A portrait_id of 0 means no
        // portrait has been uploaded yet.
        idVerified = user.verified == 1
        portraitUploaded = user.portrait_id != 0
        mTvIDVerified.text = if (idVerified) getString(R.string.id_verified) else ""
        mTvUploadedPortrait.text = if (portraitUploaded) getString(R.string.collector_uploaded_portrait_photo) else ""
        // ID details are fetched only for verified users. Unverified users get empty labels and no
        // request.
        if (idVerified) {
            stateView?.showLoading()
            presenter.loadIdCardInfo()
        }
    }

    override fun initListener() {
        // A retry repeats the same request that initData made.
        stateView?.setOnRetryClickListener { presenter.loadIdCardInfo() }
        // After verification, taps on the ID row do nothing, so the ID capture cannot be repeated.
        mLlIDPhoto.setOnClick { if (!idVerified) startActivity<IDPhotoActivity>() }
        mLlPortrait.setOnClick {
            // A portrait can be captured only once, and only after the ID has been verified.
            // Otherwise a limit message is shown instead.
            if (!portraitUploaded) {
                if (idVerified) {
                    startActivity<PortraitPhotoActivity>()
                } else {
                    Toast.makeText(this, R.string.collector_portrait_limit, Toast.LENGTH_SHORT).show()
                }
            }
        }
        mIvBack.setOnClick { onBackPressed() }
    }

    /**
     * When this is the only activity on the stack, MainActivity is opened first so finishing
     * doesn't leave no screen; a student gets the student role, every other group the
     * publisher role.
     */
    override fun onBackPressed() {
        if (BaseActivity.activityStack.size == 1) {
            if (user.user_group_id == AppConstants.USER_GROUP_STUDENT) {
                startActivity<MainActivity>(MainActivity.ROLE_KEY to MainActivity.ROLE_STUDENT)
            } else {
                startActivity<MainActivity>(MainActivity.ROLE_KEY to MainActivity.ROLE_PUBLISHER)
            }
        }
        finish()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Drops the two subscriptions that loadData registered with this activity, so later events
        // no longer update its views.
        Bus.unregister(this)
    }

    override fun loadData() {
        // The name and number arrive in the event itself, so the labels update without a new
        // presenter request. Setting idVerified here also unlocks the portrait row and locks the
        // ID row.
        Bus.bus.ofType(VerifyIDCardSuccessEvent::class.java)
                .subscribe {
                    mTvName.text = it.name
                    mTvIDCardNumber.text = it.idcardNumber
                    idVerified = true
                    mTvIDVerified.text = getString(R.string.id_verified)
                }
                .subscribe(this)

        Bus.bus.ofType(UploadPortraitPhotoEvent::class.java)
                .subscribe {
                    // Locks the portrait row. The session user object read in initData is not
                    // changed here.
                    portraitUploaded = true
                    mTvUploadedPortrait.text = getString(R.string.collector_uploaded_portrait_photo)
                }
                .subscribe(this)
    }

    override fun getTitleResId(): Int {
        return R.string.RealNameAccredit_page_title
    }

    override fun getTopBarLayoutId(): Int {
        return R.layout.widget_white_top_bar
    }

    override fun getStatusBarColor(): Int {
        return com.luck.picture.lib.R.color.white
    }

    override fun hasStateView(): Boolean {
        return true
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_real_name_accredit
    }

    override fun isLightStatusBar(): Boolean {
        return true
    }
}
