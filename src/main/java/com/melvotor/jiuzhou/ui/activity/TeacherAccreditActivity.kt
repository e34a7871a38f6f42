/*
 * Loads the school, teacher-level and course-category options through the presenter and lets the
 * user pick from them in checkable dialogs and a category popup. The flow runs from initData to
 * loadTeacherAccredit, and the presenter's reply in showTeacherAccredit fills the option lists. On
 * commit the form is checked and the shared params map is filled, then the photo is uploaded.
 * showUploadedFile adds the attachment id and sends either a teacher registration or a resubmitted
 * accreditation. The presenter answers with onTeacherRegistered or showSaveSuccess, each of which
 * closes this screen and the one below it.
 */
package com.melvotor.jiuzhou.ui.activity

import android.Manifest
import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.text.TextUtils
import com.melvotor.baselib.callback.PermissionListener
import com.melvotor.baselib.common.BaseActivity
import com.melvotor.baselib.common.mvp.BaseMVPActivityWithTop
import com.melvotor.baselib.ext.setOnClick
import com.melvotor.baselib.ext.setVisible
import com.melvotor.baselib.util.DialogHelper
import com.melvotor.baselib.util.ImageLoader
import com.melvotor.jiuzhou.R
import com.melvotor.jiuzhou.config.AppConstants
import com.melvotor.jiuzhou.model.entity.School
import com.melvotor.jiuzhou.model.entity.TeacherAccredit
import com.melvotor.jiuzhou.model.entity.UploadFileResult
import com.melvotor.jiuzhou.model.event.RecommitAccreditEvent
import com.melvotor.jiuzhou.popup.CourseSelectInCenterPopup
import com.melvotor.jiuzhou.presenter.TeacherAccreditPresenter2
import com.melvotor.jiuzhou.presenter.view.AccreditSaveView
import com.melvotor.jiuzhou.util.TextUtil
import com.melvotor.jiuzhou.util.PictureHelper
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureConfig
import com.qmuiteam.qmui.widget.dialog.QMUIDialog
import com.eightbitlab.rxbus.Bus
import kotlinx.android.synthetic.main.activity_accredit.*
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.toast

/**
 * 教师认证界面
 */
class TeacherAccreditActivity : BaseMVPActivityWithTop<TeacherAccreditPresenter2>(), AccreditSaveView {

    /**
     * Row 0 of the school dialog is the "平台教师" entry that showTeacherAccredit inserts with id 0,
     * so these defaults (index 0, schoolId 0) agree before any pick.
     */
    private var schoolIndex : Int = 0
    /**
     * -1 leaves no level checked in the dialog; teacherLevelId -1 is the value that makes commit
     * refuse.
     */
    private var levelIndex : Int = -1
    private var typeIndex : Int = 0
    /**
     * 0 means no category picked yet; commit refuses while it is 0, and a course-type change
     * resets it to 0.
     */
    private var categoryIndex : Int = 0
    private var schoolId : Int = 0
    private var teacherLevelId : Int = -1
    private lateinit var categoryPopup : CourseSelectInCenterPopup
    private lateinit var schoolList : MutableList<School>
    private lateinit var levelList : MutableList<TeacherAccredit.TeacherLevel>
    private lateinit var courseTypeList : MutableList<TeacherAccredit.CurrencyCategory>
    private lateinit var schoolNameList : MutableList<String>
    private lateinit var levelNameList : MutableList<String>
    private lateinit var courseTypeNameList : MutableList<String>
    /**
     * An empty path means no photo, so tapping the photo opens the picker instead of the preview
     * and commit is refused.
     */
    private var photoPath = ""
    /**
     * Filled in the commit click and completed with attach_id in showUploadedFile, so it must
     * outlive the upload round trip.
     */
    private lateinit var params : HashMap<String, Any>
    /**
     * These four credentials are read from the intent only in registration mode and sent only
     * then.
     */
    private var phone = ""
    private var password = ""
    private var code = ""
    private var openId = ""
    private var isRegister = false

    override fun getLayoutId(): Int = R.layout.activity_accredit

    override fun isLightStatusBar() = true

    override fun getStatusBarColor(): Int = com.luck.picture.lib.R.color.white

    override fun createPresenter(): TeacherAccreditPresenter2 =
            TeacherAccreditPresenter2().apply { attachView(this@TeacherAccreditActivity,this@TeacherAccreditActivity) }

    override fun hasStateView() = true

    override fun getStateContentView() = mLlContent

    override fun getTopBarLayoutId() = R.layout.layout_top_bar_white

