/*
 * Tests a teacher's publish tab in MainActivity against the test backend. It covers the on-demand
 * and live course lists, the publish popup, and the create and upload forms with their validation
 * toasts and follow-up chapters. publishTab logs in and opens the tab, and list digs a child
 * fragment's RecyclerView out of it. publishForm goes through the popup to the form activity,
 * which Backend.launch builds from the intent MainActivity started. fillCourse, pickTime, pickFile
 * and pickMedia then drive the form. Lists are measured and laid out before rows are read, since a
 * RecyclerView makes no view holders without a layout.
 */
package com.melvotor.jiuzhou.ui

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.app.TimePickerDialog
import android.content.DialogInterface
import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.google.android.material.tabs.TabLayout
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.entity.LocalMedia
import com.melvotor.jiuzhou.api.ApiConstant
import com.melvotor.jiuzhou.ui.activity.CreateCourseActivity
import com.melvotor.jiuzhou.ui.activity.UploadCourseActivity
import me.jessyan.progressmanager.ProgressListener
import me.jessyan.progressmanager.ProgressManager
import me.jessyan.progressmanager.body.ProgressInfo
import org.junit.Assert.assertFalse
import org.robolectric.shadows.ShadowDialog
import java.io.File
import java.io.RandomAccessFile
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.melvotor.jiuzhou.Backend
import com.melvotor.jiuzhou.ScreenTest
import com.melvotor.jiuzhou.R
import com.melvotor.jiuzhou.fragment.CourseCatalogFragment
import com.melvotor.jiuzhou.fragment.CourseListFragment2
import com.melvotor.jiuzhou.fragment.CoursePublishFragment
import com.melvotor.jiuzhou.fragment.DemandCourseListFragment
import com.melvotor.jiuzhou.ui.activity.CourseDetailActivity
import com.melvotor.jiuzhou.ui.activity.MainActivity
import kotlinx.android.synthetic.main.activity_main.*
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** A teacher's publish tab: their own courses, and publishing only once accredited. */
@RunWith(RobolectricTestRunner::class)
class PublishTabTest : ScreenTest() {
    @Before
    fun start() {
        Backend.start()
        // The pickers' permissions are granted up front, so no test stops at a permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
    }

    private fun publishTab(phone: String): Pair<MainActivity, CoursePublishFragment> {
        // The bottom bar's third child opens the publish fragment for a teacher account; first
        // throws if that fragment was never added.
        val main = Backend.launch(MainActivity::class.java, Backend.logIn(phone, "123456")).get()
        main.mBottomBar.getChildAt(2).performClick()
        return main to main.supportFragmentManager.fragments.first { it is CoursePublishFragment } as CoursePublishFragment
    }

    /**
     * requireView throws if the child fragment has no view yet.
     */
    private fun list(tab: CoursePublishFragment, type: Class<*>): RecyclerView =
        tab.childFragmentManager.fragments.first { type.isInstance(it) }.requireView().findViewById(R.id.mRecyclerView)

    @Test
    fun anAccreditedTeacherSeesTheirCoursesAndMayPublish() {
        val (main, tab) = publishTab("13900000001")
        val demand = list(tab, DemandCourseListFragment::class.java)
        // The accredited teacher's on-demand list is expected to hold six courses from the
        // backend.
        Backend.await { demand.adapter?.itemCount == 6 }
        // measure(0, 0) and a 720 by 4000 layout make the RecyclerView bind rows; without them
        // findViewHolderForAdapterPosition gives null.
        demand.measure(0, 0); demand.layout(0, 0, 720, 4000)
        demand.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        val opened = shadowOf(main).nextStartedActivity
        // The first row opens the course detail for course id 1, flagged as on-demand.
        assertEquals("1", opened.getStringExtra(CourseDetailActivity.courseIdKey))
        assertEquals(true, opened.getBooleanExtra(CourseDetailActivity.isDemandKey, false))

        // Tab 1 shows the live course list.
        tab.requireView().findViewById<com.google.android.material.tabs.TabLayout>(R.id.mTabLayout).getTabAt(1)!!.select()
        val live = list(tab, CourseListFragment2::class.java)
        Backend.await { live.adapter?.itemCount == 2 }
        live.measure(0, 0); live.layout(0, 0, 720, 4000)
        live.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.btnLeft).performClick()
        // The left button of a live course answers with a toast pointing the teacher to the
        // computer.
        assertEquals("请去电脑端开始直播授课", ShadowToast.getTextOfLatestToast())

