/*
 * Lets the user take a portrait photo and registers it as their profile portrait in two server
 * steps. The button asks for camera and storage permissions, then opens the camera through
 * PictureHelper. The result reaches onActivityResult, whose compressed path goes to
 * presenter.uploadFile. The presenter answers with showUploadedPortrait, which keeps the
 * attachment id in portraitId and calls uploadPortrait. On success onPortraitSaved writes the id
 * into the session user, posts a bus event and closes the screen, while failures arrive as a toast
 * through showPortraitError.
 */
package com.melvotor.jiuzhou.ui.activity

import com.eightbitlab.rxbus.Bus
import android.Manifest
import android.app.Activity
import android.content.Intent
import android.widget.Toast
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureConfig
import com.melvotor.baselib.callback.PermissionListener
import com.melvotor.baselib.common.mvp.BaseMVPActivityWithTop
import com.melvotor.baselib.ext.setOnClick
import com.melvotor.baselib.util.DialogHelper
import com.melvotor.jiuzhou.R
import com.melvotor.jiuzhou.config.AppConstants
import com.melvotor.jiuzhou.model.entity.UploadFileResult
import com.melvotor.jiuzhou.model.event.UploadPortraitPhotoEvent
import com.melvotor.jiuzhou.presenter.PortraitPresenter
import com.melvotor.jiuzhou.presenter.view.PortraitView
import com.melvotor.jiuzhou.util.PictureHelper
import com.melvotor.jiuzhou.util.UserSession
import kotlinx.android.synthetic.main.activity_portrait_photo.*

class PortraitPhotoActivity : BaseMVPActivityWithTop<PortraitPresenter>(), PortraitView {

    // Holds the attachment id between the file upload and the save callback; it stays 0 until
    // showUploadedPortrait runs.
    private var portraitId: Int = 0

    override fun getTitleResId() = R.string.title_activity_photo

    override fun createPresenter(): PortraitPresenter {
        return PortraitPresenter().apply {
            attachView(this@PortraitPhotoActivity, this@PortraitPhotoActivity)
        }
    }

    override fun showPortraitError(msg: String) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show()
    }

    override fun onPortraitSaved() {
        // The session update, bus event and finish happen only after the timed tip has run its
        // course, so the user sees the confirmation before the screen closes.
        DialogHelper.showTimedTip(this, R.string.portrait_saved, {
            UserSession.getUser().apply {
                // portraitId is copied into the cached user so the rest of the app sees the new
                // portrait without reloading the user.
                portrait_id = portraitId
                UserSession.updateUser(this)
            }
            Bus.send(UploadPortraitPhotoEvent())
            finish()
        })
    }

    override fun showUploadedPortrait(uploadFileResult: UploadFileResult) {
        // The id of the uploaded file, not its path, is what uploadPortrait sends for the second
        // step.
        portraitId = uploadFileResult.attach_id
        showTip(R.string.validating_portrait)
        presenter.uploadPortrait(portraitId)
    }

    override fun initListener() {
        mBtnTakePhoto.setOnClick {
            requestPermissions(AppConstants.REQUIRED_PERMISSIONS, object : PermissionListener {
                override fun onGranted() {
                    PictureHelper.openCameraImage(this@PortraitPhotoActivity)
                }

                override fun onDenied(deniedPermissions: List<String>) {
                    // Each denied permission gets its own toast; the two storage permissions share
                    // one message.
                    deniedPermissions.forEach {
                        when (it) {
                            Manifest.permission.CAMERA -> Toast.makeText(this@PortraitPhotoActivity, R.string.permission_denied_camera, Toast.LENGTH_SHORT).show()
                            Manifest.permission.READ_EXTERNAL_STORAGE,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE ->
                                Toast.makeText(this@PortraitPhotoActivity, R.string.permission_denied_storage, Toast.LENGTH_SHORT).show()
                        }
                    }
                }
            })
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == PictureConfig.CHOOSE_REQUEST) {
                // 图片选择结果回调
                val selectList = PictureSelector.obtainMultipleResult(data)
                // Only the first result is used, taking its compressed path for the upload.
                val path = selectList[0].compressPath
                showTip(R.string.uploading_portrait)
                presenter.uploadFile(path)
            }
        }
    }

    override fun getLayoutId() = R.layout.activity_portrait_photo

    override fun getTopBarLayoutId() = R.layout.top_bar

    // A white status bar is paired with isLightStatusBar returning true, so the status bar icons
    // are drawn dark enough to show.
    override fun getStatusBarColor() = com.luck.picture.lib.R.color.white

    override fun isLightStatusBar() = true
}
