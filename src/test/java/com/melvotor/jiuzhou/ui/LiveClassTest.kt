/*
 * Tests the course catalog's live chapters against the test backend. A chapter that has not
 * started opens the live room, and an ended one opens the replay. openFirstChapter returns the
 * intent the catalog tap records, and each test builds its room from that intent by hand. Room
 * events are then driven by calling the rooms' own callbacks and listeners directly: stream start
 * and end, the voice link, removal from the room, permission results and errors. The study time
 * reports are gathered from the Bus, and face checks are passed by handing photo results back.
 */
package com.melvotor.jiuzhou.ui

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bokecc.livemodule.live.room.LiveRoomLayout
import com.bokecc.livemodule.live.video.LiveVideoView
import com.bokecc.livemodule.replay.room.ReplayRoomLayout
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.entity.LocalMedia
import com.melvotor.jiuzhou.Backend
import com.melvotor.jiuzhou.ScreenTest
import com.melvotor.jiuzhou.R
import com.eightbitlab.rxbus.Bus
import com.melvotor.jiuzhou.fragment.CourseCatalogFragment
import com.melvotor.jiuzhou.model.event.StduyTimeEvent
import com.melvotor.jiuzhou.ui.activity.CourseDetailActivity
import com.melvotor.jiuzhou.ui.activity.LivePlayActivity
import com.melvotor.jiuzhou.ui.activity.ReplayPlayActivity
import com.melvotor.jiuzhou.util.ConfigPrefs
import com.melvotor.jiuzhou.util.PermissionUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.io.File

/** Live chapters open the live room, recorded ones the replay, through the CC live SDK's stand-in. */
@RunWith(RobolectricTestRunner::class)
class LiveClassTest : ScreenTest() {
    /**
     * Camera, microphone and storage are granted for every test, and only the denied-permission
     * test takes the camera back afterwards.
     */
    @Before
    fun start() {
        Backend.start()
        Backend.logIn("13900000003", "123456")
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
    }

    /** Taps the first chapter in a live course's catalog, which shows [status]; answers the screen it opens. */
    private fun openFirstChapter(courseId: String, status: String? = null): Intent {
        val intent = Intent(RuntimeEnvironment.getApplication(), CourseDetailActivity::class.java)
            .putExtra(CourseDetailActivity.courseIdKey, courseId).putExtra(CourseDetailActivity.isDemandKey, false)
        val detail = Backend.launch(CourseDetailActivity::class.java, intent).get()
        val catalog = detail.supportFragmentManager.fragments.first { it is CourseCatalogFragment }
        val list = catalog.requireView().findViewById<RecyclerView>(R.id.mRecyclerView)
        Backend.await { list.adapter!!.itemCount == 3 }
        list.measure(0, 0); list.layout(0, 0, 720, 2000)
        val row = list.findViewHolderForAdapterPosition(0)!!.itemView
        // The chapter's live status label is checked only when the caller names the status it
        // expects.
        if (status != null) assertEquals(status, row.findViewById<TextView>(R.id.tvLiveStatus).text.toString())
        row.performClick()
        // Waits until the tap has started an activity, then takes its intent off the shadow's
        // queue.
        Backend.await { shadowOf(detail).peekNextStartedActivity() != null }
        return shadowOf(detail).nextStartedActivity
    }

    @Test
    fun anUpcomingChapterOpensTheLiveRoomWhichFollowsTheStream() {
        val intent = openFirstChapter("4", "未开始")
        assertEquals(LivePlayActivity::class.java.name, intent.component!!.className)
        // The room is told which stream to join through the roomId and sectionId extras.
        assertEquals("room-401", intent.getStringExtra("roomId"))
        assertEquals("401", intent.getStringExtra("sectionId"))
        val room = Robolectric.buildActivity(LivePlayActivity::class.java, intent).setup().get()
        // The test holds on to the video view's stream callback so it can play the stream events
        // itself.
        val stream = room.findViewById<LiveVideoView>(R.id.videoView).onStreamCallback
        val status = room.findViewById<TextView>(R.id.tvStatus)

        // The flag tells the two ends apart: false shows "live not started", true (below) shows
        // "live has ended".
        stream.onStreamEnd(false)
        assertEquals("直播未开始", status.text.toString())
        // isShown is true only if the status container and all of its ancestors are visible.
        assertTrue(room.findViewById<View>(R.id.flStatusContainer).isShown)
        stream.onStreamStart()
        assertEquals(View.VISIBLE, room.findViewById<View>(R.id.audioCallBtn).visibility)
        // the call button's word shows on it, and goes with it when the stream ends
        val word = (room.findViewById<View>(R.id.audioCallBtn).parent as ViewGroup).getChildAt(1) as TextView
        // The label beside the call button reads "link mic". A nonzero width means it has been
        // laid out and is showing, and a width of 0 later means it has gone.
        Backend.await { word.width > 0 }
        assertEquals("连麦", word.text.toString())
        assertEquals(View.GONE, room.findViewById<View>(R.id.flStatusContainer).visibility)

        // voice link: requested, connected with its timer (the video paused), hung up (the video plays again)
        val player = room.findViewById<LiveVideoView>(R.id.videoView).player
        room.findViewById<View>(R.id.audioCallBtn).performClick()
        // The voice link's popup shows its timer starting at 00:00 once the link is up.
        Backend.await { (PopupViews.find(R.id.tvTip) as? TextView)?.text == "语音连麦中: 00:00" }
        assertFalse(player.isPlaying)
        val button = PopupViews.find(R.id.button) as TextView
        assertEquals("挂断", button.text.toString())
        // Hanging up shows the "hung up the link" toast and lets the paused video play again.
        button.performClick()
        assertEquals("挂断连麦", ShadowToast.getTextOfLatestToast())
        assertTrue(player.isPlaying)

        stream.onStreamEnd(true)
        assertEquals("直播已结束", status.text.toString())
        Backend.await { word.width == 0 }

        // leaving asks first
        room.onBackPressed()
        Backend.await { PopupViews.find(R.id.exit_popup_btn_confirm) != null }
        PopupViews.find(R.id.exit_popup_btn_confirm)!!.performClick()
        Backend.await { room.isFinishing }
    }

