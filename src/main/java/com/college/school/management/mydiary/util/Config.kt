/*
 * Holds compile-time constants, two notification ids and several string names, read through the
 * companion as Config.NAME.
 */
package com.college.school.management.mydiary.util

class Config {
    companion object{
        const val NOTIFICATION_ID = 100

        const val NOTIFICATION_ID_BIG_IMAGE = 101

        const val SHARED_PREF = "ah_firebase"

        const val REGISTRATION_COMPLETE = "registrationComplete"
        const val PUSH_NOTIFICATION = "pushNotification"
        const val TOPIC_GLOBAL = "global"
    }
}
