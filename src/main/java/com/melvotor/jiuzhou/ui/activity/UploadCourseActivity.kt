/*
 * Lets a teacher either create a new on-demand course together with its first chapter, or add a
 * chapter to an existing course, and then uploads the chosen files one after another before
 * submitting. `initData` reads the `isNew` extra. For a new course it loads categories through the
 * presenter (answered by `showCategories`). For an existing course it shows that course's fields
 * read-only. Publishing validates the form, fills the shared `mMap` and starts an upload chain:
 * optional attachment, then cover (new courses only), then video. The presenter callbacks
 * `onAttachmentUploaded`, `onCoverUploaded` and `onVideoUploaded` each store the returned id in
 * `mMap` and start the next step. The last step submits the map, and its callback posts a bus
 * event and finishes the screen.
 */
package com.melvotor.jiuzhou.ui.activity

import com.qmuiteam.qmui.widget.dialog.QMUIDialog
import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.Typeface
import android.media.ThumbnailUtils
import android.provider.MediaStore
import android.text.TextUtils
import android.view.View
import android.widget.Toast
import com.luck.picture.lib.PictureSelector
import com.melvotor.baselib.callback.PermissionListener
import com.melvotor.baselib.common.mvp.BaseMVPActivityWithTop
import com.melvotor.baselib.ext.setOnClick
import com.melvotor.baselib.ext.setVisible
import com.melvotor.baselib.util.AppUtils
import com.melvotor.baselib.util.DialogHelper
import com.melvotor.baselib.util.ImageLoader
import com.melvotor.jiuzhou.R
import com.melvotor.jiuzhou.api.ApiConstant
import com.melvotor.jiuzhou.config.AppConstants
import com.melvotor.jiuzhou.model.entity.Course
import com.melvotor.jiuzhou.model.entity.TeacherAccredit
import com.melvotor.jiuzhou.model.event.AddDemandCourseChapterEvent
import com.melvotor.jiuzhou.model.event.CreateDemandCourseEvent
import com.melvotor.jiuzhou.popup.CourseSelectInCenterPopup
import com.melvotor.jiuzhou.presenter.CoursePublishPresenter
import com.melvotor.jiuzhou.presenter.view.AccreditCategoryView
import com.melvotor.jiuzhou.util.PictureHelper
import com.melvotor.jiuzhou.util.UserSession
import com.eightbitlab.rxbus.Bus
import kotlinx.android.synthetic.main.activity_upload_course.*
import me.jessyan.progressmanager.body.ProgressInfo
import org.jetbrains.anko.startActivity
import java.io.File

/**
 * Serves as both the MVP view that receives presenter results and the screen that collects the
 * form and picked files.
 */
class UploadCourseActivity : BaseMVPActivityWithTop<CoursePublishPresenter>(), AccreditCategoryView {

    /**
     * Passed to the PDF picker and matched in `onActivityResult`, so that file results are told
     * apart from the media picker's request code 188.
     */
    private val fileRequestCode = 10001

    /**
     * Index into both `mCourseTypeList` and `mCourseTypeNameList`; it stays -1 until
     * `showCategories` runs, and publishing a new course is refused while it is -1.
     */
    private var typeIndex = -1
    /**
     * Value reported by the category popup and sent as `video_category`; 0 means nothing picked
     * and blocks publishing, and it is reset to 0 whenever the type changes.
     */
    private var categoryIndex = 0

    /**
     * An empty string means nothing is chosen; each path is set only after its size check passes,
     * and is cleared again by the matching delete button.
     */
    private var videoPath = ""
    private var coverPath = ""
    /**
     * Optional PDF attachment; when it is non-empty, publishing begins the upload chain with the
     * attachment instead of the cover or video.
     */
    private var filePath = ""

    /**
     * Set just before a gallery opens, because video and cover picks both come back under request
     * code 188 and `onActivityResult` needs this flag to tell them apart.
     */
    private var pickingVideo = false

    /**
     * Guard read by `uploadFile`, so the progress listener is registered once per activity even
     * across several publish attempts.
     */
    private var uploadListenerAdded = false

