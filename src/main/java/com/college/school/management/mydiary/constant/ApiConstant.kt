/*
 * Holds the base URLs for the app's own API and for Firebase.
 */
package com.college.school.management.mydiary.constant

interface ApiConstant {
    companion object {
        const val BASE_URL: String = "https://api.example/"
        const val FIREBASE_BASE_URL: String = "https://fcm.googleapis.com/"
    }
}
