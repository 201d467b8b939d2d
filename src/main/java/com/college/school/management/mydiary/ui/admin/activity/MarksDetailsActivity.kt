/*
 * Shows the activity_marks_details layout and adds no behaviour of its own.
 */
package com.college.school.management.mydiary.ui.admin.activity

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.college.school.management.mydiary.R

class MarksDetailsActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_marks_details)
    }
}
