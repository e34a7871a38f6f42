/*
 * Runs a timed exam for one paper: it loads the paper by the id passed in the intent, turns its
 * question data into `Question` items for a RecyclerView, and gathers the chosen answers from
 * `ChooseQuestionOptionEvent` bus events into `answerMap`. A `Timer` adds one to `elapsedSeconds`
 * each second on the UI thread and shows the running time in the top bar. `showExamResult` also
 * stores the allowed minutes in `replyTime`. After the user confirms submission, the elapsed
 * minutes, the answers, the paper id and a timeout flag go into `params` for
 * `presenter.commitExam`. On success `showExamStatus` closes this screen and opens
 * `ExamDetailActivity` with the title and the returned exam user id.
 */
package com.melvotor.jiuzhou.ui.activity

import com.eightbitlab.rxbus.Bus
import com.eightbitlab.rxbus.registerInBus
import android.text.TextUtils
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import com.qmuiteam.qmui.widget.dialog.QMUIDialogAction
import com.melvotor.baselib.common.mvp.BaseMVPActivityWithTop
import com.melvotor.baselib.ext.setOnClick
import com.melvotor.baselib.util.AppUtils
import com.melvotor.baselib.util.DialogHelper
import com.melvotor.jiuzhou.R
import com.melvotor.jiuzhou.model.entity.Exam
import com.melvotor.jiuzhou.model.entity.Question
import com.melvotor.jiuzhou.model.event.ChooseQuestionOptionEvent
import com.melvotor.jiuzhou.presenter.ExamSubmitPresenter
import com.melvotor.jiuzhou.presenter.view.ExamResultView
import com.melvotor.jiuzhou.adapter.QuestionAdapter
import kotlinx.android.synthetic.main.activity_exam.*
import org.jetbrains.anko.startActivity
import java.util.Timer
import java.util.TimerTask

/**
 * 考试
 */
class ExamActivity : BaseMVPActivityWithTop<ExamSubmitPresenter>(), ExamResultView {

    private val tag = "ExamActivity"

    /**
     * `buildQuestions` clears and refills this same list instance, which the adapter also holds,
     * so `notifyDataSetChanged` is enough to show new data.
     */
    private lateinit var questions: MutableList<Question>
    private lateinit var adapter: QuestionAdapter

    /**
     * Reused on every submit, and each submit overwrites the same four keys.
     */
    private lateinit var params: HashMap<String, Any>

    private var elapsedSeconds: Int = 0
    private lateinit var timer: Timer

    /**
     * Maps question id to chosen answer, and a later event for the same question replaces the
     * earlier one. The same map object is placed into `params`.
     */
    private lateinit var answerMap: HashMap<String, String>

    /**
     * Must hold only digits, because submit calls `toInt()`, which throws `NumberFormatException`
     * otherwise.
     */
    private var pagerId: String = ""

    /**
     * Allowed minutes from the paper; stays 0 until `showExamResult` runs.
     */
    private var replyTime = 0

    override fun isLightStatusBar(): Boolean = true

    override fun getLayoutId(): Int = R.layout.activity_exam

    override fun getTitleResId(): Int = 0

    override fun getStatusBarColor(): Int = com.luck.picture.lib.R.color.white

    override fun getTopBarLayoutId(): Int = R.layout.top_layout

    override fun hasStateView(): Boolean = true

    /**
     * The state view switches this layout between loading, retry and content.
     */
    override fun getStateContentView(): View = findViewById<LinearLayout>(R.id.mLlContent)

    override fun createPresenter(): ExamSubmitPresenter =
        ExamSubmitPresenter().apply { attachView(this@ExamActivity, this@ExamActivity) }

    /**
     * The title is taken from the on-screen text. The id is passed as a String because
     * `ExamDetailActivity` reads it with `getStringExtra`.
     */
    override fun showExamStatus(examUserId: Int) {
        DialogHelper.showTimedTip(this, R.string.submit_success, {
            finish()
            // Finishing first takes the exam screen off the back stack, so Back from the detail
            // screen does not return to it.
            startActivity<ExamDetailActivity>(
                ExamDetailActivity.TITLE_KEY to mTvTitle.text.toString(),
                ExamDetailActivity.EXAM_USER_ID_KEY to examUserId.toString()
            )
        })
    }

    override fun showExamResult(exam: Exam) {

        replyTime = exam.paper.reply_time

        findViewById<TextView>(R.id.mTvTip).text = "试卷说明：本试卷共${exam.paper.questions_count}题，满分${exam.paper.score}分，考试时间${exam.paper.reply_time}分钟"

        buildQuestions(exam.paper_options.options_questions_data)

        // The list was changed in place, so the adapter must be told to redraw.
        adapter.notifyDataSetChanged()

        stateView?.showContent()
    }

    override fun initData() {

        pagerId = intent.getStringExtra(PAGER_ID_EXTRA)

        questions = mutableListOf()

        params = hashMapOf()

        answerMap = hashMapOf()

        // The adapter shares `questions`, which starts empty until the paper loads.
        adapter = QuestionAdapter(R.layout.item_question,questions)

        adapter.setFooterView(View.inflate(this, R.layout.footer_layout, null))

        mRvQuestion.adapter = adapter

        stateView?.showLoading()

        presenter.loadExam(pagerId)
    }

