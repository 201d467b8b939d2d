/*
 * Declares the backend's HTTP endpoints as a Retrofit service and builds a ready client for them.
 * Each method maps to one request under the addons/ path. Most are POSTs with form-encoded fields,
 * some are multipart uploads with an optional image part, and three are parameterless GETs. Each
 * returns an RxJava 2 Observable whose JSON body Gson turns into the named response model. The
 * companion create function wires an OkHttp client with logging and timeouts into Retrofit;
 * callers get the service from it and then subscribe to the returned Observables.
 */
package com.college.school.management.mydiary.network

import com.college.school.management.mydiary.model.AboutUsResponse
import com.college.school.management.mydiary.model.AddResultResponse
import com.college.school.management.mydiary.model.AddSubjectResponse
import com.college.school.management.mydiary.model.AdminRegisterResponse
import com.college.school.management.mydiary.model.ApprovedStudentListResponse
import com.college.school.management.mydiary.model.AttendenceListResponse
import com.college.school.management.mydiary.model.CommonResponse
import com.college.school.management.mydiary.model.HolidayListResponse
import com.college.school.management.mydiary.model.InstituteAddSectionResponse
import com.college.school.management.mydiary.model.InstituteImageUpdateResponse
import com.college.school.management.mydiary.model.InstituteLoginResponse
import com.college.school.management.mydiary.model.InstituteRegistrationUpdateResponse
import com.college.school.management.mydiary.model.InstituteResultAddSubjectResponse
import com.college.school.management.mydiary.model.InstituteResultListResponse
import com.college.school.management.mydiary.model.InstituteSectionListResponse
import com.college.school.management.mydiary.model.InsttuteResultSubjectDetailsResponse
import com.college.school.management.mydiary.model.LockFeatureListResponse
import com.college.school.management.mydiary.model.NoticeBoardHistoryResponse
import com.college.school.management.mydiary.model.NoticeBoardResponse
import com.college.school.management.mydiary.model.ParentLoginResponse
import com.college.school.management.mydiary.model.PendingStudentResponse
import com.college.school.management.mydiary.model.PersonalMessageHistoryResponse
import com.college.school.management.mydiary.model.PersonalMessageResponse
import com.college.school.management.mydiary.model.SectionPermitResponse
import com.college.school.management.mydiary.model.SectionStudentListResponse
import com.college.school.management.mydiary.model.SettingLoginResponse
import com.college.school.management.mydiary.model.StudentAdminDetailsResponse
import com.college.school.management.mydiary.model.StudentApprovedResponse
import com.college.school.management.mydiary.model.StudentAttendanceListResponse
import com.college.school.management.mydiary.model.StudentDeleteResponse
import com.college.school.management.mydiary.model.StudentMothlyAttandenceResponse
import com.college.school.management.mydiary.model.StudentNoticeBoardListResponse
import com.college.school.management.mydiary.model.StudentPersonalMessageListResponse
import com.college.school.management.mydiary.model.StudentRegisterResponse
import com.college.school.management.mydiary.model.StudentResultDetailsResponse
import com.college.school.management.mydiary.model.StudentResultListResponse
import com.college.school.management.mydiary.model.StudentSubjectListResponse
import com.college.school.management.mydiary.model.StudentTimeTableListResponse
import com.college.school.management.mydiary.model.SubjectDetailsListResponse
import com.college.school.management.mydiary.model.SubjectListResponse
import com.college.school.management.mydiary.model.TimeTableListResponse
import com.google.gson.GsonBuilder

import io.reactivex.Observable

import java.util.concurrent.TimeUnit

import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.RequestBody
import okhttp3.logging.HttpLoggingInterceptor

import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.converter.scalars.ScalarsConverterFactory
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part

interface ApiInterface {

    @FormUrlEncoded
    @POST("addons/institute_registration.php")
    fun institute_registration(
        @Field("mobile") mobile: String,
        @Field("password") password: String
    ): Observable<AdminRegisterResponse>


    /**
     * Sends otp together with inst_id, and shares its response model with
     * institute_registration_create below.
     */
    @FormUrlEncoded
    @POST("addons/institute_registration_otp.php")
    fun institute_registration_otp(@Field("otp") otp: String,@Field("inst_id") inst_id:String): Observable<InstituteRegistrationUpdateResponse>