    override fun getTitleResId() = R.string.teacher_accredit

    override fun initView() {
        // Must exist before initListener registers its confirm listener and before
        // showTeacherAccredit binds the first course type.
        categoryPopup = CourseSelectInCenterPopup(this)
    }

    override fun initData() {
        schoolList = arrayListOf()
        schoolNameList = arrayListOf()
        levelList = arrayListOf()
        levelNameList = arrayListOf()
        courseTypeList = arrayListOf()
        courseTypeNameList = arrayListOf()
        params = hashMapOf()
        isRegister = intent.getBooleanExtra(isRegisterKey,false)
        if (isRegister) {
            phone = intent.getStringExtra(phoneKey)
            password = intent.getStringExtra(passwordKey)
            code = intent.getStringExtra(codeKey)
            openId = intent.getStringExtra(openIdKey)
        }
        // The lists above must be created first, because the presenter's reply in
        // showTeacherAccredit appends to them.
        presenter.loadTeacherAccredit()
    }

    override fun initListener() {
        // A failed load can be retried from the state view, which runs the same request again.
        stateView?.setOnRetryClickListener { presenter.loadTeacherAccredit() }
        mTvSchool.setOnClick {
            val builder = QMUIDialog.CheckableDialogBuilder(this)
            builder.setCheckedIndex(schoolIndex)
            builder.addItems(schoolNameList.toTypedArray(), DialogInterface.OnClickListener { dialog, which ->
                schoolIndex = which
                mTvSchool.text = schoolNameList[which]
                schoolId = schoolList[which].id
                dialog.dismiss()
            })
            builder.show()
        }

        mTvLevel.setOnClick {
            val builder = QMUIDialog.CheckableDialogBuilder(this)
            builder.setCheckedIndex(levelIndex)
            builder.addItems(levelNameList.toTypedArray(), DialogInterface.OnClickListener { dialog, which ->
                levelIndex = which
                mTvLevel.text = levelNameList[which]
                teacherLevelId = levelList[which].id
                dialog.dismiss()
            })
            builder.show()
        }

        mTvType.setOnClick {
            val builder = QMUIDialog.CheckableDialogBuilder(this)
            builder.setCheckedIndex(typeIndex)
            builder.addItems(courseTypeNameList.toTypedArray(), DialogInterface.OnClickListener { dialog, which ->
                if (typeIndex == which) {
                    dialog.dismiss()
                    return@OnClickListener
                }
                typeIndex = which
                mTvType.text = courseTypeNameList[which]
                categoryPopup.bindCategory(courseTypeList[which])
                mTvCategory.text = "请选择"
                categoryIndex = 0
                dialog.dismiss()
            })
            builder.show()
        }

        mTvCategory.setOnClick {
            categoryPopup.show()
        }

        categoryPopup.setConfirmListener(object : CourseSelectInCenterPopup.ConfirmListener {
            override fun onConfirm(main : String, sub : String, which : Int) {
                // The label shows the sub category unless it is "不限", in which case it shows the
                // main one; the popup's index is kept for commit.
                mTvCategory.text = if (sub != "不限") sub else main
                categoryIndex = which
            }

        })

        mIvPhoto.setOnClick {
            // With a photo, a tap previews it full screen; without one, it asks for permissions
            // and then opens the gallery.
            if (!TextUtils.isEmpty(photoPath)) startActivity<ImageViewPagerActivity>("imgUrls" to arrayListOf(photoPath)) else askCameraAndStoragePermissions()
        }

        mIvDeletePhoto.setOnClick {
            // Clearing the path restores the camera icon and makes commit refuse again until a new
            // photo is chosen.
            photoPath = ""
            mIvDeletePhoto.setVisible(false)
            mIvPhoto.setImageResource(R.drawable.camera)
        }

        mBtnCommit.setOnClick {
            val name = mEtName.text.toString()
            val phone = mEtPhone.text.toString()
            // Checks run in order and only the first failure is shown. For example, with a level
            // chosen but category still 0, the category toast appears even if the name is empty.
            when{
                teacherLevelId == -1 -> toast(R.string.teacher_select_level)
                categoryIndex == 0 -> toast(R.string.teacher_select_category)
                TextUtils.isEmpty(name) -> toast(R.string.teacher_real_name)
                TextUtils.isEmpty(phone) -> toast(R.string.teacher_phone)
                !TextUtil.isMatch(phone) -> toast("请输入正确的手机号")
                TextUtils.isEmpty(photoPath) -> toast(R.string.teacher_photo)
                else -> {
                    // Clearing drops values left from an earlier attempt before this one is built.
                    params.clear()
                    if (isRegister) {
                        params["code"] = code.toInt()
                        // this.phone is the registration phone from the intent; the local phone,
                        // typed in the form, is sent separately as "phone".
                        params["login"] = this.phone
                        if (!TextUtils.isEmpty(openId)) params["openid"] = openId
                        params["password"] = password
                    }
                    params["mhm_id"] = schoolId
                    params["teacher_level_id"] = teacherLevelId
                    params["currency_category_id"] = categoryIndex
                    params["name"] = name
                    params["phone"] = phone
                    // Submission continues in showUploadedFile once the presenter reports the
                    // upload.
                    showTip(R.string.wait)
                    presenter.uploadFile(photoPath)
                }
            }
        }
    }

