/*
 * Drives the accreditation screens against the shared server, with camera and storage permissions
 * granted before each test. It covers the real-name steps with ID and portrait photos, the teacher
 * and school sign-up forms, and the status screens for approved and rejected applications. Photo
 * picks are answered by feeding a PictureSelector result back to the screen that started the
 * picker. Dialog choices go through PopupViews, and server answers are awaited with Backend.await.
 * Forms that build pages on their first frame are opened through Backend.launch.
 */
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
import androidx.recyclerview.widget.RecyclerView
import com.melvotor.jiuzhou.model.event.RecommitAccreditEvent
import com.melvotor.jiuzhou.fragment.PhotoViewFragment
import com.melvotor.jiuzhou.ui.activity.IDPhotoActivity
import com.melvotor.jiuzhou.ui.activity.ImageViewPagerActivity
import com.melvotor.jiuzhou.ui.activity.PortraitPhotoActivity
import com.melvotor.jiuzhou.ui.activity.LoginRegisterActivity
import com.melvotor.jiuzhou.ui.activity.MainActivity
import com.melvotor.jiuzhou.ui.activity.RealNameAccreditActivity
import com.melvotor.jiuzhou.ui.activity.SchoolAccreditActivity
import com.melvotor.jiuzhou.ui.activity.SchoolAccreditStatusActivity
import com.melvotor.jiuzhou.ui.activity.TeacherAccreditActivity
import com.melvotor.jiuzhou.ui.activity.TeacherAccreditStatusActivity
import kotlinx.android.synthetic.main.activity_login_register.*
import com.melvotor.jiuzhou.util.UserSession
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
import org.robolectric.shadows.ShadowToast
import java.io.File

/** Real-name accreditation (ID photos, portrait) and a teacher's accreditation status. */
@RunWith(RobolectricTestRunner::class)
class AccreditationTest : ScreenTest() {
    @Before
    fun start() {
        Backend.start()
        // Granted for the application up front, so no permission request comes between a photo tap
        // and the picker it opens.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
    }

    /** The picture PictureSelector hands back after the camera or the gallery. */
    private fun picture(screen: Activity) {
        // A small temp file gives the result a real path to hand over as the compressed picture.
        val file = File.createTempFile("photo", ".jpg").apply { writeBytes(byteArrayOf(-1, -40, -1, -32)) }
        // The result answers the activity the last tap started, taken off with
        // nextStartedActivity, so every photo tap needs exactly one call here.
        shadowOf(screen).receiveResult(shadowOf(screen).nextStartedActivity, Activity.RESULT_OK,
            PictureSelector.putIntentResult(arrayListOf(LocalMedia().apply { compressPath = file.path })))
        Thread.sleep(1000) // PictureSelector ignores a second open within 800 ms
    }

    @Test
    fun idPhotosAndThePortraitCompleteTheRealNameSteps() {
        // logIn returns the intent the login screen started, and the steps screen is built from it
        // with whatever extras it carries.
        val steps = Robolectric.buildActivity(RealNameAccreditActivity::class.java, Backend.logIn("13900000007", "123456")).setup().get()
        steps.findViewById<View>(R.id.mLlPortrait).performClick()
        // Before the ID step is done, the portrait step refuses with a toast and opens nothing.
        assertEquals(steps.getString(R.string.collector_portrait_limit), ShadowToast.getTextOfLatestToast())

        steps.findViewById<View>(R.id.mLlIDPhoto).performClick()
        // The ID screen is built from the intent the steps screen started, the same hand-over a
        // real tap would make.
        val idScreen = Robolectric.buildActivity(IDPhotoActivity::class.java, shadowOf(steps).nextStartedActivity).setup()
        val id = idScreen.get()
        id.findViewById<View>(R.id.mLlPositive).performClick()
        picture(id)
        id.findViewById<View>(R.id.mLlNegative).performClick()
        picture(id)
        id.findViewById<View>(R.id.mBtnCommit).performClick()
        // Name is checked before the ID number, each on the tap itself, so both toasts are read
        // without waiting.
        assertEquals("姓名不能为空", ShadowToast.getTextOfLatestToast())
        id.findViewById<EditText>(R.id.mEtName).setText("吴同学")
        id.findViewById<View>(R.id.mBtnCommit).performClick()
        assertEquals(id.getString(R.string.tip_id_card_not_allow_empty), ShadowToast.getTextOfLatestToast())
        id.findViewById<EditText>(R.id.mEtIDCard).setText("11010120050101002X")
        id.findViewById<View>(R.id.mBtnCommit).performClick()
        Backend.await { id.isFinishing }
        // The finished screen is taken through pause, stop and destroy, as the system would close
        // it, before the steps screen is read.
        idScreen.pause().stop().destroy()
        assertEquals(1, UserSession.getUser().verified)
        // The steps screen already shows the submitted number, with no new screen built.
        assertEquals("11010120050101002X", steps.findViewById<TextView>(R.id.mTvIDCardNumber).text.toString())

        steps.findViewById<View>(R.id.mLlPortrait).performClick()
        val portraitScreen = Robolectric.buildActivity(PortraitPhotoActivity::class.java, shadowOf(steps).nextStartedActivity).setup()
        val portrait = portraitScreen.get()
        portrait.findViewById<View>(R.id.mBtnTakePhoto).performClick()
        picture(portrait)
        Backend.await { portrait.isFinishing }
        portraitScreen.pause().stop().destroy()
        // A nonzero portrait_id shows the upload was stored on the saved user.
        assertTrue(UserSession.getUser().portrait_id != 0)
        assertEquals(steps.getString(R.string.collector_uploaded_portrait_photo), steps.findViewById<TextView>(R.id.mTvUploadedPortrait).text.toString())

        // both steps done, leaving the last screen goes on to the main screen
        steps.onBackPressed()
        assertEquals(MainActivity::class.java.name, shadowOf(steps).nextStartedActivity.component!!.className)
    }