    /**
     * This call is keyed by mobile rather than inst_id. All seven parameters are non-null Strings,
     * so every field is always present in the body.
     */
    @FormUrlEncoded
    @POST("addons/institute_registration_update.php")
    fun institute_registration_create(
        @Field("mobile") mobile: String,
        @Field("add") add: String,
        @Field("inst_name") inst_name: String,
        @Field("country") country: String,
        @Field("state") state: String,
        @Field("district") district: String,
        @Field("village") village: String
    ): Observable<InstituteRegistrationUpdateResponse>


    /**
     * Sends three form fields, including the token, and parses the reply into
     * InstituteLoginResponse.
     */
    @FormUrlEncoded
    @POST("addons/institute_login.php")
    fun institute_login(
        @Field("mobile") mobile: String,
        @Field("password") password: String,
        @Field(" token") token: String
    ): Observable<InstituteLoginResponse>

    /**
     * Unlike institute_login, this login also sends inst_id alongside the credentials and the
     * token.
     */
    @FormUrlEncoded
    @POST("addons/parents_login.php")
    fun parents_login(
        @Field("mobile") mobile: String,
        @Field("password") password: String,
        @Field("inst_id") inst_id:String,

        @Field(" token") token: String
    ): Observable<ParentLoginResponse>



    /**
     * In this multipart request, each text value travels as its own part named by its annotation,
     * and that part's content type comes from how the caller built the RequestBody. The image part
     * has no name here because a MultipartBody.Part already carries its own form name and
     * filename. When the image is null Retrofit leaves it out, so omitting the argument sends the
     * registration without a file.
     */
    @Multipart
    @POST("addons/student_registration.php")
    fun student_registration(
        @Part("inst_id")  inst_id:RequestBody,
        @Part("name") name: RequestBody,
        @Part("roll_no") roll_no: RequestBody,
        @Part("class_section") class_section: RequestBody,
        @Part("dob") dob: RequestBody,
        @Part("father") father: RequestBody,
        @Part("mobile") mobile: RequestBody,
        @Part("alt_mobile") alt_mobile: RequestBody,
        @Part("address") address: RequestBody,
        @Part("password") password: RequestBody,
        @Part("created_by") created_by: RequestBody,
        @Part image: MultipartBody.Part? = null
    ): Observable<StudentRegisterResponse>


    /**
     * The pending and approved list calls both take only inst_id; they differ in path and response
     * model.
     */
    @FormUrlEncoded
    @POST("addons/student_pending_list.php")
    fun student_pending_list(@Field("inst_id") inst_id: String): Observable<PendingStudentResponse>


    @FormUrlEncoded
    @POST("addons/student_approved_list.php")
    fun student_approved_list(@Field("inst_id") inst_id: String): Observable<ApprovedStudentListResponse>

    /**
     * student_delete and student_approved each address one student by student_id alone, without
     * inst_id.
     */
    @FormUrlEncoded
    @POST("addons/student_delete.php")
    fun student_delete(@Field("student_id") student_id: String): Observable<StudentDeleteResponse>

    @FormUrlEncoded
    @POST("addons/student_approved.php")
    fun student_approved(@Field("student_id") student_id: String): Observable<StudentApprovedResponse>

    /**
     * Updates the profile text fields only, as form fields. The photo goes through
     * student_profile_image_update, which names the same student std_id rather than student_id.
     */
    @FormUrlEncoded
    @POST("addons/student_profile_update.php")
    fun student_profile_update(
        @Field("student_id") student_id: String,
        @Field("name") name: String,
        @Field("roll_no") roll_no: String,
        @Field("class_section") class_section: String,
        @Field("dob") dob: String,
        @Field("father") father: String,
        @Field("mobile") mobile: String,
        @Field("alt_mobile") alt_mobile: String,
        @Field("address") address: String
    ): Observable<CommonResponse>


    /**
     * A null image omits the file part, leaving only the two identifier parts in the body.
     */
    @Multipart
    @POST("addons/student_profile_image_update.php")
    fun student_profile_image_update(
        @Part("inst_id")  inst_id:RequestBody,
        @Part("std_id")  std_id:RequestBody,
        @Part image: MultipartBody.Part? = null): Observable<CommonResponse>

    @FormUrlEncoded
    @POST("addons/section_permit_list.php")
    fun section_permit_list(@Field("inst_id") inst_id: String): Observable<SectionPermitResponse>


