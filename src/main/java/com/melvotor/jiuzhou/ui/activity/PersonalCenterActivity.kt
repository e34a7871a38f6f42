/*
 * Loads the signed-in user's profile into editable fields, lets the user change avatar, nickname
 * and gender, pick a school and class, and sends the changes back through ProfilePresenter.
 * Startup runs a chain: initData requests the profile, showPersonalInfo fills the views and
 * requests the school list, and showSchools finally reveals the content. Saving either goes
 * straight to savePersonalInfo or, when a new avatar was picked, uploads it first and saves from
 * showUploadedPhoto. The save click and the upload callback share mMap, so the request body is
 * built in the click and finished in the callback.
 */
package com.melvotor.jiuzhou.ui.activity

import android.Manifest
import android.content.Intent
import android.text.InputType
import android.text.TextUtils
import android.view.View
import android.widget.Toast
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureConfig
import com.qmuiteam.qmui.widget.dialog.QMUIDialog
import com.qmuiteam.qmui.widget.dialog.QMUIDialogAction
import com.melvotor.baselib.callback.PermissionListener
import com.melvotor.baselib.common.mvp.BaseMVPActivityWithTop
import com.melvotor.baselib.ext.setOnClick
import com.melvotor.baselib.ext.setVisible
import com.melvotor.baselib.util.AppUtils
import com.melvotor.baselib.util.DialogHelper
import com.melvotor.baselib.util.ImageLoader
import com.melvotor.jiuzhou.R
import com.melvotor.jiuzhou.config.AppConstants
import com.melvotor.jiuzhou.model.entity.PersonalInfo
import com.melvotor.jiuzhou.model.entity.School
import com.melvotor.jiuzhou.model.entity.SchoolClass
import com.melvotor.jiuzhou.model.event.UpdatePersonalInfoEvent
import com.melvotor.jiuzhou.presenter.ProfilePresenter
import com.melvotor.jiuzhou.presenter.view.ProfileEditView
import com.melvotor.jiuzhou.util.PictureHelper
import com.melvotor.jiuzhou.util.UserSession
import com.eightbitlab.rxbus.Bus
import kotlinx.android.synthetic.main.activity_personal_center.*

class PersonalCenterActivity : BaseMVPActivityWithTop<ProfilePresenter>(), ProfileEditView {

    override fun getLayoutId(): Int =
        R.layout.activity_personal_center

    // Request body for savePersonalInfo; filled by the save click and, after an avatar upload,
    // extended with avatar_id in showUploadedPhoto.
    private lateinit var mMap: HashMap<String, Any>

    // Id of the school picked in the picker; 0 means none picked, which blocks the class picker.
    private var schoolId: Int = 0
    // Gender code sent as "sex": 1 for 男, 2 for 女, 0 until the profile or the gender dialog sets
    // it.
    private var sex: Int = 0
    // mSchoolList and mSchoolNameList share indexes, so schoolIndex selects from both.
    private lateinit var mSchoolList: MutableList<School>
    private lateinit var mSchoolNameList: MutableList<String>
    // mClassList and mClassNameList share indexes; classIndex selects from both.
    private lateinit var mClassList: MutableList<SchoolClass>
    private lateinit var mClassNameList: MutableList<String>
    // School ids sent as "school_ids", taken from the loaded profile rather than from the picker.
    private lateinit var mSchoolIdList: MutableList<Int>
    // Selected positions in the gender, school and class dialogs; -1 means nothing selected.
    private var genderIndex = -1
    private var schoolIndex = -1
    private var classIndex = -1
    // Local path of the newly picked avatar; non-empty makes the save click upload it before
    // saving.
    private var avatarPath: String = ""
    // Server URL of the uploaded avatar, copied into the session user once the save succeeds.
    private var avatarUrl: String = ""

    // The lists and map must exist before the presenter calls back into showPersonalInfo or
    // showSchools, which clear and fill them.
    override fun initData() {
        mSchoolList = ArrayList()
        mSchoolNameList = ArrayList()
        mSchoolIdList = ArrayList()
        mClassList = ArrayList()
        mClassNameList = ArrayList()
        mMap = HashMap()
        stateView?.showLoading()
        presenter.loadPersonalInfo()
    }

    // For the student group, hides the school and introduction fields and shows the joined-classes
    // row and the add-class row instead.
    override fun initPresenter() {
        if (UserSession.getUser().user_group_id == AppConstants.USER_GROUP_STUDENT) {
            mTvSchool.setVisible(false)
            mEtIntroduce.setVisible(false) //介绍框
            mTvClass.setVisible(true)
            mTvTip.setText("已加入的班级")
            mLlAddClass.setVisible(true)
        }
    }

