package com.college.school.management.mydiary.model

import com.google.gson.annotations.SerializedName

data class AttendenceListResponse(
    var stdAttList: ArrayList<StdAtt>?,
) {
    /**
     * attList and Att.session_name are declared non-null; every other field here may be null.
     */
    data class StdAtt(
        @SerializedName("AttList") var attList: ArrayList<Att>,
        var name: String?,
        var profile_image: String?,
        var roll_no: String?,
        var std_id: String?
    ) {
        data class Att(
            var att_date: String?,
            var attendance: Int?,
            var session_id: String?,
            var session_name: String
        )
    }
}
