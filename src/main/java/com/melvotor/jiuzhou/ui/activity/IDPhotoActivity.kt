/*
 * Collects a real name, an ID number and two card photos, uploads both photos, and then submits
 * everything for identity verification through IdCardPresenter2. The photos are picked from a
 * gallery opened after a permission request. A commit starts a chain of presenter calls, and
 * infoMap gathers fields along the way: realname and idcard at commit, then identity_id and
 * identity_back_id from the upload callbacks. On success, the cached user is marked verified and
 * an event is posted.
 */
package com.melvotor.jiuzhou.ui.activity

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.text.TextUtils
import android.widget.Toast
import com.luck.picture.lib.PictureSelector
import com.melvotor.baselib.callback.PermissionListener
import com.melvotor.baselib.common.mvp.BaseMVPActivityWithTop
import com.melvotor.baselib.ext.setOnClick
import com.melvotor.baselib.util.DialogHelper
import com.melvotor.baselib.util.ImageLoader
import com.melvotor.jiuzhou.R
import com.melvotor.jiuzhou.config.AppConstants
import com.melvotor.jiuzhou.model.entity.UploadFileResult
import com.melvotor.jiuzhou.model.event.VerifyIDCardSuccessEvent
import com.melvotor.jiuzhou.presenter.IdCardPresenter2
import com.melvotor.jiuzhou.presenter.view.AvatarView
import com.melvotor.jiuzhou.util.PictureHelper
import com.melvotor.jiuzhou.util.UserSession
import com.eightbitlab.rxbus.Bus
import kotlinx.android.synthetic.main.activity_photo_identify_card.*
import java.util.HashMap

class IDPhotoActivity : BaseMVPActivityWithTop<IdCardPresenter2>(), AvatarView{
    /**
     * Set by the tap on either card slot and read in onActivityResult to decide which path and
     * preview the picked image replaces.
     */
    private var isPositiveSelected = false
    private var positivePath = ""
    private var negativePath = ""
    /**
     * Request body built across several callbacks; verifyIdCardPhoto sends whatever keys it holds
     * at that moment.
     */
    private lateinit var infoMap: HashMap<String, Any>

    private fun requestPermissions() {
        requestPermissions(AppConstants.REQUIRED_PERMISSIONS, object : PermissionListener {
            override fun onGranted() {
                PictureHelper.openGalleryImage(this@IDPhotoActivity, false, false)
            }

            override fun onDenied(deniedPermissions: List<String>) {
                // Shows one tip per denied permission. Read and write storage share a tip, so
                // denying both shows it twice, and any other permission is ignored.
                deniedPermissions.forEach {
                    when (it) {
                        Manifest.permission.CAMERA -> Toast.makeText(this@IDPhotoActivity, R.string.tip_please_grant_camera_permission_first, Toast.LENGTH_SHORT).show()
                        Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE -> Toast.makeText(this@IDPhotoActivity, R.string.tip_please_grant_sdcard_write_permission_first, Toast.LENGTH_SHORT).show()
                    }
                }
            }
        })
    }

    override fun showUploadedAvatar(uploadFileResult: UploadFileResult) {
        // Stores this upload's id as the back image, then submits the whole map for verification.
        infoMap["identity_back_id"] = uploadFileResult.attach_id
        showTip(R.string.tip_commit_verification)
        presenter.verifyIdCardPhoto(infoMap)
    }

    override fun onPhotoCleared() {
        dismissLoading()
        // Inside the tip's callback, the screen closes and the session user is set to verified = 1
        // and saved. The event carries the name and ID number still in the fields.
        DialogHelper.showTimedTip(this, R.string.tip_authorize_success, {
            finish()
            val user = UserSession.getUser()
            user.verified = 1
            UserSession.updateUser(user)
            Bus.send(VerifyIDCardSuccessEvent(mEtName.text.toString(), mEtIDCard.text.toString()))
        })
    }

    override fun showUploadedImage(uploadFileResult: UploadFileResult) {
        // Records this upload's id, then uploads the negative image with uploadPrimaryPhoto,
        // continuing the chain started at commit.
        infoMap["identity_id"] = uploadFileResult.attach_id
        showTip(R.string.tip_upload_image)
        presenter.uploadPrimaryPhoto(negativePath)
    }

    override fun createPresenter(): IdCardPresenter2 {
        return IdCardPresenter2().apply { attachView(this@IDPhotoActivity, this@IDPhotoActivity) }
    }

    override fun showPhotoError(msg: String) = Toast.makeText(this, msg, Toast.LENGTH_SHORT).show()

    override fun getTitleResId() = R.string.title_authorize

    override fun getTopBarLayoutId() = R.layout.top_bar_layout

    override fun getStatusBarColor() = R.color.white

    override fun isLightStatusBar() = true

    override fun getLayoutId() = R.layout.activity_photo_identify_card

    override fun initData() {
        infoMap = hashMapOf()
    }

    override fun initListener() {
        mLlPositive.setOnClick {
            isPositiveSelected = true
            requestPermissions()
        }
        mLlNegative.setOnClick {
            isPositiveSelected = false
            requestPermissions()
        }
        mBtnCommit.setOnClick {
            val name = mEtName.text.toString()
            val idCard = mEtIDCard.text.toString()
            // Both photos must be picked before the text fields are checked, and onActivityResult
            // enables this button only once both paths are set.
            if (TextUtils.isEmpty(positivePath)) {
                Toast.makeText(this, R.string.tip_please_upload_positive_image_first, Toast.LENGTH_SHORT).show()
                return@setOnClick
            }
            if (TextUtils.isEmpty(negativePath)) {
                Toast.makeText(this, R.string.tip_please_upload_negative_image_first, Toast.LENGTH_SHORT).show()
                return@setOnClick
            }
            if (TextUtils.isEmpty(name)) {
                Toast.makeText(this, R.string.tip_name_not_allow_empty, Toast.LENGTH_SHORT).show()
                return@setOnClick
            }
            if (TextUtils.isEmpty(idCard)) {
                Toast.makeText(this, R.string.tip_id_card_not_allow_empty, Toast.LENGTH_SHORT).show()
                return@setOnClick
            }
            // Name and ID number go into the map before the first upload, so they are present when
            // the map is finally submitted.
            infoMap["realname"] = name
            infoMap["idcard"] = idCard
            showTip(R.string.tip_upload_image)
            presenter.uploadSecondaryPhoto(positivePath)
        }
    }

    protected override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // 188: request code of the picture selector
        if (resultCode == Activity.RESULT_OK && requestCode == 188) {
            val selectionList = PictureSelector.obtainMultipleResult(data)
            // Only the first selected item is used, and its compressed file path is the one kept
            // and later uploaded.
            val photoPath = selectionList[0].compressPath
            if (isPositiveSelected) {
                positivePath = photoPath
                ImageLoader.loadRounded(this, 3, positivePath, mIvPositive)
            } else {
                negativePath = photoPath
                ImageLoader.loadRounded(this, 3, negativePath, mIvNegative)
            }
            // Re-evaluated after every pick. For example, with only the positive photo chosen the
            // button stays disabled until a negative one is picked too.
            mBtnCommit.isEnabled = !TextUtils.isEmpty(positivePath) && !TextUtils.isEmpty(negativePath)
        }
    }
}
