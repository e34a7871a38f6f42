/*
 * Runs the phone and WeChat login screen and a registration tab that either registers a student
 * directly or, for the school-settle and teacher flows, checks the SMS code and hands off to a
 * follow-up screen. The tab listener, the flow buttons and the register button share three pieces
 * of state: registerType, isRegisterFlow, and the school and class selections. School and class
 * names arrive from the presenter through showSchools and showClasses, which fill parallel lists
 * that the two pickers index into. Every successful login path ends in navigateAfterLogin, which
 * picks the next screen and finishes this one.
 */
package com.melvotor.jiuzhou.ui.activity

import android.content.res.ColorStateList
import android.text.TextUtils
import android.view.View
import android.widget.Toast
import cn.sharesdk.framework.Platform
import cn.sharesdk.framework.PlatformActionListener
import cn.sharesdk.framework.ShareSDK
import cn.sharesdk.wechat.friends.Wechat
import com.google.android.material.tabs.TabLayout
import com.qmuiteam.qmui.widget.dialog.QMUIDialog
import com.melvotor.baselib.common.ResultCode
import com.melvotor.baselib.common.mvp.BaseMVPActivity
import com.melvotor.baselib.ext.setOnClick
import com.melvotor.baselib.util.AppUtils
import com.melvotor.baselib.util.DialogHelper
import com.melvotor.jiuzhou.R
import com.melvotor.jiuzhou.api.ApiConstant
import com.melvotor.jiuzhou.config.AppConstants
import com.melvotor.jiuzhou.model.entity.School
import com.melvotor.jiuzhou.model.entity.SchoolClass
import com.melvotor.jiuzhou.model.entity.User
import com.melvotor.jiuzhou.popup.LaunchProtocolPopup
import com.melvotor.jiuzhou.presenter.LoginPresenter
import com.melvotor.jiuzhou.presenter.view.ProfileView
import com.melvotor.jiuzhou.util.ConfigPrefs
import com.melvotor.jiuzhou.util.UserSession
import core.logging.util.Logger
import kotlinx.android.synthetic.main.activity_login_register.*
import org.jetbrains.anko.internals.AnkoInternals

/**
 * 登录页面
 */

class LoginRegisterActivity : BaseMVPActivity<LoginPresenter>(), ProfileView {


    /**
     * Tab positions follow the order of the addTab calls in initPresenter: login is added first,
     * register second.
     */
    private val loginTabIndex = 0

    private val registerTabIndex = 1

    /**
     * Values for registerType; it starts at -1, so the first tab selection also counts as "not
     * normal" and clears the selections.
     */
    private val normalRegisterType = 0

    private val schoolSettleType = 1

    private val teacherRegisterType = 2


    private lateinit var schoolList: MutableList<School>
    private lateinit var schoolNameList: MutableList<String>
    private lateinit var classList: MutableList<SchoolClass>
    private lateinit var classNameList: MutableList<String>

    /**
     * -1 means nothing has been picked; selectedSchoolId 0 likewise means no school, and the class
     * click handler relies on that.
     */
    private var selectedSchoolIndex = -1
    private var selectedClassIndex = -1
    private var selectedSchoolId: Int = 0
    private var registerType = -1
    /**
     * Filled only when a WeChat authorization completes; until then showErrorCode forwards these
     * empty values.
     */
    private var wechatUserId: String = ""
    private var wechatUserIcon: String = ""
    /**
     * Set just before the settle and teacher buttons select the register tab, so the listener
     * keeps the registerType they chose. Only the next onTabSelected call clears it.
     */
    private var isRegisterFlow: Boolean = false
    /**
     * Set when the school row is tapped before the list has loaded, so showSchools opens the
     * picker once data arrives.
     */
    private var pendingSchoolDialog: Boolean = false


    override fun getLayoutId() = R.layout.activity_login_register

    override fun getStatusBarColor() = com.luck.picture.lib.R.color.white

    override fun isLightStatusBar() = true


