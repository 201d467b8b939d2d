/*
 * Holds a nullable list of messages whose seven fields are all nullable Strings.
 */
package com.college.school.management.mydiary.model

data class StudentPersonalMessageListResponse(var messageList :ArrayList<Message>?)
{
    data class Message(var created_date:String?,var image :String?,var inst_id :String?,var message :String?,var sms_id :String? ,var sms_type:String?,var std_name :String?)
}
