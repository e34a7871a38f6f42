/*
 * Runs the profile screen of a logged-in student against the test backend. It edits the name,
 * gender and intro, feeds a picked avatar back as an activity result, saves, and checks the
 * session's user. It then sends a request to join a class. Each dialog step waits through
 * PopupViews for the dialog to show before tapping.
 */
package com.melvotor.jiuzhou.ui

import android.Manifest
import android.app.Activity
import android.widget.EditText
import android.widget.TextView
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.entity.LocalMedia
import com.melvotor.jiuzhou.Backend
import com.melvotor.jiuzhou.ScreenTest
import com.melvotor.jiuzhou.R
import com.melvotor.jiuzhou.ui.activity.PersonalCenterActivity
import com.melvotor.jiuzhou.util.UserSession
import kotlinx.android.synthetic.main.activity_personal_center.*
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File

/** Editing the profile: a new avatar, nickname, gender and intro; a student joins a class. */
@RunWith(RobolectricTestRunner::class)
class ProfileTest : ScreenTest() {
    @Before
    fun start() {
        Backend.start()
        Backend.logIn("13900000005", "123456")
        // Camera and storage are granted before any screen opens, so the avatar tap goes straight
        // to the picker.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
    }

    @Test
    fun theProfileIsSavedWithANewAvatarAndAStudentJoinsAClass() {
        val profile = Robolectric.buildActivity(PersonalCenterActivity::class.java).setup().get()
        // Edits start only after the server's profile has been shown.
        Backend.await { profile.mTvName.text.toString() == "陈同学" }
        profile.mLlAvatar.performClick()
        val avatar = File.createTempFile("avatar", ".png").apply { writeBytes(byteArrayOf(-119, 80, 78, 71)) }
        // The avatar tap started the picker. Its result is delivered in PictureSelector's own
        // intent format, carrying the temp file's path as the cropped image.
        shadowOf(profile).receiveResult(shadowOf(profile).nextStartedActivity, Activity.RESULT_OK,
            PictureSelector.putIntentResult(arrayListOf(LocalMedia().apply { cutPath = avatar.path })))
        profile.mTvName.performClick()
        findEdit().setText("陈小同")
        PopupViews.pickInDialog("确定")
        profile.mLlGender.performClick()
        PopupViews.pickInDialog("女")
        profile.mEtIntroduce.setText("想学开网店")
        profile.mBtnSave.performClick()
        // The saved name reaching UserSession marks the save as finished before the other fields
        // are checked.
        Backend.await { UserSession.getUser().uname == "陈小同" }
        assertEquals("想学开网店", UserSession.getUser().intro)
        // The uploaded avatar comes back as a URL; the actual value is the failure message.
        assertTrue(UserSession.getUser().userface, UserSession.getUser().userface.startsWith("http"))

        // joining a class: the school, then its class, then the request
        profile.mTvChooseSchool.performClick()
        PopupViews.pickInDialog("九州第一中学")
        profile.mTvChooseClass.performClick()
        PopupViews.pickInDialog("高一(2)班")
        profile.mTvAddClass.performClick()
        // Once the join request is sent, the class picker returns to its placeholder text.
        Backend.await { profile.mTvChooseClass.text.toString() == "请选择班级" }
    }

    /**
     * Gets the first EditText, depth-first, in the latest dialog, which is the name editor opened
     * by tapping the name.
     */
    private fun findEdit(): EditText = org.robolectric.shadows.ShadowDialog.getLatestDialog().window!!.decorView.let { find(it) }!!

    private fun find(view: android.view.View): EditText? = when (view) {
        is EditText -> view
        is android.view.ViewGroup -> (0 until view.childCount).asSequence().mapNotNull { find(view.getChildAt(it)) }.firstOrNull()
        else -> null
    }
}
