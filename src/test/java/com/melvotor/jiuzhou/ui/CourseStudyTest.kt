/*
 * Tests on-demand study in the course detail screen against the test backend. Each test opens a
 * course through open, which returns only once the player has a data source, so the chapter URL,
 * saved seek position and progress bar can be checked at once. Playback is started through Player
 * and driven forward by advancing the main looper's clock. The StduyTimeEvent reports are gathered
 * from the Bus, and a reopened activity is then expected to resume from the saved time. The
 * face-check test feeds photo results back through the activity shadow, and the files test follows
 * the download intent into the PDF viewer.
 */
package com.melvotor.jiuzhou.ui

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import cn.jzvd.Jzvd
import com.eightbitlab.rxbus.Bus
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.entity.LocalMedia
import com.melvotor.jiuzhou.Backend
import com.melvotor.jiuzhou.ScreenTest
import com.melvotor.jiuzhou.R
import com.melvotor.jiuzhou.fragment.CourseCatalogFragment
import com.melvotor.jiuzhou.fragment.CourseFilesFragment
import com.melvotor.jiuzhou.model.event.StduyTimeEvent
import com.melvotor.jiuzhou.ui.activity.CourseDetailActivity
import com.melvotor.jiuzhou.ui.activity.WebViewActivity
import com.melvotor.jiuzhou.util.ConfigPrefs
import kotlinx.android.synthetic.main.act_web_view.*
import kotlinx.android.synthetic.main.layout_back_top_bar.*
import kotlinx.android.synthetic.main.activity_course_detail.*
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowToast
import java.time.Duration
import java.io.File

/** On-demand study in the course detail: playback with its study records, the face check, the files. */
@RunWith(RobolectricTestRunner::class)
class CourseStudyTest : ScreenTest() {
    /**
     * Base URL returned by Backend.start(). video() appends "data/upload/..." with no slash, so
     * the expected URLs match only if this value ends in one.
     */
    private lateinit var server: String

    @Before
    fun start() {
        server = Backend.start()
        Backend.logIn("13900000003", "123456")
    }

    private fun open(courseId: String): ActivityController<CourseDetailActivity> {
        val intent = Intent(RuntimeEnvironment.getApplication(), CourseDetailActivity::class.java)
            .putExtra(CourseDetailActivity.courseIdKey, courseId).putExtra(CourseDetailActivity.isDemandKey, true)
        val controller = Backend.launch(CourseDetailActivity::class.java, intent)
        // Returns only after the player has been given a data source, so callers may read its URL
        // and seek position at once.
        Backend.await { controller.get().mPlayer.jzDataSource != null }
        return controller
    }

    /**
     * For example, video(301) is "<server>data/upload/video-301.mp4"; the tests use 301 and 302
     * for course 3 and 801 for course 8.
     */
    private fun video(section: Int) = "${server}data/upload/video-$section.mp4"

    private fun clickChapter(detail: CourseDetailActivity, index: Int) {
        val fragment = detail.supportFragmentManager.fragments.first { it is CourseCatalogFragment }
        val list = fragment.requireView().findViewById<RecyclerView>(R.id.mRecyclerView)
        // Course 3's catalog is expected to hold exactly three chapters, and reaching that count
        // also marks the list as loaded.
        Backend.await { list.adapter!!.itemCount == 3 }
        list.measure(0, 0); list.layout(0, 0, 720, 2000)
        list.findViewHolderForAdapterPosition(index)!!.itemView.performClick()
    }

    @Test
    fun aChapterPlaysFromItsSavedTimeAndReportsStudyTime() {
        val events = mutableListOf<StduyTimeEvent>()
        // Subscribing before the course opens keeps the first report, the one sent at playback
        // start, from being missed.
        Bus.observe<StduyTimeEvent>().subscribe { events.add(it) }
        val detail = open("3").get()
        assertEquals(video(301), detail.mPlayer.jzDataSource.currentUrl.toString())
        // On the first visit there is no saved time to seek to, and the progress bar is disabled
        // so the unfinished video cannot be skipped through.
        assertEquals(0L, detail.mPlayer.seekToInAdvance)
        assertFalse(detail.mPlayer.progressBar.isEnabled)
        // Index 1 is the second chapter, and it is refused with "please finish the previous video
        // first" while the first is unfinished.
        clickChapter(detail, 1)
        assertEquals("请先看完上一个视频", ShadowToast.getTextOfLatestToast())

        // the player starts: the start is reported, then every 5 s the position, and at its end the whole duration
        Player.play(detail.mPlayer, video(301))
        Backend.await { events.size >= 2 }
        // Advancing the main looper by 600 s fires the 5-second position reports and carries
        // playback through to its end.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(600))
        Backend.await { detail.mPlayer.state == Jzvd.STATE_AUTO_COMPLETE && events.size >= 3 }
        // With the first video complete, the same tap now switches the player to the second
        // chapter's URL.
        clickChapter(detail, 1)
        assertEquals(video(302), detail.mPlayer.jzDataSource.currentUrl.toString())

        val again = open("3").get()
        // The reopened screen seeks to 600_000 ms, which is the 600 s of simulated playback saved
        // by the reports, and now allows dragging the bar.
        assertEquals(600_000L, again.mPlayer.seekToInAdvance)
        assertTrue(again.mPlayer.progressBar.isEnabled)
    }

