/*
 * Collects a school accreditation form with two gallery images, a license and an ID card, and
 * submits it either as a new school registration or as a recommitted accreditation. The
 * IS_REGISTER launch extra picks the mode; in register mode the phone, password, code and openId
 * extras are also added to the request. Submission is a chain that shares mMap: the commit button
 * validates the form, fills the map and uploads the license. onPhotoUploaded then adds an id and
 * uploads the ID card, and onAvatarUploaded adds another id and sends the map to the presenter.
 */
package com.melvotor.jiuzhou.ui.activity

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.text.TextUtils
import android.widget.Toast
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureConfig
import com.melvotor.baselib.callback.PermissionListener
import com.melvotor.baselib.common.mvp.BaseMVPActivityWithTop
import com.melvotor.baselib.ext.setOnClick
import com.melvotor.baselib.ext.setVisible
import com.melvotor.baselib.util.DialogHelper
import com.melvotor.baselib.util.ImageLoader
import com.melvotor.jiuzhou.R
import com.melvotor.jiuzhou.config.AppConstants
import com.melvotor.jiuzhou.model.entity.UploadFileResult
import com.melvotor.jiuzhou.model.event.RecommitAccreditEvent
import com.melvotor.jiuzhou.presenter.SchoolAccreditPresenter
import com.melvotor.jiuzhou.presenter.view.UploadView
import com.melvotor.jiuzhou.util.PictureHelper
import com.melvotor.jiuzhou.util.UserSession
import com.eightbitlab.rxbus.Bus
import kotlinx.android.synthetic.main.activity_school_accredit.*
import org.jetbrains.anko.startActivity

class SchoolAccreditActivity : BaseMVPActivityWithTop<SchoolAccreditPresenter>(), UploadView {
    /**
     * Set just before the gallery opens so onActivityResult knows which slot gets the picked
     * image: true for the license, false for the ID card.
     */
    private var isSelectingLicense = false
    /**
     * Read from the IS_REGISTER extra, defaulting to false; it decides whether login fields go
     * into the map and whether registerSchool or commitAccredit is called.
     */
    private var isRegister = false
    /**
     * The two image paths hold the compressed local paths of the picked images. Empty means
     * nothing is picked: tapping the image then opens the picker instead of the viewer, and commit
     * is refused.
     */
    private var licensePath = ""
    private var idCardPath = ""
    /**
     * These four are filled only in register mode and stay empty otherwise.
     */
    private var phone = ""
    private var password = ""
    private var code = ""
    private var openId = ""
    /**
     * Request body built across the commit click and both upload callbacks.
     */
    private lateinit var mMap: HashMap<String, Any>

    companion object {
        val PHONE = "phoneNumber"
        val PASSWORD = "password"
        val CODE = "code"
        val OPEN_ID = "openId"
        val IS_REGISTER = "isRegister"
    }

    override fun getStatusBarColor(): Int = com.luck.picture.lib.R.color.white
    override fun isLightStatusBar(): Boolean = true

    override fun getTitleResId(): Int = R.string.title_school_accredit

    override fun getTopBarLayoutId(): Int = R.layout.include_top_bar

    override fun getLayoutId(): Int = R.layout.activity_school_accredit

    override fun initData() {
        mMap = HashMap()
        isRegister = intent.getBooleanExtra(IS_REGISTER, false)
        // In register mode the number shown is the one passed in by the caller; otherwise it is
        // the logged-in user's phone.
        if (isRegister) {
            phone = intent.getStringExtra(PHONE)
            password = intent.getStringExtra(PASSWORD)
            code = intent.getStringExtra(CODE)
            openId = intent.getStringExtra(OPEN_ID)
            mTvPhoneNumber.text = phone
        } else {
            mTvPhoneNumber.text = UserSession.getUser().phone
        }
    }

    override fun initPresenter() {

    }

    override fun createPresenter(): SchoolAccreditPresenter {
        val presenter = SchoolAccreditPresenter()
        presenter.attachView(this, this)
        return presenter
    }

