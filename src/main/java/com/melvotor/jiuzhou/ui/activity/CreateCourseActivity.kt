/*
 * Lets a teacher either create a live course with its first chapter or add a chapter to an
 * existing course, depending on a boolean intent extra. In create mode it loads categories through
 * the presenter and fills a type dialog and a category popup. In chapter mode it shows the passed
 * Course as read-only text. Publishing validates the form into the shared params map and starts a
 * presenter chain: an optional PDF upload, then in create mode a cover upload, then
 * createLiveCourse or addChapter. The view callbacks below add the returned ids to params and run
 * the next step, and the final callbacks post a bus event and close the screen.
 */
package com.melvotor.jiuzhou.ui.activity

import com.melvotor.jiuzhou.R
import com.qmuiteam.qmui.widget.dialog.QMUIDialog
import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Typeface
import android.text.TextUtils
import android.view.View
import android.widget.Toast
import com.eightbitlab.rxbus.Bus
import com.leon.lfilepickerlibrary.LFilePicker
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureConfig
import com.luck.picture.lib.entity.LocalMedia
import com.melvotor.baselib.callback.PermissionListener
import com.melvotor.baselib.common.mvp.BaseMVPActivityWithTop
import com.melvotor.baselib.ext.setOnClick
import com.melvotor.baselib.ext.setVisible
import com.melvotor.baselib.util.AppUtils
import com.melvotor.baselib.util.DialogHelper
import com.melvotor.baselib.util.ImageLoader
import com.melvotor.jiuzhou.config.AppConstants
import com.melvotor.jiuzhou.model.entity.Course
import com.melvotor.jiuzhou.model.entity.TeacherAccredit
import com.melvotor.jiuzhou.model.event.AddLiveCourseChapterEvent
import com.melvotor.jiuzhou.model.event.CreateLiveCourseEvent
import com.melvotor.jiuzhou.popup.CourseSelectInCenterPopup
import com.melvotor.jiuzhou.presenter.TeacherAccreditPresenter
import com.melvotor.jiuzhou.presenter.view.TeacherAccreditView
import com.melvotor.jiuzhou.util.PictureHelper
import kotlinx.android.synthetic.main.activity_create_course.*
import org.feezu.liuli.timeselector.TimeSelector
import org.jetbrains.anko.startActivity
import java.io.File
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date

/**
 * 新建课程
 */
class CreateCourseActivity : BaseMVPActivityWithTop<TeacherAccreditPresenter>(), TeacherAccreditView {

    /**
     * Callers read the keys through these getters, so the intent they build uses the same strings
     * that initData reads back.
     */
    companion object {
        private val IS_NEW_KEY: String = "isNew"
        private val COURSE_KEY: String = "course"

        val isNewKey: String
            get() = IS_NEW_KEY
        val courseKey: String
            get() = COURSE_KEY

    }

    /**
     * Epoch milliseconds of the chosen start time, where 0 means nothing is chosen yet; publishing
     * rejects 0 and sends the value in seconds.
     */
    private var selectedTime = 0L

    /**
     * Index returned by the category popup's confirm callback; 0 is treated as "not chosen" and
     * blocks publishing, and it resets to 0 whenever the course type changes.
     */
    private var categoryIndex = 0

    /**
     * 是否是新建课程
     * true:新建课程，false：添加课程章节
     */
    private var isNew = false

    /**
     * 时间选择器
     */
    private lateinit var timeSelector: TimeSelector

    /**
     * 课程分类弹窗
     */
    private lateinit var categoryPopup: CourseSelectInCenterPopup

    /**
     * 一级分类数据和二级分类数据
     */
    private lateinit var courseTypeList: MutableList<TeacherAccredit.CurrencyCategory>

    /**
     * 一级分类数据
     */
    private lateinit var courseTypeNameList: MutableList<String>

    /**
     * 课程参数
     */
    private lateinit var params: HashMap<String, Any>

    /**
     * 课程
     */
    private lateinit var course: Course

    /**
     * 文件选择requestCode
     */
    private val fileRequestCode = 10001

    /**
     * 课程类型index
     */
    private var typeIndex = -1

    /**
     * 课程封面图片路径
     */
    private var coverPath = ""

