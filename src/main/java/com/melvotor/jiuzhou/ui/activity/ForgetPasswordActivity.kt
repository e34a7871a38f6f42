/*
 * Lets a user reset a forgotten password by phone number through two requests to a
 * PasswordPresenter. The first request asks for a verification code, and the second submits the
 * phone, the new password and the code. The activity is both the presenter's host and its
 * LoadingView, so the presenter answers through onVerificationCodeSent and onPasswordReset. Input
 * is checked on screen before either request is sent.
 */
package com.melvotor.jiuzhou.ui.activity

import android.text.TextUtils
import android.widget.Toast
import com.melvotor.baselib.common.mvp.BaseMVPActivityWithTop
import com.melvotor.baselib.ext.setOnClick
import com.melvotor.baselib.util.DialogHelper
import com.melvotor.jiuzhou.R
import com.melvotor.jiuzhou.presenter.PasswordPresenter
import com.melvotor.jiuzhou.presenter.view.LoadingView
import kotlinx.android.synthetic.main.activity_forget_password.*

class ForgetPasswordActivity : BaseMVPActivityWithTop<PasswordPresenter>(), LoadingView{
    override fun createPresenter(): PasswordPresenter {
        // The activity is passed twice: once as the host and once as the view that receives the
        // callbacks.
        return PasswordPresenter().apply { attachView(this@ForgetPasswordActivity, this@ForgetPasswordActivity) }
    }

    override fun onPasswordReset() {
        // The screen closes only after the timed tip, so the user then signs in again with the new
        // password.
        DialogHelper.showTimedTip(this, R.string.tip_modify_password_success_plz_login_again, { finish() })
    }

    override fun onVerificationCodeSent() {
        Toast.makeText(this, R.string.tip_get_verification_code_success, Toast.LENGTH_SHORT).show()
        // The countdown starts when the presenter confirms the send, not at the tap, so a failed
        // request leaves the button usable.
        mTvGetVerificationCode.startCountDown()
    }

    override fun getTitleResId() = R.string.title_forget_password

    override fun getTopBarLayoutId() = R.layout.top_bar_layout

    override fun getStatusBarColor() = R.color.white

    override fun isLightStatusBar() = true

    override fun getLayoutId() = R.layout.activity_forget_password

    override fun initListener() {
        mTvGetVerificationCode.setOnClick {
            val phone = mEtPhone.getText().toString()
            // Only the phone field matters for requesting a code, so the other fields may still be
            // empty at this point.
            if (TextUtils.isEmpty(phone)) {
                Toast.makeText(this, R.string.tip_phone_num_not_allow_empty, Toast.LENGTH_SHORT).show()
                return@setOnClick
            }
            showTip(R.string.tip_request_data)
            presenter.requestResetVerificationCode(phone)
        }
        mBtnCommit.setOnClick {
            val phone = mEtPhone.text.toString()
            val password = mEtPassword.text.toString()
            val confirmPassword = mEtConfirmPassword.text.toString()
            val code = mEtCode.text.toString()
            // Checks run in a fixed order, and the first failure shows its tip and stops the
            // submit, so each tap shows at most one message.
            if (TextUtils.isEmpty(phone)) {
                Toast.makeText(this, R.string.tip_phone_num_not_allow_empty, Toast.LENGTH_SHORT).show()
                return@setOnClick
            }
            if (TextUtils.isEmpty(password)) {
                Toast.makeText(this, R.string.tip_password_not_allow_empty, Toast.LENGTH_SHORT).show()
                return@setOnClick
            }
            // Length counts characters: "12345" has 5 and is rejected, while "123456" has 6 and
            // passes.
            if (password.length < 6) {
                Toast.makeText(this, R.string.tip_password_length_not_allow_lt6, Toast.LENGTH_SHORT).show()
                return@setOnClick
            }
            if (TextUtils.isEmpty(confirmPassword)) {
                Toast.makeText(this, R.string.tip_confirm_password_not_allow_empty, Toast.LENGTH_SHORT).show()
                return@setOnClick
            }
            if (password != confirmPassword) {
                Toast.makeText(this, R.string.tip_password_not_equal_to_confirm_password, Toast.LENGTH_SHORT).show()
                return@setOnClick
            }
            if (TextUtils.isEmpty(code)) {
                Toast.makeText(this, R.string.tip_verification_code_not_allow_empty, Toast.LENGTH_SHORT).show()
                return@setOnClick
            }
            showTip(R.string.tip_commit_data)
            presenter.resetPassword(mEtPhone.getText().toString(), password, code)
        }
    }
}