    override fun initPresenter() {
        initStatusBar()
        // navigateAfterLogin calls finish(), but the tab setup below still runs on this instance.
        if (UserSession.isLoggedIn()) {
            navigateAfterLogin(UserSession.getUser())
        }
        mTabLayout.addTab(mTabLayout.newTab().setText(R.string.login))
        mTabLayout.addTab(mTabLayout.newTab().setText(R.string.str_register))
        mTabLayout.setTabRippleColor(ColorStateList.valueOf(AppUtils.getColor(R.color.recommend_red)))
    }

    override fun initData() {
        schoolList = arrayListOf()
        schoolNameList = arrayListOf()
        classList = arrayListOf()
        classNameList = arrayListOf()
        // The protocol popup shows until the HAS_SHOW_LAUNCH_PROTOCOL_KEY flag is true; this
        // method only reads the flag.
        if (!(ConfigPrefs.getBoolean(AppConstants.HAS_SHOW_LAUNCH_PROTOCOL_KEY, false))) {
            LaunchProtocolPopup(this).showPopupWindow()
        }
        // Schools load eagerly so that the picker usually opens without a wait.
        presenter.loadSchoolList()
    }

    override fun initListener() {
        mTabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) {
                val position = tab.position
                mLlLogin.visibility = if (position == loginTabIndex) View.VISIBLE else View.GONE
                mLlRegister.visibility = if (position == registerTabIndex) View.VISIBLE else View.GONE
                // 非普通注册类型时，重置学校和班级选择
                if (registerType != normalRegisterType) {
                    selectedSchoolIndex = -1
                    selectedSchoolId = 0
                    selectedClassIndex = -1
                    mTvChooseSchool.text = getString(R.string.choose_place)
                    mTvChooseClass.text = getString(R.string.choose_place)
                }
                // When a flow button triggered the selection, stop here. That button then sets the
                // "next step" text and hides the school/class row itself, after select() returns.
                if (isRegisterFlow) {
                    isRegisterFlow = false
                    return
                }
                // Any plain tab switch falls back to normal registration. For example, after the
                // teacher flow (type 2), tapping login clears the selections above, sets type 0,
                // and restores the register text.
                registerType = normalRegisterType
                mBtnRegister.text = getString(R.string.str_register)
                mLlSchoolClass.visibility = View.VISIBLE
            }

            override fun onTabUnselected(tab: TabLayout.Tab) {}

