/*
 * Holds a shared Gson slot that starts null, and nothing here assigns it.
 */
package com.college.school.management.mydiary.util

import com.google.gson.Gson

public object GsonUtil {

    var mGsonInstance: Gson? = null
}