    override fun initListener() {
        // Retry restarts the whole startup chain from the profile request.
        stateView?.setOnRetryClickListener {
            presenter.loadPersonalInfo()
        }

        mLlAvatar.setOnClick {
            //修改头像
            requestAvatarPermission()
        }

        mTvName.setOnClick {
            //修改昵称
            val builder = QMUIDialog.EditTextDialogBuilder(this)
            builder
                    .setTitle("修改昵称")
                    .setPlaceholder("在此输入您的昵称")
                    .setInputType(InputType.TYPE_CLASS_TEXT)
                    .addAction("取消", NicknameCancelAction()).addAction("确定", QMUIDialogAction.ActionListener { dialog, index ->
                        val text = builder.editText.text.toString()
                        // Returning without dismiss keeps the dialog open so the user can correct
                        // the input.
                        if (TextUtils.isEmpty(text)) {
                            Toast.makeText(this@PersonalCenterActivity, R.string.name_empty, Toast.LENGTH_SHORT)
                                    .show()
                            return@ActionListener
                        }
                        // A 15-character name passes; 16 characters are rejected.
                        if (text.length > 15) {
                            Toast.makeText(this@PersonalCenterActivity, R.string.personal_name_too_long, Toast.LENGTH_SHORT)
                                    .show()
                            return@ActionListener
                        }
                        // Only the label changes here; the name reaches the server when Save is
                        // pressed.
                        mTvName.text = text
                        dialog.dismiss()
                    }
                    ).show()
            //设置原始内容并光标定位到结尾
            builder.editText.setText(mTvName.text.toString())
            builder.editText.setSelection(builder.editText.text.toString().length)
        }

        mLlGender.setOnClick {
            //修改性别
            val items = arrayOf<CharSequence>("男", "女")
            val builder = QMUIDialog.CheckableDialogBuilder(this)
            // With genderIndex still -1, no item starts checked.
            builder.setCheckedIndex(genderIndex)
                    .addItems(items, { dialog, which ->
                        val item = items[which]
                        // Maps the chosen label to the sex code, e.g. which = 1 gives "女" and sex
                        // = 2.
                        when (item) {
                            "男" -> {
                                sex = 1
                            }
                            "女" -> {
                                sex = 2
                            }
                        }
                        genderIndex = which
                        mTvGender.text = items[which]
                        dialog.dismiss()
                    })
                    .show()
        }

        mTvChooseSchool.setOnClick {
            //选择学校
            showSchoolPicker()
        }

        mTvChooseClass.setOnClick {
            //选择班级
            if (schoolId == 0) {
                Toast.makeText(this, "请先选择学校", Toast.LENGTH_SHORT).show()
                return@setOnClick
            }
            // A class already chosen means mClassNameList still holds this school's classes, so
            // the picker reopens without a reload.
            if (classIndex != -1) {
                showClassPicker()
                return@setOnClick
            }
            // The result comes back through showClasses, which opens the picker.
            showTip(R.string.class_loading)
            presenter.loadClassList(schoolId)
        }

        mTvAddClass.setOnClick {
            //加入班级
            if (schoolIndex == -1) {
                Toast.makeText(this, "请选择学校", Toast.LENGTH_SHORT).show()
                return@setOnClick
            }
            if (classIndex == -1) {
                Toast.makeText(this, "请选择班级", Toast.LENGTH_SHORT).show()
                return@setOnClick
            }

            showTip(R.string.save_tip)
            // Joins the class whose id sits at classIndex in mClassList.
            presenter.addToAlbum(mClassList[classIndex].id)
        }

        mBtnSave.setOnClick {
            val name = mTvName.text.toString()
            val introduce = mEtIntroduce.text.toString()
            // Clearing drops an avatar_id left over from an earlier save.
            mMap.clear()
            mMap.put("uname", name)
            mMap.put("sex", sex)
            mMap.put("intro", introduce)
            // Uses the profile's school ids, not the school chosen in the picker.
            mMap.put("school_ids", mSchoolIdList.toTypedArray())
            // With a new avatar, saving waits for the upload; showUploadedPhoto adds avatar_id and
            // then saves.
            if (!TextUtils.isEmpty(avatarPath)) {
                showTip(R.string.uploading_photo)
                presenter.uploadPhoto(avatarPath)
                return@setOnClick
            }

            showTip(R.string.save_tip)
            presenter.savePersonalInfo(mMap)
        }
    }

