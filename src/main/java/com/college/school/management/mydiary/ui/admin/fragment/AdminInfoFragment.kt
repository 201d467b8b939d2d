/*
 * Hosts either AdminPersonalFragment or AdminNoticePeriodFragment in R.id.container through the
 * child fragment manager. onActivityCreated shows the personal screen first, then wires the two
 * tab layouts. Each tab tap hides the keyboard, swaps the visible underline and puts a new child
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
 * A [Fragment] that switches between the personal and notice period tabs.
 */
class AdminInfoFragment : Fragment(), View.OnClickListener {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_admin_info, container, false)
    }

    fun initControl() {
        view!!.findViewById<RelativeLayout>(R.id.lay_personal).setOnClickListener(this)
        view!!.findViewById<RelativeLayout>(R.id.lay_notice_period).setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        when (v!!.id) {
            R.id.lay_notice_period -> {
                hideKeyboard(context!!)
                view!!.findViewById<LinearLayout>(R.id.line_personal).visibility = View.GONE
                view!!.findViewById<LinearLayout>(R.id.line_notice_period).visibility = View.VISIBLE
                // A new instance on each tap, so any typed message or chosen file in the previous
                // child is gone.
                replaceFragment(AdminNoticePeriodFragment())
            }
            R.id.lay_personal -> {
                hideKeyboard(context!!)
                view!!.findViewById<LinearLayout>(R.id.line_personal).visibility = View.VISIBLE
                view!!.findViewById<LinearLayout>(R.id.line_notice_period).visibility = View.GONE
                replaceFragment(AdminPersonalFragment())
            }
        }
    }


    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // Placed before wiring the tabs, so the personal screen shows without a tap.
        replaceFragment(AdminPersonalFragment())
        initControl()
    }

    /**
     * replace keeps a single child, and nothing is added to the back stack, so Back leaves this
     * screen rather than returning to the earlier tab.
     */
    fun replaceFragment(f: Fragment) {
        val fragmentManager = childFragmentManager
        val fragmentTransaction = fragmentManager.beginTransaction()
        fragmentTransaction.replace(R.id.container, f)
        fragmentTransaction.commit()
    }
}
