package com.melvotor.jiuzhou.ui.activity

import android.view.View
import android.widget.Button

import androidx.recyclerview.widget.LinearLayoutManager

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.github.nukc.stateview.StateView
import com.melvotor.baselib.common.mvp.BaseMVPActivityWithTop
import com.melvotor.baselib.util.DialogHelper
import com.melvotor.jiuzhou.R
import com.melvotor.jiuzhou.adapter.CertificateAdapter
import com.melvotor.jiuzhou.model.entity.Certificate
import com.melvotor.jiuzhou.presenter.CertificatePresenter2
import com.melvotor.jiuzhou.presenter.view.CertificateView
import kotlinx.android.synthetic.main.activity_mycertificate.*
import org.jetbrains.anko.startActivity

/**
 * Shows the user's certificates in a list. initData creates the list and adapter and asks the
 * presenter to load, and the presenter answers through showCertificates or showEmptyCertificates.
 */
class MyCertificateActivity : BaseMVPActivityWithTop<CertificatePresenter2>(), CertificateView {

    /**
     * Row index of the most recent button tap, starting at 0. showEmptyCertificates uses it to
     * find which certificate to change, so it is set on every tap before any request goes out.
     */
    private var clickPosition: Int = 0
    override fun showEmptyCertificates() {
        // When the timed tip ends, sets the status of the last tapped certificate to 0 and redraws
        // every row so the change shows.
        DialogHelper.showTimedTip(this, R.string.my_certificate_apply_warn, {
            mCertificateList[clickPosition].status=0
            mAdapter.notifyDataSetChanged()
        })
    }

    override fun initListener() {
        // Retry runs the same load as initData. The listener is attached only when stateView is
        // not null.
        stateView?.setOnRetryClickListener(object : StateView.OnRetryClickListener {
            override fun onRetryClick() {
                presenter.loadCertificateList()
            }
        })
        mAdapter.setOnItemChildClickListener(object : BaseQuickAdapter.OnItemChildClickListener {
            override fun onItemChildClick(baseAdapter: BaseQuickAdapter<Any, BaseViewHolder>?, view: View,  position: Int) {
                // Stored before branching so a later showEmptyCertificates callback acts on this
                // row.
                clickPosition=position
                when(view.id){
                    R.id.button->{
                        val apply=view as Button
                        val text=apply.text
                        // Branches on the button's visible label, so these literals must match the
                        // text the adapter puts on its button exactly; any other label does
                        // nothing.
                        when(text){
                            "申请"->{
                                showTip(R.string.my_certificate_apply_tip)
                                // Shows a tip, then sends the request for this row's album_id. The
                                // outcome arrives later through the view callbacks.
                                presenter.requestCertificate(mCertificateList[position].album_id)
                            }
                            "查看"->{
                                // Opens the detail screen and passes album_id under the key that
                                // activity supplies.
                                startActivity<CertificateDetailActivity>(CertificateDetailActivity.getExtraKey() to mCertificateList[position].album_id)
                            }
                        }
                    }
                }
            }

        })
    }

    override fun getTopBarLayoutId(): Int =
        R.layout.view_topbar_white

    /**
     * Both are assigned in initData, and reading either earlier throws. The adapter keeps this
     * same list instance, so showCertificates refills it in place instead of replacing it.
     */
    private lateinit var mAdapter: CertificateAdapter
    private lateinit var mCertificateList: MutableList<Certificate>

    override fun getTitleResId(): Int = R.string.my_certificate


    override fun getStatusBarColor(): Int {
        return com.luck.picture.lib.R.color.white
    }

    /**
     * The RecyclerView is the content that the state view swaps with its loading and empty states.
     */
    override fun getStateContentView(): View {
        return mRvCertificate
    }

    override fun hasStateView(): Boolean {
        return true
    }


    /**
     * The list and adapter must exist before loading starts, because the result callback fills
     * this list.
     */
    override fun initData() {
        mCertificateList = ArrayList()
        mAdapter = CertificateAdapter(mCertificateList)
        mRvCertificate.adapter=mAdapter
        stateView?.showLoading()
        presenter.loadCertificateList()
    }

    override fun createPresenter(): CertificatePresenter2 {
        val certificatePresenter=CertificatePresenter2()
        // Attaches this activity as the view before returning, so presenter results reach the
        // callbacks here.
        certificatePresenter.attachView(this,this)
        return certificatePresenter
    }

    override fun initPresenter() {
        mRvCertificate.layoutManager=LinearLayoutManager(this)
    }

    override fun getLayoutId(): Int = R.layout.activity_mycertificate

    override fun isLightStatusBar(): Boolean {
        return true
    }


    override fun showCertificates(certificateList: List<Certificate>) {
        // An empty result shows the empty state and returns early, so rows from an earlier load
        // stay in the list behind it. For example, three loaded items remain after a reload
        // returns none.
        if (certificateList.isNullOrEmpty()){
            stateView?.showEmpty()
            return
        }
        this.mCertificateList.clear()
        this.mCertificateList.addAll(certificateList)
        mAdapter.notifyDataSetChanged()
        stateView?.showContent()
    }
}