    /**
     * Initialised only when an existing course is passed in (`isNew` false); reading it in
     * new-course mode would throw `UninitializedPropertyAccessException`.
     */
    private lateinit var mCourse: Course
    private var isNew = false

    /**
     * Request parameters shared by the publish handler and the upload callbacks: form fields go in
     * first, then each returned file id is added before the final submit.
     */
    private lateinit var mMap: HashMap<String, Any>

    private lateinit var mCourseTypeList: MutableList<TeacherAccredit.CurrencyCategory>
    private lateinit var mCourseTypeNameList: MutableList<String>

    private lateinit var mCategoryPopup: CourseSelectInCenterPopup

    override fun createPresenter(): CoursePublishPresenter {
        // Attaches this activity as the view, so presenter results arrive through the
        // `AccreditCategoryView` overrides below.
        return CoursePublishPresenter().apply {
            attachView(this@UploadCourseActivity, this@UploadCourseActivity)
        }
    }

    override fun initPresenter() {
        // `initListener` registers the confirm listener on this popup, so the popup must already
        // exist when that runs.
        mCategoryPopup = CourseSelectInCenterPopup(this)
    }

    /**
     * Appends the loaded categories, then preselects the first type and binds its subcategories to
     * the popup; it expects at least one category, since index 0 is read straight away.
     */
    override fun showCategories(currencyCategory: List<TeacherAccredit.CurrencyCategory>) {
        mCourseTypeList.addAll(currencyCategory)
        for (courseType in mCourseTypeList) mCourseTypeNameList.add(courseType.title)
        mTvType.text = mCourseTypeNameList[0]
        mCategoryPopup.bindCategory(mCourseTypeList[0])
        typeIndex = 0
        // Reveals the form that `initData` hid behind the loading state.
        stateView?.showContent()
    }

    /**
     * Posts an event on the bus so other screens can react to the new course, then closes this
     * screen once the timed tip ends.
     */
    override fun onCourseCreated() {
        Bus.send(CreateDemandCourseEvent())
        DialogHelper.showTimedTip(this, R.string.commit_success, {
            finish()
        })
    }

    /**
     * Same as `onCourseCreated`, but posts the chapter-added event used when adding to an existing
     * course.
     */
    override fun onChapterAdded() {
        Bus.send(AddDemandCourseChapterEvent())
        DialogHelper.showTimedTip(this, R.string.commit_success, {
            finish()
        })
    }

    override fun getStateContentView(): View = mLlContent

    /**
     * Reached only for new courses: after the cover id is stored, the video upload starts and the
     * progress listener is attached.
     */
    override fun onCoverUploaded(coverId: Int) {
        mMap["cover"] = coverId
        showTip(R.string.upload_file_tip)
        presenter.uploadVideo(videoPath)
        uploadFile()
    }

    /**
     * Last link of the chain. By now `mMap` holds the form fields plus every uploaded id, and
     * `isNew` decides whether it creates a course or adds a chapter to `vid`.
     */
    override fun onVideoUploaded(videoId: Int) {
        mMap["video_id"] = videoId
        showTip(R.string.course_status_tip)
        if (isNew) {
            presenter.createDemandCourse(mMap)
        } else {
            presenter.addDemandChapter(mMap)
        }
    }

    /**
     * The attachment is always uploaded first when present; the next step mirrors the publish
     * handler's no-attachment branches (cover for new courses, video otherwise).
     */
    override fun onAttachmentUploaded(videofileId: Int) {
        mMap["videofile_id"] = videofileId
        if (isNew) {
            showTip(R.string.compress_file)
            presenter.uploadCover(coverPath)
        } else {
            showTip(R.string.upload_file_tip)
            presenter.uploadVideo(videoPath)
            uploadFile()
        }
    }

    override fun getTitleResId() = R.string.upload_course_chapter

    override fun getTopBarLayoutId() = R.layout.layout_top_bar

    override fun getStatusBarColor() = com.luck.picture.lib.R.color.white

    override fun hasStateView() = true

    override fun isLightStatusBar() = true

    override fun getLayoutId() = R.layout.activity_upload_course

