package com.college.school.management.mydiary.util

import android.content.Context
import android.content.SharedPreferences

/**
 * The app's settings in the preferences file [Constant.PREFRENCE_NAME]. The file is opened on the
 * first read or write, because screens take an instance while they are still being constructed.
 */
class SharedPreferenceUtil private constructor(private val context: Context) {

    private val preferences: SharedPreferences
        get() = context.getSharedPreferences(Constant.PREFRENCE_NAME, Context.MODE_PRIVATE)

    fun getString(key: String, default: String): String? = preferences.getString(key, default)

    fun putString(key: String, value: String) = preferences.edit().putString(key, value).apply()

    fun getBoolean(key: String, default: Boolean): Boolean = preferences.getBoolean(key, default)

    fun putBoolean(key: String, value: Boolean) = preferences.edit().putBoolean(key, value).apply()

    companion object {
        fun getInstance(context: Context): SharedPreferenceUtil = SharedPreferenceUtil(context)
    }
}
