/*
 * Walks a student through an exam against the test backend, from the module list to the paper
 * list, the exam room, the graded result, and the record in the study tab. Each screen is built
 * from the intent the previous one started, read from its shadow, so no screen is ever launched by
 * the system. rows waits for a list to hold enough items and forces a layout so that their views
 * exist, and texts collects every text on a screen to look for the score.
 */
package com.melvotor.jiuzhou.ui

import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.melvotor.jiuzhou.Backend
import com.melvotor.jiuzhou.ScreenTest
import com.google.android.material.tabs.TabLayout
import com.melvotor.jiuzhou.R
import com.melvotor.jiuzhou.fragment.ExamListFragment
import com.melvotor.jiuzhou.fragment.StudyProgressFragment
import com.melvotor.jiuzhou.ui.activity.ExamActivity
import com.melvotor.jiuzhou.ui.activity.ExamDetailActivity
import com.melvotor.jiuzhou.ui.activity.ExamEncyclopediaActivity
import com.melvotor.jiuzhou.ui.activity.ExamPaperActivity
import com.melvotor.jiuzhou.ui.activity.MainActivity
import kotlinx.android.synthetic.main.activity_main.*
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** A student takes an exam: modules, papers, the exam room, the graded result. */
@RunWith(RobolectricTestRunner::class)
class ExamTest : ScreenTest() {
    @Before
    fun start() {
        Backend.start()
        Backend.logIn("13900000003", "123456")
    }

    /**
     * Waits until the list holds at least count items, then lays it out 720 by 4000 so the first
     * count rows get view holders. Returns their item views in adapter order, and the !! throws if
     * a row lies outside that area and was not laid out.
     */
    private fun rows(list: RecyclerView, count: Int): List<View> {
        Backend.await { (list.adapter?.itemCount ?: 0) >= count }
        list.measure(0, 0); list.layout(0, 0, 720, 4000)
        return (0 until count).map { list.findViewHolderForAdapterPosition(it)!!.itemView }
    }

    /**
     * Collects the texts of every TextView below the view, depth first and in child order; other
     * leaf views add nothing.
     */
    private fun texts(view: View): List<String> = when (view) {
        is TextView -> listOf(view.text.toString())
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> listOf()
    }

    @Test
    fun aStudentTakesAPaperAndSeesItGraded() {
        val modules = Robolectric.buildActivity(ExamEncyclopediaActivity::class.java).setup().get()
        rows(modules.findViewById(R.id.mRvExam), 2)[0].performClick()
        // Builds the paper list from the intent the module tap recorded, instead of letting the
        // system start it.
        val papers = Robolectric.buildActivity(ExamPaperActivity::class.java, shadowOf(modules).nextStartedActivity).setup().get()
        val paperRows = rows(papers.findViewById(R.id.mRvExam), 2)
        paperRows[1].findViewById<View>(R.id.btnStart).performClick()
        // The second paper is refused with "not within the exam range", while the first is
        // expected to start an activity.
        Backend.await { ShadowToast.getTextOfLatestToast() == "不在考试范围" }
        paperRows[0].findViewById<View>(R.id.btnStart).performClick()
        // peekNextStartedActivity only looks and leaves the intent queued; nextStartedActivity on
        // the next step takes it.
        Backend.await { shadowOf(papers).peekNextStartedActivity() != null }

        val exam = Backend.launch(ExamActivity::class.java, shadowOf(papers).nextStartedActivity).get()
        val questions = exam.findViewById<RecyclerView>(R.id.mRvQuestion)
        val rows = rows(questions, 3)
        // The tip sums up the paper as three questions, 100 points and 30 minutes.
        assertEquals("试卷说明：本试卷共3题，满分100分，考试时间30分钟", exam.findViewById<TextView>(R.id.mTvTip).text.toString())
        // question 1: option A (right); question 2 left open; question 3 (true or false): 错误 (right)
        rows(rows[0].findViewById(R.id.rvOptions), 3)[0].findViewById<View>(R.id.tvOption).performClick()
        rows[2].findViewById<View>(R.id.tvWrong).performClick()
        exam.findViewById<View>(R.id.mBtnCommit).performClick()
        // Submitting asks for a confirmation, and the dialog's "confirm" button has to be picked
        // before the graded result is started.
        PopupViews.pickInDialog("确定")
        Backend.await { shadowOf(exam).peekNextStartedActivity() != null }

        val graded = shadowOf(exam).nextStartedActivity
        val result = Backend.launch(ExamDetailActivity::class.java, graded).get()
        val answers = result.findViewById<RecyclerView>(R.id.mRvQuestion)
        val questionRows = rows(answers, 3)
        // Two of three questions right out of 100 points gives 66 and a fraction, so the check
        // looks for "66" in any text on the screen, and prints every text on failure.
        assertTrue(texts(result.window.decorView).toString(), texts(result.window.decorView).any { it.contains("66") })
        assertEquals("A", questionRows[0].findViewById<TextView>(R.id.tvAnswer).text.toString())
        assertEquals("B", questionRows[1].findViewById<TextView>(R.id.tvRightAnswer).text.toString())
        // The question left open shows B as its right answer and an empty answer of the student's
        // own.
        assertEquals("", questionRows[1].findViewById<TextView>(R.id.tvAnswer).text.toString())
        assertEquals("错误", questionRows[2].findViewById<TextView>(R.id.tvAnswer).text.toString())

        // the attempt is listed under my exams in the study tab, and opens its result
        val main = Backend.launch(MainActivity::class.java, Backend.logIn("13900000003", "123456")).get()
        // The bottom bar's third child is the study tab.
        main.mBottomBar.getChildAt(2).performClick()
        val study = main.supportFragmentManager.fragments.first { it is StudyProgressFragment }
        study.requireView().findViewById<TabLayout>(R.id.mTabLayout).getTabAt(2)!!.select()
        // The exam list sits inside the study fragment's own child fragment manager, not the
        // activity's.
        val mine = study.childFragmentManager.fragments.first { it is ExamListFragment }.requireView().findViewById<RecyclerView>(R.id.mRecyclerView)
        val record = rows(mine, 1)[0]
        assertEquals("创业基础测试", record.findViewById<TextView>(R.id.tvTitle).text.toString())
        record.performClick()
        val opened = shadowOf(main).nextStartedActivity
        assertEquals(ExamDetailActivity::class.java.name, opened.component!!.className)
        // The record opens the result screen with the same exam-user id as the graded intent, so
        // it shows this same attempt.
        assertEquals(graded.getStringExtra(ExamDetailActivity.EXAM_USER_ID_KEY), opened.getStringExtra(ExamDetailActivity.EXAM_USER_ID_KEY))
    }
}