    /**
     * Sets status for one sec_id, while section_permit_update_all sends a status with no sec_id.
     * Status is a free String, so the values it accepts are defined by the server.
     */
    @FormUrlEncoded
    @POST("addons/section_permit_update.php")
    fun section_permit_update(
        @Field("inst_id") inst_id: String,
        @Field("sec_id") sec_id: String,
        @Field("status") status: String
    ): Observable<CommonResponse>

    @FormUrlEncoded
    @POST("addons/section_permit_update_all.php")
    fun section_permit_update_all(
        @Field("inst_id") inst_id: String,
        @Field("status") status: String
    ): Observable<CommonResponse>

    /**
     * Identifies the institute by inst_mobile instead of the inst_id used by the other section
     * calls, and its reply model differs from the CommonResponse of update and delete.
     */
    @FormUrlEncoded
    @POST("addons/section_add.php")
    fun section_add(
        @Field("inst_mobile") inst_mobile: String,
        @Field("section_name") section_name: String
    ): Observable<InstituteAddSectionResponse>


    @FormUrlEncoded
    @POST("addons/section_list.php")
    fun section_list(
        @Field("inst_id") inst_id: String
    ): Observable<InstituteSectionListResponse>

    /**
     * section_update and section_delete both address a section by the inst_id and sec_id pair.
     */
    @FormUrlEncoded
    @POST("addons/section_update.php")
    fun section_update(
        @Field("inst_id") inst_id: String,
        @Field("sec_id") sec_id: String,
        @Field("section_name") section_name: String
    ): Observable<CommonResponse>

    @FormUrlEncoded
    @POST("addons/section_delete.php")
    fun section_delete(
        @Field("inst_id") inst_id: String,
        @Field("sec_id") sec_id: String
    ): Observable<CommonResponse>


    /**
     * A subject is created under a sec_id, but subject_update and subject_delete address it only
     * by sub_id with inst_id.
     */
    @FormUrlEncoded
    @POST("addons/subject_add.php")
    fun subject_add(
        @Field("inst_id") inst_id: String,
        @Field("sec_id") sec_id: String,
        @Field("subject_name") subject_name: String
    ): Observable<AddSubjectResponse>

    @FormUrlEncoded
    @POST("addons/subject_update.php")
    fun subject_update(
        @Field("inst_id") inst_id: String,
        @Field("sub_id") sub_id: String,
        @Field("subject_name") subject_name: String
    ): Observable<CommonResponse>

    @FormUrlEncoded
    @POST("addons/subject_list.php")
    fun subject_list(
        @Field("inst_id") inst_id: String,
        @Field("sec_id") sec_id: String
    ): Observable<SubjectListResponse>

    @FormUrlEncoded
    @POST("addons/subject_delete.php")
    fun subject_delete(
        @Field("inst_id") inst_id: String,
        @Field("sub_id") sub_id: String
    ): Observable<CommonResponse>

    /**
     * The details calls refer to the subject as subject_id and to a single detail entry as
     * sub_desc_id. The multipart update takes subject_id, not sub_desc_id.
     */
    @FormUrlEncoded
    @POST("addons/subject_details_list.php")
    fun subject_details_list(
        @Field("inst_id") inst_id: String,
        @Field("subject_id") subject_id: String
    ): Observable<SubjectDetailsListResponse>

    @FormUrlEncoded
    @POST("addons/subject_details_delete.php")
    fun subject_details_delete(
        @Field("inst_id") inst_id: String,
        @Field("sub_desc_id") sub_desc_id: String
    ): Observable<CommonResponse>

    /**
     * Sends the description text plus an optional image; with a null image only the three text
     * parts are sent.
     */
    @Multipart
    @POST("addons/subject_details_update.php")
    fun subject_details_update(
        @Part("inst_id")  inst_id:RequestBody,
        @Part("subject_id")  subject_id:RequestBody,
        @Part("description")  description:RequestBody,
        @Part image: MultipartBody.Part? = null): Observable<CommonResponse>

    /**
     * Handles timetable images: upload and list address a section by sec_id, while delete
     * addresses one image by timetable_id.
     */
    @Multipart
    @POST("addons/time_table_image_upload.php")
    fun time_table_image_upload(
        @Part("inst_id") inst_id:RequestBody,
        @Part("sec_id") sec_id:RequestBody,
        @Part image: MultipartBody.Part? = null): Observable<CommonResponse>

