/*
 * Handles a Firebase token refresh by reading the current token, saving it to private shared
 * preferences, and broadcasting it inside the app under the action "registrationComplete". The
 * token may be null and passes through each step unchanged.
 */
package com.fenteren.doctor.patient.clinic.superego.service

import android.content.Context
import android.content.Intent
import android.util.Log
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.google.firebase.iid.FirebaseInstanceId
import com.google.firebase.iid.FirebaseInstanceIdService

class MyFirebaseInstanceIDService : FirebaseInstanceIdService() {
    override fun onTokenRefresh() {
        super.onTokenRefresh()
        val regId = FirebaseInstanceId.getInstance().token
        storeRegIdInPref(regId)
        sendRegistrationToServer(regId)
        // Receivers registered through LocalBroadcastManager for this action read the token from
        // the "token" extra, and the broadcast stays within the app process.
        val intent = Intent("registrationComplete")
        intent.putExtra("token", regId)
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent)
    }

    private fun sendRegistrationToServer(regId: String?) {
        Log.e(TAG, "sendRegistrationToServer: " + regId)
    }

    private fun storeRegIdInPref(regId: String?) {
        val prefs = applicationContext.getSharedPreferences(
            "ah_firebase",
            Context.MODE_PRIVATE
        )
        val editor = prefs.edit()
        editor.putString("regId", regId)
        // commit() writes synchronously, so the token is saved before the broadcast in
        // onTokenRefresh is sent.
        editor.commit()
    }

    companion object {
        private val TAG = MyFirebaseInstanceIDService::class.java.simpleName
    }


}
