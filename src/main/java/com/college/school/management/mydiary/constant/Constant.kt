/*
 * Groups app-wide constants in one companion object: a preference file name, validation regexes,
 * timing values, and key and reference names for stored records.
 */
package com.college.school.management.mydiary.constant

interface Constant {
    companion object {
        const val PREFRENCE_NAME: String = "app_pref"
        const val BOLD_POINT: String = "&#8226;"
        const val EMAIL_PATTERN: String = "^[_A-Za-z0-9-]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)+\$"
        /**
         * Matches 8 to 255 characters with at least one digit and one uppercase letter anywhere,
         * since the lookaheads only check that each is present, so "Passw0rd" passes but
         * "password1" fails.
         */
        const val PASSWORD_PATTERN: String = "^(?=.*\\d)(?=.*[A-Z]).{8,255}\$"
        /**
         * The star lets an empty string match too, so emptiness needs its own check.
         */
        const val NUMBER_PATTERN: String = "^[0-9]*\$"
        const val IS_LOGIN: String = "is_login"
        const val BACK_PRESS_TIME_INTERVAL: Long = 2000
        const val DEFAULT_AMOUNT: String = "0.00"
        const val REF_MESSAGES: String = "messages"
        const val REF_CONVERSATION = "conversation"
        const val REF_GROUPS = "groups"
        const val REF_FUNCTIONS = "functions"
        const val REF_USERS = "users"
        const val MIN_LENGTH_PASSWORD = 8
        const val DEBOUNCE_SEARCH_REQUEST_TIMEOUT: Long = 500
        const val DELAY_FOR_NEXT_SCREEN: Long = 3000
        const val KEY_TYPE = "type"
        const val KEY_ID = "id"
        const val KEY_MESSAGES = "messages"
        const val KEY_IS_DELETED = "is_deleted"
        const val KEY_UNREAD_COUNT = "unread_count"
        const val KEY_LAST_MESSAGE_TIMESTAMP = "last_message_timestamp"
        const val KEY_LAST_MESSAGE_LOCATION = "last_message_location"
        const val KEY_WEDDING_ID = "wedding_id"
        const val PREFIX_USER = "user_"
        const val CONVESATION_KEY = "conversation_key"
    }
}
