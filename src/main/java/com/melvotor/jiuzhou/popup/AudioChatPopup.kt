/*
 * Shows a right-aligned popup that first shows a request state and then counts call time.
 * showRequesting sets the request text and a black button, then shows the popup against a view.
 * startTimer switches to a red hang-up button and schedules a Timer that adds one second per tick
 * to a shared counter and redraws the label on the UI thread. stopTimer dismisses the popup and
 * cancels that timer. Button clicks go to whatever listener is set at click time. mTvTip and
 * mButton are assigned in onCreateContentView, so every call that touches them needs that to have
 * run first.
 */
package com.melvotor.jiuzhou.popup

import android.content.Context
import android.view.Gravity
import android.view.View
import android.widget.Button
import android.widget.TextView
import com.luck.picture.lib.R
import com.melvotor.baselib.util.AppUtils
import com.melvotor.jiuzhou.R.id
import java.util.Timer
import java.util.TimerTask
import kotlin.jvm.internal.Ref
import razerdp.basepopup.BasePopupWindow

//音频通话popup
class AudioChatPopup(context: Context) : BasePopupWindow(context) {
    private lateinit var mTvTip: TextView
    private lateinit var mButton: Button
    private lateinit var mTimer: Timer
    private var mClickListener: View.OnClickListener? = null

    /**
     * Pads 0 to 9 with a leading zero: 7 gives "07", while 12 stays "12".
     */
    private fun formatTwoDigits(value: Int): String {
        return if (value > 9) {
            value.toString()
        } else {
            "0$value"
        }
    }

    /**
     * Splits total seconds into minutes and seconds: 125 gives 2 and 5, shown as "02:05". Minutes
     * are not capped, so 6000 seconds shows "100:00".
     */
    private fun formatElapsed(elapsed: Int): String {
        val minutes = elapsed / 60
        val seconds = elapsed % 60
        return "语音连麦中: ${formatTwoDigits(minutes)}:${formatTwoDigits(seconds)}"
    }

    fun startTimer() {
        mTvTip.text = "语音连麦中: 00:00"
        mButton.text = "挂断"
        mButton.setBackgroundColor(AppUtils.getColor(com.melvotor.jiuzhou.R.color.classic_red))
        // A mutable box shared with the timer task, so each tick adds to one counter. Starting at
        // 0 makes the first tick show 00:01.
        val elapsed = Ref.IntRef()
        elapsed.element = 0
        mTimer = Timer()
        // The first run comes after 1000 ms, then every 1000 ms, so the label advances one second
        // per tick.
        mTimer.schedule(CallTimerTask(elapsed), 1000, 1000)
    }

    /**
     * The speak-error path can come before startTimer, while mTimer is not yet set.
     */
    fun stopTimer() {
        // Dismisses before cancelling, so the popup closes even when no timer was ever created.
        dismiss()
        if (::mTimer.isInitialized) mTimer.cancel()
    }

    /**
     * Inner class, so it can reach mTvTip and the popup's context. run executes on the Timer's
     * thread, so the increment and the text change are posted to the UI thread together, and the
     * counter is only touched there.
     */
    inner class CallTimerTask(private val ref: Ref.IntRef) : TimerTask() {
        override fun run() {
            getContext().runOnUiThread {
                ref.element += 1
                mTvTip.text = formatElapsed(ref.element)
            }
        }
    }

    /**
     * Stored and read at click time, so it may be set before or after the popup is shown.
     */
    fun setClickListener(listener: View.OnClickListener) {
        mClickListener = listener
    }

    /**
     * Inflates the layout and caches the views that later calls need. It turns off outside-touch
     * and back-press dismissal, so the popup closes only through code such as stopTimer.
     */
    override fun onCreateContentView(): View {
        val view = createPopupById(com.melvotor.jiuzhou.R.layout.popup_audio_chat)
        mTvTip = view.findViewById(id.tvTip)
        mButton = view.findViewById(id.button)
        setBackground(null)
        setPopupGravity(Gravity.RIGHT)
        setAllowDismissWhenTouchOutside(false)
        setBackPressEnable(false)
        // Forwards through the nullable field, so a click with no listener set does nothing.
        mButton.setOnClickListener { v ->
            mClickListener?.onClick(v)
        }
        return view
    }

    fun showRequesting(view: View) {
        mTvTip.text = "语音连麦申请中..."
        mButton.text = "取消申请"
        // This color comes from the imported picture-library R class. startTimer uses the app's
        // own classic_red.
        mButton.setBackgroundColor(AppUtils.getColor(R.color.black))
        showPopupWindow(view)
    }
}
