/*
 * Shows the signed-in user's personal center. It also loads and shows the verification status for
 * users who are not students. loadData or a retry or refresh asks the presenter for personal info,
 * and the answer arrives in showPersonalInfo. For non-students that method then requests the
 * accreditation status, which arrives in showMessage, or failures arrive in the two error
 * callbacks. The last status code is cached in verifiedStatus. A change in that code is broadcast
 * on the bus, and the fragment's own subscriber reloads the status. Bus subscriptions made in
 * initListener are dropped in onDestroy.
 */
package com.melvotor.jiuzhou.fragment

import com.qmuiteam.qmui.util.QMUIDisplayHelper
import android.text.TextUtils
import android.view.View
import android.widget.Toast
import com.eightbitlab.rxbus.Bus
import com.eightbitlab.rxbus.registerInBus
import com.github.nukc.stateview.StateView
import com.m7.imkfsdk.KfStartHelper
import com.moor.imkf.IMChatManager
import com.trello.rxlifecycle.components.support.RxAppCompatActivity
import com.melvotor.baselib.common.mvp.BaseMVPFragment
import com.melvotor.baselib.ext.setOnClick
import com.melvotor.baselib.ext.setVisible
import com.melvotor.baselib.util.ImageLoader
import com.melvotor.jiuzhou.R
import com.melvotor.jiuzhou.config.AppConstants
import com.melvotor.jiuzhou.model.entity.PersonalInfo
import com.melvotor.jiuzhou.model.event.AccreditStatusChangedEvent
import com.melvotor.jiuzhou.model.event.RecommitAccreditEvent
import com.melvotor.jiuzhou.model.event.UpdatePersonalInfoEvent
import com.melvotor.jiuzhou.presenter.AccreditPresenter
import com.melvotor.jiuzhou.presenter.view.PersonalInfoView
import com.melvotor.jiuzhou.ui.activity.ExamEncyclopediaActivity
import com.melvotor.jiuzhou.ui.activity.FeedbackActivity
import com.melvotor.jiuzhou.ui.activity.LoginRegisterActivity
import com.melvotor.jiuzhou.ui.activity.MessageCenterActivity
import com.melvotor.jiuzhou.ui.activity.MyCertificateActivity
import com.melvotor.jiuzhou.ui.activity.PersonalCenterActivity
import com.melvotor.jiuzhou.ui.activity.RealNameAccreditActivity
import com.melvotor.jiuzhou.ui.activity.SchoolAccreditStatusActivity
import com.melvotor.jiuzhou.ui.activity.SettingsActivity
import com.melvotor.jiuzhou.ui.activity.TeacherAccreditStatusActivity
import com.melvotor.jiuzhou.util.UserSession
import kotlinx.android.synthetic.main.fragment_personal_center.*
import org.jetbrains.anko.support.v4.startActivity

class PersonalCenterFragment : BaseMVPFragment<AccreditPresenter>(), PersonalInfoView {
    /**
     * Last accreditation code seen by showMessage; -1 means no status has been received yet. It is
     * also passed as an extra when the status label is tapped.
     */
    private var verifiedStatus = -1

    /**
     * If a pull-to-refresh is running, only the spinner stops and the current content stays.
     * Otherwise this was the first load, and the retry view replaces the loading view.
     */
    override fun showNameError(msg: String) {
        Toast.makeText(requireActivity(), msg, Toast.LENGTH_SHORT).show()
        if (mRefreshLayout.isRefreshing) {
            mRefreshLayout.isRefreshing = false
        } else {
            stateView.showRetry()
        }
    }


