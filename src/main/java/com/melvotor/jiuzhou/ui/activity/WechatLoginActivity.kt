/*
 * Serves the screen reached after a WeChat sign-in, where the openId and avatar passed in the
 * intent are used to register a new account or to bind an existing one. Two tabs switch between
 * the register form and the bind form. The presenter gets this activity as its view and answers
 * through the SchoolProfileView callbacks. Students pick a school and a class from lists the
 * presenter loads, then register directly. School and teacher sign-ups have their code verified
 * first and then continue in an accreditation activity. Binding logs in with phone, password and
 * openId, then routes by the returned user.
 */
package com.melvotor.jiuzhou.ui.activity

import android.content.DialogInterface
import android.content.res.ColorStateList
import android.text.TextUtils
import android.view.View
import com.google.android.material.tabs.TabLayout
import com.qmuiteam.qmui.widget.dialog.QMUIDialog
import com.melvotor.baselib.common.mvp.BaseMVPActivity
import com.melvotor.baselib.ext.setOnClick
import com.melvotor.baselib.util.AppUtils
import com.melvotor.baselib.util.DialogHelper
import com.melvotor.baselib.util.ImageLoader
import com.melvotor.jiuzhou.R
import com.melvotor.jiuzhou.config.AppConstants
import com.melvotor.jiuzhou.model.entity.School
import com.melvotor.jiuzhou.model.entity.SchoolClass
import com.melvotor.jiuzhou.model.entity.User
import com.melvotor.jiuzhou.presenter.AccountPresenter
import com.melvotor.jiuzhou.presenter.view.SchoolProfileView
import com.melvotor.jiuzhou.util.UserSession
import kotlinx.android.synthetic.main.activity_wechat_login.*
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.toast

class WechatLoginActivity : BaseMVPActivity<AccountPresenter>(), SchoolProfileView {

    /**
     * Intent extra keys that callers must use to pass the avatar image and the WeChat openId.
     */
    companion object {
        val avatarKey = "avatar"
        val openIdKey = "openId"
    }

    /**
     * Tab positions; they match the order in which initPresenter adds the tabs.
     */
    private val tabRegisterIndex = 0
    private val tabBindIndex = 1
    /**
     * Type codes double as indices into typeNames and as the menu's which, so their order must
     * stay student 0, school 1, teacher 2.
     */
    private val typeStudent = 0
    private val typeSchool = 1
    private val typeTeacher = 2
    private val typeNames = arrayOf("学生", "学校", "教师")
    /**
     * -1 means no type chosen yet, and the register button refuses to go on while it stays -1.
     */
    private var selectedType = -1
    /**
     * 0 means no school chosen; the class picker checks this before loading classes.
     */
    private var schoolId: Int = 0
    /**
     * Each name list is kept parallel to its entity list, so an index picked in a dialog maps
     * straight to the entity at the same index.
     */
    private lateinit var schoolList: MutableList<School>
    private lateinit var schoolNameList: MutableList<String>
    private lateinit var classList: MutableList<SchoolClass>
    private lateinit var classNameList: MutableList<String>
    private var openId: String = ""
    /**
     * Stays true until the first school-list reply or error arrives, so the silent preload from
     * initData neither opens a dialog nor shows a toast.
     */
    private var firstLoad = true

    override fun getStatusBarColor() = R.color.white

    override fun isLightStatusBar(): Boolean {
        return true
    }

    override fun createPresenter(): AccountPresenter {
        val presenter = AccountPresenter()
        presenter.attachView(this, this)
        return presenter
    }

    override fun getLayoutId() = R.layout.activity_wechat_login

    /**
     * The countdown starts only once the presenter reports the code as sent, not when the button
     * is tapped.
     */
    override fun onVerificationCodeSent() {
        toast(R.string.tip_verification_code_send_success)
        mTvGetVerificationCode.startCountDown()
    }

