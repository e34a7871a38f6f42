/*
 * Wraps one private SharedPreferences file named "config", fetched again from the AppUtils context
 * on every call, with typed put and get pairs for strings, booleans and ints. Writes go through
 * commit(), so each finishes before the call returns. Reads fall back to the caller's default when
 * the key is absent.
 */
package com.melvotor.jiuzhou.util

import android.content.Context
import com.melvotor.baselib.util.AppUtils

object ConfigPrefs {
    fun putString(key:String,value:String){
        val sharedPreferences =  AppUtils.getContext().getSharedPreferences("config", Context.MODE_PRIVATE)
        // commit() blocks the calling thread, and its success flag is discarded.
        sharedPreferences.edit().putString(key,value).commit()
    }

    fun getString(key:String,def:String):String{
        val sharedPreferences =  AppUtils.getContext().getSharedPreferences("config", Context.MODE_PRIVATE)
        // The elvis operator covers a null read, so callers never receive null.
        return sharedPreferences.getString(key,def) ?: def
    }

    fun putBoolean(key:String,value:Boolean){
        val sharedPreferences =  AppUtils.getContext().getSharedPreferences("config", Context.MODE_PRIVATE)
        sharedPreferences.edit().putBoolean(key,value).commit()
    }

    fun getBoolean(key:String,def:Boolean):Boolean{
        val sharedPreferences =  AppUtils.getContext().getSharedPreferences("config", Context.MODE_PRIVATE)
        return sharedPreferences.getBoolean(key,def)
    }

    fun putInt(key:String,value:Int){
        val sharedPreferences =  AppUtils.getContext().getSharedPreferences("config", Context.MODE_PRIVATE)
        sharedPreferences.edit().putInt(key,value).commit()
    }

    fun getInt(key:String,def:Int):Int{
        val sharedPreferences =  AppUtils.getContext().getSharedPreferences("config", Context.MODE_PRIVATE)
        return sharedPreferences.getInt(key,def)
    }
}
