/*
 * Tests a student's study tab in MainActivity and the certificate screens against the test
 * backend. It checks the study time figures and the unfinished and completed course lists,
 * including the unfinished list's filter popup. It also covers a certificate list whose rows apply
 * for or open a certificate. rows lays a list out before reading its rows. The certificate detail
 * is driven through a permission refusal, a recreation and a grant in turn.
 */
package com.melvotor.jiuzhou.ui

import android.Manifest
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.melvotor.jiuzhou.Backend
import com.melvotor.jiuzhou.ScreenTest
import com.melvotor.jiuzhou.R
import com.melvotor.jiuzhou.fragment.CourseListFragment
import com.melvotor.jiuzhou.fragment.CourseListFragment5
import com.melvotor.jiuzhou.fragment.StudyProgressFragment
import com.melvotor.jiuzhou.ui.activity.CertificateDetailActivity
import com.melvotor.jiuzhou.ui.activity.CourseDetailActivity
import com.melvotor.jiuzhou.ui.activity.MainActivity
import com.melvotor.jiuzhou.ui.activity.MyCertificateActivity
import com.ihidea.multilinechooselib.MultiLineChooseLayout
import kotlinx.android.synthetic.main.activity_main.*
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** The student's study tab (times, course lists with their filter) and the certificates. */
@RunWith(RobolectricTestRunner::class)
class StudyTabTest : ScreenTest() {
    @Before
    fun start() {
        Backend.start()
    }

    private fun rows(list: RecyclerView): List<View> {
        // A 720 by 4000 layout makes the list bind its rows; positions without a holder, such as
        // rows past that height, are dropped.
        list.measure(0, 0); list.layout(0, 0, 720, 4000)
        return (0 until list.adapter!!.itemCount).mapNotNull { list.findViewHolderForAdapterPosition(it)?.itemView }
    }

    private fun text(row: View, id: Int) = row.findViewById<TextView>(id).text.toString()

    @Test
    fun theStudyTabShowsTimesAndCoursesByProgressWithTheirFilter() {
        val main = Backend.launch(MainActivity::class.java, Backend.logIn("13900000005", "123456")).get()
        // For this student account, the bottom bar's third child opens the study tab.
        main.mBottomBar.getChildAt(2).performClick()
        val study = main.supportFragmentManager.fragments.first { it is StudyProgressFragment }
        val total = study.requireView().findViewById<TextView>(R.id.mTvTotal)
        // Both the total and today's figure read 32 for this account.
        Backend.await { total.text.toString() == "32" }
        assertEquals("32", study.requireView().findViewById<TextView>(R.id.mTvToday).text.toString())
        // the tabs leave the page below them to the lists
        assertTrue(study.requireView().findViewById<View>(R.id.mVpContent).height > 0)

        // The unfinished list is held by CourseListFragment5 and the completed one by
        // CourseListFragment.
        val unfinished = study.childFragmentManager.fragments.first { it is CourseListFragment5 }.requireView().findViewById<RecyclerView>(R.id.mRecyclerView)
        val finished = study.childFragmentManager.fragments.first { it is CourseListFragment }.requireView().findViewById<RecyclerView>(R.id.mRecyclerView)
        Backend.await { unfinished.adapter?.itemCount == 1 }
        assertEquals("创业者的财务常识", text(rows(unfinished)[0], R.id.tvTitle))

        // re-selecting the unfinished tab opens its filter: live courses only leaves none
        val tabs = study.requireView().findViewById<com.google.android.material.tabs.TabLayout>(R.id.mTabLayout)
        tabs.getTabAt(0)!!.select()
        Backend.await { PopupViews.find(R.id.mFlowLayout2) != null }
        (PopupViews.find(R.id.mFlowLayout2) as MultiLineChooseLayout).getChildAt(1).performClick()
        PopupViews.find(R.id.btnConfirm)!!.performClick()
        Backend.await { unfinished.adapter?.itemCount == 0 }

        // the completed list loads once its tab shows
        tabs.getTabAt(1)!!.select()
        Backend.await { finished.adapter?.itemCount == 1 }
        assertEquals("Excel入门", text(rows(finished)[0], R.id.tvTitle))
        // The row tap starts CourseDetailActivity for course id 13.
        rows(finished)[0].performClick()
        val course = shadowOf(main).nextStartedActivity
        assertEquals(CourseDetailActivity::class.java.name, course.component!!.className)
        assertEquals("13", course.getStringExtra(CourseDetailActivity.courseIdKey))
    }

    @Test
    fun certificatesShowTheirStatusAndOneIsAppliedForAndOneViewed() {
        Backend.logIn("13900000003", "123456")
        // The certificate screen is built directly after logging in the account with three
        // certificates.
        val certificates = Robolectric.buildActivity(MyCertificateActivity::class.java).setup().get()
        val list = certificates.findViewById<RecyclerView>(R.id.mRvCertificate)
        Backend.await { list.adapter?.itemCount == 3 }
        // Rows are keyed by their class name; with duplicate names, associateBy keeps the last.
        val rows = rows(list).associateBy { text(it, R.id.tvName) }
        // One certificate can be viewed, one was refused, and one can be applied for.
        assertEquals("查看", text(rows.getValue("高一(1)班"), R.id.button))
        assertEquals("不通过", text(rows.getValue("高一(2)班"), R.id.tvStatus))
        val apply = rows.getValue("电商2101班")
        assertEquals("申请", text(apply, R.id.button))
        apply.findViewById<View>(R.id.button).performClick()
        // Rows are read again after the tap because the adapter rebinds them; the applied row then
        // shows it is under review.
        Backend.await { rows(list).first { text(it, R.id.tvName) == "电商2101班" }.findViewById<TextView>(R.id.tvStatus).text == "审核中" }

        rows(list).first { text(it, R.id.tvName) == "高一(1)班" }.findViewById<View>(R.id.button).performClick()
        // The controller is kept so the detail activity can be recreated later.
        val screen = Backend.launch(CertificateDetailActivity::class.java, shadowOf(certificates).nextStartedActivity)
        var detail = screen.get()
        Backend.await { detail.findViewById<TextView>(R.id.mTvCode).text.toString() == "证书编号：JZ-2024-0001" }
        assertEquals("身份证号：110101200501010011", detail.findViewById<TextView>(R.id.mTvIDCardNumber).text.toString())
        // the storage permission refused, then granted
        detail.findViewById<View>(R.id.mBtnDownload).performClick()
        val asked = shadowOf(detail).lastRequestedPermission
        // Every requested permission is answered with -1, PackageManager.PERMISSION_DENIED, so
        // saving fails with the refusal toast.
        detail.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, IntArray(asked.requestedPermissions.size) { -1 })
        Backend.await { ShadowToast.getTextOfLatestToast() == "保存失败,获取存储空间读写权限被拒绝了" }
        // asked again, the screen turns before the system answers: the new one, which asked nothing, lets the answer by
        detail.findViewById<View>(R.id.mBtnDownload).performClick()
        // recreate destroys the detail and returns a new instance, which loads its certificate
        // again.
        detail = screen.recreate().get()
        detail.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, IntArray(asked.requestedPermissions.size) { -1 })
        // The new screen still shows its certificate after the stale answer.
        Backend.await { detail.findViewById<TextView>(R.id.mTvCode).text.toString() == "证书编号：JZ-2024-0001" }
        // With storage granted, a third tap saves to the gallery.
        shadowOf(detail).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        detail.findViewById<View>(R.id.mBtnDownload).performClick()
        Backend.await { ShadowToast.getTextOfLatestToast() == "已成功保存到相册" }
    }
}