    @Test
    fun aTeachersStatusScreenShowsTheSubmittedDetails() {
        Backend.logIn("13900000001", "123456")
        val intent = Intent(RuntimeEnvironment.getApplication(), TeacherAccreditStatusActivity::class.java)
            .putExtra(TeacherAccreditStatusActivity.getStatusKey(), 1)
        val status = Robolectric.buildActivity(TeacherAccreditStatusActivity::class.java, intent).setup().get()
        // Waiting on the level text ensures the server's details have reached the screen before
        // the other fields are read.
        Backend.await { status.findViewById<TextView>(R.id.mTvTeacherLevel).text.toString() == "高级讲师" }
        assertEquals("已审核通过", status.findViewById<TextView>(R.id.mTvStatus).text.toString())
        assertEquals("九州第一中学", status.findViewById<TextView>(R.id.mTvSchoolName).text.toString())
        assertFalse(status.findViewById<View>(R.id.mTvToAccredit).isShown) // re-applying is for a rejected application only
    }

    /** Signs [phone] up on the login screen's tab that [tab] picks; answers the form the sign-up hands over to. */
    private fun signUp(phone: String, tab: (LoginRegisterActivity) -> View): Intent {
        val login = Robolectric.buildActivity(LoginRegisterActivity::class.java).setup().get()
        // The tap picks the kind of sign-up, and with it the form the app hands over to.
        tab(login).performClick()
        login.mEtRegisterPhone.setText(phone)
        login.mEtRegisterPassword.setText("abc123")
        login.mTvGetVerificationCode.performClick()
        // Polls until the server has issued a code for this phone.
        Backend.await { Backend.smsCodeOrNull(phone) != null }
        login.mEtCode.setText(Backend.smsCode(phone))
        login.mBtnRegister.performClick()
        // peek waits without consuming, so the hand-over intent is still there for the return
        // below.
        Backend.await { shadowOf(login).peekNextStartedActivity() != null }
        return shadowOf(login).nextStartedActivity
    }

    /** Fills the teacher form once its choices (schools, levels, categories) have come from the server. */
    private fun fillTeacherForm(form: TeacherAccreditActivity, name: String, phone: String) {
        // schoolList is private and read by reflection; an empty list means the server's choices
        // have not arrived yet.
        val schools = TeacherAccreditActivity::class.java.getDeclaredField("schoolList").apply { isAccessible = true }
        Backend.await { (schools.get(form) as List<*>).isNotEmpty() }
        form.findViewById<View>(R.id.mTvSchool).performClick()
        PopupViews.pickInDialog("九州第一中学")
        form.findViewById<View>(R.id.mTvLevel).performClick()
        PopupViews.pickInDialog("初级讲师")
        form.findViewById<View>(R.id.mTvType).performClick()
        PopupViews.pickInDialog("创业")
        form.findViewById<View>(R.id.mTvCategory).performClick()
        // The confirm button only exists once the category popup is up, so it is waited for before
        // the tap.
        Backend.await { PopupViews.find(R.id.btnConfirm) != null }
        PopupViews.find(R.id.btnConfirm)!!.performClick()
        form.findViewById<EditText>(R.id.mEtName).setText(name)
        form.findViewById<EditText>(R.id.mEtPhone).setText(phone)
        form.findViewById<View>(R.id.mIvPhoto).performClick()
        // picture answers the photo tap and also spaces any next picker open by a second.
        picture(form)
    }