    private fun showSchoolPicker() {
        val builder = QMUIDialog.CheckableDialogBuilder(this)
        builder.setCheckedIndex(schoolIndex)
                .addItems(mSchoolNameList.toTypedArray(),
                        { dialog, index ->
                            if (schoolIndex == index) {
                                dialog.dismiss()
                                return@addItems
                            }
                            schoolIndex = index
                            // A new school invalidates the class choice, so the next class tap
                            // reloads the list for that school.
                            classIndex = -1
                            mTvChooseClass.setText(R.string.choose_class)
                            mTvChooseSchool.text = mSchoolNameList[index]
                            schoolId = mSchoolList[index].id
                            dialog.dismiss()
                        }).show()
    }

    private fun showClassPicker() {
        val builder = QMUIDialog.CheckableDialogBuilder(this)
        builder.setCheckedIndex(classIndex)
                .addItems(mClassNameList.toTypedArray(), { dialog, which ->
                    classIndex = which
                    mTvChooseClass.text = mClassNameList[which]
                    dialog.dismiss()
                })
                .show()
    }

    private fun requestAvatarPermission() {
        // On success the gallery opens, and its result comes back through onActivityResult.
        requestPermissions(AppConstants.REQUIRED_PERMISSIONS, object : PermissionListener {
            override fun onGranted() {
                //图库
                PictureHelper.openGalleryImage(this@PersonalCenterActivity, true, false)
            }

            override fun onDenied(deniedPermissions: List<String>) {
                // One toast per denied permission; read and write storage share a message, so
                // denying both shows it twice.
                deniedPermissions.forEach {
                    when (it) {
                        Manifest.permission.CAMERA -> {
                            Toast.makeText(this@PersonalCenterActivity, R.string.permission_camera, Toast.LENGTH_SHORT).show()
                        }
                        Manifest.permission.READ_EXTERNAL_STORAGE -> {
                            Toast.makeText(this@PersonalCenterActivity, R.string.permission_storage,
                                    Toast.LENGTH_SHORT).show()
                        }
                        Manifest.permission.WRITE_EXTERNAL_STORAGE -> {
                            Toast.makeText(this@PersonalCenterActivity, R.string.permission_storage,
                                    Toast.LENGTH_SHORT).show()
                        }
                    }
                }
            }
        })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (resultCode) {
            RESULT_OK -> {
                when (requestCode) {
                    PictureConfig.CHOOSE_REQUEST -> {
                        // 图片选择结果回调
                        val selectList = PictureSelector.obtainMultipleResult(data)

                        // Takes the cutPath of the first selected item; the image is only shown
                        // locally until Save uploads it.
                        avatarPath = selectList[0].cutPath

                        ImageLoader.loadRounded(this, 3, avatarPath, mIvAvatar)

                    }
                }
            }
        }
    }

    // Empty callback for the timed tip after saving, where nothing follows the tip.
    private object NoOpAction : () -> Unit {
        override fun invoke() {
        }
    }

    // Cancel simply dismisses the nickname dialog without changing the label.
    private class NicknameCancelAction : QMUIDialogAction.ActionListener {
        override fun onClick(dialog: QMUIDialog, i: Int) {
            dialog.dismiss()
        }
    }

    override fun getStateContentView(): View {
        return mLlContent
    }

    override fun hasStateView(): Boolean {
        return true
    }

    override fun getTitleResId(): Int {
        return R.string.personal_center_title
    }

    override fun createPresenter(): ProfilePresenter {
        val presenter = ProfilePresenter()
        presenter.attachView(this, this)
        return presenter
    }

    override fun getTopBarLayoutId(): Int {
        return R.layout.top_bar_layout
    }

