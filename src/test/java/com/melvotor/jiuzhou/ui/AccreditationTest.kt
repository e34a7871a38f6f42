package com.melvotor.jiuzhou.ui

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.eightbitlab.rxbus.Bus
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.entity.LocalMedia
import com.melvotor.jiuzhou.Backend
import com.melvotor.jiuzhou.ScreenTest
import com.melvotor.jiuzhou.R
import com.melvotor.jiuzhou.model.event.UploadPortraitPhotoEvent
import com.melvotor.jiuzhou.model.event.VerifyIDCardSuccessEvent
import com.melvotor.jiuzhou.fragment.PhotoViewFragment
import com.melvotor.jiuzhou.ui.activity.IDPhotoActivity
import com.melvotor.jiuzhou.ui.activity.ImageViewPagerActivity
import com.melvotor.jiuzhou.ui.activity.PortraitPhotoActivity
import com.melvotor.jiuzhou.ui.activity.LoginRegisterActivity
import com.melvotor.jiuzhou.ui.activity.TeacherAccreditActivity
import com.melvotor.jiuzhou.ui.activity.TeacherAccreditStatusActivity
import kotlinx.android.synthetic.main.activity_login_register.*
import com.melvotor.jiuzhou.util.UserSession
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
import java.io.File

/** Real-name accreditation (ID photos, portrait) and a teacher's accreditation status. */
@RunWith(RobolectricTestRunner::class)
class AccreditationTest : ScreenTest() {
    @Before
    fun start() {
        Backend.start()
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
    }

    /** The picture PictureSelector hands back after the camera or the gallery. */
    private fun picture(screen: Activity) {
        val file = File.createTempFile("photo", ".jpg").apply { writeBytes(byteArrayOf(-1, -40, -1, -32)) }
        shadowOf(screen).receiveResult(shadowOf(screen).nextStartedActivity, Activity.RESULT_OK,
            PictureSelector.putIntentResult(arrayListOf(LocalMedia().apply { compressPath = file.path })))
        Thread.sleep(1000) // PictureSelector ignores a second open within 800 ms
    }

    @Test
    fun idPhotosAndThePortraitCompleteTheRealNameSteps() {
        Backend.logIn("13900000007", "123456")
        val events = mutableListOf<Any>()
        Bus.observe<VerifyIDCardSuccessEvent>().subscribe { events.add(it) }
        Bus.observe<UploadPortraitPhotoEvent>().subscribe { events.add(it) }

        val id = Robolectric.buildActivity(IDPhotoActivity::class.java).setup().get()
        id.findViewById<View>(R.id.mLlPositive).performClick()
        picture(id)
        id.findViewById<View>(R.id.mLlNegative).performClick()
        picture(id)
        id.findViewById<View>(R.id.mBtnCommit).performClick()
        assertEquals("姓名不能为空", ShadowToast.getTextOfLatestToast())
        id.findViewById<EditText>(R.id.mEtName).setText("吴同学")
        id.findViewById<EditText>(R.id.mEtIDCard).setText("11010120050101002X")
        id.findViewById<View>(R.id.mBtnCommit).performClick()
        Backend.await { id.isFinishing }
        assertEquals(1, UserSession.getUser().verified)

        val portrait = Robolectric.buildActivity(PortraitPhotoActivity::class.java).setup().get()
        portrait.findViewById<View>(R.id.mBtnTakePhoto).performClick()
        picture(portrait)
        Backend.await { portrait.isFinishing }
        assertTrue(UserSession.getUser().portrait_id != 0)
        assertEquals(2, events.size)
    }

    @Test
    fun aTeachersStatusScreenShowsTheSubmittedDetails() {
        Backend.logIn("13900000001", "123456")
        val intent = Intent(RuntimeEnvironment.getApplication(), TeacherAccreditStatusActivity::class.java)
            .putExtra(TeacherAccreditStatusActivity.getStatusKey(), 1)
        val status = Robolectric.buildActivity(TeacherAccreditStatusActivity::class.java, intent).setup().get()
        Backend.await { status.findViewById<TextView>(R.id.mTvTeacherLevel).text.toString() == "高级讲师" }
        assertEquals("已审核通过", status.findViewById<TextView>(R.id.mTvStatus).text.toString())
        assertEquals("九州第一中学", status.findViewById<TextView>(R.id.mTvSchoolName).text.toString())
    }

    @Test
    fun aTeacherSignsUpThroughTheAccreditationForm() {
        val phone = "13700000031"
        val login = Robolectric.buildActivity(LoginRegisterActivity::class.java).setup().get()
        login.mTvTeacherRegister.performClick()
        login.mEtRegisterPhone.setText(phone)
        login.mEtRegisterPassword.setText("abc123")
        login.mTvGetVerificationCode.performClick()
        Backend.await { Backend.smsCodeOrNull(phone) != null }
        login.mEtCode.setText(Backend.smsCode(phone))
        login.mBtnRegister.performClick()
        Backend.await { shadowOf(login).peekNextStartedActivity() != null }

        val form = Backend.launch(TeacherAccreditActivity::class.java, shadowOf(login).nextStartedActivity).get()
        // the form's choices (schools, levels, categories) come from the server before it can be filled
        val schools = TeacherAccreditActivity::class.java.getDeclaredField("schoolList").apply { isAccessible = true }
        Backend.await { (schools.get(form) as List<*>).isNotEmpty() }
        form.findViewById<View>(R.id.mBtnCommit).performClick()
        assertEquals("请选择讲师等级", ShadowToast.getTextOfLatestToast())
        form.findViewById<View>(R.id.mTvSchool).performClick()
        PopupViews.pickInDialog("九州第一中学")
        form.findViewById<View>(R.id.mTvLevel).performClick()
        PopupViews.pickInDialog("初级讲师")
        form.findViewById<View>(R.id.mTvType).performClick()
        PopupViews.pickInDialog("创业")
        form.findViewById<View>(R.id.mTvCategory).performClick()
        Backend.await { PopupViews.find(R.id.btnConfirm) != null }
        PopupViews.find(R.id.btnConfirm)!!.performClick()
        form.findViewById<EditText>(R.id.mEtName).setText("孙老师")
        form.findViewById<EditText>(R.id.mEtPhone).setText(phone)
        form.findViewById<View>(R.id.mIvPhoto).performClick()
        picture(form)
        // the taken photo opens full screen when tapped
        form.findViewById<View>(R.id.mIvPhoto).performClick()
        val viewer = Backend.launch(ImageViewPagerActivity::class.java, shadowOf(form).nextStartedActivity).get()
        assertEquals(1, viewer.findViewById<androidx.viewpager.widget.ViewPager>(R.id.mVpImg).adapter!!.count)
        assertTrue(viewer.supportFragmentManager.fragments.any { it is PhotoViewFragment && it.view != null })
        form.findViewById<View>(R.id.mBtnCommit).performClick()
        Backend.await { form.isFinishing }

        Backend.logIn(phone, "abc123")
        assertEquals("孙老师", UserSession.getUser().uname)
    }
}
