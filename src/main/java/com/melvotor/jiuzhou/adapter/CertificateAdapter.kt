/*
 * Fills each certificate row with its album title, a year-month-day date and either an action
 * button or a status label, chosen by the certificate's status. Button taps are forwarded to the
 * adapter's child click listener rather than handled here, so the screen that owns the adapter
 * decides what applying or viewing does.
 */
package com.melvotor.jiuzhou.adapter

import android.widget.Button
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.melvotor.baselib.ext.visible
import com.melvotor.baselib.util.AppUtils
import com.melvotor.jiuzhou.R
import com.melvotor.jiuzhou.model.entity.Certificate
import java.text.SimpleDateFormat
import java.util.Date

class CertificateAdapter(data: MutableList<Certificate>) :
    BaseQuickAdapter<Certificate, BaseViewHolder>(R.layout.item_certificate, data) {

    override fun convert(holder: BaseViewHolder, certificate: Certificate) {

        holder.itemView.apply {
            findViewById<TextView>(R.id.tvName).text=certificate.album_title
            // ctime holds seconds; it is multiplied by 1000 into milliseconds before formatting.
            var time=certificate.ctime.toLong()
            val sdf = SimpleDateFormat("yyyy-MM-dd")
            findViewById<TextView>(R.id.tvTime).text=sdf.format(Date(time.times(1000))).toString()
            // Status -1 shows an apply button and status 1 shows a view button. Status 0 shows a
            // grey under-review label and status 2 shows a not-passed label in the primary colour.
            // Each branch hides the view it does not use, because rows are recycled.
            when(certificate.status){
                -1->{
                    findViewById<TextView>(R.id.tvStatus).visible=false
                    findViewById<Button>(R.id.button).text="申请"
                    findViewById<Button>(R.id.button).visible=true
                }
                0->{
                    findViewById<Button>(R.id.button).visible=false
                    findViewById<TextView>(R.id.tvStatus).text="审核中"
                    findViewById<TextView>(R.id.tvStatus).setTextColor(AppUtils.getColor(R.color.second_text_color))
                    findViewById<TextView>(R.id.tvStatus).visible=true
                }
                1->{
                    findViewById<TextView>(R.id.tvStatus).visible=false
                    findViewById<Button>(R.id.button).text="查看"
                    findViewById<Button>(R.id.button).visible=true
                }
                2->{
                    findViewById<Button>(R.id.button).visible=false
                    findViewById<TextView>(R.id.tvStatus).text="不通过"
                    findViewById<TextView>(R.id.tvStatus).setTextColor(AppUtils.getColor(R.color.primary_color))
                    findViewById<TextView>(R.id.tvStatus).visible=true
                }
            }
        }
        // Registering the button id lets the owner's child click listener receive taps on it.
        holder.addOnClickListener(R.id.button)
    }

}