    /**
     * 所选PDF文件路径
     */
    private var filePath = ""

    /**
     * It stays -1 until showCurrencyCategories preselects index 0, and the publish check rejects
     * -1.
     */
    override fun getTitleResId() = R.string.create_course_title

    override fun hasStateView() = true

    override fun getLayoutId() = R.layout.activity_create_course

    override fun getTopBarLayoutId() = R.layout.layout_top_bar_white

    override fun isLightStatusBar() = true

    override fun getStatusBarColor() = com.luck.picture.lib.R.color.white

    /**
     * The state view's loading, content and retry states cover the whole form container.
     */
    override fun getStateContentView(): View =
        mLlContent

    /**
     * 已创建课程，不能编辑相关信息，只能添加课程章节
     */
    @SuppressLint("SetTextI18n")
    private fun fillReadOnlyCourseInfo() {
        // Each field below gets the same treatment: the picker background and arrows are removed,
        // the text is bold and dark, and the view is disabled, so it reads as a fixed value rather
        // than an input.
        mTvType.text = course.base_currency_name
        mTvType.setBackgroundResource(0)
        mTvType.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null)
        mTvType.setPadding(0, AppUtils.dpToPx(8), AppUtils.dpToPx(15), AppUtils.dpToPx(8))
        mTvType.setTextColor(AppUtils.getColor(R.color.color_323232))
        mTvType.typeface = Typeface.defaultFromStyle(Typeface.BOLD)
        mTvType.isEnabled = false
        mTvCategory.text = course.video_category_name
        mTvCategory.setBackgroundResource(0)
        mTvCategory.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null)
        mTvCategory.setPadding(0, AppUtils.dpToPx(8), AppUtils.dpToPx(15), AppUtils.dpToPx(8))
        mTvCategory.setTextColor(AppUtils.getColor(R.color.color_323232))
        mTvCategory.typeface = Typeface.defaultFromStyle(Typeface.BOLD)
        mTvCategory.isEnabled = false
        mEtCourseName.setText(course.video_title)
        mEtCourseName.isEnabled = false
        mEtCourseName.setTextColor(AppUtils.getColor(R.color.color_323232))
        mEtCourseName.typeface = Typeface.defaultFromStyle(Typeface.BOLD)
        mEtCourseHour.setText(course.video_count.toString())
        mEtCourseHour.isEnabled = false
        mEtCourseHour.setTextColor(AppUtils.getColor(R.color.color_323232))
        mEtCourseHour.typeface = Typeface.defaultFromStyle(Typeface.BOLD)
        mEtIntro.setText(course.video_binfo)
        mEtIntro.isEnabled = false
        mEtIntro.setTextColor(AppUtils.getColor(R.color.color_323232))
        mEtIntro.typeface = Typeface.defaultFromStyle(Typeface.BOLD)
        // The cover picker is hidden because the cover is only collected, and only required, when
        // creating a new course.
        mLlCover.setVisible(false)
    }

    override fun initData() {
        // The lists are created before any presenter call because showCurrencyCategories appends
        // to them instead of replacing them.
        courseTypeList = ArrayList()
        courseTypeNameList = ArrayList()
        params = HashMap()
        // If the extra is missing it defaults to false, so chapter mode is the default; that mode
        // needs a Course passed as a serializable extra.
        isNew = intent.getBooleanExtra(CreateCourseActivity.isNewKey, false)
        if (!isNew) {
            course = intent.getSerializableExtra(CreateCourseActivity.courseKey) as Course
            fillReadOnlyCourseInfo()
        } else {
            // Loading stays visible until showCurrencyCategories switches to content; the retry
            // listener in initListener repeats the same request.
            stateView?.showLoading()
            presenter.loadTeacherAccredit()
        }
    }

    /**
     * Uses categoryPopup and timeSelector, which must already have been created in initPresenter.
     */
    override fun initListener() {
        stateView?.setOnRetryClickListener {
            presenter.loadTeacherAccredit()
        }
        mTvType.setOnClick {
            val builder = QMUIDialog.CheckableDialogBuilder(this@CreateCourseActivity)
            val optionIndex = typeIndex
            // The dialog opens with the current type already checked, or with nothing checked
            // while typeIndex is -1.
            builder.setCheckedIndex(optionIndex)
            val choiceItems = courseTypeNameList.toTypedArray()
            val listener = DialogInterface.OnClickListener { dialog, which ->

                if (which == typeIndex) {
                    dialog.dismiss()
                    return@OnClickListener
                }
                typeIndex = which
                mTvType.text = courseTypeNameList[which]
                //绑定下面的课程分类
                categoryPopup.bindCategory(courseTypeList[which])
                mTvCategory.text = "请选择"
                categoryIndex = 0
                dialog.dismiss()
            }
            builder.addItems(choiceItems, listener)
            builder.show()
        }
        mTvCategory.setOnClick {
            categoryPopup.show()
        }
        categoryPopup.setConfirmListener(object : CourseSelectInCenterPopup.ConfirmListener {
            override fun onConfirm(
                main: String,
                sub: String,
                index: Int,
            ) {
                // When the sub choice is "不限", the main category name is shown instead; the index
                // is stored whichever label is displayed.
                mTvCategory.text = if (sub == "不限") main else sub
                categoryIndex = index

            }
        })
        mTvChooseDate.setOnClick {
            // The first time, the selector opens at its own default; after that it reopens at the
            // time chosen before.
            if (selectedTime == 0L) {
                timeSelector.show()
            } else {
                val calendar = Calendar.getInstance()
                calendar.timeInMillis = selectedTime
                timeSelector.show(calendar)
            }
        }
        mBtnChooseFile.setOnClick {
            // The picker only starts once storage permission is granted. It accepts a single .pdf
            // or .PDF file and returns the result through onActivityResult under fileRequestCode.
            requestPermissions(AppConstants.STORAGE_PERMISSIONS, object : PermissionListener {
                override fun onGranted() {
                    val lFilePicker: LFilePicker = LFilePicker()
                    lFilePicker
                        .withActivity(this@CreateCourseActivity)
                        .withRequestCode(fileRequestCode)
                        .withTitle("选择文件")
                        .withFileFilter(arrayOf(".pdf", ".PDF"))
                        .withMutilyMode(false)
                        .start();
                }

                override fun onDenied(deniedPermissions: List<String>) {
                    // One toast is shown per denied permission, so if both storage permissions are
                    // denied the same message appears twice.
                    for (permission in deniedPermissions) {
                        when (permission) {
                            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE -> {
                                val toast = Toast.makeText(
                                    this@CreateCourseActivity,
                                    R.string.permission_storage,
                                    Toast.LENGTH_SHORT,
                                )
                                toast.show()
                            }

                        }
                    }
                }
            })
        }
        mIvCover.setOnClick {
            // Once a cover is set, tapping it opens a preview instead of the gallery; to choose a
            // different image the cover has to be deleted first.
            if (!TextUtils.isEmpty(coverPath)) {
                val paths = ArrayList<String>()
                paths.add(coverPath)
                startActivity<ImageViewPagerActivity>("imgUrls" to paths)
                return@setOnClick
            }
            // The gallery result comes back in onActivityResult under
            // PictureConfig.CHOOSE_REQUEST.
            requestPermissions(AppConstants.CAMERA_PERMISSIONS, object : PermissionListener {
                override fun onGranted() {
                    //开启相册
                    PictureHelper.openGalleryImage(this@CreateCourseActivity, false, false)
                }

                override fun onDenied(deniedPermissions: List<String>) {
                    for (permission in deniedPermissions) {
                        when (permission) {
                            Manifest.permission.CAMERA -> {
                                val toast =
                                    Toast.makeText(
                                        this@CreateCourseActivity,
                                        R.string.permission_camera,
                                        Toast.LENGTH_SHORT
                                    )
                                toast.show()
                            }

                            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE -> {
                                val toast =
                                    Toast.makeText(
                                        this@CreateCourseActivity,
                                        R.string.permission_storage,
                                        Toast.LENGTH_SHORT,
                                    )
                                toast.show()
                            }


                        }
                    }
                }
            })
        }
        mIvDeleteCover.setOnClick {
            mIvDeleteCover.setVisible(false)
            mIvCover.setImageResource(R.drawable.icon_add_cover_default)
            // Clearing the path makes a new course fail the cover check on publish until another
            // image is picked.
            coverPath = ""
        }
        mBtnPublish.setOnClick {
            val name = mEtCourseName.text.toString()
            val hours = mEtCourseHour.text.toString()
            val intro = mEtIntro.text.toString()
            val subject = mEtChapterName.text.toString()
            // params is shared with the upload callbacks, which add file and cover ids later;
            // clearing it here stops ids from an earlier attempt carrying into this one.
            params.clear()
            if (isNew) {
                if (typeIndex == -1) {
                    val toast = Toast.makeText(this, R.string.course_type_empty, Toast.LENGTH_SHORT)
                    toast.show()
                    return@setOnClick
                }
                if (categoryIndex == 0) {
                    val toast = Toast.makeText(this, R.string.course_category_empty, Toast.LENGTH_SHORT)
                    toast.show()
                    return@setOnClick
                }
                if (TextUtils.isEmpty(name)) {
                    val toast = Toast.makeText(this, R.string.course_name_empty, Toast.LENGTH_SHORT)
                    toast.show()
                    return@setOnClick
                }
                if (TextUtils.isEmpty(hours)) {
                    val toast = Toast.makeText(this, R.string.course_hour_empty, Toast.LENGTH_SHORT)
                    toast.show()
                    return@setOnClick
                }
                // The hour count must be positive, so "0" is rejected here even though it passed
                // the empty check.
                if (Integer.parseInt(hours) <= 0) {
                    val toast = Toast.makeText(this, R.string.course_hour_not_invalidate, Toast.LENGTH_SHORT)
                    toast.show()
                    return@setOnClick
                }
                if (TextUtils.isEmpty(intro)) {
                    val toast = Toast.makeText(this, R.string.course_intro_empty, Toast.LENGTH_SHORT)
                    toast.show()
                    return@setOnClick
                }
                params["video_title"] = name
                // The category index is sent under the key live_levelhidden.
                params["live_levelhidden"] = categoryIndex
                params["video_count"] = Integer.parseInt(hours)
                params["video_intro"] = intro
            } else {
                // Chapter mode sends only the course id; the course's own fields are not sent
                // again.
                params["id"] = course.id.toInt()
            }
            // Chapter name and start time are required in both modes.
            if (TextUtils.isEmpty(subject)) {
                val toast = Toast.makeText(this, R.string.chapter_name_empty, Toast.LENGTH_SHORT)
                toast.show()
                return@setOnClick
            }
            if (selectedTime == 0L) {
                val toast = Toast.makeText(
                    this,
                    R.string.select_course_time,
                    Toast.LENGTH_SHORT
                )
                toast.show()
                return@setOnClick
            }
            //新建课程时封面必填
            if (isNew && TextUtils.isEmpty(coverPath)) {
                val toast = Toast.makeText(this, R.string.select_course_cover, Toast.LENGTH_SHORT)
                toast.show()
                return@setOnClick
            }
            params["subject"] = subject
            // Both time fields are sent in whole seconds; for example 1700000000123 ms becomes
            // 1700000000 after integer division.
            params["listingtime"] = selectedTime / 1000
            params["startDate"] = selectedTime / 1000
            //若已选择PDF文件，上传至第一个接口
            if (!TextUtils.isEmpty(filePath)) {
                showTip(R.string.upload_attachment_tip)
                presenter.uploadFirstImage(filePath)
            } else {
                //创建课程直接上传封面
                if (isNew) {
                    showTip(R.string.upload_file_tip)
                    presenter.uploadSecondImage(coverPath)
                } else {
                    //无PDF文件时直接添加章节
                    showTip(R.string.committing)
                    presenter.addChapter(params)
                }
            }
        }

    }

    /**
     * Both helpers are built here because initListener attaches listeners to them.
     */
    override fun initPresenter() {
        categoryPopup = CourseSelectInCenterPopup(this)
        initTimeSelector()
    }

    @SuppressLint("SimpleDateFormat")
    fun initTimeSelector() {
        // The same pattern formats the chosen date for the label and the selector's start bound,
        // so times earlier than the moment this runs cannot be picked.
        val format = SimpleDateFormat("yyyy-MM-dd HH:mm")
        //时间选择后回调
        timeSelector = TimeSelector(
            this@CreateCourseActivity, object : TimeSelector.ResultHandler {
                override fun handle(date: Date?) {
                    // The handler's date parameter is nullable and is asserted non-null here; the
                    // label and selectedTime are always updated together.
                    mTvChooseDate.text = format.format((date!!.time))
                    selectedTime = date.time
                }

            }, format.format(Calendar.getInstance().timeInMillis), "2050-12-31 00:00"
        )
        timeSelector.setMode(TimeSelector.MODE.YMDHM)
    }

    @SuppressLint("SetTextI18n")
    override fun onActivityResult(
        requestCode: Int,
        resultCode: Int,
        data: Intent?,
    ) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled or failed results are ignored, which keeps the previous cover or file.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == PictureConfig.CHOOSE_REQUEST) {
                mIvDeleteCover.setVisible(true)
                val selectList: List<LocalMedia> =
                    PictureSelector.obtainMultipleResult(data)
                // Only the first selected item is used, and its compressed path becomes the cover
                // that is uploaded later.
                val localMedia = selectList[0]
                val realPath = localMedia.compressPath

                coverPath = realPath
                ImageLoader.load(this, realPath, mIvCover)
            } else if (requestCode == fileRequestCode) {
                // The picker returns its selection as a "paths" string list, and only the first
                // entry is used.
                val path = data!!.getStringArrayListExtra("paths")[0]

                //过滤下所选文件大小
                val fileSize: Double = File(path).length() * 1.0 / 1024 / 1024
                if (fileSize > 50) {
                    val toast = Toast.makeText(this, "所选文件大小超过50M,请选择别的文件", Toast.LENGTH_SHORT)
                    toast.show()
                    // A rejected file leaves filePath and the label unchanged, so any file chosen
                    // earlier stays selected.
                    return
                }
                filePath = path
                mTvFilePath.text = path
            }
        }
    }

    /**
     * The activity is attached as the presenter's view, so the presenter's results come back
     * through the overrides below.
     */
    override fun createPresenter() = TeacherAccreditPresenter().apply {
        attachView(this@CreateCourseActivity, this@CreateCourseActivity)
    }

    /**
     * The names list is filled in the same order as courseTypeList, so a dialog index selects the
     * matching category object.
     */
    override fun showCurrencyCategories(currencyCategory: List<TeacherAccredit.CurrencyCategory>) {
        courseTypeList.addAll(currencyCategory)
        for (vipClassificationListItem in courseTypeList) {
            courseTypeNameList.add(vipClassificationListItem.title)
        }
        // The first type is preselected and its subcategories are bound, but categoryIndex stays
        // 0, so the user must still choose a category.
        mTvType.text = courseTypeNameList[0]
        //绑定下面的课程分类
        categoryPopup.bindCategory(courseTypeList[0])
        typeIndex = 0
        stateView?.showContent()
    }


    /**
     * Receives the uploaded cover's id, which is the last value a new course needs before
     * createLiveCourse is called with the full params.
     */
    override fun showAccreditStatus(coverId: Int) {
        params["cover"] = coverId
        showTip(R.string.committing)
        presenter.createLiveCourse(params)
    }

    /**
     * Receives the uploaded PDF's id and continues the chain: a new course still needs its cover
     * uploaded, while a chapter can be submitted straight away.
     */
    override fun showAccreditError(videoFileId: Int) {
        params["videofile_id"] = videoFileId
        if (isNew) {
            showTip(R.string.upload_file_tip)
            presenter.uploadSecondImage(coverPath)
        } else {
            showTip(R.string.committing)
            presenter.addChapter(params)
        }
    }

    /**
     * The bus event lets other screens know a course was created; the screen closes only after the
     * timed success tip ends.
     */
    override fun onLiveCourseCreated() {
        Bus.send(CreateLiveCourseEvent())
        DialogHelper.showTimedTip(this@CreateCourseActivity, R.string.commit_success, {
            finish()
        })
    }

    /**
     * Works like onLiveCourseCreated but posts the chapter-added event instead.
     */
    override fun onLiveChapterAdded() {
        Bus.send(AddLiveCourseChapterEvent())
        DialogHelper.showTimedTip(this@CreateCourseActivity, R.string.commit_success, {
            finish()
        })
    }
}
