package com.college.school.management.mydiary.model

/** Answer to sending a personal message: the same status and message as every other write. */
typealias PersonalMessageResponse = CommonResponse