    /**
     * The code arrives as a numeric string, and each toInt throws on non-numeric text. The same
     * code means different things per group: for teachers 2 is pending and 0 is rejected, while
     * for schools 0 is pending and 2 or 3 is rejected. Unlisted codes, or other groups, leave the
     * label unchanged but still update the cache.
     */
    override fun showMessage(verifiedStatus: String) {
        if (mRefreshLayout.isRefreshing) {
            mRefreshLayout.isRefreshing = false
        }

        when (UserSession.getUser().user_group_id) {
            AppConstants.USER_GROUP_TEACHER -> {
                when (verifiedStatus.toInt()) {
                    // 审核中
                    2 -> {
                        mTvStatus.text = "审核中"
                    }

                    // 已审核
                    1 -> {
                        mTvStatus.text = "已审核"
                    }

                    // 审核没通过
                    0 -> {
                        mTvStatus.text = "审核未通过"
                    }
                }
            }

            AppConstants.USER_GROUP_SCHOOL -> {
                when (verifiedStatus.toInt()) {
                    // 审核中
                    0 -> {
                        mTvStatus.text = "审核中"
                    }

                    // 已审核
                    1 -> {
                        mTvStatus.text = "已审核"
                    }

                    // 审核2、3都是失败
                    2, 3 -> {
                        mTvStatus.text = "审核未通过"
                    }
                }
            }
        }

        // Example: with a cached 2 and a new 1, the event is sent and the cache becomes 1. On the
        // first result the cache goes from -1 to the code with no event. The event's subscriber
        // reloads the status. When the same code arrives again it matches the cache, so no further
        // event follows.
        if (this.verifiedStatus != verifiedStatus.toInt()) {
            if (this.verifiedStatus != -1) {
                Bus.send(AccreditStatusChangedEvent())
            }
            this.verifiedStatus = verifiedStatus.toInt()
        }

        stateView.showContent()
    }

    /**
     * The loading, retry and content states are drawn over mLlContent.
     */
    override fun getStateViewTarget(): View {
        return mLlContent
    }

    /**
     * Retry and pull-to-refresh both restart the whole chain from loadPersonalInfo, not only the
     * status request.
     */
    override fun initData() {
        stateView.setOnRetryClickListener(object : StateView.OnRetryClickListener {
            override fun onRetryClick() {
                presenter.loadPersonalInfo()
            }
        })
        //刷新
        mRefreshLayout.setOnRefreshListener {
            presenter.loadPersonalInfo()
        }

        // 个人中心跳转
        mLlPersonalCenter.setOnClick {
            startActivity<PersonalCenterActivity>()
        }

        // 审核状态跳转
        mTvStatus.setOnClick {
            when (UserSession.getUser().user_group_id) {
                // Only teachers and schools open a status page. They are passed the cached code,
                // which is still -1 if no status has been loaded.
                AppConstants.USER_GROUP_TEACHER -> {
                    startActivity<TeacherAccreditStatusActivity>(
                        TeacherAccreditStatusActivity.getStatusKey() to verifiedStatus
                    )
                }

                AppConstants.USER_GROUP_SCHOOL -> {
                    startActivity<SchoolAccreditStatusActivity>(
                        SchoolAccreditStatusActivity.statusExtraKey to verifiedStatus
                    )
                }
            }
        }

        // 实名认证跳转
        mLlRealNameAccredit.setOnClick {
            startActivity<RealNameAccreditActivity>()
        }

        // 考试百科跳转
        mTvExamEncyclopedia.setOnClick {
            startActivity<ExamEncyclopediaActivity>()
        }

        // 消息中心跳转
        mTvMessageCenter.setOnClick {
            startActivity<MessageCenterActivity>()
        }

        // 我的证书跳转
        mTvMyCertificate.setOnClick {
            startActivity<MyCertificateActivity>()
        }

        // 意见反馈跳转
        mTvFeedback.setOnClick {
            startActivity<FeedbackActivity>()
        }

        // 在线客服
        mLlCustomerService.setOnClick {
            // Any earlier chat SDK session is quit before a new one starts with the current user's
            // name and phone.
            IMChatManager.getInstance().quitSDk()
            val config = KfStartHelper(mActivity as RxAppCompatActivity)
            config.initSdkChat("YOUR_MOOR_ACCESS_ID",
                UserSession.getUser().uname, UserSession.getUser().phone)
        }

        // 更多设置
        mTvMoreSettings.setOnClick {
            startActivity<SettingsActivity>()
        }

        // 退出登录
        mBtnLogout.setOnClick {
            // The session is cleared before the login page opens. The host activity is finished so
            // Back does not return to this screen.
            UserSession.logout()
            // 退出至登录页面
            startActivity<LoginRegisterActivity>()
            mActivity.finish()
        }
    }

