/*
 * A small menu anchored below a view whose two entries each start a course screen in "new" mode
 * and then close the menu.
 */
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

/**
 * Uses BasePopupWindow's default size because no width or height is passed.
 */
class CourseOptionPopup(context: Context) : BasePopupWindow(context) {

    override fun onCreateContentView(): View {
        val contentView = createPopupById(R.layout.popup_course_option)
        
        val tvPublish = contentView.findViewById<TextView>(R.id.tvPublish)
        tvPublish.setOnClick {
            // Both entries pass IS_ADD_LESSON as true; only the target activity differs. Each
            // handler runs dismiss() after the start call.
            getContext().startActivity<UploadCourseActivity>(
                UploadCourseActivity.isNewExtra to true
            )
            dismiss()
        }
        
        val tvCreate = contentView.findViewById<TextView>(R.id.tvCreate)
        tvCreate.setOnClick {
            getContext().startActivity<CreateCourseActivity>(
                CreateCourseActivity.isNewKey to true
            )
            dismiss()
        }
        
        // Places the menu below its anchor, since the gravity mode is relative to the anchor view.
        setPopupGravity(Gravity.BOTTOM)
        setPopupGravityMode(BasePopupWindow.GravityMode.RELATIVE_TO_ANCHOR)
        
        return contentView
    }
}
