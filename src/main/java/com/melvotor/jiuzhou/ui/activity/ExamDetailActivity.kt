/*
 * Shows the graded result of one exam attempt. It reads the exam user id and title from intent
 * extras, as set by `ExamActivity.showExamStatus`, and asks the presenter to load the detail.
 * `showExam` fills in the logged-in user's name, the score, and the start and end times, then
 * rebuilds the question list with each correct answer and the user's own answer. The state view
 * shows loading until then, and retry loads the same id again.
 */
package com.melvotor.jiuzhou.ui.activity

import android.text.TextUtils
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import com.melvotor.baselib.common.mvp.BaseMVPActivityWithTop
import com.melvotor.jiuzhou.R
import com.melvotor.jiuzhou.config.AppConstants
import com.melvotor.jiuzhou.model.entity.Exam
import com.melvotor.jiuzhou.model.entity.Question
import com.melvotor.jiuzhou.presenter.ExamDetailPresenter
import com.melvotor.jiuzhou.presenter.view.ExamView
import com.melvotor.jiuzhou.adapter.QuestionAdapter
import com.melvotor.jiuzhou.util.UserSession
import kotlinx.android.synthetic.main.activity_exam_detail.*
import java.text.SimpleDateFormat
import java.util.Date

class ExamDetailActivity : BaseMVPActivityWithTop<ExamDetailPresenter>(), ExamView {

    private lateinit var questions: MutableList<Question>
    private lateinit var adapter: QuestionAdapter

    private var examUserId: String = ""

    override fun isLightStatusBar(): Boolean = true

    override fun getLayoutId(): Int = R.layout.activity_exam_detail

    override fun getTitleResId(): Int = 0

    override fun getStatusBarColor(): Int = com.luck.picture.lib.R.color.white

    override fun getTopBarLayoutId(): Int = R.layout.top_layout

    override fun hasStateView(): Boolean = true

    override fun getStateContentView(): View = findViewById<LinearLayout>(R.id.mLlContent)

    override fun createPresenter(): ExamDetailPresenter =
        ExamDetailPresenter().apply { attachView(this@ExamDetailActivity, this@ExamDetailActivity) }

    override fun showExam(exam: Exam) {

        // The name comes from the current session user, not from the exam data.
        findViewById<TextView>(R.id.mTvName).text = UserSession.getUser().uname

        findViewById<TextView>(R.id.mTvScore).text = exam.answerData.score.toString() + "分"

        // The seconds value is multiplied by the Long `1000L`, so the product is a Long. As Int
        // math it would overflow above about 2,147,483 seconds. `SimpleDateFormat` uses the
        // device's default time zone.
        findViewById<TextView>(R.id.mTvStartTime).text =
            "开始时间：" + SimpleDateFormat("yyyy-MM-dd HH:mm").format(Date(exam.answerData.start_time * 1000L))

        findViewById<TextView>(R.id.mTvEndTime).text =
            "结束时间：" + SimpleDateFormat("yyyy-MM-dd HH:mm").format(Date(exam.answerData.end_time * 1000L))

        buildQuestions(exam.paper_options.options_questions_data)

        adapter.notifyDataSetChanged()

        stateView?.showContent()
    }

    override fun initData() {

        examUserId = intent.getStringExtra(EXAM_USER_ID_KEY)

        questions = mutableListOf()

        adapter = QuestionAdapter(R.layout.item_question,questions)

        // Uses its own footer layout, separate from the one on the exam screen.
        adapter.setFooterView(View.inflate(this,R.layout.footer_layout_detail,null))

        mRvQuestion.adapter = adapter

        stateView?.showLoading()

        // Loading stays visible until `showExam` switches to content.
        presenter.loadExamDetail(examUserId)
    }

    override fun initListener() {

        stateView?.setOnRetryClickListener {
            presenter.loadExamDetail(examUserId)
        }
    }

    override fun initPresenter() {

        mTvTitle.text = intent.getStringExtra(TITLE_KEY)

        mRvQuestion.layoutManager = LinearLayoutManager(this)
    }

    // Converts the exam's question data, with answers, into list items
    private fun buildQuestions(examQuestions: List<Exam.PaperOptions.OptionQuestionData>) {

        questions.clear()

        for (e in examQuestions) {

            val answers = mutableListOf<String>()

            val optionAnswers = e.answer_options

            // Option lines are built the same way as on the exam screen, so both lists show the
            // same text for each question.
            if (e.type_info.question_type_key == "radio") {
                if (!TextUtils.isEmpty(optionAnswers.A)) answers.add("A." + optionAnswers.A)
                if (!TextUtils.isEmpty(optionAnswers.B)) answers.add("B." + optionAnswers.B)
                if (!TextUtils.isEmpty(optionAnswers.C)) answers.add("C." + optionAnswers.C)
                if (!TextUtils.isEmpty(optionAnswers.D)) answers.add("D." + optionAnswers.D)
            }

            questions.add(
                Question(
                    e.exams_question_id,
                    e.content,
                    e.type_info.question_type_key == "judge",
                    answers,
                    correctAnswer = e.answer_true_option[0],
                    analysis = e.answer_true_option[0],
                    userAnswer = if (e.user_answer.isEmpty()) AppConstants.NO_ANSWER_TEXT else e.user_answer[0]
                ))
        }
    }

    companion object {

        /**
         * These keys must match the ones `ExamActivity.showExamStatus` uses when it starts this
         * screen.
         */
        val TITLE_KEY = "title"

        val EXAM_USER_ID_KEY = "examUserId"
    }
}
