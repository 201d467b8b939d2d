/*
 * Holds message, mobile and status, all nullable; only status is an Int.
 */
package com.college.school.management.mydiary.model

data class StudentRegisterResponse(var message :String?,var mobile:String?,var status :Int?)
