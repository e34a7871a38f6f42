/*
 * Binds one quiz question per row, handling both true/false and multiple-choice questions. If
 * yourAnswer is empty, the row is still open to input. Otherwise it shows the answer area, colours
 * the given answer green or red, and shows either a congratulation view or the correct answer. A
 * tap on an option or on tvRight/tvWrong sends a ChooseQuestionOptionEvent on the Bus with the
 * question id and a letter. The owner of the data is expected to handle this event.
 */
package com.melvotor.jiuzhou.adapter

import com.eightbitlab.rxbus.Bus
import android.text.TextUtils
import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager

import com.melvotor.baselib.ext.setOnClick
import com.melvotor.baselib.util.AppUtils
import com.melvotor.jiuzhou.R
import com.melvotor.jiuzhou.config.AppConstants
import com.melvotor.jiuzhou.model.entity.Question
import com.melvotor.jiuzhou.model.event.ChooseQuestionOptionEvent
import com.melvotor.jiuzhou.util.TextUtil
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import kotlinx.android.synthetic.main.item_question.view.*

class QuestionAdapter(resId: Int, data: MutableList<Question>) : BaseQuickAdapter<Question, BaseViewHolder>(resId, data) {
    override fun convert(holder: BaseViewHolder, question: Question) {
        holder.itemView.run {
            // The shown number is pos plus one; e.g. layoutPosition 3 with one header gives pos 2
            // and the label "3.".
            val pos = holder.layoutPosition - getHeaderLayoutCount()
            tvContent.text = TextUtil.removeMatches("${pos + 1}.${question.content}")
            //展开答案区域
            mFlAnswer.visibility = if (TextUtils.isEmpty(question.yourAnswer)) {
                View.GONE
            } else {
                View.VISIBLE
            }
            //判断题
            if (question.isJudge) {
                // True/false answers are stored as "A" (正确) or "B" (错误). Any other value,
                // including an empty one, maps to an empty label.
                var yourAnswerText = when (question.yourAnswer) {
                    "A" -> "正确"
                    "B" -> "错误"
                    else -> ""
                }
                var judgeRightAnswerText = when (question.judgeRightAnswer) {
                    "A" -> "正确"
                    "B" -> "错误"
                    else -> ""
                }
                // The raw letters are compared, not the labels. Two unmatched values would both
                // show as blank text even when they differ.
                if (question.yourAnswer == question.judgeRightAnswer) {
                    tvAnswer.text = yourAnswerText
                    tvAnswer.setTextColor(AppUtils.getColor(R.color.green_light))
                    tvConguatulation.visibility = View.VISIBLE
                    llRightAnswer.visibility = View.GONE
                } else {
                    tvAnswer.text = yourAnswerText
                    tvAnswer.setTextColor(AppUtils.getColor(R.color.red_light))
                    tvConguatulation.visibility = View.GONE
                    llRightAnswer.visibility = View.VISIBLE
                    tvRightAnswer.text = judgeRightAnswerText
                }

                rvOptions.visibility = View.GONE
                llJudge.visibility = View.VISIBLE
                // Reflects the stored answer, so a recycled row does not keep the previous
                // question's selection.
                tvRight.isSelected = (question.yourAnswer == "A")
                tvWrong.isSelected = (question.yourAnswer == "B")
            } else {
                if (question.yourAnswer == question.optionsRightAnswer) {
                    // The NO_ANSWER_TEXT marker counts as an answer for showing the area, but it
                    // is displayed as blank text.
                    tvAnswer.text = if (question.yourAnswer == AppConstants.NO_ANSWER_TEXT) "" else question.yourAnswer
                    tvAnswer.setTextColor(AppUtils.getColor(R.color.green_light))
                    tvConguatulation.visibility = View.VISIBLE
                    llRightAnswer.visibility = View.GONE
                } else {
                    tvAnswer.text = if (question.yourAnswer == AppConstants.NO_ANSWER_TEXT) "" else question.yourAnswer
                    tvAnswer.setTextColor(AppUtils.getColor(R.color.red_light))
                    tvConguatulation.visibility = View.GONE
                    llRightAnswer.visibility = View.VISIBLE
                    tvRightAnswer.text = question.optionsRightAnswer
                }

                rvOptions.visibility = View.VISIBLE
                llJudge.visibility = View.GONE
                // Each bind creates a fresh layout manager and a fresh OptionAdapter. Recycled
                // rows therefore never share option state. The adapter receives yourAnswer so that
                // answered questions highlight the chosen letter.
                rvOptions.layoutManager = LinearLayoutManager(mContext)
                var optionAdapter = OptionAdapter(R.layout.item_option, question.options, question.yourAnswer)
                optionAdapter.setOnItemChildClickListener(object : BaseQuickAdapter.OnItemChildClickListener {
                    override fun onItemChildClick(adapter: BaseQuickAdapter<*, BaseViewHolder>?, view: View, position: Int) {
                        //判断是否已选过答案（判断我的答案是否为空）
                        if (TextUtils.isEmpty(question.yourAnswer)) {
                            optionAdapter.selectPosition(position)
                            //选完之后，发送所选答案
                            Bus.send(ChooseQuestionOptionEvent(question.id, question.options[position][0].toString()))
                        }
                    }
                })
                rvOptions.adapter = optionAdapter
            }
            // These listeners are attached on every bind, even for multiple-choice rows where
            // llJudge is hidden. They send "A" for the true button and "B" for the false button.
            tvRight.setOnClick {
                //判断是否已选过答案（判断我的答案是否为空）
                if (TextUtils.isEmpty(question.yourAnswer)) {
                    // Both flags are set so only one of the two buttons appears selected.
                    tvRight.isSelected = true
                    tvWrong.isSelected = false
                    //选完之后，发送所选答案
                    Bus.send(ChooseQuestionOptionEvent(question.id, "A"))
                }
            }
            tvWrong.setOnClick {
                //判断是否已选过答案（判断我的答案是否为空）
                if (TextUtils.isEmpty(question.yourAnswer)) {
                    tvWrong.isSelected = true
                    tvRight.isSelected = false
                    //选完之后，发送所选答案
                    Bus.send(ChooseQuestionOptionEvent(question.id, "B"))
                }
            }
        }
    }
}
