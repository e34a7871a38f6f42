/*
 * Shows a URL from the intent in a WebView, with the title from the intent in the top bar. When
 * the PDF flag is set, the URL is wrapped in the bundled pdf.js viewer. onReceivedError sets
 * loadFailed, and onPageFinished reads that flag to choose between the retry view and the content.
 * Retry reloads the same url.
 */
package com.melvotor.jiuzhou.ui.activity

import android.view.View
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient

import com.melvotor.baselib.common.BaseActivityWithTop
import com.melvotor.jiuzhou.R
import kotlinx.android.synthetic.main.act_web_view.*
import kotlinx.android.synthetic.main.layout_back_top_bar.mTvTitle

/**
 * @prop: 网页展示
 */
class WebViewActivity : BaseActivityWithTop() {

  companion object {

    private val EXTRA_TITLE = "title"
    private val EXTRA_URL = "url"
    private val EXTRA_IS_LOAD_PDF = "isLoadPDF"

    fun getIsLoadPdfKey() = EXTRA_IS_LOAD_PDF

    fun getTitleKey() = EXTRA_TITLE

    fun getUrlKey() = EXTRA_URL
  }

  /**
   * 0 means no title resource; initView sets the title from the intent extra instead.
   */
  override fun getTitleResId(): Int = 0

  override fun getTopBarLayoutId(): Int = R.layout.layout_back_top_bar

  override fun getStateContentView(): View = mLlContent

  override fun getStatusBarColor(): Int {
    return R.color.white
  }

  override fun hasStateView(): Boolean = true

  override fun getLayoutId(): Int = R.layout.act_web_view

  private var url = ""

  override fun isLightStatusBar(): Boolean = true

  override fun initData() {
    url = intent.getStringExtra(EXTRA_URL)
    // PDFs are shown through the bundled pdf.js viewer
    val isLoadPdf = intent.getBooleanExtra(EXTRA_IS_LOAD_PDF, false)
    if (isLoadPdf) {
      url = "file:///android_asset/pdfjs/web/viewer_custom.html?file=$url"
    }
    mWebView.webChromeClient = WebChromeClient()
    mWebView.settings.apply {
      javaScriptEnabled = true
      domStorageEnabled = true
      cacheMode = WebSettings.LOAD_NO_CACHE
      savePassword = false
      // File-URL access follows the PDF flag, so it is on only when a bundled file page is shown.
      allowFileAccessFromFileURLs = isLoadPdf
      allowUniversalAccessFromFileURLs = isLoadPdf
      builtInZoomControls = true
    }
    mWebView.webViewClient = object : WebViewClient() {

      // onPageFinished also fires after an error, so it decides between retry and content. It
      // clears the flag so that a later successful reload shows the content.
      override fun onPageFinished(view: WebView, url: String?) {
        super.onPageFinished(view, url)
        if (loadFailed) {
          loadFailed = false
          stateView?.showRetry()
        } else {
          stateView?.showContent()
        }
      }

      override fun onReceivedError(view: WebView?, request: WebResourceRequest?, error: WebResourceError?) {
        super.onReceivedError(view, request, error)
        loadFailed = true
      }

      // Returning true cancels every in-page navigation, so the WebView stays on the loaded URL.
      override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
        return true
      }
    }
    stateView?.showLoading()
    mWebView.loadUrl(url)
  }

  /**
   * Shared by the two client callbacks and set between onReceivedError and onPageFinished.
   */
  private var loadFailed = false

  override fun initListener() {
    stateView?.setOnRetryClickListener {
      mWebView.loadUrl(url)
    }
  }

  override fun initView() {
    val title = intent.getStringExtra(EXTRA_TITLE)
    mTvTitle.text = title
  }
}