    @FormUrlEncoded
    @POST("addons/time_table_image_list.php")
    fun time_table_image_list(
        @Field("inst_id") inst_id: String,
        @Field("sec_id") sec_id: String
    ): Observable<TimeTableListResponse>

    @FormUrlEncoded
    @POST("addons/time_table_image_delete.php")
    fun time_table_image_delete(
        @Field("inst_id") inst_id: String,
        @Field("timetable_id") timetable_id: String
    ): Observable<CommonResponse>

    /**
     * Posting a notice is multipart so an image can go with the message. Listing and deleting
     * notices are plain form calls keyed by inst_id, and the delete call also sends notice_id.
     */
    @Multipart
    @POST("addons/notice_board_add.php")
    fun notice_board_add(
        @Part("inst_id")  inst_id:RequestBody,
        @Part("message")  message:RequestBody,
        @Part image: MultipartBody.Part? = null): Observable<NoticeBoardResponse>


    @FormUrlEncoded
    @POST("addons/notice_board_list.php")
    fun notice_board_list(
        @Field("inst_id") inst_id: String
    ): Observable<NoticeBoardHistoryResponse>

    @FormUrlEncoded
    @POST("addons/notice_board_delete.php")
    fun notice_board_delete(
        @Field("inst_id") inst_id: String,
        @Field("notice_id") notice_id: String
    ): Observable<CommonResponse>

    /**
     * Lists personal message history for the whole institute; an entry is removed through
     * info_personal_sms_delete by its sms_id.
     */
    @FormUrlEncoded
    @POST("addons/info_personal_sms_list.php")
    fun info_personal_sms_list(@Field("inst_id") inst_id: String): Observable<PersonalMessageHistoryResponse>

    @FormUrlEncoded
    @POST("addons/info_personal_sms_delete.php")
    fun info_personal_sms_delete(
        @Field("inst_id") inst_id: String,
        @Field("sms_id") sms_id: String
    ): Observable<CommonResponse>


    /**
     * Targets a message with sec_id, std_id and sms_type parts, all RequestBody values the caller
     * must build. The image part is dropped when null.
     */
    @Multipart
    @POST("addons/info_personal_sms_add.php")
    fun info_personal_sms_add(
        @Part("inst_id")  inst_id:RequestBody,
        @Part("sec_id")  sec_id:RequestBody,
        @Part("std_id")  std_id:RequestBody,
        @Part("sms_type")  sms_type:RequestBody,
        @Part("message")  message:RequestBody,
        @Part image: MultipartBody.Part? = null): Observable<PersonalMessageResponse>


    /**
     * Lists messages for one student, addressed by the inst_id, sec_id and std_id triple.
     * std_message_delete uses the same sms_id key as info_personal_sms_delete but a different
     * path.
     */
    @FormUrlEncoded
    @POST("addons/std_message_list.php")
    fun std_message_list(
        @Field("inst_id") inst_id: String,
        @Field("sec_id") sec_id: String,
        @Field("std_id") std_id: String
    ): Observable<StudentPersonalMessageListResponse>

    @FormUrlEncoded
    @POST("addons/std_message_delete.php")
    fun std_message_delete(
        @Field("inst_id") inst_id: String,
        @Field("sms_id") sms_id: String
    ): Observable<CommonResponse>

    /**
     * Returns StudentNoticeBoardListResponse rather than the institute-side history model. Its
     * delete call further down names the entry noticeboard_id, not notice_id.
     */
    @FormUrlEncoded
    @POST("addons/std_noticeboard_list.php")
    fun std_noticeboard_list(@Field("inst_id") inst_id: String): Observable<StudentNoticeBoardListResponse>


    /**
     * The std_ read calls from here on take inst_id plus sec_id where the data is per section;
     * std_institute_profile sends inst_id alone.
     */
    @FormUrlEncoded
    @POST("addons/std_timetable_details.php")
    fun std_timetable_details(
        @Field("inst_id") inst_id: String,
        @Field("sec_id") sec_id: String
    ): Observable<StudentTimeTableListResponse>

    @FormUrlEncoded
    @POST("addons/std_institute_profile.php")
    fun std_institute_profile(
        @Field("inst_id") inst_id: String
    ): Observable<StudentAdminDetailsResponse>

    @FormUrlEncoded
    @POST("addons/std_subject_list.php")
    fun std_subject_list(
        @Field("inst_id") inst_id: String,
        @Field("sec_id") sec_id: String
    ): Observable<StudentSubjectListResponse>

