/*
 * Loads a certificate by the id passed in the intent, fills the certificate layout with its
 * holder, dates, number, ID number and portrait, and lets the user save that layout as a JPEG in
 * Pictures. Loading goes through the presenter, which calls back showCertificateDetail(). The
 * download button asks for storage permission. It then draws mLlCertificate into a bitmap with
 * captureView(), and saveBitmapToAlbum() writes that bitmap and asks the media scanner to index
 * the file.
 */
package com.melvotor.jiuzhou.ui.activity

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Environment
import android.text.Html
import android.util.DisplayMetrics
import android.view.View
import android.view.WindowManager
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import com.github.nukc.stateview.StateView
import com.melvotor.baselib.callback.PermissionListener
import com.melvotor.baselib.common.mvp.BaseMVPActivityWithTop
import com.melvotor.baselib.ext.setOnClick
import com.melvotor.baselib.util.ImageLoader
import com.melvotor.jiuzhou.R
import com.melvotor.jiuzhou.config.AppConstants
import com.melvotor.jiuzhou.model.entity.CertificateDetail
import com.melvotor.jiuzhou.presenter.CertificatePresenter
import com.melvotor.jiuzhou.presenter.view.CertificateDetailView
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date

class CertificateDetailActivity : BaseMVPActivityWithTop<CertificatePresenter>(), CertificateDetailView {

    /**
     * The id is kept in this field so that a retry reloads the same certificate. It is 0 when the
     * intent carries no id.
     */
    private var certificateId = 0

    companion object {
        /**
         * Senders should build the intent with getExtraKey(), so the key matches this exact
         * string, including its leading space.
         */
        private const val EXTRA_CERTIFICATE_ID = " certificateId"
        fun getExtraKey():String = EXTRA_CERTIFICATE_ID
    }

    override fun createPresenter(): CertificatePresenter {
        return CertificatePresenter().apply {
            attachView(this@CertificateDetailActivity, this@CertificateDetailActivity)
        }
    }

    override fun initPresenter() {}

    override fun getStateContentView() = findViewById<LinearLayout>(R.id.mLlContent)

    override fun initData() {
        certificateId = intent.getIntExtra(EXTRA_CERTIFICATE_ID, 0)
        stateView?.showLoading()
        presenter.loadCertificateDetail(certificateId)
    }

    override fun showCertificateDetail(certificateDetail: CertificateDetail) {
        // The times are in seconds, and the 1000L makes the product a Long in milliseconds. For
        // example, 1600000000 becomes 1600000000000. The date is formatted in the device's default
        // time zone.
        val startDate = SimpleDateFormat("yyyy年MM月dd日").format(Date(certificateDetail.start_time*1000L))
        val endDate = SimpleDateFormat("yyyy年MM月dd日").format(Date(certificateDetail.end_time*1000L))
        // createDate, the creation time, is what mTvTime shows.
        val createDate = SimpleDateFormat("yyyy年MM月dd日").format(Date(certificateDetail.create_time*1000L))
        // The HTML bolds the name and the date range in #333333 and puts the closing line after a
        // line break. Html.fromHtml() turns it into styled text.
        val desc = "<strong><span style='color: #333333;'>"+certificateDetail.real_name+"</span></strong> 同学于 <strong><span style='color: #333333;'>"+startDate+"至"+endDate+"</span></strong> 参加参加远航学堂线上课程学习并完成规定学时 <br> <strong><span style='color: #333333;'>经考试合格，特发此证</span></strong>"
        findViewById<TextView>(R.id.mTvDesc).text = Html.fromHtml(desc)
        findViewById<TextView>(R.id.mTvCode).text = "证书编号："+certificateDetail.code
        findViewById<TextView>(R.id.mTvIDCardNumber).text = "身份证号："+certificateDetail.idcard
        findViewById<TextView>(R.id.mTvTime).text = createDate

        ImageLoader.loadAutoWidth(this, certificateDetail.portrait_url, findViewById(R.id.mIvImg))
        stateView?.showContent()
    }


