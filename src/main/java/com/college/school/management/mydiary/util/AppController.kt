/*
 * Application subclass that, when the process starts, installs MultiDex and sets Montserrat Light
 * from assets as the default Calligraphy font, which a view can override through the fontPath
 * attribute.
 */
package com.college.school.management.mydiary.util

import android.app.Application
import androidx.multidex.MultiDex
import com.college.school.management.mydiary.R
import uk.co.chrisjenx.calligraphy.CalligraphyConfig

class AppController: Application() {
    companion object{
        /**
         * Evaluates to 2097152; it is a mutable var shared across the process.
         */
        var cacheFile: Long = 2 * 1024 * 1024

        private val TAG = AppController::class.simpleName
    }

    override fun onCreate() {
        super.onCreate()
        MultiDex.install(this)
        CalligraphyConfig.initDefault(
            CalligraphyConfig.Builder()
            .setDefaultFontPath("montserrat/Montserrat-Light.otf")
            .setFontAttrId(R.attr.fontPath)
            .build())

    }

}