    override fun initListener() {

        // Retry loads the same paper again with the stored `pagerId`.
        stateView?.setOnRetryClickListener {
            presenter.loadExam(pagerId)
        }

        mIvBack.setOnClick {
            showExitDialog()
        }

        mBtnCommit.setOnClick {

            DialogHelper.showMessageDialog(
                this,
                message = "确定要提交试卷吗？",
                leftText = "取消",
                leftListener = null,
                rightText = "确定",
                rightListener = QMUIDialogAction.ActionListener { _, _ ->

                    var answerTime = elapsedSeconds / 60

                    // Integer division drops partial minutes, so any time under 60 s gives 0 and
                    // is raised to 1. For example, 59 s gives 1 and 150 s gives 2.
                    if (answerTime == 0) answerTime = 1

                    params["anser_time"] = answerTime

                    params["user_answer"] = answerMap

                    params["paper_id"] = pagerId.toInt()

                    // This uses the minutes before the raise to 1. With `replyTime` 30, 1859 s
                    // gives 30 minutes, so the flag is 0. 1860 s gives 31 minutes, so the flag is
                    // 1.
                    params["is_timeout"] = if ((elapsedSeconds / 60) <= replyTime) 0 else 1

                    showTip(R.string.submiting)

                    presenter.commitExam(params)
                })
        }
    }

    /**
     * Back goes through the same confirmation as the back icon instead of closing at once.
     */
    override fun onBackPressed() {
        showExitDialog()
    }

    /**
     * Cancelling stops the timer thread from posting more ticks. Unregistering drops the bus
     * subscription made in `loadData`.
     */
    override fun onDestroy() {
        super.onDestroy()
        timer.cancel()
        Bus.unregister(this)
    }

    /**
     * Only the right-hand action finishes the screen, and nothing is submitted.
     */
    private fun showExitDialog() {
        DialogHelper.showMessageDialog(
            this,
            message = "确定要退出考试吗？",
            leftText = "取消",
            leftListener = null,
            rightText = "确定",
            rightListener = QMUIDialogAction.ActionListener { _, _ ->
                finish()
            })
    }

    override fun loadData() {

        val subscription = Bus.bus
            .ofType(ChooseQuestionOptionEvent::class.java)
            .subscribe {
                core.logging.util.Logger.d(tag, "题目id: ${it.questionId} 答案 : ${it.answer}")
                // `put` replaces any earlier answer for this question id.
                answerMap.put(it.questionId, it.answer)
            }

        // Registers the subscription on the bus for this activity
        subscription.registerInBus(this)
    }

    override fun initPresenter() {

        mRvQuestion.layoutManager = LinearLayoutManager(this)

        val pagerTitle = intent.getStringExtra(TITLE_EXTRA)

        mTvTitle.text = pagerTitle

        mTvRight1.textSize = 12f

        mTvRight1.setTextColor(AppUtils.getColor(R.color.red1))

        // Matches `formatTime(0)`, so the label does not jump on the first tick.
        mTvRight1.text = "00分00秒"

        timer = Timer()

        // The first run comes after 1000 ms, then one every 1000 ms. `run` executes on the timer's
        // own thread.
        timer.schedule(object : TimerTask() {

            override fun run() {
                runOnUiThread(Runnable {

                    // The counter and the label change together on the main thread, the same
                    // thread that reads the counter at submit.
                    elapsedSeconds++

                    mTvRight1.text = formatTime(elapsedSeconds)
                })
            }

        }, 1000, 1000)
    }

    /**
     * The minutes are not capped at 59. For example, 125 gives "02分05秒", and 3600 gives "60分00秒".
     */
    private fun formatTime(time: Int): String {

        var minute = time / 60

        var second = time % 60

        val minuteStr = padTwoDigits(minute) + "分"

        val secondStr = padTwoDigits(second) + "秒"

        return minuteStr + secondStr
    }

    private fun padTwoDigits(time: Int): String {

        // Values of 10 or more are returned as they are (100 gives "100"), and 0 to 9 get a
        // leading zero.
        if (time > 9) return time.toString()

        return "0$time"
    }

    // Converts the exam's question data into list items
    private fun buildQuestions(examQuestions: List<Exam.PaperOptions.OptionQuestionData>) {

        // Clearing first makes a reload replace the old items instead of adding to them.
        questions.clear()

        for (e in examQuestions) {

            val answers = mutableListOf<String>()

            val optionAnswers = e.answer_options

            // Only "radio" questions get option lines. "judge" and any other type get an empty
            // `answers` list.
            if (e.type_info.question_type_key == "radio") {
                // Empty options are skipped but the letters stay fixed. If B is empty, the list
                // reads A., C., D.
                if (!TextUtils.isEmpty(optionAnswers.A)) answers.add("A." + optionAnswers.A)
                if (!TextUtils.isEmpty(optionAnswers.B)) answers.add("B." + optionAnswers.B)
                if (!TextUtils.isEmpty(optionAnswers.C)) answers.add("C." + optionAnswers.C)
                if (!TextUtils.isEmpty(optionAnswers.D)) answers.add("D." + optionAnswers.D)
            }

            questions.add(
                Question(
                    id = e.exams_question_id,
                    title = e.content,
                    isPanDuan = e.type_info.question_type_key == "judge",
                    answers = answers,
                    correctAnswer = "",
                    userAnswer = "",
                    analysis = ""
                )
            )
        }
    }

    companion object {

        /**
         * Intent extra keys that callers use to pass the paper title and id.
         */
        val TITLE_EXTRA = "pagerTitle"

        val PAGER_ID_EXTRA = "pagerId"
    }
}
