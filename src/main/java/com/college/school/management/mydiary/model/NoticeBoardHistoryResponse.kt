package com.college.school.management.mydiary.model

/**
 * The list may be null; callers must check it.
 */
data class NoticeBoardHistoryResponse(
    var noticeList: ArrayList<Notice>?
) {
    data class Notice(
        var datetime: String?,
        var head: String?,
        var inst_id: String?,
        var message: String?,
        var notice_id: String?,
        var status: String?,
        var image: String?
    )
}