    /**
     * Writes a few fixed bytes to a temp file whose name ends in the given suffix, and wraps its
     * path as the compressPath of a single LocalMedia in a PictureSelector result intent. The
     * bytes never change, so the ".txt" photo failing and the ".jpg" photo passing depends on the
     * file name alone.
     */
    private fun photo(name: String): Intent {
        val file = File.createTempFile("face", name)
        file.writeBytes(byteArrayOf(-1, -40, -1, -32, 0, 16))
        return PictureSelector.putIntentResult(arrayListOf(LocalMedia().apply { compressPath = file.path }))
    }

    @Test
    fun theFaceCheckPausesPlaybackUntilAPhotoPasses() {
        // The key is "3" followed by the video URL; storing 2 under it before the course opens is
        // what makes the check appear once this video plays.
        ConfigPrefs.putInt("3${video(801)}", 2)
        val controller = open("8")
        val detail = controller.get()
        Player.play(detail.mPlayer, video(801))
        // The check popup's verify button appearing is the sign that it is showing, and playback
        // must then be paused.
        Backend.await { PopupViews.find(R.id.btnVerify) != null }
        assertEquals(Jzvd.STATE_PAUSE, detail.mPlayer.state)

        // The permissions are granted before the tap, because the next step expects the tap to
        // have started an activity whose result it can feed back.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        PopupViews.find(R.id.btnVerify)!!.performClick()
        // receiveResult answers the activity the verify tap started with RESULT_OK and the photo
        // intent, just as the picker would.
        shadowOf(detail).receiveResult(shadowOf(detail).nextStartedActivity, Activity.RESULT_OK, photo(".txt"))
        Backend.await { ShadowToast.getTextOfLatestToast() == "人脸验证失败,请重新拍照" }
        assertEquals(Jzvd.STATE_PAUSE, detail.mPlayer.state)

        Thread.sleep(1000) // PictureSelector ignores a second open within 800 ms
        PopupViews.find(R.id.btnVerify)!!.performClick()
        shadowOf(detail).receiveResult(shadowOf(detail).nextStartedActivity, Activity.RESULT_OK, photo(".jpg"))
        Backend.await { ShadowToast.getTextOfLatestToast() == "验证成功" }
        assertEquals(Jzvd.STATE_PLAYING, detail.mPlayer.state)

        // the countdown left is kept for this user and video across a pause
        controller.pause()
        ConfigPrefs.putInt("3${video(801)}", 1)
        controller.resume()
        detail.mPlayer.startButton.performClick() // played on
        Backend.await { PopupViews.find(R.id.btnExit) != null }
        PopupViews.find(R.id.btnExit)!!.performClick()
        assertTrue(detail.isFinishing)
    }

    @Test
    fun theCourseFilesOpenInThePdfViewer() {
        val detail = open("1").get()
        // The third tab holds the files list, and selecting it is what creates the
        // CourseFilesFragment found on the next line.
        detail.mTabLayout.getTabAt(2)!!.select()
        val fragment = detail.supportFragmentManager.fragments.first { it is CourseFilesFragment }
        val list = fragment.requireView().findViewById<RecyclerView>(R.id.mRvFile)
        Backend.await { list.adapter?.itemCount == 2 }
        list.measure(0, 0); list.layout(0, 0, 720, 2000)
        // The download button's intent is only recorded by the activity shadow, so the viewer is
        // built from that intent by hand.
        list.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.btnDownload).performClick()
        val intent = shadowOf(detail).nextStartedActivity
        val viewer = Robolectric.buildActivity(WebViewActivity::class.java, intent).setup().get()
        assertEquals("开店讲义", viewer.mTvTitle.text.toString())
        val url = shadowOf(viewer.mWebView).lastLoadedUrl
        // The URL is passed as the assertion message so that a failure prints it. The viewer page
        // in the assets gets the uploaded file's server URL as its file query parameter.
        assertTrue(url, url.startsWith("file:///android_asset/pdfjs/web/viewer_custom.html?file=${server}data/upload/"))
        // the viewer page ships in the assets with the pdf.js scripts it loads
        for (file in listOf("web/viewer_custom.html", "build/pdf.min.js", "build/pdf.worker.min.js")) {
            // open throws if the asset is missing, so any absent file fails the test; close only
            // releases the stream.
            viewer.assets.open("pdfjs/$file").close()
        }
    }
}
