/*
 * Holds an introduction text in the rich-text layout. The host supplies the text through
 * setIntroduce.
 */
package com.melvotor.jiuzhou.fragment

import com.melvotor.baselib.common.BaseFragment
import com.melvotor.jiuzhou.R
import kotlinx.android.synthetic.main.activity_rich_text.*

class RichTextFragment : BaseFragment() {

    override fun getLayoutId(): Int=R.layout.activity_rich_text

    // This writes to the synthetic view mTvIntroduce, so it works only after the fragment's view
    // has been created.
    fun setIntroduce(introduce:String){
        mTvIntroduce.text(introduce)
    }
    override fun loadData() {

    }


    override fun onDestroyView() {
        super.onDestroyView()
    }

}
