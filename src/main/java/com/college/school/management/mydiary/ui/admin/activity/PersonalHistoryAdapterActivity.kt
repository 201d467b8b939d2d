/*
 * Shows the activity_personal_history_adapter layout and nothing more; it has no fields, listeners
 * or data loading.
 */
package com.college.school.management.mydiary.ui.admin.activity

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.college.school.management.mydiary.R

class PersonalHistoryAdapterActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_personal_history_adapter)
    }
}