    @FormUrlEncoded
    @POST("addons/std_result_list.php")
    fun std_result_list(
        @Field("inst_id") inst_id: String,
        @Field("sec_id") sec_id: String
    ): Observable<StudentResultListResponse>

    /**
     * Details for one result need four identifiers including std_id, while std_result_list needs
     * only inst_id and sec_id.
     */
    @FormUrlEncoded
    @POST("addons/std_result_details.php")
    fun std_result_details(
        @Field("inst_id") inst_id: String,
        @Field("sec_id") sec_id: String,
        @Field("std_id") std_id: String,
        @Field("result_id") result_id: String
    ): Observable<StudentResultDetailsResponse>

    @FormUrlEncoded
    @POST("addons/std_noticeboard_delete.php")
    fun std_noticeboard_delete(
        @Field("inst_id") inst_id: String,
        @Field("noticeboard_id") noticeboard_id: String
    ): Observable<CommonResponse>

    /**
     * Both notification switches send a status string; this student variant also names std_id.
     */
    @FormUrlEncoded
    @POST("addons/std_notification_update.php")
    fun std_notification_update(
        @Field("inst_id") inst_id: String,
        @Field("std_id") std_id: String,
        @Field("status") status: String
    ): Observable<CommonResponse>

    @FormUrlEncoded
    @POST("addons/institute_notification_update.php")
    fun institute_notification_update(
        @Field("inst_id") inst_id: String,
        @Field("status") status: String
    ): Observable<CommonResponse>

    @FormUrlEncoded
    @POST("addons/lock_feature_list.php")
    fun lock_feature_list(@Field("inst_id") inst_id: String): Observable<LockFeatureListResponse>

    /**
     * Changes one lock_id at a time; lock_feature_list above returns the current set.
     */
    @FormUrlEncoded
    @POST("addons/lock_feature_update.php")
    fun lock_feature_update(
        @Field("inst_id") inst_id: String,
        @Field("lock_id") lock_id: String,
        @Field("status") status: String
    ): Observable<CommonResponse>


    /**
     * The three forget-password calls share inst_id and CommonResponse. This interface keeps no
     * state between them, so the caller must hold inst_id across the steps.
     */
    @FormUrlEncoded
    @POST("addons/institute_forget_password.php")
    fun institute_forget_password(@Field("inst_id") inst_id: String): Observable<CommonResponse>

    @FormUrlEncoded
    @POST("addons/institute_forget_password_otp.php")
    fun institute_forget_password_otp(
        @Field("inst_id") inst_id: String,
        @Field("otp") otp: String
    ): Observable<CommonResponse>

    @FormUrlEncoded
    @POST("addons/institute_forget_password_change.php")
    fun institute_forget_password_change(
        @Field("inst_id") inst_id: String,
        @Field("password") password: String
    ): Observable<CommonResponse>

    /**
     * Sends session_id, std_id and att_status for one section, with att_status passed through as
     * the caller gives it.
     */
    @FormUrlEncoded
    @POST("addons/add_att_session_update.php")
    fun add_att_session_update(
        @Field("inst_id") inst_id: String,
        @Field("sec_id") sec_id: String,
        @Field("session_id") session_id: String,
        @Field("std_id") std_id: String,
        @Field("att_status") att_status: String
    ): Observable<CommonResponse>

    /**
     * Sessions for a section are listed per date. The date is a plain String, so its format has to
     * match what the server parses.
     */
    @FormUrlEncoded
    @POST("addons/add_att_session_list.php")
    fun add_att_session_list(
        @Field("inst_id") inst_id: String,
        @Field("sec_id") sec_id: String,
        @Field("date") date: String
    ): Observable<AttendenceListResponse>


    /**
     * Creates a session from its name within a section, and returns only a CommonResponse.
     */
    @FormUrlEncoded
    @POST("addons/add_att_session.php")
    fun add_att_session(
        @Field("inst_id") inst_id: String,
        @Field("sec_id") sec_id: String,
        @Field("session_name") session_name: String
    ): Observable<CommonResponse>


    @FormUrlEncoded
    @POST("addons/attendance_section_student_list.php")
    fun attendance_section_student_list(
        @Field("inst_id") inst_id: String,
        @Field("sec_id") sec_id: String
    ): Observable<SectionStudentListResponse>