        tab.requireView().findViewById<View>(R.id.mIvVideoRecorder).performClick()
        // The publish button opens a popup outside the activity's views, so it is looked up
        // through PopupViews.
        Backend.await { PopupViews.find(R.id.tvCreate) != null }
    }

    /** Opens the form that the publish button's [option] starts. */
    private fun <T : Activity> publishForm(main: MainActivity, tab: CoursePublishFragment, option: Int, type: Class<T>): T {
        tab.requireView().findViewById<View>(R.id.mIvVideoRecorder).performClick()
        Backend.await { PopupViews.find(option) != null }
        PopupViews.find(option)!!.performClick()
        // The option started an activity from MainActivity, and that intent is used to build the
        // form.
        val form = Backend.launch(type, shadowOf(main).nextStartedActivity).get()
        // the course types come from the server before the form can be filled
        Backend.await { form.findViewById<TextView>(R.id.mTvType).text.isNotEmpty() }
        return form
    }

    private fun tap(screen: Activity, id: Int) = screen.findViewById<View>(id).performClick()

    private fun type(screen: Activity, id: Int, text: String) = screen.findViewById<EditText>(id).setText(text)

    /** The course's fields, checked in the form's order: no category, then hours that are not above 0. */
    private fun fillCourse(form: Activity, name: String) {
        // An empty form is rejected first for its missing category.
        tap(form, R.id.mBtnPublish)
        assertEquals(form.getString(R.string.course_category_empty), ShadowToast.getTextOfLatestToast())
        tap(form, R.id.mTvType)
        PopupViews.pickInDialog("技能")
        tap(form, R.id.mTvCategory)
        // The category picker's confirm button is pressed with its default choice.
        Backend.await { PopupViews.find(R.id.btnConfirm) != null }
        PopupViews.find(R.id.btnConfirm)!!.performClick()
        type(form, R.id.mEtCourseName, name)
        // An hour count of 0 is rejected; 2 passes.
        type(form, R.id.mEtCourseHour, "0")
        tap(form, R.id.mBtnPublish)
        assertEquals(form.getString(R.string.course_hour_not_invalidate), ShadowToast.getTextOfLatestToast())
        type(form, R.id.mEtCourseHour, "2")
        type(form, R.id.mEtIntro, "从零开始")
    }

    /** The start time: the date and then the time the pickers first offer. */
    private fun pickTime(form: Activity) {
        tap(form, R.id.mTvChooseDate)
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // The time picker becomes the latest dialog only after the date is accepted.
        Backend.await { ShadowDialog.getLatestDialog() is TimePickerDialog }
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
    }

    /** The file picker answers with [file]. */
    private fun pickFile(form: Activity, file: File) {
        tap(form, R.id.mBtnChooseFile)
        // The file picker's answer carries the chosen paths as a string list under the "paths"
        // key.
        shadowOf(form).receiveResult(shadowOf(form).nextStartedActivity, Activity.RESULT_OK,
            Intent().putStringArrayListExtra("paths", arrayListOf(file.path)))
    }

    /** The gallery answers with [media]. */
    private fun pickMedia(form: Activity, id: Int, media: LocalMedia) {
        tap(form, id)
        // The gallery's answer is built with PictureSelector.putIntentResult, so the form reads it
        // as a normal pick.
        shadowOf(form).receiveResult(shadowOf(form).nextStartedActivity, Activity.RESULT_OK, PictureSelector.putIntentResult(arrayListOf(media)))
        Thread.sleep(1000) // PictureSelector ignores a second open within 800 ms
    }

    /**
     * Builds a small temp .jpg whose path is set as compressPath.
     */
    private fun cover() = LocalMedia().apply { compressPath = File.createTempFile("cover", ".jpg").apply { writeBytes(byteArrayOf(-1, -40, -1, -32)) }.path }

    @Test
    fun aTeacherCreatesALiveCourseThenAddsAChapter() {
        val (main, tab) = publishTab("13900000001")
        tab.requireView().findViewById<TabLayout>(R.id.mTabLayout).getTabAt(1)!!.select()
        val live = list(tab, CourseListFragment2::class.java)
        Backend.await { (live.adapter?.itemCount ?: 0) > 0 }
        // This is the list's size before publishing; the new course is expected at position
        // before, the end of the list.
        val before = live.adapter!!.itemCount
        val form = publishForm(main, tab, R.id.tvCreate, CreateCourseActivity::class.java)
        fillCourse(form, "直播带货入门")
        type(form, R.id.mEtChapterName, "第一讲 选品")
        pickTime(form)
        // Every field but the cover is filled, so publish now stops at the missing cover.
        tap(form, R.id.mBtnPublish)
        assertEquals(form.getString(R.string.select_course_cover), ShadowToast.getTextOfLatestToast())
        // 51 shl 20 is 51 × 1,048,576 = 53,477,376 bytes, just over the 50M limit; setLength gives
        // the file that size without writing its contents.
        pickFile(form, File.createTempFile("big", ".pdf").apply { RandomAccessFile(this, "rw").use { it.setLength(51L shl 20) } })
        assertEquals("所选文件大小超过50M,请选择别的文件", ShadowToast.getTextOfLatestToast())
        // A small PDF passes the size check.
        pickFile(form, File.createTempFile("handout", ".pdf").apply { writeText("%PDF-1.4") })
        pickMedia(form, R.id.mIvCover, cover())
        tap(form, R.id.mBtnPublish)
        // The form finishing is the sign that the backend accepted the course.
        Backend.await { form.isFinishing }
        // The live list refreshes to show one more course.
        Backend.await { live.adapter?.itemCount == before + 1 }

        // the new course's right button adds its second chapter, after which the course is complete
        live.measure(0, 0); live.layout(0, 0, 720, 4000)
        live.findViewHolderForAdapterPosition(before)!!.itemView.findViewById<View>(R.id.btnRight).performClick()
        val chapter = Backend.launch(CreateCourseActivity::class.java, shadowOf(main).nextStartedActivity).get()
        // The chapter form arrives with the course's name filled in and locked, so only chapter
        // fields are entered.
        assertEquals("直播带货入门", chapter.findViewById<EditText>(R.id.mEtCourseName).text.toString())
        assertFalse(chapter.findViewById<View>(R.id.mEtCourseName).isEnabled)
        type(chapter, R.id.mEtChapterName, "第二讲 直播间")
        pickTime(chapter)
        tap(chapter, R.id.mBtnPublish)
        Backend.await { chapter.isFinishing }
        live.measure(0, 0); live.layout(0, 0, 720, 4000)
        assertFalse(live.findViewHolderForAdapterPosition(before)!!.itemView.findViewById<View>(R.id.btnRight).isShown)
        // the course's detail shows both chapters
        live.findViewHolderForAdapterPosition(before)!!.itemView.performClick()
        // The row tap starts CourseDetailActivity, whose catalog fragment lists the chapters.
        val detail = Backend.launch(CourseDetailActivity::class.java, shadowOf(main).nextStartedActivity).get()
        val catalog = detail.supportFragmentManager.fragments.first { it is CourseCatalogFragment }
        val chapters = catalog.requireView().findViewById<RecyclerView>(R.id.mRecyclerView)
        Backend.await { chapters.adapter?.itemCount == 2 }
        // the first chapter started now: it is live
        chapters.measure(0, 0); chapters.layout(0, 0, 720, 2000)
        assertEquals("直播中", chapters.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<TextView>(R.id.tvLiveStatus).text.toString())
    }

    @Test
    fun aTeacherUploadsAnOnDemandCourseThenAddsAChapter() {
        val (main, tab) = publishTab("13900000001")
        val demand = list(tab, DemandCourseListFragment::class.java)
        Backend.await { (demand.adapter?.itemCount ?: 0) > 0 }
        val before = demand.adapter!!.itemCount
        // The upload option opens UploadCourseActivity, the on-demand form.
        val form = publishForm(main, tab, R.id.tvPublish, UploadCourseActivity::class.java)
        fillCourse(form, "短视频剪辑")
        type(form, R.id.mEtChapterName, "第一节 素材")
        tap(form, R.id.mBtnPublish)
        // Without a video, publish stops at the missing video.
        assertEquals(form.getString(R.string.select_course_video), ShadowToast.getTextOfLatestToast())
        val progress = mutableListOf<Int>()
        // The listener is registered on the upload URL before the upload starts, so every progress
        // step is recorded in percent.
        ProgressManager.getInstance().addRequestListener(ApiConstant.UPLOAD_FILE_URL, object : ProgressListener {
            override fun onProgress(info: ProgressInfo) { progress.add(info.percent) }
            override fun onError(id: Long, e: Exception) {}
        })
        pickMedia(form, R.id.mIvVideo, video())
        // The picked video's duration of 42,000 ms is shown as 00:42.
        assertEquals("00:42", form.findViewById<TextView>(R.id.mTvDuration).text.toString())
        // a name with more than one dot is sent as what its last part says
        pickFile(form, File.createTempFile("handout.v2-", ".pdf").apply { writeText("%PDF-1.4") })
        pickMedia(form, R.id.mIvCover, cover())
        tap(form, R.id.mBtnPublish)
        Backend.await { form.isFinishing }
        // The last progress step seen is 100, so the upload ran to completion.
        assertEquals(100, progress.last())
        Backend.await { demand.adapter?.itemCount == before + 1 }

        // The layout is taller than before, so the appended row at position before also gets a
        // holder.
        demand.measure(0, 0); demand.layout(0, 0, 720, 5000)
        demand.findViewHolderForAdapterPosition(before)!!.itemView.findViewById<View>(R.id.btnRight).performClick()
        val chapter = Backend.launch(UploadCourseActivity::class.java, shadowOf(main).nextStartedActivity).get()
        assertEquals("短视频剪辑", chapter.findViewById<EditText>(R.id.mEtCourseName).text.toString())
        type(chapter, R.id.mEtChapterName, "第二节 剪辑")
        // The chapter needs its own video, picked as for the first chapter.
        pickMedia(chapter, R.id.mIvVideo, video())
        tap(chapter, R.id.mBtnPublish)
        Backend.await { chapter.isFinishing }
        demand.measure(0, 0); demand.layout(0, 0, 720, 5000)
        assertFalse(demand.findViewHolderForAdapterPosition(before)!!.itemView.findViewById<View>(R.id.btnRight).isShown)
    }

    private fun video() = LocalMedia().apply {
        // Builds a 64 KiB (65,536-byte) zero-filled .mp4, with a 42,000 ms duration set on the
        // media entry.
        path = File.createTempFile("lesson", ".mp4").apply { writeBytes(ByteArray(64 * 1024)) }.path
        duration = 42_000
    }

    @Test
    fun aTeacherAwaitingAccreditationMayNotPublish() {
        // This teacher's account is awaiting accreditation and has no courses.
        val (_, tab) = publishTab("13900000006")
        // no courses yet: the list shows its empty layout, not the loading one
        val demand = tab.childFragmentManager.fragments.first { it is DemandCourseListFragment } as DemandCourseListFragment
        Backend.await { demand.stateView.isShown && demand.stateView.getChildAt(0) !is android.widget.ProgressBar }
        // pulling the list asks the server again, and the spinner stops with its answer
        val refresh = demand.requireView().findViewById<SwipeRefreshLayout>(R.id.mRefreshLayout)
        // setRefreshing(true) only shows the spinner and does not call the refresh listener, which
        // a swipe would. The private mListener is therefore read by reflection and called, as a
        // pull would.
        refresh.isRefreshing = true
        (SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }.get(refresh) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
        // The spinner stopping shows that the reload reached the server and came back.
        Backend.await { !refresh.isRefreshing }
        tab.requireView().findViewById<View>(R.id.mIvVideoRecorder).performClick()
        // Tapping publish gives a toast saying unaccredited teachers may not publish.
        Backend.await { ShadowToast.getTextOfLatestToast() == "未审核通过不能发布课程" }
    }
}