    // Switches the state view to its retry screen, whose listener calls loadPersonalInfo again.
    override fun showError(msg: String) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show()
        stateView?.showRetry()
    }

    override fun showPersonalInfo(personalInfo: PersonalInfo) {
        ImageLoader.loadRounded(this, 3, personalInfo.avatar_original, mIvAvatar)
        mTvName.text = personalInfo.uname
        sex = personalInfo.sex
        when (personalInfo.sex) {
            1 -> {
                mTvGender.text = "男"
                genderIndex = 0
            }

            2 -> {
                mTvGender.text = "女"
                genderIndex = 1
            }
        }
        mTvPhone.text = personalInfo.phone
        mEtIntroduce.setText(personalInfo.intro)
        // A reload fills the school ids anew.
        mSchoolIdList.clear()
        // The school group gets no school row, and mSchoolIdList stays empty.
        if (UserSession.getUser().user_group_id == AppConstants.USER_GROUP_SCHOOL) {
            mLlSchool.setVisible(false)
        } else {
            val school = personalInfo.school
            // For teachers the school row becomes a plain, disabled label showing their one
            // school.
            if (UserSession.getUser().user_group_id == AppConstants.USER_GROUP_TEACHER) {
                mTvSchool.setBackgroundResource(0)
                mTvSchool.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null)
                mTvSchool.setPadding(0, AppUtils.dpToPx(8), 0, AppUtils.dpToPx(8))
                mTvSchool.isEnabled = false //禁用不可编辑
                // A teacher with is_sys_teacher == 1 is sent school id 0 and shown as 平台.
                if (UserSession.getUser().is_sys_teacher == 1) {
                    mSchoolIdList.add(0)
                    mTvSchool.text = "平台"
                } else {
                    mSchoolIdList.add(school[0].id)
                    mTvSchool.text = school[0].title
                }
            } else {
                // Other groups send every school in the profile.
                for (schoolItem in school) {
                    mSchoolIdList.add(schoolItem.id)
                }
                var albumTitles = ""
                var position = 0
                // Joins class titles with 、, e.g. ["A", "B"] gives "A、B".
                for (albumTitle in personalInfo.album_titles) {
                    if (position == 0) {
                        albumTitles += albumTitle
                    } else {
                        albumTitles += "、" + albumTitle
                    }
                    position++
                }
                mTvClass.text = albumTitles
            }
        }
        // Continues the startup chain; the content stays hidden until showSchools runs.
        presenter.loadSchoolList()
    }

    // The only place in this class that shows the content, so a failed school load leaves the
    // loading or retry view up.
    override fun showSchools(schools: List<School>) {
        mSchoolList.clear()
        mSchoolNameList.clear()
        mSchoolList.addAll(schools)
        for (school in mSchoolList) {
            mSchoolNameList.add(school.title)
        }
        stateView?.showContent()
    }

    override fun showClasses(classes: List<SchoolClass>) {
        // An empty result keeps the earlier lists and opens no picker.
        if (classes.isEmpty()) {
            Toast.makeText(this, "班级列表为空", Toast.LENGTH_SHORT).show()
            return
        }
        mClassList.clear()
        mClassNameList.clear()
        mClassList.addAll(classes)
        for (schoolClass in mClassList) {
            // Status 0, 1 and 2 add pending, approved and rejected tags, -1 shows the bare title,
            // and any other status gives an empty label.
            val title = when (schoolClass.status) {
                0 -> schoolClass.album_title + " (审核中)"
                1 -> schoolClass.album_title + " (已通过)"
                2 -> schoolClass.album_title + " (已拒绝)"
                -1 -> schoolClass.album_title
                else -> ""
            }
            mClassNameList.add(title)
        }
        // Opens the picker right after a fresh load.
        showClassPicker()
    }

    // Mirrors the saved values into the session user so other screens see them without a reload.
    override fun onInfoSaved() {
        val user = UserSession.getUser()
        if (!TextUtils.isEmpty(avatarUrl)) {
            user.userface = avatarUrl
        }
        user.uname = mTvName.text.toString()
        // The session stores the displayed gender text, not the numeric code sent to the server.
        user.sex = mTvGender.text.toString()
        user.intro = mEtIntroduce.text.toString()
        UserSession.updateUser(user)
        // Tells listeners on the bus that the profile changed.
        Bus.send(UpdatePersonalInfoEvent())
        DialogHelper.showTimedTip(this, R.string.save_success, NoOpAction)
    }

    override fun showAlbumAdded() {
        // Once the class is joined, the callback clears both pickers so another class can be added
        // from scratch.
        DialogHelper.showTimedTip(this, R.string.add_success, object : () -> Unit {
            override fun invoke() {
                mTvChooseSchool.text = "请选择学校"
                mTvChooseClass.text = "请选择班级"
                schoolId = 0
                schoolIndex = -1
                classIndex = -1
            }
        })
    }

    override fun getStatusBarColor(): Int {
        return R.color.white
    }

    override fun isLightStatusBar(): Boolean {
        return true
    }

    // Second step of a save with a new avatar: saves mMap as built by the save click plus the
    // uploaded file's id.
    override fun showUploadedPhoto(fileId: Int, fileUrl: String) {
        avatarUrl = fileUrl
        mMap.put("avatar_id", fileId)
        showTip(R.string.save_tip)
        presenter.savePersonalInfo(mMap)
    }

}
