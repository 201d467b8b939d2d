/*
 * Hosts either AdminTimeTableFragment or AdminMarksFragment in R.id.container through the child
 * fragment manager. onActivityCreated shows the time table first, then wires the two tab layouts.
 * Each tab tap hides the keyboard, shows its own underline, hides the other and puts a new child
 * in the container.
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
 * A [Fragment] that switches between the time table and marks tabs.
 */
class AdminExamFragment : Fragment(), View.OnClickListener {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_admin_exam, container, false)
    }

    fun initControl() {
        view!!.findViewById<RelativeLayout>(R.id.lay_time_table).setOnClickListener(this)
        view!!.findViewById<RelativeLayout>(R.id.lay_marks).setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        when (v!!.id) {
            R.id.lay_time_table -> {
                hideKeyboard(context!!)
                view!!.findViewById<LinearLayout>(R.id.line_time_table).visibility = View.VISIBLE
                view!!.findViewById<LinearLayout>(R.id.line_marks).visibility = View.GONE
                // A new instance on each tap, so the child starts again with no section chosen.
                replaceFragment(AdminTimeTableFragment())
            }
            R.id.lay_marks -> {
                hideKeyboard(context!!)
                view!!.findViewById<LinearLayout>(R.id.line_time_table).visibility = View.GONE
                view!!.findViewById<LinearLayout>(R.id.line_marks).visibility = View.VISIBLE
                replaceFragment(AdminMarksFragment())
            }
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // The first child is placed before the tab listeners are wired, so the time table shows
        // without a tap.
        replaceFragment(AdminTimeTableFragment())
        initControl()
    }

    /**
     * replace leaves one child in the container, and the transaction is not added to the back
     * stack, so Back does not step through earlier tabs.
     */
    fun replaceFragment(f: Fragment) {
        val fragmentManager = childFragmentManager
        val fragmentTransaction = fragmentManager.beginTransaction()
        fragmentTransaction.replace(R.id.container, f)
        fragmentTransaction.commit()
    }
}
