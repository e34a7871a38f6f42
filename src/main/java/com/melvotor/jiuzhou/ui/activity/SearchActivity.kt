/*
 * Search entry screen: loads hot-search terms through the presenter and keeps a local keyword
 * history stored in ConfigPrefs as a JSON string array. The search button, a tapped hot term and a
 * tapped history term all call addHistoryItem and then startSearchResult. startSearchResult opens
 * SearchResultActivity with whatever text is in mEtSearch. onStart reloads the history from prefs
 * each time the screen starts, keeps at most ten entries and redraws the history list. The clear
 * dialog empties both the stored value and the in-memory list.
 */
package com.melvotor.jiuzhou.ui.activity

import android.content.Intent
import android.graphics.drawable.Drawable
import android.text.TextUtils
import android.view.MotionEvent
import android.view.View
import android.widget.Toast

import com.google.gson.Gson
import com.qmuiteam.qmui.widget.dialog.QMUIDialogAction
import com.melvotor.baselib.common.mvp.BaseMVPActivityWithTop
import com.melvotor.baselib.ext.setOnClick
import com.melvotor.baselib.ext.setVisible
import com.melvotor.baselib.util.AppUtils
import com.melvotor.baselib.util.DialogHelper
import com.melvotor.jiuzhou.R
import com.melvotor.jiuzhou.config.AppConstants
import com.melvotor.jiuzhou.model.entity.HotSearch
import com.melvotor.jiuzhou.presenter.HotSearchPresenter
import com.melvotor.jiuzhou.presenter.view.HotSearchView
import com.melvotor.jiuzhou.util.ConfigPrefs
import kotlinx.android.synthetic.main.activity_search.*

class SearchActivity : BaseMVPActivityWithTop<HotSearchPresenter>(),HotSearchView {
    override fun getTopBarLayoutId() = R.layout.view_top_with_recharge
    override fun getLayoutId() = R.layout.activity_search
    override fun getTitleResId() = R.string.search
    override fun isLightStatusBar() = true
    override fun getStatusBarColor() = R.color.white
    override fun hasStateView() = true
    override fun initPresenter() {
    }

    // Newest keyword first; set to an empty list in initData and replaced from prefs in onStart.
    private lateinit var mHistorySearchList:MutableList<String>

    /**
     * 热搜列表
     */
    override fun showHotSearches(hotSearchList: List<HotSearch>) {
        // An empty result hides the hot-search section but still leaves the loading state.
        if(hotSearchList.isEmpty()){
            mLlHotSearch.setVisible(false)
            stateView?.showContent()
            return
        }
        mLlHotSearch.setVisible(true)
        val list = mutableListOf<String>()
        hotSearchList.forEach {
            list += it.text
        }
        mFLHotSearch.setList(list)
        stateView?.showContent()
    }

    override fun createPresenter()= HotSearchPresenter().apply { attachView(this@SearchActivity, this@SearchActivity) }

    override fun getStateContentView() = mLlContent
    override fun initData() {
        mHistorySearchList = mutableListOf()
        stateView?.showLoading()
        presenter.loadHotSearch()
    }

    override fun initListener() {
        stateView?.setOnRetryClickListener {
            presenter.loadHotSearch()
        }
        mEtSearch.setOnTouchListener { _, event ->
            val drawables=mEtSearch.compoundDrawables
            // compoundDrawables is ordered left, top, right, bottom, so index 2 is the right-hand
            // clear icon.
            val drawableRight: Drawable? =mEtSearch.compoundDrawables[2]
            if (drawableRight != null) {
                if (event.action == MotionEvent.ACTION_UP) {
                    // A tap counts as on the icon when x is within the icon's width of the right
                    // padding edge; for example, with width 600, paddingRight 20 and an icon 40
                    // wide, any x above 540 clears the text.
                    if (event.x > mEtSearch.width - mEtSearch.paddingRight - drawableRight.intrinsicWidth) {
                        mEtSearch.setText("")
                    }
                }
            }
            // Returning false leaves the touch unconsumed, so the EditText still handles it as
            // usual.
            false
        }
        mTvSearch.setOnClick {
            val keyword=mEtSearch.text.toString()
            // An empty keyword only shows the hint toast; nothing is saved and no screen opens.
            if(TextUtils.isEmpty(keyword)){
                Toast.makeText(this@SearchActivity,R.string.search_hint,Toast.LENGTH_SHORT).show()
                return@setOnClick
            }
            addHistoryItem(keyword)
            startSearchResult()
        }
        mFLHotSearch.setOnItemClickListener{ _, key ->
            mEtSearch.setText(key)
            // Puts the cursor after the filled-in term.
            mEtSearch.setSelection(key.length)
            addHistoryItem(key)
            startSearchResult()
        }
        mFLHistorySearch.setOnItemClickListener{ _, key ->
            mEtSearch.setText(key)
            mEtSearch.setSelection(key.length)
            addHistoryItem(key)
            startSearchResult()
        }
        mIvDelete.setOnClick {
            DialogHelper.showMessageDialog(this,getString(R.string.whether_to_clear_history_search),
                    getString(R.string.cancel),null,getString(R.string.clear),
                    QMUIDialogAction.ActionListener { dialog, _ ->
                        ConfigPrefs.putString(AppConstants.HISTORY_SEARCH_KEY,"")
                        // Clearing the memory list as well keeps a later addHistoryItem from
                        // saving the old entries again.
                        mHistorySearchList.clear()
                        mLlHistorySearch.visibility=View.GONE

            },true)
        }
    }

    /**
     * 打开搜索结果
     */
    private fun startSearchResult(){
        val intent= Intent(this,SearchResultActivity::class.java)
        // Reads the keyword from the edit text, so callers must set the text before calling.
        intent.putExtra(SearchResultActivity.KEY_WORDS,mEtSearch.text.toString())
        AppUtils.startNextActivity(this,intent,false)
    }

    override fun onStart() {
        super.onStart()
        // Moves the cursor to the end of any text kept from before.
        mEtSearch.setSelection(mEtSearch.text.length)
        mEtSearch.requestFocus()

        /*获取历史搜索*/
        val json= ConfigPrefs.getString(AppConstants.HISTORY_SEARCH_KEY,"")
        if(!TextUtils.isEmpty(json)){
            // When nothing is stored, the list from initData or from earlier use stays as it is.
            mHistorySearchList= Gson().fromJson(json, Array<String>::class.java).toMutableList()
        }

        /*不显示超过十条的搜索记录*/
        if(mHistorySearchList.size>10){
            // Keeps the ten newest entries; the next addHistoryItem saves only these plus the new
            // keyword.
            mHistorySearchList=mHistorySearchList.subList(0,10)
        }
        mLlHistorySearch.visibility=if(mHistorySearchList.isEmpty()) View.GONE else View.VISIBLE
        mFLHistorySearch.setList(mHistorySearchList)
    }

    /**
     * 本地保存历史搜索记录
     */
    private fun addHistoryItem(keyword:String){
        // A repeated keyword moves to the front instead of being listed twice; for example, [a, b,
        // c] plus b gives [b, a, c].
        if(mHistorySearchList.contains(keyword)){
            mHistorySearchList.remove(keyword)
        }
        mHistorySearchList.add(0,keyword)
        // Rewrites the whole list to prefs on every addition.
        ConfigPrefs.putString(AppConstants.HISTORY_SEARCH_KEY,Gson().toJson(mHistorySearchList))
    }

}
