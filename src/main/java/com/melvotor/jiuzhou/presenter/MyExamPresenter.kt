/*
 * Loads one page of the user's exams for a MyExamView and passes the page's list to the view with
 * a flag that says whether it is the last page. Errors are shown through showMyExamError and
 * marked handled.
 */
package com.melvotor.jiuzhou.presenter

import com.kotlin.base.rx.BaseException
import com.kotlin.base.rx.BaseSubscriber
import com.melvotor.baselib.common.BasePresenter
import com.melvotor.jiuzhou.api.AppApi
import com.melvotor.jiuzhou.api.RetrofitFactory
import com.melvotor.jiuzhou.model.entity.MyExamEntity
import com.melvotor.jiuzhou.presenter.view.MyExamView

/**
 * 我的考试
 */

class MyExamPresenter : BasePresenter<MyExamView>() {

    private val api = RetrofitFactory.getInstance().create(AppApi::class.java)

    /**
     * page is sent to the server and also compared with the response's totalPages. Only equality
     * is checked, so a page past the end, such as 4 of 3, yields false. A response with totalPages
     * 0 never yields true for page 1.
     */
    fun loadMyExamPagerList(page: Int) {
        subscribe(api.getMyExamPagerList(page), object : BaseSubscriber<MyExamEntity>(view) {
            override fun onSuccess(myExamEntity: MyExamEntity) {
                val list = myExamEntity.data
                var isLastPage = false
                // isLastPage is true only when page equals totalPages. For example, page 3 of 3
                // gives true and page 1 of 3 gives false.
                if (page == myExamEntity.totalPages) {
                    isLastPage = true
                }
                view.showMyExams(list, isLastPage)
            }

            override fun isErrorHandled(exception: BaseException): Boolean {
                view.showMyExamError(exception.msg)
                return true
            }
        })
    }
}