    override fun initListener() {
        // A tap previews the license when one is picked; otherwise it marks the license slot and
        // asks for permissions before opening the gallery.
        mIvLicense.setOnClick {
            if (!TextUtils.isEmpty(licensePath)) {
                startActivity<ImageViewPagerActivity>("imgUrls" to arrayListOf(licensePath))
            } else {
                isSelectingLicense = true
                requestStoragePermission()
            }
        }

        // Resetting the path to empty makes the next tap reopen the picker and makes commit fail
        // its license check.
        mIvDeleteLicense.setOnClick {
            licensePath = ""
            mIvDeleteLicense.setVisible(false)
            mIvLicense.setImageResource(R.drawable.comm_add)
        }

        mIvIDCard.setOnClick {
            if (!TextUtils.isEmpty(idCardPath)) {
                startActivity<ImageViewPagerActivity>("imgUrls" to arrayListOf(idCardPath))
            } else {
                isSelectingLicense = false
                requestStoragePermission()
            }
        }

        mIvDeleteIDCard.setOnClick {
            idCardPath = ""
            mIvDeleteIDCard.setVisible(false)
            mIvIDCard.setImageResource(R.drawable.comm_add)
        }

        mBtnCommit.setOnClick {
            // Checks run in field order and stop at the first failure, so only one warning toast
            // shows per tap.
            val schoolName = mEtShcoolName.text.toString()
            val corporation = mEtName.text.toString()
            val idcard = mEtIDCard.text.toString()
            // This local phone, the typed contact number, shadows the field. That is why the login
            // entry below uses the qualified this@ form to get the registration phone.
            val phone = mEtPhone.text.toString()
            val address = mEtAddress.text.toString()
            val schoolCode = mEtSchoolCode.text.toString()
            val requestReason = mEtRequestReason.text.toString()

            if (TextUtils.isEmpty(schoolName)) {
                Toast.makeText(this, R.string.warn_school_name, Toast.LENGTH_SHORT).show()
                return@setOnClick
            }

            if (TextUtils.isEmpty(corporation)) {
                Toast.makeText(this, R.string.warn_name, Toast.LENGTH_SHORT).show()
                return@setOnClick
            }

            if (TextUtils.isEmpty(idcard)) {
                Toast.makeText(this, R.string.warn_id, Toast.LENGTH_SHORT).show()
                return@setOnClick
            }

            // The ID number must be exactly 18 characters; for example, 17 characters fails here
            // even though it is not empty.
            if (idcard.length != 18) {
                Toast.makeText(this, "请输入正确的身份证号", Toast.LENGTH_SHORT).show()
                return@setOnClick
            }

            if (TextUtils.isEmpty(phone)) {
                Toast.makeText(this, R.string.warn_phone_number, Toast.LENGTH_SHORT).show()
                return@setOnClick
            }

            if (TextUtils.isEmpty(address)) {
                Toast.makeText(this, R.string.warn_address, Toast.LENGTH_SHORT).show()
                return@setOnClick
            }

            if (TextUtils.isEmpty(schoolCode)) {
                Toast.makeText(this, R.string.warn_school_code, Toast.LENGTH_SHORT).show()
                return@setOnClick
            }

            if (TextUtils.isEmpty(requestReason)) {
                Toast.makeText(this, R.string.warn_request_reason, Toast.LENGTH_SHORT).show()
                return@setOnClick
            }

            if (TextUtils.isEmpty(licensePath)) {
                Toast.makeText(this, R.string.warn_license, Toast.LENGTH_SHORT).show()
                return@setOnClick
            }

            if (TextUtils.isEmpty(idCardPath)) {
                Toast.makeText(this, R.string.warn_id_card, Toast.LENGTH_SHORT).show()
                return@setOnClick
            }

            // Clearing first keeps keys from an earlier attempt out of this request, such as an
            // openid that is no longer set.
            mMap.clear()
            if (isRegister) {
                mMap["login"] = this@SchoolAccreditActivity.phone
                mMap["password"] = password
                // The verification code is sent as a number, not as text.
                mMap["code"] = code.toInt()
                if (!TextUtils.isEmpty(openId)) mMap["openid"] = openId
            }
            mMap["title"] = schoolName
            mMap["corporation"] = corporation
            mMap["idcard"] = idcard
            mMap["phone"] = phone
            mMap["address"] = address
            mMap["school_code"] = schoolCode
            mMap["reason"] = requestReason
            // Only the license upload starts here; the ID-card upload and the final request follow
            // in the upload callbacks.
            showTip(R.string.loading_tip_upload)
            presenter.uploadPicture(licensePath)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only an OK result from the gallery request is handled; a cancelled pick leaves both
        // paths unchanged.
        if (resultCode == Activity.RESULT_OK &&
                requestCode == PictureConfig.CHOOSE_REQUEST) {
            val localMedias = PictureSelector.obtainMultipleResult(data)
            // Only the first selected item is used, and its compressed path is what gets stored
            // and later uploaded.
            val path = localMedias[0].compressPath
            if (isSelectingLicense) {
                licensePath = path
                ImageLoader.load(this, path, mIvLicense)
                mIvDeleteLicense.setVisible(true)
            } else {
                idCardPath = path
                ImageLoader.load(this, path, mIvIDCard)
                mIvDeleteIDCard.setVisible(true)
            }
        }
    }

    private fun requestStoragePermission() {
        // The gallery opens only when every required permission is granted.
        requestPermissions(AppConstants.REQUIRED_PERMISSIONS, object : PermissionListener {
            override fun onGranted() {
                PictureHelper.openGalleryImage(this@SchoolAccreditActivity, false, false)
            }

            override fun onDenied(deniedPermissions: List<String>) {
                // Shows one toast per denied permission, so if both storage permissions are denied
                // the storage tip appears twice. Other denied permissions show nothing.
                deniedPermissions.forEach {
                    when (it) {
                        Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE ->
                            Toast.makeText(this@SchoolAccreditActivity, R.string.tip_storage_permission, Toast.LENGTH_SHORT).show()
                        Manifest.permission.CAMERA ->
                            Toast.makeText(this@SchoolAccreditActivity, R.string.tip_camera_permission, Toast.LENGTH_SHORT).show()
                    }
                }
            }
        })
    }

    /**
     * Second step of the submit chain: it stores the returned id as attach_id, then uploads the
     * ID-card image.
     */
    override fun onPhotoUploaded(uploadFileResult: UploadFileResult) {
        mMap["attach_id"] = uploadFileResult.attach_id
        showTip(R.string.loading_tip_upload)
        presenter.uploadPhoto(idCardPath)
    }

    /**
     * Third step: it stores this upload's id as identity_id, then sends the completed map to the
     * endpoint chosen by the mode.
     */
    override fun onAvatarUploaded(uploadFileResult: UploadFileResult) {
        mMap["identity_id"] = uploadFileResult.attach_id
        showTip(R.string.loading_register_school)
        if (isRegister) {
            presenter.registerSchool(mMap)
        } else {
            presenter.commitAccredit(mMap)
        }
    }

    /**
     * When the timed tip ends, it closes the activity just below this one, closes this one and
     * opens the login screen. Indexing size - 2 needs at least two activities on the stack.
     */
    override fun onSchoolRegistered() {
        dismissLoading()
        DialogHelper.showTimedTip(this, R.string.result_login, {
            activityStack[activityStack.size - 2].finish()
            finish()
            startActivity<LoginRegisterActivity>()
        })
    }

    /**
     * Closes the same two screens as registration, then posts RecommitAccreditEvent on the bus
     * instead of opening login.
     */
    override fun onAccreditRecommitted() {
        dismissLoading()
        DialogHelper.showTimedTip(this, R.string.result_certificate_success, {
            activityStack[activityStack.size - 2].finish()
            finish()
            Bus.send(RecommitAccreditEvent())
        })
    }
}
