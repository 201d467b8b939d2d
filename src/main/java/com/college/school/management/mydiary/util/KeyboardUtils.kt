/*
 * Hides the soft keyboard for whichever view has focus in an Activity.
 */
package com.college.school.management.mydiary.util

import android.app.Activity
import android.content.Context
import android.view.inputmethod.InputMethodManager

public object KeyboardUtils {
    val TAG = KeyboardUtils::class.simpleName
    public fun hideKeyboard(context: Context) {
        // The method does nothing for a non-Activity context. When no view has focus, it passes a
        // null window token.
        val activity = context as? Activity
        if(activity!=null){
            val view = activity.currentFocus
            val imm = activity.getSystemService(Activity.INPUT_METHOD_SERVICE) as InputMethodManager

            imm.hideSoftInputFromWindow(view?.windowToken, InputMethodManager.HIDE_NOT_ALWAYS)
        }


    }
}
