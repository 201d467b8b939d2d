/*
 * Collects app-wide constants in an interface companion and reads them as Constant.NAME, so no
 * class has to implement the interface. They include regex patterns for checking input, timing
 * values, key and reference names, request codes and lock flag keys.
 */
package com.college.school.management.mydiary.util

interface Constant {
    companion object {
        const val BOLD_POINT = "&#8226;"

        const val DELAY_FOR_NEXT_SCREEN: Long = 3000

        /**
         * The part after the last dot must be two or more lowercase letters from a to z.
         */
        const val EMAIL_PATTERN =
            "^[\\w-\\+]+(\\.[\\w]+)*@[\\w-]+(\\.[\\w]+)*(\\.[a-z]{2,})$"

        /**
         * Accepts digits only; the * also lets it match text with no characters at all.
         */
        const val NUMBER_PATTERN ="^[0-9]*$"

        /**
         * Matches the {8,255} lower bound in PASSWORD_PATTERN.
         */
        const val MIN_LENGTH_PASSWORD = 8

        /**
         * The lookaheads require at least one digit and one uppercase letter within a total length
         * of 8 to 255, so Passw0rd matches and password1 does not.
         */
        const val PASSWORD_PATTERN = "^(?=.*\\d)(?=.*[A-Z]).{8,255}$"

        const val BACK_PRESS_TIME_INTERVAL: Long = 2000

        const val DEBOUNCE_SEARCH_REQUEST_TIMEOUT: Long = 500

        const val PREFIX_USER = "user_"


        const val REF_FUNCTIONS = "functions"

        const val KEY_WEDDING_ID = "wedding_id"

        const val REF_CONVERSATION = "conversation"
        /**
         * Has the same value as KEY_MESSAGES, so either name gives the same key.
         */
        const val REF_MESSAGES = "messages"
        const val REF_GROUPS = "groups"
        const val REF_USERS = "users"
        const val KEY_TYPE = "type"
        const val KEY_ID = "id"
        const val haveImageUrl = "haveImageUrl"
        const val KEY_IS_DELETED = "is_deleted"
        const val PROFILE_PICTURE = "profike_pic"
        const val NAME="name"
        const val KEY_MESSAGES="messages"
        const val KEY_UNREAD_COUNT="unread_count"
        const val KEY_LAST_MESSAGE_TIMESTAMP="last_message_timestamp"
        const val KEY_LAST_MESSAGE_LOCATION="last_message_location"
        const val CONVESATION_KEY="conversation_key"

        const val FIRST_NAME="first_name";
        const val MOBILE="mobile";
        const val EMAIL="email";
        const val LAST_NAME="last_name";
        const val COMMENT="comment";
        const val ADDRESS="address";
        const val COUNTRY_CODE="country_code";
        const val DOB="dob";
        const val TIME="time";
        const val DATE="date";
        const val FEE="fee";
        const val IS_ADMIN_LOGIN="is_login";
        const val IS_STUDENT_LOGIN="is_student_login";
        const val GENDER="gender";
        const val USER="USER";
        const val USER_ID="user_id";


        const val PHOTO="PHOTO";
        const val RESULT_LOAD_IMAGE = 1;
        const val REQUEST_CODE_PICK_IMAGE = 11;





        const val  CALL_REJECT ="call_reject";
        const val  CALL_DISCONNECT ="call_disconnect";
        const val  CALL_ACCEPT ="call_accept";

        const val ACCESS_TOKEN = "access_token";
        const val  PREFRENCE_NAME ="app_pref";


        const val DEFAULT_AMOUNT ="0.00";


        /**
         * These lock keys, and IS_USER, each use their own constant name as the value.
         */
        const val IS_ALL_STUDENT_LOCK ="IS_ALL_STUDENT_LOCK";
        const val IS_NOTICE_BOARD_LOCK ="IS_NOTICE_BOARD_LOCK";

        const val IS_PERSONAL_LOCK ="IS_PERSONAL_LOCK";
        const val IS_TIME_TABLE_LOCK ="IS_TIME_TABLE_LOCK";
        const val IS_MARKS_LOCK ="IS_MARKS_LOCK";
        const val IS_ATTENDANCE_LOCK ="IS_ATTENDANCE_LOCK";
        const val IS_DIARY_LOCK ="IS_DIARY_LOCK";
        const val IS_USER ="IS_USER";
        const val CLASS_SECTION_LOCK ="CLASS_SECTION_LOCK";






    }
}