    override fun initListener() {
        stateView?.setOnRetryClickListener(object : StateView.OnRetryClickListener {
            override fun onRetryClick() {
                presenter.loadCertificateDetail(certificateId)
            }
        })

        // Saving needs storage permission first. A denial only shows a toast and writes no file.
        findViewById<Button>(R.id.mBtnDownload).setOnClick {

            requestPermissions(AppConstants.STORAGE_PERMISSIONS, object : PermissionListener {
                override fun onGranted() {
                    val dm = getDisplayMetrics(this@CertificateDetailActivity)!!
                    val width = dm.widthPixels
                    val height = dm.heightPixels
                    val view = findViewById<LinearLayout>(R.id.mLlCertificate)
                    // Both values are read from mLlCertificate's current layout, so the capture
                    // has the same size as what is on screen.
                    val layoutWidth = view.width
                    val layoutHeight = view.height
                    val bitmap = captureView(view, layoutWidth, layoutHeight)
                    // The !! unwraps the nullable return. The shown captureView() returns a bitmap
                    // or throws, so it never returns null.
                    if(saveBitmapToAlbum(this@CertificateDetailActivity, bitmap!!)){
                        Toast.makeText(this@CertificateDetailActivity, "已成功保存到相册", Toast.LENGTH_SHORT).show()
                    }else{
                        Toast.makeText(this@CertificateDetailActivity, "保存失败,请重试", Toast.LENGTH_SHORT).show()
                    }
                }

                override fun onDenied(deniedPermissions: List<String>) {
                    Toast.makeText(this@CertificateDetailActivity, "保存失败,获取存储空间读写权限被拒绝了", Toast.LENGTH_SHORT).show()
                }
            })


        }

    }

    /**
     * Draws the view into a bitmap by turning on its drawing cache, re-measuring it and laying it
     * out at the given size, and copying the cache. The copy is needed because
     * destroyDrawingCache() then frees the cache bitmap.
     */
    fun captureView(view: View, width: Int, height: Int): Bitmap? {
        view.isDrawingCacheEnabled = true
        view.drawingCacheQuality = View.DRAWING_CACHE_QUALITY_HIGH
        // EXACTLY specs force the given size, so passing the view's own width and height keeps its
        // layout unchanged.
        view.measure(
            View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY)
        )

        // Laying out from (0, 0) makes the cache start at the view's top-left corner.
        view.layout(0, 0, width, height)
        // 把一个View转换成图片
        val bitmap = Bitmap.createBitmap(view.drawingCache)
        //释放资源
        view.destroyDrawingCache()
        return bitmap
    }

    /**
     * Fills a fresh DisplayMetrics from the default display. Despite the nullable return type, it
     * always returns that object.
     */
    fun getDisplayMetrics(context: Context): DisplayMetrics? {
        val wm: WindowManager = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val dm = DisplayMetrics()
        wm.getDefaultDisplay().getMetrics(dm)
        return dm
    }


    /**
     * 保存图片到相册
     */
    fun saveBitmapToAlbum(context: Context, bmp:Bitmap) :Boolean{
        // The target folder is Pictures under the external storage root, not the app's own folder.
        val path = Environment.getExternalStorageDirectory().toString() + File.separator + Environment.DIRECTORY_PICTURES
        val dirFile = File(path)
        //如果指定文件夹不存在，则创建该文件夹
        if (!dirFile.exists()) {
            // The result of mkdirs() is not checked. If the folder is still missing, opening the
            // stream throws an IOException, which the catch turns into a false result.
            dirFile.mkdirs()
        }
        // The name is the current time in milliseconds, so two saves in the same millisecond would
        // use the same file.
        val fileName = System.currentTimeMillis().toString() + ".jpg"
        val file = File(path, fileName)
        var fos: FileOutputStream? = null
        var isSuccess = false
        try {
            fos = FileOutputStream(file)
            // The JPEG is written at quality 100. The return value reflects only compress(), and
            // the file is still flushed and sent to the scanner when compress() returns false.
            isSuccess = bmp.compress(Bitmap.CompressFormat.JPEG, 100, fos)
            fos.flush()

            val uri = Uri.fromFile(file)
            // The scan broadcast asks the media scanner to index the new file, so it can appear in
            // the gallery.
            context.sendBroadcast(Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri))

        } catch (e: IOException) {
            // Only IOException is caught here. Any other exception passes out of this method after
            // the finally block runs.
            e.printStackTrace()
        } finally {
            try {
                // fos is null if the stream never opened. Otherwise it is closed whether or not
                // the write succeeded.
                fos?.close()
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }
        return isSuccess

    }

    override fun getLayoutId() = R.layout.activity_certificate_detail

    override fun getTitleResId() = R.string.title_certificate

    override fun getStatusBarColor() = R.color.white

    override fun isLightStatusBar() = true

    override fun hasStateView() = true

    override fun getTopBarLayoutId() = R.layout.layout_top_bar
}
