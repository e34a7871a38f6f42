/*
 * Shows a course-rating dialog that is 56dp narrower than the screen and as tall as its content.
 * The user sets a star rating and types text. Send passes both to the listener without closing the
 * dialog, and cancel only dismisses it. resetForm clears both inputs for reuse. mPopupView is
 * assigned in onCreateContentView, so resetForm works only after that has run.
 */
package com.melvotor.jiuzhou.popup

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.RatingBar
import android.widget.TextView
import com.melvotor.baselib.ext.setOnClick
import com.melvotor.baselib.util.AppUtils
import com.qmuiteam.qmui.util.QMUIDisplayHelper
import com.melvotor.jiuzhou.R
import razerdp.basepopup.BasePopupWindow

//评价课程popup
class CommentCoursePopup(context: Context) : BasePopupWindow(context, QMUIDisplayHelper.getScreenWidth(context) - AppUtils.dpToPx(56), ViewGroup.LayoutParams.WRAP_CONTENT) {
    /**
     * rating arrives as a whole number and content as the raw text, which may be empty.
     */
    interface OnCommentSendListener {
        fun onSend(rating: Int, content: String)
    }

    private lateinit var mPopupView: View
    private var mListener: OnCommentSendListener? = null

    /**
     * Sets the rating back to 0 and clears the text field.
     */
    fun resetForm() {
        val ratingBar = mPopupView.findViewById<RatingBar>(R.id.ratingBar)
        ratingBar.rating = 0f
        val etContent = mPopupView.findViewById<EditText>(R.id.etContent)
        etContent.setText("")
    }

    fun setListener(listener: OnCommentSendListener) {
        mListener = listener
    }

    override fun onCreateContentView(): View {
        mPopupView = createPopupById(R.layout.popup_comment_course)
        val ratingBar = mPopupView.findViewById<RatingBar>(R.id.ratingBar)
        ratingBar.setOnRatingBarChangeListener { _, rating, _ ->
            val ratingText = mPopupView.findViewById<TextView>(R.id.tvRating)
            // Shows the float rating as it is, for example "评分3.5".
            ratingText.text = "评分$rating"
        }
        val btnCancel = mPopupView.findViewById<Button>(R.id.btnCancel)
        btnCancel.setOnClick {
            dismiss()
        }
        val btnSend = mPopupView.findViewById<Button>(R.id.btnSend)
        btnSend.setOnClick {
            // With no listener set, pressing send does nothing, and the dialog stays open either
            // way.
            mListener?.let {
                val ratingBar = mPopupView.findViewById<RatingBar>(R.id.ratingBar)
                // toInt truncates, so a half-star rating of 3.5 is sent as 3.
                val rating = ratingBar.rating.toInt()
                val etContent = mPopupView.findViewById<EditText>(R.id.etContent)
                it.onSend(rating, etContent.text.toString())
            }
        }
        val etContent = mPopupView.findViewById<EditText>(R.id.etContent)
        // Brings up the keyboard with focus on the text field when the popup shows.
        setAutoShowInputMethod(etContent, true)
        setAllowDismissWhenTouchOutside(false)
        setBackPressEnable(false)
        return mPopupView
    }
}