    /**
     * Each subscription is registered under this fragment, so the Bus.unregister(this) in
     * onDestroy removes it.
     */
    override fun initListener() {
        // 个人信息更新后刷新显示
        Bus.observe<UpdatePersonalInfoEvent>()
            .subscribe {
                // Values are read from UserSession, not from the event. The event only signals
                // that the stored user has changed.
                val user = UserSession.getUser()
                ImageLoader.loadRounded(mActivity, 3, user.userface, mIvAvatar)
                mTvName.text = user.uname
                mTvIntroduce.text = user.intro
                mTvIntroduce.setVisible(!TextUtils.isEmpty(user.intro))
            }.registerInBus(this)

        // 重新提交认证后显示审核中
        Bus.observe<RecommitAccreditEvent>()
            .subscribe {
                mTvStatus.text = "审核中"
            }.registerInBus(this)

        // 认证状态变化后重新加载认证状态
        Bus.observe<AccreditStatusChangedEvent>()
            .subscribe {
                // The status is reloaded for the stored user's group. The result comes back
                // through showMessage, which refreshes the label and cache.
                presenter.loadAccreditStatus(UserSession.getUser().user_group_id)
            }.registerInBus(this)
    }

    override fun setupRootView(root: View) {
        // 设置顶部占位视图的高度
        root.findViewById<View>(R.id.mView).layoutParams.height = QMUIDisplayHelper.getStatusBarHeight(mActivity)
    }

    override fun loadData() {
        // The loading view stays up until showContent runs on success or showRetry runs on a
        // failed first load.
        stateView.showLoading()
        presenter.loadPersonalInfo()
    }

    /**
     * The server values are shown and also written back to the stored user, so later reads from
     * UserSession, such as the update subscriber, see them.
     */
    override fun showPersonalInfo(personalInfo: PersonalInfo) {
        // 显示用户头像
        ImageLoader.loadRounded(mActivity, 3, personalInfo.avatar_original, mIvAvatar)

        mTvName.text = personalInfo.uname //设置用户名称
        mTvIntroduce.text = personalInfo.intro //设置个人介绍
        mTvIntroduce.setVisible(!TextUtils.isEmpty(personalInfo.intro)) //无个人介绍时隐藏

        // 更新本地用户信息
        val user = UserSession.getUser().apply {
            userface = personalInfo.avatar_original
            uname = personalInfo.uname
            intro = personalInfo.intro
        }
        UserSession.updateUser(user)

        // Real-name status counts as certified only when both fields agree. For example, verified
        // == 1 with portrait_id == 0 shows as not certified.
        if (user.verified == 1 && user.portrait_id != 0) {
            mTvRealNameStatus.text = "已认证"
        } else {
            mTvRealNameStatus.text = "未认证"
        }

        // 根据用户类型设置不同的界面
        when (user.user_group_id) {
            // Students have no accreditation status, so loading ends here. For other groups, the
            // loading or refresh state stays until the status request answers.
            AppConstants.USER_GROUP_STUDENT -> {
                mTvMyCertificate.setVisible(true) //显示我的证书
                mTvExamEncyclopedia.setVisible(true) //显示考试百科
                if (mRefreshLayout.isRefreshing) {
                    mRefreshLayout.isRefreshing = false
                }
                stateView.showContent()
            }

            else -> {
                mTvMyCertificate.setVisible(false) //隐藏我的证书
                mTvExamEncyclopedia.setVisible(false) //隐藏考试百科

                // 加载认证状态
                presenter.loadAccreditStatus(user.user_group_id)
            }
        }
    }

    /**
     * Same handling as showNameError: stop the refresh spinner if one is running, otherwise show
     * the retry view.
     */
    override fun showInfoError(msg: String) {
        Toast.makeText(requireActivity(), msg, Toast.LENGTH_SHORT).show()
        if (mRefreshLayout.isRefreshing) {
            mRefreshLayout.isRefreshing = false
        } else {
            stateView.showRetry()
        }
    }

    override fun createPresenter(): AccreditPresenter {
        return AccreditPresenter().apply {
            attachView(this@PersonalCenterFragment, this@PersonalCenterFragment)
        }
    }

    /**
     * Returning true enables the stateView that the loading, retry and content calls above rely
     * on.
     */
    override fun useStateView(): Boolean {
        return true
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_personal_center
    }

    override fun onDestroy() {
        super.onDestroy()
        // Removes the three subscriptions tied to this fragment by registerInBus(this) in
        // initListener.
        Bus.unregister(this)
    }
}
