/*
 * Hosts two tabs, attendance and diary, whose content is a child fragment placed in
 * R.id.container. onActivityCreated loads the attendance fragment first and then wires both tab
 * headers to onClick. onClick shows the matching indicator view, hides the other one and swaps in
 * the chosen child fragment.
 */
package com.college.school.management.mydiary.ui.parent.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RelativeLayout
import androidx.fragment.app.Fragment
import com.college.school.management.mydiary.R

private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"

class ParentTodayFragment : Fragment(), View.OnClickListener {


    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_parent_today, container, false)
    }

    fun initControl() {
        view!!.findViewById<RelativeLayout>(R.id.lay_attendace).setOnClickListener(this)
        view!!.findViewById<RelativeLayout>(R.id.lay_diary).setOnClickListener(this)

    }

    override fun onClick(v: View?) {
        // Each tap builds a new fragment instance, even when the current tab is tapped again, so
        // the child is always recreated.
        when (v!!.id) {
            R.id.lay_attendace -> {
                view!!.findViewById<LinearLayout>(R.id.line_attendance).visibility =
                    View.VISIBLE
                view!!.findViewById<LinearLayout>(R.id.line_diary).visibility = View.GONE
                replaceFragment(ParentAttendanceFragment())

            }
            R.id.lay_diary -> {
                view!!.findViewById<LinearLayout>(R.id.line_attendance).visibility =
                    View.GONE
                view!!.findViewById<LinearLayout>(R.id.line_diary).visibility = View.VISIBLE
                replaceFragment(ParentDiaryFragment())


            }
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Runs each time the view is created, so attendance is the tab shown after any recreation.
        replaceFragment(ParentAttendanceFragment())
        initControl()
    }

    /**
     * Uses the child fragment manager, so the tab fragments follow this fragment's lifecycle;
     * commit schedules the swap and does not run it at once.
     */
    fun replaceFragment(f: Fragment) {
        childFragmentManager.beginTransaction()
            .replace(R.id.container, f)
            .commit()
    }
}