    /**
     * The preload only fills the cache; a later reply comes from tapping the school picker on an
     * empty list, so it opens the dialog.
     */
    override fun showSchools(schoolList: List<School>) {
        this.schoolList.clear()
        schoolNameList.clear()
        this.schoolList.addAll(schoolList)
        schoolList.forEach { schoolNameList.add(it.title) }
        if (!firstLoad) showSchoolDialog()
        firstLoad = false
    }

    /**
     * An empty reply leaves the cached classes and the current selection untouched, and no dialog
     * opens.
     */
    override fun showClasses(classList: List<SchoolClass>) {
        if (classList.isEmpty()) {
            toast("班级列表为空")
            return
        }
        this.classList.clear()
        this.classList.addAll(classList)
        classNameList.clear()
        classList.forEach { classNameList.add(it.album_title) }
        showClassDialog()
    }

    /**
     * Success path of the bind-tab login: the user is stored in UserSession before routing.
     */
    override fun showUser(user: User) {
        UserSession.saveUser(user)
        finishPreviousActivity()
        navigateByUser(user)
    }

    /**
     * A user with verified == 1 and a nonzero portrait_id goes to MainActivity, as student or
     * publisher by user group; any other user goes to real-name accreditation.
     */
    fun navigateByUser(user: User) {
        //用户未认证，跳转到实名认证界面
        if (user.verified == 1 && user.portrait_id != 0) {
            if (user.user_group_id == AppConstants.USER_GROUP_STUDENT) {
                startActivity<MainActivity>(MainActivity.ROLE_KEY to MainActivity.ROLE_STUDENT)
            } else
                startActivity<MainActivity>(MainActivity.ROLE_KEY to MainActivity.ROLE_PUBLISHER)
        } else
            startActivity<RealNameAccreditActivity>()
        // Runs after every branch, so this screen never stays on the back stack after routing.
        finish()
    }

    /**
     * Success path of student registration; after the timed tip, the user is sent back to
     * LoginRegisterActivity to log in.
     */
    override fun onSaved() {
        DialogHelper.showTimedTip(this, R.string.tip_register_success, {
            finishPreviousActivity()
            finish()
            startActivity<LoginRegisterActivity>()
        })
    }

    override fun initData() {
        // Kept for the register, login and accreditation requests.
        openId = intent.getStringExtra(openIdKey)

        ImageLoader.loadRounded(
            this,
            3,
            intent.getStringExtra(avatarKey),
            mIvAvatar
        )
        // The lists must exist before loadSchoolList, because showSchools clears them on reply.
        schoolList = ArrayList()
        schoolNameList = ArrayList()
        classList = ArrayList()
        classNameList = ArrayList()
        presenter.loadSchoolList()
    }

    /**
     * Only school and teacher selections reach this step, since students call register directly;
     * it forwards the form values with the register flag set, and any other type does nothing.
     */
    override fun onVerificationCodeVerified() {
        when (selectedType) {
            typeSchool -> startActivity<SchoolAccreditActivity>(
                SchoolAccreditActivity.PHONE to mEtPhone.text.toString(),
                SchoolAccreditActivity.PASSWORD to mEtPassword.text.toString(),
                SchoolAccreditActivity.CODE to mEtCode.text.toString(),
                SchoolAccreditActivity.OPEN_ID to openId,
                SchoolAccreditActivity.IS_REGISTER to true
            )
            typeTeacher -> startActivity<TeacherAccreditActivity>(
                TeacherAccreditActivity.phoneKey to mEtPhone.text.toString(),
                TeacherAccreditActivity.passwordKey to mEtPassword.text.toString(),
                TeacherAccreditActivity.codeKey to mEtCode.text.toString(),
                TeacherAccreditActivity.openIdKey to openId,
                TeacherAccreditActivity.isRegisterKey to true
            )
        }
    }

    override fun initListener() {
        mTabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) {
                // Shows exactly one form: position 0 shows the register form, position 1 the bind
                // form.
                val position = tab.position
                mLlRegisterNewAccount.visibility =
                    if (position == tabRegisterIndex) View.VISIBLE else View.GONE
                mLlBindExistingAccount.visibility =
                    if (position == tabBindIndex) View.VISIBLE else View.GONE
            }

