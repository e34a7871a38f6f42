/*
 * Lists files with their name and their size in megabytes. Taps on the download button are
 * forwarded to the child click listener.
 */
package com.melvotor.jiuzhou.adapter

import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.melvotor.jiuzhou.R
import com.melvotor.jiuzhou.model.entity.InformationFile
import com.melvotor.jiuzhou.util.TextUtil

class FileAdapter(layoutId: Int, data: MutableList<InformationFile>) :
    BaseQuickAdapter<InformationFile, BaseViewHolder>(layoutId, data) {
    override fun convert(holder: BaseViewHolder, file: InformationFile) {
        holder.itemView.apply {
            // 字节换算为MB
            val size = 1.0 * file.size / 1024 / 1024
            findViewById<TextView>(R.id.tvName).text = file.name
            // The size is bytes divided by 1024 twice, so 3145728 bytes gives 3.0, which
            // formatTwoDecimals renders before the M suffix is appended.
            findViewById<TextView>(R.id.tvSize).text = TextUtil.formatTwoDecimals(size) + "M"

            holder.addOnClickListener(R.id.btnDownload)
        }
    }
}
