/*
 * Checks the app's two Firebase services under Robolectric. The messaging service gets hand-built
 * data messages, and the shadow NotificationManager shows what was posted. The instance-id service
 * is started, and the token it stores is compared with the one it broadcasts. Settings are written
 * through prefs between deliveries, so each step of the first test depends on the ones before it.
 */
package com.college.school.management.mydiary.service

import android.app.Notification
import android.app.NotificationManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.college.school.management.mydiary.JobTest
import com.college.school.management.mydiary.ui.common.activity.SplashActivity
import com.fenteren.doctor.patient.clinic.superego.service.MyFirebaseInstanceIDService
import com.google.firebase.iid.FirebaseInstanceId
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

class NotificationTest : JobTest() {
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * A getter, so each use reads the current shadow of the system service.
     */
    private val manager get() = shadowOf(app.getSystemService(NotificationManager::class.java))

    /** Hands a data message to the service the way Firebase does. */
    private fun deliver(title: String, body: String) {
        Robolectric.buildService(MyFirebaseMessagingService::class.java, Intent("com.google.firebase.MESSAGING_EVENT")
            .putExtra("from", "x").putExtra("title", title).putExtra("body", body)).create().startCommand(0, 1)
    }

    /** What the muted branch sets on the notification: ongoing, alerting only once. */
    private val silent = Notification.FLAG_ONGOING_EVENT or Notification.FLAG_ONLY_ALERT_ONCE

    private fun Notification.texts() = "${extras.getCharSequence(Notification.EXTRA_TITLE)}: ${extras.getCharSequence(Notification.EXTRA_TEXT)}"

    @Test
    fun pushShowsItsNotificationUnlessOffAndSilentlyWhenMuted() {
        deliver("Holiday", "School closed on Friday")
        val shown = manager.getNotification(0)
        assertEquals("Holiday: School closed on Friday", shown.texts())
        // Masking with silent checks only the two mute flags; 0 means this unmuted notification
        // has neither of them.
        assertEquals(0, shown.flags and silent)
        // Sending the content intent must open the splash screen, which then routes by login
        // state.
        shown.contentIntent.send()
        assertEquals(SplashActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)

        prefs.putString("notification_mute", "ON")
        deliver("Result", "Marks are out")
        val muted = manager.getNotification(0)
        // Still one notification: the muted delivery reuses id 0 and replaces the first one.
        assertEquals(1, manager.size())
        assertEquals("Result: Marks are out", muted.texts())
        assertEquals(silent, muted.flags and silent)
        // On Android O and later the sound is the channel's: the muted one must have none.
        assertNull(app.getSystemService(NotificationManager::class.java).getNotificationChannel(muted.channelId).sound)

        // Cleared first so the size check below sees only what the next delivery posts.
        app.getSystemService(NotificationManager::class.java).cancelAll()
        // With status OFF nothing is posted at all, even though mute is still ON.
        prefs.putString("notification_status", "OFF")
        deliver("Notice", "Not shown")
        assertEquals(0, manager.size())
    }

    @Test
    fun tokenRefreshStoresAndBroadcastsTheToken() {
        var broadcast: String? = null
        LocalBroadcastManager.getInstance(app).registerReceiver(object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) { broadcast = intent.getStringExtra("token") }
        }, IntentFilter("registrationComplete"))
        Robolectric.buildService(MyFirebaseInstanceIDService::class.java, Intent("com.google.firebase.INSTANCE_ID_EVENT"))
            .create().startCommand(0, 1)
        // The broadcast may arrive after startCommand returns, so the looper is idled until it
        // does.
        waitUntil("the broadcast") { broadcast != null }
        val stored = app.getSharedPreferences("ah_firebase", 0).getString("regId", null)
        assertNotNull(stored)
        assertEquals(FirebaseInstanceId.getInstance().token, stored)
        assertEquals(stored, broadcast)
    }
}