    @Test
    fun aTeacherSignsUpThroughTheAccreditationForm() {
        val phone = "13700000031"
        // The form starts from the intent sign-up handed over, through launch so its first frame
        // comes before the server's answers.
        val form = Backend.launch(TeacherAccreditActivity::class.java, signUp(phone) { it.mTvTeacherRegister }).get()
        form.findViewById<View>(R.id.mBtnCommit).performClick()
        // On an empty form, the first check to fail is the teacher level, with no server call.
        assertEquals("请选择讲师等级", ShadowToast.getTextOfLatestToast())
        fillTeacherForm(form, "孙老师", phone)
        // the taken photo opens full screen when tapped
        form.findViewById<View>(R.id.mIvPhoto).performClick()
        // Tapping a photo already taken opens the viewer, not the picker; its pager must hold that
        // one picture with a photo fragment whose view exists.
        val viewer = Backend.launch(ImageViewPagerActivity::class.java, shadowOf(form).nextStartedActivity).get()
        assertEquals(1, viewer.findViewById<androidx.viewpager.widget.ViewPager>(R.id.mVpImg).adapter!!.count)
        assertTrue(viewer.supportFragmentManager.fragments.any { it is PhotoViewFragment && it.view != null })
        form.findViewById<View>(R.id.mBtnCommit).performClick()
        Backend.await { form.isFinishing }

        // Logging in with the sign-up password shows the name from the form was stored on the new
        // account.
        Backend.logIn(phone, "abc123")
        assertEquals("孙老师", UserSession.getUser().uname)
    }

    @Test
    fun aRejectedTeacherAppliesAgainFromTheStatusScreen() {
        Backend.logIn("13900000009", "123456")
        val events = mutableListOf<RecommitAccreditEvent>()
        // The subscription lasts for the rest of the test and counts every RecommitAccreditEvent
        // sent on the bus.
        Bus.observe<RecommitAccreditEvent>().subscribe { events.add(it) }
        val intent = Intent(RuntimeEnvironment.getApplication(), TeacherAccreditStatusActivity::class.java)
            .putExtra(TeacherAccreditStatusActivity.getStatusKey(), 0)
        val status = Robolectric.buildActivity(TeacherAccreditStatusActivity::class.java, intent).setup().get()
        Backend.await { status.findViewById<TextView>(R.id.mTvStatus).text.toString() == "审核未通过" }
        status.findViewById<View>(R.id.mTvToAccredit).performClick()
        val form = Backend.launch(TeacherAccreditActivity::class.java, shadowOf(status).nextStartedActivity).get()
        fillTeacherForm(form, "钱老师", "13900000009")
        form.findViewById<View>(R.id.mBtnCommit).performClick()
        Backend.await { form.isFinishing }
        // Committing the form closes the status screen as well, and exactly one event must have
        // been sent.
        assertTrue(status.isFinishing)
        assertEquals(1, events.size)
        // A new status screen from the same intent must show the resubmission as pending, with the
        // category the popup confirmed.
        val again = Robolectric.buildActivity(TeacherAccreditStatusActivity::class.java, intent).setup().get()
        Backend.await { again.findViewById<TextView>(R.id.mTvStatus).text.toString() == "已提交认证，待审核" }
        assertEquals("网店运营", again.findViewById<TextView>(R.id.mTvCategory).text.toString())
    }

    /** Fills the school form's fields, with [idNumber] as the legal person's ID number. */
    private fun fillSchoolForm(form: SchoolAccreditActivity, idNumber: String) {
        form.findViewById<EditText>(R.id.mEtShcoolName).setText("九州艺术学校")
        form.findViewById<EditText>(R.id.mEtName).setText("郑校长")
        // idNumber is the only field a test varies, which lets it reach the ID check.
        form.findViewById<EditText>(R.id.mEtIDCard).setText(idNumber)
        form.findViewById<EditText>(R.id.mEtPhone).setText("13900000008")
        form.findViewById<EditText>(R.id.mEtAddress).setText("九州市艺术路2号")
        form.findViewById<EditText>(R.id.mEtSchoolCode).setText("JZ-ART-001")
        form.findViewById<EditText>(R.id.mEtRequestReason).setText("开设艺术课程")
    }

