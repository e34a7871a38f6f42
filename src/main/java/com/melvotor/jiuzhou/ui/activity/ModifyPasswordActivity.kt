/*
 * Password change screen. It requests a verification code for the logged-in user's phone, checks
 * the new password locally, and then asks PasswordPresenter to reset it. createPresenter attaches
 * this activity as the LoadingView. The presenter then reports back through onVerificationCodeSent
 * and onPasswordReset. The phone number is shown from UserSession, and both requests read it back
 * from mTvPhone rather than from anything the user types.
 */
package com.melvotor.jiuzhou.ui.activity

import android.text.TextUtils
import android.widget.Toast
import com.melvotor.baselib.common.mvp.BaseMVPActivityWithTop
import com.melvotor.baselib.ext.setOnClick
import com.melvotor.baselib.util.DialogHelper
import com.melvotor.jiuzhou.R
import com.melvotor.jiuzhou.util.UserSession
import com.melvotor.jiuzhou.presenter.PasswordPresenter
import com.melvotor.jiuzhou.presenter.view.LoadingView
import kotlinx.android.synthetic.main.activity_modify_pwd.*

class ModifyPasswordActivity : BaseMVPActivityWithTop<PasswordPresenter>(), LoadingView {

    override fun getTitleResId(): Int = R.string.modify_pwd

    override fun getTopBarLayoutId(): Int {
        return R.layout.include_top_bar_one
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_modify_pwd
    }

    override fun isLightStatusBar(): Boolean {
        return true
    }

    override fun getStatusBarColor(): Int {
        return R.color.white
    }

    override fun initData() {
        // The code goes to the phone of the logged-in account.
        mTvPhone.text = UserSession.getUser().phone
    }

    // The countdown starts only once the presenter reports that the code was sent, not when the
    // button is tapped.
    override fun onVerificationCodeSent() {
        Toast.makeText(this, R.string.get_vcode_suc, Toast.LENGTH_SHORT).show()
        mTvGetVerificationCode.startCountDown()
    }

    override fun onPasswordReset() {
        // Shows a timed success tip and closes the screen once the tip is done.
        DialogHelper.showTimedTip(this, R.string.modify_pwd_suc, {
            finish()
        })
    }

    override fun initListener() {
        mTvGetVerificationCode.setOnClick {
            // A loading tip is shown before the request, and the result arrives later through
            // onVerificationCodeSent.
            showTip(R.string.loading_vcode)
            presenter.requestResetVerificationCode(mTvPhone.text.toString())
        }

        mBtnConfirm.setOnClick {
            val pwd = mEtPassword.text.toString()
            val confirmPwd = mEtConfirmPassword.text.toString()
            val code = mEtCode.text.toString()
            // Checks run in a fixed order: empty password, length below 6, empty confirmation,
            // mismatch, then empty code. The first failure shows its toast and stops.
            if (TextUtils.isEmpty(pwd)) {
                Toast.makeText(this, R.string.input_pwd, Toast.LENGTH_SHORT).show()
                return@setOnClick
            }

            // Example: "abc12" (5 characters) is rejected, and "abc123" (6) passes this check.
            if (pwd.length < 6) {
                Toast.makeText(this, R.string.input_pwd_tip, Toast.LENGTH_SHORT).show()
                return@setOnClick
            }

            if (TextUtils.isEmpty(confirmPwd)) {
                Toast.makeText(this, R.string.input_confirm_pwd, Toast.LENGTH_SHORT).show()
                return@setOnClick
            }

            if (pwd != confirmPwd) {
                Toast.makeText(this, R.string.pwd_not_agree, Toast.LENGTH_SHORT).show()
                return@setOnClick
            }

            if (TextUtils.isEmpty(code)) {
                Toast.makeText(this, R.string.input_code, Toast.LENGTH_SHORT).show()
                return@setOnClick
            }

            showTip(R.string.modify_pwding)
            // Runs only after every check passes; the phone is taken from mTvPhone and the
            // password and code from the input fields.
            presenter.resetPassword(mTvPhone.text.toString(), pwd, code)
        }
    }

    override fun createPresenter(): PasswordPresenter {
        val presenter = PasswordPresenter()
        // The activity is passed twice, once as the context and once as the LoadingView that
        // receives the callbacks.
        presenter.attachView(this, this)
        return presenter
    }

    override fun initPresenter() {
        // Sets the same phone text as initData does, so the field is filled whichever of the two
        // runs first.
        val user = UserSession.getUser()
        mTvPhone.text = user.phone
    }
}