    /**
     * Takes only inst_id and std_id, with no section or date.
     */
    @FormUrlEncoded
    @POST("addons/attendance_list_9month.php")
    fun attendance_list_9month(
        @Field("inst_id") inst_id: String,
        @Field("std_id") std_id: String
    ): Observable<StudentMothlyAttandenceResponse>


    /**
     * Unlike attendance_list_9month, this call narrows the student's attendance by section and by
     * the date string.
     */
    @FormUrlEncoded
    @POST("addons/std_attendance_list.php")
    fun std_attendance_list(
        @Field("inst_id") inst_id: String,
        @Field("sec_id") sec_id: String,
        @Field("std_id") std_id: String,
        @Field("date") date: String
    ): Observable<StudentAttendanceListResponse>

    /**
     * Creating a result returns AddResultResponse. Later result calls refer to it as result_id,
     * except institute_result_list_update, which sends it as res_id.
     */
    @FormUrlEncoded
    @POST("addons/institute_result_add.php")
    fun institute_result_add(
        @Field("inst_id") inst_id: String,
        @Field("sec_id") sec_id: String,
        @Field("result_name") result_name: String
    ): Observable<AddResultResponse>

    @FormUrlEncoded
    @POST("addons/institute_result_total_list.php")
    fun institute_result_total_list(
        @Field("inst_id") inst_id: String,
        @Field("sec_id") sec_id: String
    ): Observable<InstituteResultListResponse>

    @FormUrlEncoded
    @POST("addons/institute_result_delete.php")
    fun institute_result_delete(
        @Field("inst_id") inst_id: String,
        @Field("result_id") result_id: String
    ): Observable<CommonResponse>

    /**
     * Attaches a subject to a result with pass_marks and full_marks as Strings. Nothing on this
     * side checks them as numbers, so the caller has to validate them.
     */
    @FormUrlEncoded
    @POST("addons/institute_result_subject_add.php")
    fun institute_result_subject_add(
        @Field("inst_id") inst_id: String,
        @Field("sec_id") sec_id: String,
        @Field("sub_id") sub_id: String,
        @Field("result_id") result_id: String,
        @Field("pass_marks") pass_marks: String,
        @Field("full_marks") full_marks: String
    ): Observable<InstituteResultAddSubjectResponse>

    @FormUrlEncoded
    @POST("addons/institute_result_list.php")
    fun institute_result_list(
        @Field("inst_id") inst_id: String,
        @Field("sec_id") sec_id: String,
        @Field("result_id") result_id: String
    ): Observable<InsttuteResultSubjectDetailsResponse>


    /**
     * Stores one mark, addressed by section, result (res_id), subject (sub_id) and student, with
     * obtained_marks sent as a String.
     */
    @FormUrlEncoded
    @POST("addons/institute_result_list_update.php")
    fun institute_result_list_update(
        @Field("inst_id") inst_id: String,
        @Field("sec_id") sec_id: String,
        @Field("res_id") res_id: String,
        @Field("sub_id") sub_id: String,
        @Field("std_id") std_id: String,
        @Field("obtained_marks") obtained_marks: String
    ): Observable<CommonResponse>


    /**
     * Keyed by mobile, whereas institute_profile_image below uses inst_id; both calls parse into
     * InstituteImageUpdateResponse.
     */
    @FormUrlEncoded
    @POST("addons/institute_profile_update.php")
    fun institute_profile_update(
        @Field("mobile") mobile: String,
        @Field("about") about: String,
        @Field(" head_of_inst") head_of_inst: String,
        @Field(" contact") contact: String
    ): Observable<InstituteImageUpdateResponse>

    @Multipart
    @POST("addons/institute_profile_image.php")
    fun institute_profile_image(
        @Part("inst_id")  inst_id:RequestBody,

        @Part image: MultipartBody.Part? = null
    ): Observable<InstituteImageUpdateResponse>

    /**
     * The three static-content GETs take no parameters and share AboutUsResponse, so one handler
     * can serve all of them.
     */
    @GET("addons/about.php")
    fun about(): Observable<AboutUsResponse>

    @GET("addons/privacy_policy.php")
    fun privacy_policy(): Observable<AboutUsResponse>

    @GET("addons/term_condition.php")
    fun term_condition(): Observable<AboutUsResponse>

