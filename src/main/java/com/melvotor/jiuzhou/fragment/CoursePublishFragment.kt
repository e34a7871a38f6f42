/*
 * A publishing screen with two tabbed course lists in a ViewPager and a button that opens course
 * options only for users whose accreditation status is 1. The status is fetched through
 * AccreditStatusPresenter on loadData and again whenever an AccreditStatusChangedEvent arrives on
 * the bus. Each result lands in showMessage. If the button is tapped before any status is known,
 * pendingShow holds the tap until showMessage decides. The bus subscription lives from
 * initListener until onDestroy.
 */
package com.melvotor.jiuzhou.fragment

import android.content.res.ColorStateList
import android.text.TextUtils
import android.view.View
import android.widget.Toast
import com.eightbitlab.rxbus.Bus
import com.eightbitlab.rxbus.registerInBus
import com.google.android.material.tabs.TabLayout
import com.qmuiteam.qmui.util.QMUIStatusBarHelper
import com.melvotor.baselib.common.BaseFragment
import com.melvotor.baselib.common.mvp.BaseMVPFragment
import com.melvotor.baselib.ext.setOnClick
import com.melvotor.baselib.util.AppUtils
import com.melvotor.jiuzhou.R
import com.melvotor.jiuzhou.model.event.AccreditStatusChangedEvent
import com.melvotor.jiuzhou.popup.CourseOptionPopup
import com.melvotor.jiuzhou.presenter.AccreditStatusPresenter
import com.melvotor.jiuzhou.presenter.view.MessageView
import com.melvotor.jiuzhou.adapter.TabPagerAdapter
import com.melvotor.jiuzhou.util.UserSession
import kotlinx.android.synthetic.main.fragment_course_publish.*
import rx.functions.Action1

class CoursePublishFragment : BaseMVPFragment<AccreditStatusPresenter>(), MessageView {

    private lateinit var mFragments: MutableList<BaseFragment>
    private lateinit var mCourseOptionPopup: CourseOptionPopup

    /**
     * True only when the last status parsed to 1.
     */
    private var verified: Boolean = false
    // 点击时审核状态尚未加载，加载完成后再决定是否弹出
    private var pendingShow: Boolean = false

    /**
     * Stays empty until the first showMessage; the click handler treats empty as not loaded yet.
     */
    private var verifiedStatus: String = ""


    /**
     * Expects a numeric string: "1" gives verified, while "0" or "2" do not.
     */
    override fun showMessage(verifiedStatus: String) {
        this.verifiedStatus = verifiedStatus
        verified = Integer.parseInt(verifiedStatus) == 1
        // Cleared before acting, so later status updates do not reopen the popup for the same tap.
        // The tip shown by the click handler is dismissed here.
        if (pendingShow) {
            pendingShow = false
            dismissTipDialog()
            if (verified) {
                mCourseOptionPopup.showPopupWindow(mIvVideoRecorder)
            } else {
                Toast.makeText(requireActivity(), "未审核通过不能发布课程", Toast.LENGTH_SHORT).show()
            }
        }
    }

    /**
     * Order must match the tabs added in setupRootView, because tab.position is used directly as
     * the page index (0 demand, 1 mine).
     */
    override fun initView() {
        mFragments = arrayListOf()
        mFragments.add(DemandCourseListFragment())
        mFragments.add(CourseListFragment2())
    }

    override fun initData() {
        mTabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabReselected(tab: TabLayout.Tab) {
            }

            override fun onTabSelected(tab: TabLayout.Tab) {
                mVpContent.currentItem = tab.position
            }

            override fun onTabUnselected(tab: TabLayout.Tab) {
            }
        })
        // With no status yet, it marks the tap pending, shows a wait tip and fetches. Otherwise it
        // decides at once from verified.
        mIvVideoRecorder.setOnClick {
            if (TextUtils.isEmpty(verifiedStatus)) {
                pendingShow = true
                showTip(R.string.order_operate_hint)
                presenter.loadAccreditStatus(UserSession.getUser().user_group_id)
            } else {
                if (verified) {
                    mCourseOptionPopup.showPopupWindow(mIvVideoRecorder)
                } else {
                    Toast.makeText(requireActivity(), "未审核通过不能发布课程", Toast.LENGTH_SHORT).show()
                }
            }
        }
    }

    override fun initListener() {
        val subscription = Bus.observe<AccreditStatusChangedEvent>().subscribe(object : Action1<AccreditStatusChangedEvent> {
            override fun call(event: AccreditStatusChangedEvent) {
                // A status reload caused by the event does not open the popup when it arrives.
                pendingShow = false
                presenter.loadAccreditStatus(UserSession.getUser().user_group_id)
            }
        })
        // Ties the subscription to this fragment, so Bus.unregister(this) in onDestroy ends it.
        subscription.registerInBus(this)
    }

    override fun setupRootView(view: View) {
        // Sizes the spacer view to the status bar height.
        view.findViewById<View>(R.id.mView).layoutParams.height = QMUIStatusBarHelper.getStatusbarHeight(mActivity)

        var tab = mTabLayout.newTab()
        tab.setText(R.string.study_center_course_demand)
        mTabLayout.addTab(tab)

        tab = mTabLayout.newTab()
        tab.setText(R.string.study_center_course_mine)
        mTabLayout.addTab(tab)

        mTabLayout.setTabRippleColor(ColorStateList.valueOf(AppUtils.getColor(R.color.titleBarBackground)))


        mCourseOptionPopup = CourseOptionPopup(mActivity)
    }

    override fun loadData() {
        // Setting the limit to the page count (2) keeps both child fragments alive while switching
        // tabs.
        mVpContent.adapter = TabPagerAdapter(mFragments, childFragmentManager)
        mVpContent.offscreenPageLimit = mFragments.size

        presenter.loadAccreditStatus(UserSession.getUser().user_group_id)
    }

    override fun createPresenter(): AccreditStatusPresenter {
        val presenter = AccreditStatusPresenter()
        presenter.attachView(this, this)
        return presenter

    }

    override fun getLayoutId() = R.layout.fragment_course_publish

    override fun onDestroy() {
        super.onDestroy()
        Bus.unregister(this)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
