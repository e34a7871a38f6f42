package com.melvotor.jiuzhou.popup

import android.content.Context
import android.view.Gravity
import android.view.View
import android.widget.TextView
import com.melvotor.baselib.ext.setOnClick
import com.melvotor.jiuzhou.R
import com.melvotor.jiuzhou.ui.activity.CreateCourseActivity
import com.melvotor.jiuzhou.ui.activity.UploadCourseActivity
import org.jetbrains.anko.startActivity
import razerdp.basepopup.BasePopupWindow

class CourseOptionPopup(context: Context) : BasePopupWindow(context) {

    override fun g(): View {
        val contentView = k(R.layout.popup_course_option)
        
        val tvPublish = contentView.findViewById<TextView>(R.id.tvPublish)
        setOnClick(tvPublish) {
            // Both entries pass IS_ADD_LESSON as true; only the target activity differs. Each
            // handler runs l() after the start call.
            p().startActivity<UploadCourseActivity>(
                UploadCourseActivity.IS_ADD_LESSON to true
            )
            l()
        }
        
        val tvCreate = contentView.findViewById<TextView>(R.id.tvCreate)
        setOnClick(tvCreate) {
            p().startActivity<CreateCourseActivity>(
                CreateCourseActivity.IS_ADD_LESSON to true
            )
            l()
        }
        
        q0(Gravity.BOTTOM)
        s0(BasePopupWindow.GravityMode.RELATIVE_TO_ANCHOR)
        
        return contentView
    }
}