    @Test
    fun beingRemovedFromTheRoomLeavesIt() {
        val room = Robolectric.buildActivity(LivePlayActivity::class.java, openFirstChapter("4")).setup().get()
        room.findViewById<LiveRoomLayout>(R.id.liveRoomLayout).liveRoomStatusListener.e()
        // The room is awaited to finish before the "you have been removed from the room" toast is
        // read.
        Backend.await { room.isFinishing }
        assertEquals("您已经被踢出直播间", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun aDeniedPermissionShowsTheRoomsToast() {
        val intent = openFirstChapter("4")
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CAMERA)
        // the room turns while the system asks: its request is made anew, and the room asks again
        val room = Robolectric.buildActivity(LivePlayActivity::class.java, intent).setup().recreate().get()
        // The framework fragment manager is searched, and last picks the permission fragment added
        // by the recreated room rather than any left from before.
        val request = room.fragmentManager.fragments.last { it is PermissionUtils.PermissionFragment }
        // A denial of the camera is delivered for request code 0, and the room must answer with
        // the "please enable the permissions" toast.
        request.onRequestPermissionsResult(0, arrayOf(Manifest.permission.CAMERA), intArrayOf(PackageManager.PERMISSION_DENIED))
        assertEquals("请开启相关权限", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun aVoiceLinkThatFailsToConnectShowsItsToast() {
        val room = Robolectric.buildActivity(LivePlayActivity::class.java, openFirstChapter("4")).setup().get()
        // The speak error is raised on the room directly; its "connection failed, please retry"
        // toast is waited for, as it may come later.
        room.onSpeakError(RuntimeException("no route"))
        Backend.await { ShadowToast.getTextOfLatestToast() == "连接失败,请重试" }
    }

    /** Both rooms count playing seconds and, from the minute mark, report them; a report starts the count again. */
    @Test
    fun bothRoomsReportStudyTimeFromTheMinuteMark() {
        val events = mutableListOf<StduyTimeEvent>()
        Bus.observe<StduyTimeEvent>().subscribe { events.add(it) }
        val room = Robolectric.buildActivity(LivePlayActivity::class.java, openFirstChapter("4")).setup().get()
        room.findViewById<LiveVideoView>(R.id.videoView).onStreamCallback.onStreamStart()
        // studySecond is private, so it is read and set through reflection. Setting it to 58
        // leaves two seconds before the minute mark.
        val seconds = LivePlayActivity::class.java.getDeclaredField("studySecond").apply { isAccessible = true }
        seconds.setInt(room, 58)
        // Events sent before the count was changed are dropped, so only the report triggered after
        // this point is waited for.
        events.clear()
        Backend.await { events.isNotEmpty() }
        // After a report the count is started again, so it falls back below 58.
        assertTrue(seconds.getInt(room) < 58)
        // The live room is finished before the replay opens, so only one room counts at a time.
        room.finish()

        val replay = Robolectric.buildActivity(ReplayPlayActivity::class.java, openFirstChapter("5")).setup().get()
        val replaySeconds = ReplayPlayActivity::class.java.getDeclaredField("mStudySecond").apply { isAccessible = true }
        replaySeconds.setInt(replay, 58)
        events.clear()
        // a report the live room still had on its way may come first: the replay's own resets its count
        Backend.await { events.isNotEmpty() && replaySeconds.getInt(replay) < 58 }
    }

    /** Verify opens the camera; the taken [name] is handed back as its result. */
    private fun takeFacePhoto(screen: Activity, name: String, bytes: ByteArray) {
        PopupViews.find(R.id.btnVerify)!!.performClick()
        // The temp file's name ends in the given suffix, and its path becomes the compressPath of
        // the single result entry.
        val photo = File.createTempFile("face", name).apply { writeBytes(bytes) }
        shadowOf(screen).receiveResult(shadowOf(screen).nextStartedActivity, Activity.RESULT_OK,
            PictureSelector.putIntentResult(arrayListOf(LocalMedia().apply { compressPath = photo.path })))
    }

    @Test
    fun theFaceCheckInTheRoomPausesTheStreamUntilAPhotoPasses() {
        // The same "3" prefix is used as in the on-demand test, followed here by the room id;
        // storing 2 before the room opens brings up the check.
        ConfigPrefs.putInt("3room-401", 2)
        val room = Robolectric.buildActivity(LivePlayActivity::class.java, openFirstChapter("4")).setup().get()
        val player = room.findViewById<LiveVideoView>(R.id.videoView).player
        Backend.await { PopupViews.find(R.id.btnVerify) != null }
        // The stream stays paused while the check is showing.
        assertFalse(player.isPlaying)
        takeFacePhoto(room, ".jpg", byteArrayOf(-1, -40, -1, -32))
        Backend.await { ShadowToast.getTextOfLatestToast() == "验证成功" }
        assertTrue(player.isPlaying)
    }

    @Test
    fun aRecordedChapterOpensTheReplay() {
        val intent = openFirstChapter("5", "已结束")
        assertEquals(ReplayPlayActivity::class.java.name, intent.component!!.className)
        // The replay receives the record id and the course id as extras.
        assertEquals("rec-501", intent.getStringExtra("recordId"))
        assertEquals("5", intent.getStringExtra("courseId"))
        val controller = Robolectric.buildActivity(ReplayPlayActivity::class.java, intent).setup()
        val replay = controller.get()
        val player = com.bokecc.livemodule.c.b_2.j().k()
        assertTrue(player.isPlaying)
        // The activity's pause and resume are expected to pause and resume the replay player with
        // it.
        controller.pause()
        assertFalse(player.isPlaying)
        controller.resume()
        assertTrue(player.isPlaying)

        // the fullscreen button turns the replay to landscape, which it handles itself instead of restarting
        val controls = replay.findViewById<ReplayRoomLayout>(R.id.replay_room_layout)
        (0 until controls.childCount).map { controls.getChildAt(it) }.first { (it as? TextView)?.text == "全屏" }.performClick()
        Backend.await { replay.requestedOrientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE }
        // Robolectric's controller rebuilds the activity on a configuration change unless the
        // activity handles that change itself, so assertSame checks that no restart took place.
        controller.configurationChange(Configuration(replay.resources.configuration).apply { orientation = Configuration.ORIENTATION_LANDSCAPE })
        assertSame(replay, controller.get())
        assertTrue(player.isPlaying)
        // dragging back from near the end of a 100 s replay moves the bar back
        controls.replayRoomStatusListener.e(100, 99, 1f, true, -5f)
        assertEquals(49, controls.h.progress)

        // the controls' switch moves the video into the floating window, which closes with the screen
        val video = replay.findViewById<View>(R.id.replay_video_view)
        replay.findViewById<ReplayRoomLayout>(R.id.replay_room_layout).replayRoomStatusListener.d(LiveRoomLayout.State.OPEN_VIDEO)
        // The video view's new parent is the floating window, which is attached straight to the
        // window's decor view.
        val floating = video.parent as View
        assertSame(replay.window.decorView, floating.parent)
        replay.onBackPressed()
        Backend.await { PopupViews.find(R.id.exit_popup_btn_confirm) != null }
        PopupViews.find(R.id.exit_popup_btn_confirm)!!.performClick()
        Backend.await { replay.isFinishing }
        // After the replay is destroyed, the floating window must have been detached from the
        // decor view.
        controller.pause().stop().destroy()
        assertNull(floating.parent)
    }

    @Test
    fun theFaceCheckInTheReplayPausesItUntilAPhotoPasses() {
        // The key is the "3" prefix followed by the record id, and storing 2 brings up the check
        // in the replay.
        ConfigPrefs.putInt("3rec-501", 2)
        val replay = Robolectric.buildActivity(ReplayPlayActivity::class.java, openFirstChapter("5")).setup().get()
        val player = com.bokecc.livemodule.c.b_2.j().k()
        Backend.await { PopupViews.find(R.id.btnVerify) != null }
        assertFalse(player.isPlaying)
        // The ".txt" photo holding plain text fails and leaves the replay paused. The ".jpg" photo
        // after the wait passes and resumes playback.
        takeFacePhoto(replay, ".txt", "not a picture".toByteArray())
        Backend.await { ShadowToast.getTextOfLatestToast() == "人脸验证失败,请重新拍照" }
        assertFalse(player.isPlaying)
        Thread.sleep(1000) // PictureSelector opens once in 800 ms
        takeFacePhoto(replay, ".jpg", byteArrayOf(-1, -40, -1, -32))
        Backend.await { ShadowToast.getTextOfLatestToast() == "验证成功" }
        assertTrue(player.isPlaying)
    }
}