            override fun onTabReselected(tab: TabLayout.Tab) {}
        })

        mTvGetVerificationCode.setOnClick {
            val phone = mEtRegisterPhone.text.toString()
            if (TextUtils.isEmpty(phone)) {
                Toast.makeText(this, R.string.str_hint_phone, Toast.LENGTH_SHORT).show()
                return@setOnClick
            }
            showTip(R.string.whirl)
            presenter.sendVerificationCode(phone)
        }

        // The assignments must come before select(): the listener reads isRegisterFlow and
        // registerType while select() is running.
        mTvSchoolSettle.setOnClick {
            isRegisterFlow = true
            registerType = schoolSettleType
            mTabLayout.getTabAt(registerTabIndex)?.select()
            mBtnRegister.text = getString(R.string.nextStep)
            mLlSchoolClass.visibility = View.GONE
        }

        mTvTeacherRegister.setOnClick {
            isRegisterFlow = true
            registerType = teacherRegisterType
            mTabLayout.getTabAt(registerTabIndex)?.select()
            mBtnRegister.text = getString(R.string.nextStep)
            mLlSchoolClass.visibility = View.GONE
        }

        mTvForgetPassword.setOnClick {
            AnkoInternals.internalStartActivity(this@LoginRegisterActivity, ForgetPasswordActivity::class.java, arrayOf())
        }

        mIvAgree.setOnClick {
            mIvAgree.isSelected = !mIvAgree.isSelected
            // Registration is possible only while the agreement icon is selected; unticking it
            // disables the button again.
            mBtnRegister.isEnabled = mIvAgree.isSelected
        }

        mIvWechatLogin.setOnClick {
            if (!isWeChatInstalled()) {
                Toast.makeText(this, "手机上没有安装微信,请先去安装微信", Toast.LENGTH_SHORT).show()
                return@setOnClick
            }
            startWechatLogin()
        }

        mTvChooseSchool.setOnClick {
            // With no schools loaded yet, this reloads them and leaves the picker to showSchools
            // via pendingSchoolDialog.
            if (schoolList.isEmpty()) {
                showTip(R.string.whirl)
                pendingSchoolDialog = true
                presenter.loadSchoolList()
                return@setOnClick
            }
            showSchoolPicker()
        }

        mTvChooseClass.setOnClick {
            if (selectedSchoolId == 0) {
                Toast.makeText(this, "请先选择学校", Toast.LENGTH_SHORT).show()
                return@setOnClick
            }
            // A class index of -1 means the current school's classes have not been picked.
            // Choosing a new school resets it, so classes are fetched for that school and
            // showClasses opens the picker. Once a class is chosen, the cached names are reused.
            if (selectedClassIndex == -1) {
                showTip(R.string.whirl)
                presenter.loadClassList(selectedSchoolId)
                return@setOnClick
            }
            showClassPicker()
        }

        mTvProtocol.setOnClick {
            AnkoInternals.internalStartActivity(this@LoginRegisterActivity, WebViewActivity::class.java, arrayOf(WebViewActivity.getUrlKey() to ApiConstant.REGISTER_AGREEMENT_PROTOCOL_URL,
                    WebViewActivity.getTitleKey() to "《注册协议和隐私政策》"))
        }

        mBtnRegister.setOnClick {
            // The branch depends on the button's displayed text, which the tab listener and the
            // flow buttons switch between the register and next-step strings.
            val registerText = mBtnRegister.text.toString()
            val phone: String = mEtRegisterPhone.text.toString()
            val password: String = mEtRegisterPassword.text.toString()
            val user_code: String = mEtCode.text.toString()

            if (registerText == getString(R.string.str_register)) {
                if (TextUtils.isEmpty(phone)) {
                    Toast.makeText(this, R.string.str_hint_phone, Toast.LENGTH_SHORT).show()
                    return@setOnClick
                }
                if (TextUtils.isEmpty(password)) {
                    Toast.makeText(this, R.string.str_password_hint, Toast.LENGTH_SHORT).show()
                    return@setOnClick
                }
                // The length check counts characters: "12345" is rejected and "123456" passes.
                if (password.length < 6) {
                    Toast.makeText(this, R.string.str_password_length, Toast.LENGTH_SHORT).show()
                    return@setOnClick
                }
                if (TextUtils.isEmpty(user_code)) {
                    Toast.makeText(this, R.string.str_verification_code_hint, Toast.LENGTH_SHORT).show()
                    return@setOnClick
                }
                if (selectedSchoolIndex == -1) {
                    Toast.makeText(this, R.string.str_school_hint, Toast.LENGTH_SHORT).show()
                    return@setOnClick
                }
                if (selectedClassIndex == -1) {
                    Toast.makeText(this, R.string.str_class_hint, Toast.LENGTH_SHORT).show()
                    return@setOnClick
                }
                // Registration always sends single-element lists: the one chosen school id and the
                // id of the class at the chosen index.
                val school_ids = arrayListOf(selectedSchoolId)
                val class_ids = arrayListOf(classList[selectedClassIndex].id)
                showTip(R.string.registering)
                presenter.register(phone, password, user_code, school_ids, class_ids)
            } else if (registerText == getString(R.string.nextStep)) {
                if (TextUtils.isEmpty(phone)) {
                    Toast.makeText(this, R.string.str_hint_phone, Toast.LENGTH_SHORT).show()
                    return@setOnClick
                }
                if (TextUtils.isEmpty(password)) {
                    Toast.makeText(this, R.string.str_password_hint, Toast.LENGTH_SHORT).show()
                    return@setOnClick
                }
                if (password.length < 6) {
                    Toast.makeText(this, R.string.str_password_length, Toast.LENGTH_SHORT).show()
                    return@setOnClick
                }
                if (TextUtils.isEmpty(user_code)) {
                    Toast.makeText(this, R.string.str_verification_code_hint, Toast.LENGTH_SHORT).show()
                    return@setOnClick
                }
                showTip(R.string.whirl)
                presenter.verifyVerificationCode(phone, user_code)
            }
        }

        mBtnLogin.setOnClick {
            val phone: String = mEtPhone.text.toString()
            // The password field is sent as the second login argument. Unlike registration, there
            // is no length check here.
            val user_code: String = mEtPassword.text.toString()
            if (TextUtils.isEmpty(phone)) {
                Toast.makeText(this, R.string.str_hint_phone, Toast.LENGTH_SHORT).show()
                return@setOnClick
            }
            if (TextUtils.isEmpty(user_code)) {
                Toast.makeText(this, R.string.str_password_hint, Toast.LENGTH_SHORT).show()
                return@setOnClick
            }
            showTip(R.string.logging)
            presenter.login(phone, user_code)
        }
    }

    override fun createPresenter(): LoginPresenter {
        // The presenter is attached to this activity as its view before it is returned, so
        // callbacks such as showUser land here.
        return LoginPresenter().also { it.attachView(this, this) }
    }

    /**
     * Routes by the registerType chosen earlier and forwards the raw field text with an empty open
     * id. For normal registration (type 0) nothing happens here.
     */
    override fun onVerificationCodeVerified() {
        if (registerType == schoolSettleType) {
            AnkoInternals.internalStartActivity(this@LoginRegisterActivity, SchoolAccreditActivity::class.java, arrayOf(SchoolAccreditActivity.PHONE to mEtRegisterPhone.text.toString(),
                    SchoolAccreditActivity.PASSWORD to mEtRegisterPassword.text.toString(),
                    SchoolAccreditActivity.CODE to mEtCode.text.toString(),
                    SchoolAccreditActivity.OPEN_ID to "",
                    SchoolAccreditActivity.IS_REGISTER to true))
        } else if (registerType == teacherRegisterType) {
            AnkoInternals.internalStartActivity(this@LoginRegisterActivity, TeacherAccreditActivity::class.java, arrayOf(TeacherAccreditActivity.phoneKey to mEtRegisterPhone.text.toString(),
                    TeacherAccreditActivity.passwordKey to mEtRegisterPassword.text.toString(),
                    TeacherAccreditActivity.codeKey to mEtCode.text.toString(),
                    TeacherAccreditActivity.openIdKey to "",
                    TeacherAccreditActivity.isRegisterKey to true))
        }
    }

    override fun showErrorCode(code: Int, msg: String) {
        // The invalid-token code sends the user to the WeChat login screen with whatever id and
        // avatar the last WeChat authorization stored. Every other code is shown as a toast.
        if (code == ResultCode.getInvalidTokenCode()) {
            AnkoInternals.internalStartActivity(this@LoginRegisterActivity, WechatLoginActivity::class.java, arrayOf(WechatLoginActivity.openIdKey to wechatUserId, WechatLoginActivity.avatarKey to wechatUserIcon))
            return
        }
        Toast.makeText(this@LoginRegisterActivity, msg, Toast.LENGTH_SHORT).show()
    }


    override fun onVerificationCodeSent() {
        Toast.makeText(this, R.string.verification_code_send, Toast.LENGTH_SHORT).show()
        // The countdown starts only after the presenter confirms sending, not when the button is
        // tapped.
        mTvGetVerificationCode.startCountDown();
    }

    override fun showUser(result: User) {
        // The user is stored before navigating, so UserSession.isLoggedIn() can route straight on
        // at the next start.
        UserSession.saveUser(result)
        navigateAfterLogin(result)
    }

    override fun onProfileSaved() {
        // Once the timed tip finishes, the form is reset, the agreement is unticked (which
        // disables the register button again) and the login tab is shown.
        DialogHelper.showTimedTip(this, R.string.register_success, {
            mEtRegisterPhone.setText("")
            mEtRegisterPassword.setText("")
            mEtCode.setText("")
            mIvAgree.isSelected = false
            mBtnRegister.isEnabled = false
            mTabLayout.getTabAt(loginTabIndex)?.select()
        })
    }

    override fun showSchools(result: List<School>) {
        // Both lists are rebuilt together so that position i in the picker always maps to
        // schoolList[i].
        schoolList.clear()
        schoolNameList.clear()
        schoolList.addAll(result)
        for (school: School in result) {
            schoolNameList.add(school.title)
        }
        if (pendingSchoolDialog) {
            pendingSchoolDialog = false
            showSchoolPicker()
        }
    }

    override fun showClasses(result: List<SchoolClass>) {
        // An empty answer leaves the previous class lists in place and opens no picker.
        if (result.isEmpty()) {
            Toast.makeText(this, "班级列表为空", Toast.LENGTH_SHORT).show()
            return
        }
        classList.clear()
        classList.addAll(result)
        classNameList.clear()
        for (schoolClass: SchoolClass in result) {
            // The picker shows album_title, and the register button later reads the id from
            // classList at the same index.
            classNameList.add(schoolClass.album_title)
        }
        showClassPicker()
    }

    override fun showSavedUser(user: User) {
        UserSession.saveUser(user)
        navigateAfterLogin(user)
    }

    fun navigateAfterLogin(user: User) {
        // Only a verified user (verified == 1) with a non-zero portrait_id reaches the main
        // screen. Anyone else goes to real-name authentication.
        if (user.verified == 1 && user.portrait_id != 0) {
            // A student opens the main screen with the student role. Every other group gets the
            // publisher role.
            if (user.user_group_id == AppConstants.USER_GROUP_STUDENT) {
                AnkoInternals.internalStartActivity(this@LoginRegisterActivity, MainActivity::class.java, arrayOf(MainActivity.ROLE_KEY to MainActivity.ROLE_STUDENT))
            } else {
                AnkoInternals.internalStartActivity(this@LoginRegisterActivity, MainActivity::class.java, arrayOf(MainActivity.ROLE_KEY to MainActivity.ROLE_PUBLISHER))
            }
        } else {
            AnkoInternals.internalStartActivity(this@LoginRegisterActivity, RealNameAccreditActivity::class.java, arrayOf())
        }
        // This screen closes on both branches, so pressing back does not return to login.
        finish()
    }

    private fun showSchoolPicker() {
        val builder = QMUIDialog.CheckableDialogBuilder(this)
        // A checked index of -1 shows the list with nothing preselected.
        builder.setCheckedIndex(selectedSchoolIndex)
        builder.addItems(schoolNameList.toTypedArray()) { dialog, which ->
            if (selectedSchoolIndex == which) {
                dialog.dismiss()
                return@addItems
            }
            selectedSchoolIndex = which
            selectedClassIndex = -1
            mTvChooseClass.setText(R.string.choose_place)
            mTvChooseSchool.text = schoolNameList[which]
            selectedSchoolId = schoolList[which].id
            dialog.dismiss()
        }
        builder.show()
    }

    private fun showClassPicker() {
        val builder = QMUIDialog.CheckableDialogBuilder(this)
        builder.setCheckedIndex(selectedClassIndex)
        builder.addItems(classNameList.toTypedArray()) { dialog, which ->
            selectedClassIndex = which
            mTvChooseClass.text = classNameList[which]
            dialog.dismiss()
        }
        builder.show()
    }

    private fun startWechatLogin() {
        showTip(R.string.whirl);
        val plat = ShareSDK.getPlatform(Wechat.NAME)
        // Any stored WeChat account is removed before showUser(null), so each tap starts a new
        // authorization instead of reusing the previous one.
        plat.removeAccount(true)
        plat.platformActionListener = object : PlatformActionListener {
            override fun onComplete(platform: Platform, i: Int, hashMap: HashMap<String, Any>?) {
                val db = platform.db
                // Both values are kept in fields because showErrorCode needs them if the
                // presenter's WeChat login comes back with the invalid-token code.
                wechatUserIcon = db.userIcon
                wechatUserId = db.userId
                presenter.wechatLogin(wechatUserId)
                Logger.d("WechatLogin : ", "userIcon : $wechatUserIcon  userId : $wechatUserId")
            }

            // ShareSDK answers on a worker thread, so the dialog and the toast go to the main one.
            override fun onError(platform: Platform, i: Int, throwable: Throwable) = runOnUiThread {
                dismissLoading()
                Toast.makeText(this@LoginRegisterActivity, "授权失败,请重试", Toast.LENGTH_SHORT).show()
            }

            override fun onCancel(platform: Platform, i: Int) = runOnUiThread {
                // A cancel only closes the loading tip, with no message, so the user can simply
                // tap again.
                dismissLoading()
            }
        }
        plat.showUser(null)
    }

}