    /** The licence and the ID card, each picked from the gallery. */
    private fun schoolPictures(form: SchoolAccreditActivity) {
        // Each picture call answers the tap just before it, so these pairs must keep this order.
        form.findViewById<View>(R.id.mIvLicense).performClick()
        picture(form)
        form.findViewById<View>(R.id.mIvIDCard).performClick()
        picture(form)
    }

    @Test
    fun aSchoolSignsUpThroughTheAccreditationForm() {
        val phone = "13700000041"
        val form = Backend.launch(SchoolAccreditActivity::class.java, signUp(phone) { it.mTvSchoolSettle }).get()
        // The phone used at sign-up is carried into the form.
        assertEquals(phone, form.findViewById<TextView>(R.id.mTvPhoneNumber).text.toString())
        // Example: a 17-digit number fails the ID check before the licence check is reached.
        fillSchoolForm(form, "11010119700101001")
        form.findViewById<View>(R.id.mBtnCommit).performClick()
        assertEquals("请输入正确的身份证号", ShadowToast.getTextOfLatestToast())
        form.findViewById<EditText>(R.id.mEtIDCard).setText("110101197001010011")
        form.findViewById<View>(R.id.mBtnCommit).performClick()
        // With the ID valid, the next check to fail is the missing licence picture.
        assertEquals("请上传营业执照", ShadowToast.getTextOfLatestToast())
        schoolPictures(form)
        form.findViewById<View>(R.id.mBtnCommit).performClick()
        Backend.await { form.isFinishing }
        // A school's sign-up ends back on the login screen instead of a main screen.
        assertEquals(LoginRegisterActivity::class.java.name, shadowOf(form).nextStartedActivity.component!!.className)

        Backend.logIn(phone, "abc123")
        // 4 is the group the test expects the server to store for this school sign-up.
        assertEquals(4, UserSession.getUser().user_group_id)
    }

    @Test
    fun aRejectedSchoolSeesItsDetailsAndAppliesAgain() {
        Backend.logIn("13900000008", "123456")
        val events = mutableListOf<RecommitAccreditEvent>()
        Bus.observe<RecommitAccreditEvent>().subscribe { events.add(it) }
        val intent = Intent(RuntimeEnvironment.getApplication(), SchoolAccreditStatusActivity::class.java)
            .putExtra(SchoolAccreditStatusActivity.statusExtraKey, 2)
        val status = Robolectric.buildActivity(SchoolAccreditStatusActivity::class.java, intent).setup().get()
        // Waiting on the school name ensures the stored application has reached the screen before
        // the other fields are read.
        Backend.await { status.findViewById<TextView>(R.id.mTvSchoolName).text.toString() == "九州艺术学校" }
        assertEquals("审核未通过", status.findViewById<TextView>(R.id.mTvStatus).text.toString())
        assertEquals("JZ-ART-001", status.findViewById<TextView>(R.id.mTvSchoolCode).text.toString())
        val grid = status.findViewById<RecyclerView>(R.id.mRvImg)
        // Measuring and laying the grid out by hand makes it create its item views now, so
        // childCount counts both stored pictures.
        grid.measure(0, 0); grid.layout(0, 0, 720, 1000)
        assertEquals(2, grid.childCount)

        status.findViewById<View>(R.id.mTvToAccredit).performClick()
        val form = Backend.launch(SchoolAccreditActivity::class.java, shadowOf(status).nextStartedActivity).get()
        fillSchoolForm(form, "110101197001010011")
        schoolPictures(form)
        form.findViewById<View>(R.id.mBtnCommit).performClick()
        Backend.await { form.isFinishing }
        // As for the teacher, committing closes the status screen and sends exactly one recommit
        // event.
        assertTrue(status.isFinishing)
        assertEquals(1, events.size)
        // A new status screen from the same intent must now show the new application as pending.
        val again = Robolectric.buildActivity(SchoolAccreditStatusActivity::class.java, intent).setup().get()
        Backend.await { again.findViewById<TextView>(R.id.mTvStatus).text.toString() == "已提交认证，待审核" }
    }
}
