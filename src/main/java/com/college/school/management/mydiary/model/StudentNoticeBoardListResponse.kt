/*
 * Holds a nullable list of notices whose five fields are all nullable Strings.
 */
package com.college.school.management.mydiary.model

data class StudentNoticeBoardListResponse(var noticeList: ArrayList<Notice>?)
{
    data class Notice(var created_date: String?, var inst_id: String?, var notice: String?,var image :String?,var notice_id:String?)
}
