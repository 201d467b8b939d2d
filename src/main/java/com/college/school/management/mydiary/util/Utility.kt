/*
 * Holds the OkHttp helper that turns strings into text/plain request parts.
 */
package com.college.school.management.mydiary.util

import okhttp3.MediaType
import okhttp3.RequestBody

object Utility {
    /** A plain-text multipart field. */
    fun getRequestBody(value: String): RequestBody = RequestBody.create(MediaType.parse("text/plain"), value)
}