            override fun onTabUnselected(tab: TabLayout.Tab) {
            }

            override fun onTabReselected(tab: TabLayout.Tab) {
            }

        })
        mTvChooseType.setOnClick {
            val dialogBuilder = QMUIDialog.MenuDialogBuilder(this)
            dialogBuilder.addItems(
                typeNames, DialogInterface.OnClickListener { dialog, which ->
                    dialog.dismiss()
                    // Picking the same type again keeps the chosen school and all other state.
                    if (selectedType == which) return@OnClickListener
                    selectedType = which
                    // Example: picking teacher (2) sets the approve title and hides the
                    // school/class row; picking student (0) sets the register title and shows it.
                    if (selectedType == typeTeacher || selectedType == typeSchool)
                        mButton.setText(R.string.title_approve)
                    else
                        mButton.setText(R.string.tip_button_register)
                    mLlSchoolClass.visibility =
                        if (which == typeSchool || which == typeTeacher) View.GONE else View.VISIBLE
                    mTvChooseType.text = typeNames[which]
                    mTvChooseSchool.text = getString(R.string.tip_choose_school)
                    // The label says no school is chosen, so none is kept either.
                    selectedSchoolIndex = -1
                    schoolId = 0
                })
            dialogBuilder.show()
        }

        //选择学校
        mTvChooseSchool.setOnClick {
            // An empty list means the preload failed or has not arrived; showSchools opens the
            // dialog on reply only once firstLoad is already false.
            if (schoolList.isEmpty()) {
                showTip(R.string.tip_loadding)
                presenter.loadSchoolList()
                return@setOnClick
            }
            showSchoolDialog()
        }
        //选择班级
        mTvChooseClass.setOnClick {
            if (schoolId == 0) {
                toast("请先选择学校")
                return@setOnClick
            }
            // The cached classes are reused only while a class is chosen; picking a new school
            // resets the index to -1, so that school's classes are fetched again.
            if (selectedClassIndex != -1) showClassDialog()
            else {
                showTip(R.string.tip_loadding)
                presenter.loadClassList(schoolId)
            }
        }
        //发送验证码
        mTvGetVerificationCode.setOnClick {
            val phone = mEtPhone.text.toString()
            if (TextUtils.isEmpty(phone)) {
                toast(R.string.tip_input_phone)
                return@setOnClick
            }
            showTip(R.string.tip_loadding)
            presenter.sendVerificationCode(phone)
        }
        // The checks run in order, and the first failure shows its toast and stops.
        mButton.setOnClick {
            val phone = mEtPhone.text.toString()
            val pwd = mEtPassword.text.toString()
            val confirmPwd = mEtConfirmPassword.text.toString()
            val code = mEtCode.text.toString()
            if (TextUtils.isEmpty(phone)) {
                toast(R.string.tip_input_phone)
                return@setOnClick
            }
            if (TextUtils.isEmpty(code)) {
                toast(R.string.tip_input_verification_code)
                return@setOnClick
            }
            if (TextUtils.isEmpty(pwd)) {
                toast(R.string.tip_input_password)
                return@setOnClick
            }
            // Example: "12345" is rejected; six characters is the minimum.
            if (pwd.length < 6) {
                toast(R.string.tip_password_length)
                return@setOnClick
            }
            if (TextUtils.isEmpty(confirmPwd)) {
                toast(R.string.tip_input_confirm)
                return@setOnClick
            }
            if (confirmPwd != pwd) {
                toast(R.string.tip_password_not_match)
                return@setOnClick
            }

            // Without this check, an unchosen type would fall through the when below and nothing
            // would happen.
            if (selectedType == -1) {
                toast(R.string.tip_choose_type_again)
                return@setOnClick
            }
            when (selectedType) {
                typeStudent -> {
                    // Only students need a school and a class; the other types skip this step.
                    if (selectedSchoolIndex == -1) {
                        toast(R.string.tip_choose_school_exception)
                        return@setOnClick
                    }
                    if (selectedClassIndex == -1) {
                        toast(R.string.tip_choose_class_exception)
                        return@setOnClick
                    }
                    // The presenter takes lists, but here each holds a single id: the chosen
                    // school and the chosen class.
                    val schoolArray = ArrayList<Int>()
                    schoolArray.add(schoolId)
                    val classArray = ArrayList<Int>()
                    classArray.add(classList[selectedClassIndex].id)
                    showTip(R.string.tip_save)
                    presenter.register(phone, pwd, code, schoolArray, classArray, openId)
                }
                // Verification comes first, and the flow continues in onVerificationCodeVerified.
                typeTeacher, typeSchool -> {
                    showTip(R.string.tip_loadding)
                    presenter.verifyVerificationCode(phone, code)
                }
            }
        }

        mBtnLogin.setOnClick {
            val phone = mEtLoginPhone.text.toString()
            val pwd = mEtLoginPassword.text.toString()
            if (TextUtils.isEmpty(phone)) {
                toast(R.string.tip_input_phone)
                return@setOnClick
            }
            if (TextUtils.isEmpty(pwd)) {
                toast(R.string.tip_input_password)
                return@setOnClick
            }
            showTip(R.string.tip_login_loading)
            // Passing openId ties the WeChat account to the existing account being logged into.
            presenter.login(phone, pwd, openId)
        }
    }

    /**
     * -1 means nothing chosen; the indices point into the parallel name and entity lists.
     */
    private var selectedSchoolIndex = -1
    private var selectedClassIndex = -1

    /**
     * 选择班级
     */
    private fun showClassDialog() {
        val dialogBuilder = QMUIDialog.CheckableDialogBuilder(this)
        // The current class, if any, is pre-checked.
        dialogBuilder.setCheckedIndex(selectedClassIndex)
        dialogBuilder.addItems(classNameList.toTypedArray(), DialogInterface.OnClickListener { dialog, which ->
            selectedClassIndex = which
            mTvChooseClass.text = classNameList[which]
            dialog.dismiss()
        })
        dialogBuilder.show()
    }

    /**
     * 选择学校列表
     */
    private fun showSchoolDialog() {
        val dialogBuilder = QMUIDialog.CheckableDialogBuilder(this)
        dialogBuilder.setCheckedIndex(selectedSchoolIndex)
        dialogBuilder.addItems(schoolNameList.toTypedArray(), DialogInterface.OnClickListener { dialog, which ->
            if (selectedSchoolIndex == which) {
                dialog.dismiss()
                return@OnClickListener
            }
            selectedSchoolIndex = which
            // A new school invalidates the class choice, so the class index is cleared and the
            // class picker has to reload.
            selectedClassIndex = -1
            mTvChooseClass.text = "" // back to its hint, 请选择班级
            mTvChooseSchool.text = schoolNameList[which]
            // Taken from the entity at the same index as the tapped name.
            schoolId = schoolList[which].id
            dialog.dismiss()
        })
        dialogBuilder.show()
    }

    override fun initPresenter() {
        initStatusBar()
        // The order in which tabs are added fixes their positions, which must match
        // tabRegisterIndex and tabBindIndex.
        mTabLayout.addTab(mTabLayout.newTab().apply { setText(R.string.key_register) })
        mTabLayout.addTab(mTabLayout.newTab().apply { setText(R.string.key_bind) })
        // The tab touch ripple is made invisible by giving it a transparent colour.
        mTabLayout.tabRippleColor = ColorStateList.valueOf(AppUtils.getColor(R.color.transparent))
    }

    /**
     * Only the first error is swallowed, so a failed preload stays silent; any later error, for
     * example a failed login, is shown as a toast.
     */
    override fun showError(msg: String) {
        if (firstLoad) firstLoad = false
        else toast(msg)
    }
}
