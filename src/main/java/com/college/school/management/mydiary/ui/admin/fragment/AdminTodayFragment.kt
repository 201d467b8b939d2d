/*
 * Hosts either AdminAttendanceFragment or AdminDiaryFragment in R.id.container through the child
 * fragment manager. onActivityCreated shows attendance first, then wires the two tab layouts. Each
 * tab tap hides the keyboard, swaps the visible underline and puts a new child in the container.
 */
package com.college.school.management.mydiary.ui.admin.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RelativeLayout

import androidx.fragment.app.Fragment

import com.college.school.management.mydiary.R
import com.college.school.management.mydiary.util.hideKeyboard

private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"

/**
 * A [Fragment] that switches between the attendance and diary tabs.
 */
class AdminTodayFragment : Fragment(), View.OnClickListener {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_admin_today, container, false)
    }

    fun initControl() {
        view!!.findViewById<RelativeLayout>(R.id.lay_attendace).setOnClickListener(this)
        view!!.findViewById<RelativeLayout>(R.id.lay_diary).setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        when (v!!.id) {
            R.id.lay_attendace -> {
                hideKeyboard(context!!)
                view!!.findViewById<LinearLayout>(R.id.line_attendance).visibility = View.VISIBLE
                view!!.findViewById<LinearLayout>(R.id.line_diary).visibility = View.GONE
                // A new instance on each tap, so the attendance screen starts again at the current
                // date with no section chosen.
                replaceFragment(AdminAttendanceFragment())
            }
            R.id.lay_diary -> {
                hideKeyboard(context!!)
                view!!.findViewById<LinearLayout>(R.id.line_attendance).visibility = View.GONE
                view!!.findViewById<LinearLayout>(R.id.line_diary).visibility = View.VISIBLE
                replaceFragment(AdminDiaryFragment())
            }
        }
    }


    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // Placed before wiring the tabs, so attendance shows without a tap.
        replaceFragment(AdminAttendanceFragment())
        initControl()
    }

    /**
     * replace keeps a single child, and nothing is added to the back stack, so Back does not
     * return to the earlier tab.
     */
    fun replaceFragment(f: Fragment) {
        val fragmentManager = childFragmentManager
        val fragmentTransaction = fragmentManager.beginTransaction()
        fragmentTransaction.replace(R.id.container, f)
        fragmentTransaction.commit()
    }
}