    /**
     * Removes a subject from a result, addressing it by subject_id, not the sub_id sent when it
     * was added.
     */
    @FormUrlEncoded
    @POST("addons/instiute_delete_result_subject.php")
    fun instiute_delete_result_subject(
        @Field("inst_id") inst_id: String,
        @Field("sec_id") sec_id: String,
        @Field("result_id") result_id: String,
        @Field("subject_id") subject_id: String
    ): Observable<CommonResponse>

    /**
     * Day, month and year go as separate strings; holidays_list filters by the same month and year
     * field names.
     */
    @FormUrlEncoded
    @POST("addons/holidays_add.php")
    fun holidays_add(
        @Field("inst_id") inst_id: String,
        @Field("holiday_name") holiday_name: String,
        @Field("holiday_day") holiday_day: String,
        @Field("holiday_month") holiday_month: String,
        @Field("holiday_year") holiday_year: String
    ): Observable<CommonResponse>

    @FormUrlEncoded
    @POST("addons/holidays_delete.php")
    fun holidays_delete(
        @Field("inst_id") inst_id: String,
        @Field("holiday_id") holiday_id: String
    ): Observable<CommonResponse>

    @FormUrlEncoded
    @POST("addons/holidays_list.php")
    fun holidays_list(
        @Field("inst_id") inst_id: String,
        @Field("holiday_month") holiday_month: String,
        @Field("holiday_year") holiday_year: String
    ): Observable<HolidayListResponse>

    /**
     * Sends a password together with inst_id and parses the reply into SettingLoginResponse.
     */
    @FormUrlEncoded
    @POST("addons/setting_open_password.php")
    fun setting_open_password(
        @Field("inst_id") inst_id: String,
        @Field("password") password: String
    ): Observable<SettingLoginResponse>

    /**
     * Only inst_id is sent, so the request itself carries no year or range.
     */
    @FormUrlEncoded
    @POST("addons/delete_previous_year_data.php")
    fun delete_previous_year_data(
        @Field("inst_id") inst_id: String
    ): Observable<CommonResponse>

    /**
     * Putting the factory in the companion lets callers write ApiInterface.create(baseUrl) with no
     * separate builder class.
     */
    companion object {
        // Builds a new OkHttpClient, Gson and Retrofit on every call, so each service gets its own
        // connection pool and dispatcher; sharing one instance avoids duplicate pools. baseUrl
        // must end in a slash, or Retrofit's baseUrl() throws IllegalArgumentException. The
        // relative paths then resolve under it: a base path of /api/ turns addons/about.php into
        // /api/addons/about.php.
        fun create(
            baseUrl: String,
            connectTimeoutInSec: Long = 10,
            readTimeoutInSec: Long = 30,
            writeTimeoutInSec: Long = 60
        ): ApiInterface {
            val builder = OkHttpClient.Builder()
            val interceptor = HttpLoggingInterceptor()
            // Request bodies carry passwords and OTPs, so only request and response lines are logged
            interceptor.level = HttpLoggingInterceptor.Level.BASIC
            // Added as an application interceptor, so it logs each call once, before OkHttp
            // follows redirects or retries.
            builder.addInterceptor(interceptor)
            // Timeouts are in seconds, with defaults of 10, 30 and 60. Connect bounds TCP and TLS
            // setup, read bounds the gap between incoming bytes, and write bounds the gap between
            // outgoing bytes. A multipart upload that stalls for more than 60 seconds therefore
            // fails with SocketTimeoutException through onError.
            builder.connectTimeout(connectTimeoutInSec, TimeUnit.SECONDS)
            builder.readTimeout(readTimeoutInSec, TimeUnit.SECONDS)
            builder.writeTimeout(writeTimeoutInSec, TimeUnit.SECONDS)

            // Lenient parsing lets Gson accept replies that are not strict JSON, such as unquoted
            // names or single-quoted strings, instead of failing the Observable with a parse
            // error.
            val gson = GsonBuilder()
                .setLenient()
                .create()

            // Converter factories are consulted in the order they are added, and the first one
            // that accepts a type handles it. The RxJava2 adapter factory is what turns each
            // method's Observable return type into a deferred call.
            val retrofit = Retrofit.Builder()
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())

                .addConverterFactory(GsonConverterFactory.create(gson))
                .addConverterFactory(ScalarsConverterFactory.create())
                .client(builder.build())

                .baseUrl(baseUrl)
                .build()
            // Returns a dynamic proxy. An annotation error in a method surfaces when that method
            // is first called, not here.
            return retrofit.create(ApiInterface::class.java)
        }
    }
}