    private fun askCameraAndStoragePermissions() {
        requestPermissions(AppConstants.REQUIRED_PERMISSIONS, object : PermissionListener{
            override fun onGranted() {
                // The picked image comes back through onActivityResult.
                PictureHelper.openGalleryImage(this@TeacherAccreditActivity, false, false)
            }

            override fun onDenied(deniedPermissions : List<String>) {
                deniedPermissions.forEach {
                    when(it){
                        // One toast per denied permission, so denying both storage permissions
                        // shows the storage toast twice.
                        Manifest.permission.READ_EXTERNAL_STORAGE,Manifest.permission.WRITE_EXTERNAL_STORAGE -> toast(R.string.permission_storage)
                        Manifest.permission.CAMERA -> toast(R.string.permission_camera)
                    }
                }
            }
        })
    }

    override fun showTeacherAccredit(teacherAccredit : TeacherAccredit) {
        stateView?.showContent()
        // Server schools are appended first, then the platform entry is inserted at index 0 so it
        // matches the schoolIndex and schoolId defaults.
        schoolList.addAll(teacherAccredit.school)
        schoolList.add(0, School(0, "平台教师"))
        schoolList.forEach { schoolNameList.add(it.title) }
        levelList.addAll(teacherAccredit.teacher_level)
        levelList.forEach { levelNameList.add(it.title) }
        courseTypeList.addAll(teacherAccredit.currency_category)
        courseTypeList.forEach { courseTypeNameList.add(it.title) }
        // The first course type is shown and bound to match typeIndex 0.
        mTvType.text = courseTypeNameList[0]
        categoryPopup.bindCategory(courseTypeList[0])
    }

    override fun onActivityResult(requestCode : Int, resultCode : Int, data : Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only a successful gallery result is handled; the first selected item's compressed path
        // becomes the photo.
        if (resultCode == Activity.RESULT_OK && requestCode == PictureConfig.CHOOSE_REQUEST) {
            val selectList = PictureSelector.obtainMultipleResult(data)
            photoPath = selectList[0].compressPath
            ImageLoader.load(this, photoPath, mIvPhoto)
            mIvDeletePhoto.setVisible(true)
        }
    }

    override fun showUploadedFile(uploadFileResult : UploadFileResult) {
        // The upload id is sent as a one-element list under attach_id, next to the fields set in
        // the commit click.
        params["attach_id"] = arrayListOf(uploadFileResult.attach_id)
        dismissLoading()
        showTip(R.string.tip_commit_verification)
        // isRegister, taken from the intent, chooses between creating the teacher account and
        // resubmitting accreditation with the same params.
        if (isRegister) presenter.registerTeacher(params) else presenter.recommitTeacherAccredit(params)
    }

    override fun showSaveSuccess() {
        dismissLoading()
        DialogHelper.showTimedTip(this, R.string.recommit_accred_success, {
            // After the timed tip, the activity just below this one in the stack is closed, then
            // this one, and then the resubmit event is posted.
            BaseActivity.activityStack[BaseActivity.activityStack.size - 2].finish()
            finish()
            Bus.send(RecommitAccreditEvent())
        })
    }

    override fun onTeacherRegistered() {
        dismissLoading()
        DialogHelper.showTimedTip(this, R.string.accred_success, {
            // Both this screen and the one beneath it are closed before the login/register screen
            // is started.
            BaseActivity.activityStack[BaseActivity.activityStack.size - 2].finish()
            finish()
            startActivity<LoginRegisterActivity>()
        })
    }

    companion object {
        /**
         * Intent extra keys that initData reads; the phone, password, code and openId ones are
         * read only when the isRegister extra is true.
         */
        val isRegisterKey = "isRegister"
        val phoneKey = "phoneNumber"
        val passwordKey = "password"
        val codeKey = "code"
        val openIdKey = "openId"
    }
}
