package com.college.school.management.mydiary

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import backend.Backend
import com.college.school.management.mydiary.ui.common.activity.BaseActivity
import com.college.school.management.mydiary.util.SharedPreferenceUtil
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** Runs a job against the backend stand-in, started in-process on a free port for each test. */
@RunWith(RobolectricTestRunner::class)
abstract class JobTest {
    lateinit var backend: Backend

    @Before
    fun startBackend() {
        backend = Backend().start()
        System.setProperty(BaseActivity.BASE_URL_PROPERTY, backend.baseUrl)
    }

    @After
    fun stopBackend() = backend.stop()

    val prefs get() = SharedPreferenceUtil.getInstance(RuntimeEnvironment.getApplication())

    /** Lets the main looper run until the condition holds, while calls finish on the io thread. */
    fun waitUntil(what: String = "condition", condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 10000
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return
            if (System.currentTimeMillis() > end) throw AssertionError("timed out waiting for $what")
            Thread.sleep(20)
        }
    }

    fun <T : Activity> launch(screen: Class<T>, intent: Intent? = null): T {
        val controller = if (intent == null) Robolectric.buildActivity(screen)
        else Robolectric.buildActivity(screen, intent.setClass(RuntimeEnvironment.getApplication(), screen))
        return controller.setup().get()
    }

    fun click(view: View) {
        view.performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    fun type(view: TextView, text: String) = view.setText(text)

    /** One row view of the list's own adapter, bound to each of [positions] in turn, as a recycled row is. */
    fun rebound(rv: RecyclerView, vararg positions: Int): View {
        @Suppress("UNCHECKED_CAST")
        val a = rv.adapter as RecyclerView.Adapter<RecyclerView.ViewHolder>
        val h = a.createViewHolder(rv, a.getItemViewType(positions[0]))
        positions.forEach { a.bindViewHolder(h, it) }
        return h.itemView
    }

    /** The texts that the view shows, in layout order. */
    fun View.shown(): List<String> = when {
        visibility != View.VISIBLE -> emptyList()
        this is TextView -> listOf(text.toString())
        this is ViewGroup -> (0 until childCount).flatMap { getChildAt(it).shown() }
        else -> emptyList()
    }

    fun toast(): String? = ShadowToast.getTextOfLatestToast()?.toString()

    /** The screen the activity started last, checked by class. */
    fun assertStarted(from: Activity, screen: Class<*>): Intent {
        val next = shadowOf(from).nextStartedActivity
        assertEquals(screen.name, next?.component?.className)
        return next
    }
}