    override fun initData() {
        mCourseTypeList = mutableListOf()
        mCourseTypeNameList = mutableListOf()
        mMap = hashMapOf()

        isNew = intent.getBooleanExtra(isNewExtra, false)
        // The open/public toggle is offered only to system teachers creating a new course; its
        // selected state becomes `is_open` on publish.
        if (isNew && UserSession.getUser().is_sys_teacher == 1) {
            mTvCheck.setVisible(true)
        }

        if (!isNew) {
            // Precondition: callers that pass `isNew` false must also put a `Course` under
            // `courseExtra`, or this cast fails.
            mCourse = intent.getSerializableExtra(courseExtra) as Course
            bindCourseData()
        } else {
            // The form stays hidden behind the loading view until `showCategories` returns; on
            // failure, the retry listener in `initListener` reloads.
            stateView?.showLoading()
            presenter.loadTeacherAccredit()
        }
    }

    /**
     * Shows the existing course's type, category, name, hour count and intro as fixed text. Each
     * view is disabled, stripped of background and arrow, and drawn bold in dark grey. The cover
     * area is hidden because a cover is uploaded only for new courses.
     */
    private fun bindCourseData() {
        mTvType.text = mCourse.base_currency_name
        mTvType.setBackgroundResource(0)
        mTvType.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null)
        mTvType.setPadding(0, AppUtils.dpToPx(8), AppUtils.dpToPx(15), AppUtils.dpToPx(8))
        mTvType.setTextColor(AppUtils.getColor(R.color.color_323232))
        mTvType.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD))
        mTvType.isEnabled = false

        mTvCategory.text = mCourse.video_category_name
        mTvCategory.setBackgroundResource(0)
        mTvCategory.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null)
        mTvCategory.setPadding(0, AppUtils.dpToPx(8), AppUtils.dpToPx(15), AppUtils.dpToPx(8))
        mTvCategory.setTextColor(AppUtils.getColor(R.color.color_323232))
        mTvCategory.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD))
        mTvCategory.isEnabled = false

        mEtCourseName.setText(mCourse.video_title)
        mEtCourseName.isEnabled = false
        mEtCourseName.setTextColor(AppUtils.getColor(R.color.color_323232))
        mEtCourseName.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD))

        mEtCourseHour.setText(mCourse.video_count.toString())
        mEtCourseHour.isEnabled = false
        mEtCourseHour.setTextColor(AppUtils.getColor(R.color.color_323232))
        mEtCourseHour.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD))

        mEtIntro.setText(mCourse.video_binfo)
        mEtIntro.isEnabled = false
        mEtIntro.setTextColor(AppUtils.getColor(R.color.color_323232))
        mEtIntro.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD))

        mLlCover.setVisible(false)
    }

    override fun initListener() {
        stateView?.setOnRetryClickListener {
            presenter.loadTeacherAccredit()
        }

        // Picking the already-checked type just closes the dialog. A different type rebinds the
        // popup to that type's subcategories and clears the category, so a subcategory from the
        // old type cannot be published.
        mTvType.setOnClick {
            val items = mCourseTypeNameList.toTypedArray()
            QMUIDialog.CheckableDialogBuilder(this@UploadCourseActivity).apply {
                setCheckedIndex(typeIndex)
                addItems(items)  { dialog, which ->
                    when {
                        which == typeIndex -> dialog.dismiss()
                        else -> {
                            typeIndex = which
                            mTvType.text = mCourseTypeNameList[typeIndex]
                            mCategoryPopup.bindCategory(mCourseTypeList[typeIndex])

                            mTvCategory.text = "请选择"
                            categoryIndex = 0
                            dialog.dismiss()
                        }
                    }
                }
            }.show()
        }

        mTvCategory.setOnClick {
            mCategoryPopup.show()
        }

        mCategoryPopup.setConfirmListener(object : CourseSelectInCenterPopup.ConfirmListener{
            override fun onConfirm(main: String, sub: String, index: Int) {
                // When the sub choice is the catch-all entry "不限", the main category name is shown
                // in its place; the index reported by the popup is kept either way.
                mTvCategory.text = if (sub == "不限") main else sub
                categoryIndex = index
            }
        })

        // Once a video is chosen, tapping it previews the video instead of picking again; removing
        // it first goes through the delete button.
        mIvVideo.setOnClick {
            if (!TextUtils.isEmpty(videoPath)) {
                PictureSelector.create(this@UploadCourseActivity).apply {
                    externalPictureVideo(videoPath)
                }
                return@setOnClick
            }
            pickingVideo = true
            requestPermissions(AppConstants.REQUIRED_PERMISSIONS, object : PermissionListener {
                override fun onGranted() {
                    PictureHelper.openGalleryVideo(this@UploadCourseActivity)
                }

                override fun onDenied(deniedPermissions: List<String>) {
                    // Each denied permission gets its own toast, so denying both storage and
                    // camera shows two messages.
                    for (deniedPermission in deniedPermissions) {
                        when (deniedPermission) {
                            Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            Manifest.permission.READ_EXTERNAL_STORAGE -> Toast.makeText(this@UploadCourseActivity, R.string.permission_storage, Toast.LENGTH_SHORT).show()
                            Manifest.permission.CAMERA -> Toast.makeText(this@UploadCourseActivity, R.string.permission_camera, Toast.LENGTH_SHORT).show()
                        }
                    }
                }
            })
        }

        // Clearing `videoPath` makes publish refuse until another video is picked.
        mIvDeleteVideo.setOnClick {
            mIvVideo.setImageResource(R.drawable.icon_add_course_default)
            videoPath = ""
            mIvDeleteVideo.setVisible(false)
            mTvDuration.setVisible(false)
        }

        mBtnChooseFile.setOnClick {
            requestPermissions(AppConstants.STORAGE_PERMISSIONS, object : PermissionListener{
                override fun onGranted() {
                    // Single-selection picker limited to `.pdf` files; the chosen path comes back
                    // in `onActivityResult` under `fileRequestCode`.
                    com.leon.lfilepickerlibrary.LFilePicker().apply {
                        withActivity(this@UploadCourseActivity)
                        withRequestCode(fileRequestCode)
                        withTitle("选择文件")
                        withFileFilter(arrayOf(".pdf"))
                        withMutilyMode(false)
                        start()
                    }
                }

                override fun onDenied(deniedPermissions: List<String>) {
                    for (deniedPermission in deniedPermissions) {
                        when (deniedPermission) {
                            Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            Manifest.permission.READ_EXTERNAL_STORAGE -> Toast.makeText(this@UploadCourseActivity, R.string.permission_storage, Toast.LENGTH_SHORT).show()
                        }
                    }
                }
            })
        }

        // A chosen cover opens in the full-screen image viewer; otherwise the gallery opens with
        // `pickingVideo` cleared so the result is treated as a cover.
        mIvCover.setOnClick {
            if (coverPath.isNotEmpty()) {
                val imgUrls = arrayListOf<String>()
                imgUrls.add(coverPath)
                startActivity<ImageViewPagerActivity>("imgUrls" to imgUrls)
                return@setOnClick
            }
            pickingVideo = false
            requestPermissions(AppConstants.REQUIRED_PERMISSIONS, object : PermissionListener {
                override fun onGranted() {
                    PictureHelper.openGalleryImage(this@UploadCourseActivity, false, false)
                }

                override fun onDenied(deniedPermissions: List<String>) {
                    for (deniedPermission in deniedPermissions) {
                        when (deniedPermission) {
                            Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            Manifest.permission.READ_EXTERNAL_STORAGE -> Toast.makeText(this@UploadCourseActivity, R.string.permission_storage, Toast.LENGTH_SHORT).show()
                            Manifest.permission.CAMERA -> Toast.makeText(this@UploadCourseActivity, R.string.permission_camera, Toast.LENGTH_SHORT).show()
                        }
                    }
                }
            })
        }

        mIvDeleteCover.setOnClick {
            mIvDeleteCover.setVisible(false)
            mIvCover.setImageResource(R.drawable.icon_add_cover_default)
            coverPath = ""
        }

        mTvCheck.setOnClick {
            mTvCheck.isSelected = !mTvCheck.isSelected
        }

        // Validates the form and then starts the upload chain; every failed check shows a toast
        // and returns before any upload begins.
        mBtnPublish.setOnClick {
            val courseName = mEtCourseName.text.toString()
            val courseHour = mEtCourseHour.text.toString()
            val intro = mEtIntro.text.toString()
            val chapterName = mEtChapterName.text.toString()

            // Cleared on each attempt so that ids from an earlier attempt are not submitted again,
            // such as a `videofile_id` left over after the attachment was later skipped.
            mMap.clear()

            if (isNew) {
                // Checks run in order and stop at the first failure; for example, an empty course
                // name is reported even when the hour count is also empty.
                when {
                    typeIndex == -1 -> {
                        Toast.makeText(this@UploadCourseActivity, R.string.course_type_empty, Toast.LENGTH_SHORT).show()
                        return@setOnClick
                    }
                    categoryIndex == 0 -> {
                        Toast.makeText(this@UploadCourseActivity, R.string.course_category_empty, Toast.LENGTH_SHORT).show()
                        return@setOnClick
                    }
                    TextUtils.isEmpty(courseName) -> {
                        Toast.makeText(this@UploadCourseActivity, R.string.course_name_empty, Toast.LENGTH_SHORT).show()
                        return@setOnClick
                    }
                    TextUtils.isEmpty(courseHour) -> {
                        Toast.makeText(this@UploadCourseActivity, R.string.course_hour_empty, Toast.LENGTH_SHORT).show()
                        return@setOnClick
                    }
                    // Reached only with non-empty text: "0" is rejected here, while "12" passes
                    // and is sent as `video_count` 12.
                    Integer.parseInt(courseHour) <= 0 -> {
                        Toast.makeText(this@UploadCourseActivity, R.string.course_hour_not_invalidate, Toast.LENGTH_SHORT).show()
                        return@setOnClick
                    }
                    TextUtils.isEmpty(intro) -> {
                        Toast.makeText(this@UploadCourseActivity, R.string.course_intro_empty, Toast.LENGTH_SHORT).show()
                        return@setOnClick
                    }
                }

                mMap["video_title"] = courseName
                mMap["video_category"] = categoryIndex
                mMap["video_count"] = Integer.parseInt(courseHour)
                mMap["video_binfo"] = intro

                mMap["is_open"] = if (mTvCheck.isSelected) 1 else 0
            } else {
                // For an existing course only its id is sent; the shown fields are read-only and
                // are not resent.
                mMap["vid"] = mCourse.id.toInt()
            }

            // Chapter name and video are required in both modes, but a cover only for new courses.
            if (TextUtils.isEmpty(chapterName)) {
                Toast.makeText(this@UploadCourseActivity, R.string.chapter_name_empty, Toast.LENGTH_SHORT).show()
                return@setOnClick
            }

            if (TextUtils.isEmpty(videoPath)) {
                Toast.makeText(this@UploadCourseActivity, R.string.select_course_video, Toast.LENGTH_SHORT).show()
                return@setOnClick
            }

            if (isNew && TextUtils.isEmpty(coverPath)) {
                Toast.makeText(this@UploadCourseActivity, R.string.select_course_cover, Toast.LENGTH_SHORT).show()
                return@setOnClick
            }

            mMap["section_tile"] = chapterName

            // Picks where the chain starts. A new course with a PDF goes attachment, cover, video,
            // create; an existing course without a PDF goes straight to video, then add chapter.
            if (filePath.isNotEmpty()) {
                showTip(R.string.upload_attachment_tip)
                presenter.uploadAttachment(filePath)
            } else if (isNew) {
                showTip(R.string.compress_file)
                presenter.uploadCover(coverPath)
            } else {
                showTip(R.string.upload_file_tip)
                presenter.uploadVideo(videoPath)
                uploadFile()
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {
            // 188: request code used by PictureSelector for picked media
            if (requestCode == 188) {
                if (pickingVideo) {
                    val localMedias = PictureSelector.obtainMultipleResult(data)
                    val path = localMedias[0].path
                    // Size in GiB. A 1.5 × 1024³-byte file gives 1.5 and is rejected; exactly 1
                    // GiB gives 1.0 and passes.
                    var videoSize = File(path).length().toDouble() / 1024 / 1024 / 1024
                    if (videoSize > 1) {
                        Toast.makeText(this, "所选的视频大小超过1G,请选择别的视频", Toast.LENGTH_SHORT).show()
                        return
                    }
                    videoPath = path
                    mIvDeleteVideo.setVisible(true)
                    mTvDuration.setVisible(true)
                    mTvDuration.text = formatDuration(localMedias[0].duration)
                    // A thumbnail may be null; when present it is scaled to an 80 dp square, and
                    // the larger source bitmap is recycled.
                    val videoThumbnail = ThumbnailUtils.createVideoThumbnail(videoPath,
                            MediaStore.Images.Thumbnails.MINI_KIND)
                    var thumbnail = videoThumbnail
                    if (videoThumbnail != null) {
                        thumbnail = ThumbnailUtils.extractThumbnail(videoThumbnail, AppUtils.dpToPx(80),
                                AppUtils.dpToPx(80), ThumbnailUtils.OPTIONS_RECYCLE_INPUT)
                    }
                    mIvVideo.setImageBitmap(thumbnail)
                } else {
                    mIvDeleteCover.setVisible(true)
                    val localMedias = PictureSelector.obtainMultipleResult(data)
                    // The cover uses the compressed file path, so the compressed image is what
                    // later gets uploaded.
                    val path = localMedias[0].compressPath
                    coverPath = path
                    ImageLoader.load(this@UploadCourseActivity, path, mIvCover)
                }
            } else if (requestCode == fileRequestCode) {
                // The picker returns its selection under "paths"; with multi-select off, only the
                // first entry is used.
                val path = data!!.getStringArrayListExtra("paths")[0]
                // Size in MiB: anything over 50 is refused and leaves any earlier `filePath` in
                // place.
                val fileSize = File(path).length().toDouble() / 1024 / 1024
                if (fileSize > 50) {
                    Toast.makeText(this, "所选文件大小超过50M,请选择别的文件", Toast.LENGTH_SHORT).show()
                    return
                }
                filePath = path
                mTvFilePath.text = path
            }
        }
    }

    /**
     * Turns milliseconds into an "mm:ss" string without capping minutes at 59. For example, 754000
     * gives 12 minutes and 34 seconds, "12:34", while 3725000 gives "62:05".
     */
    fun formatDuration(duration: Long): String {
        var realDuration: Long
        realDuration = duration / 1000 / 60
        var durationStr: String? = null
        durationStr = if (realDuration < 10) {
            "0$realDuration"
        } else {
            realDuration.toString()
        }
        // Seconds left after removing whole minutes: for 754000, that is (754000 - 720000) / 1000
        // = 34.
        realDuration = (duration - realDuration * 60 * 1000) / 1000
        durationStr += ":"
        if (realDuration < 10) {
            durationStr += "0$realDuration"
        } else {
            durationStr += realDuration.toString()
        }
        return durationStr
    }

    /**
     * Adds a progress listener for the upload URL the first time the video upload starts (the
     * manager keeps every listener it is given, so a second one would report twice). On error it
     * dismisses the loading tip so the user can press publish again.
     */
    fun uploadFile() {
        if (uploadListenerAdded) return
        uploadListenerAdded = true
        me.jessyan.progressmanager.ProgressManager.getInstance().addRequestListener(ApiConstant.UPLOAD_FILE_URL, object : me.jessyan.progressmanager.ProgressListener {
            override fun onError(id: Long, e: Exception) {
                dismissLoading()
                Toast.makeText(this@UploadCourseActivity, "上传出错,请重试", Toast.LENGTH_SHORT).show()
            }

            override fun onProgress(progressInfo: ProgressInfo) {
                // Replaces the loading tip with the running percentage while the upload URL
                // reports progress.
                updateTipText("正在上传视频 ${progressInfo.getPercent()}%")
            }
        })
    }

    /**
     * Intent extra keys that callers use to open this screen, read in `initData`.
     */
    companion object {
        val isNewExtra = "isNew"
        val courseExtra = "course"
    }
}
