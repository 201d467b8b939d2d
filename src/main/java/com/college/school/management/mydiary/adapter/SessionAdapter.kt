/*
 * Binds one row per entry of attList, and the mode number in type decides how each row looks: a
 * session-name label, a present/absent radio pair, a save button, or present/absent totals. The
 * radio pair writes its choice straight back into attList. The same row position also reads each
 * student's attList inside list, so a position works as one session column across all students.
 * Save and totals both walk list from index 1 through list.size - 3, skipping the first entry and
 * the last two, and save reaches the fragment only when its isTodayDate check passes.
 */
package com.college.school.management.mydiary.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.college.school.management.mydiary.R
import com.college.school.management.mydiary.model.AttendenceListResponse
import com.college.school.management.mydiary.ui.admin.fragment.AdminAttendanceFragment
import com.college.school.management.mydiary.ui.common.activity.BaseActivity
import com.college.school.management.mydiary.util.showShortToast

import kotlinx.android.synthetic.main.item_session.view.*

import java.util.ArrayList

/**
 * The position given to onBindViewHolder indexes both attList and every list[i].attList, so each
 * visited entry of list needs an attList at least as long as attList.
 */
class SessionAdapter(
    private val context: Context,
    var type: Int,
    var attList: ArrayList<AttendenceListResponse.StdAtt.Att>,
    var list: ArrayList<AttendenceListResponse.StdAtt>,
    var pos: Int,
    var f: AdminAttendanceFragment
) : RecyclerView.Adapter<SessionAdapter.MyViewHolder>(), View.OnClickListener {

    inner class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        val view =
            inflater.inflate(R.layout.item_session, parent, false)
        return MyViewHolder(view)
    }

    /** Attendance values: present == 1, absent == 0 */
    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {

        // Listeners are attached before the checked state is restored below, so restoring it also
        // writes the value back into attList; anything but present shows and is kept as absent (0).
        holder.itemView.rb_absent.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked)
                attList[position].attendance = 0
            else
                attList[position].attendance = 1
        }

        holder.itemView.rb_present.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked)
                attList[position].attendance = 1
            else
                attList[position].attendance = 0
        }

        // Both radio buttons are set explicitly in each branch so a recycled row never keeps the
        // previous row's choice.
        val attd = attList[position].attendance
        if (attd == 1) {
            holder.itemView.rb_absent.isChecked = false
            holder.itemView.rb_present.isChecked = true
        } else {
            holder.itemView.rb_present.isChecked = false
            holder.itemView.rb_absent.isChecked = true
        }


        holder.itemView.tv_save.setOnClickListener {
            if (f.isTodayDate()) {
                var sessionId = ""
                var attendance = ""
                var stdId = ""
                // For list.size 6 the loop runs i = 1, 2, 3, building for example attendance
                // "1,0,1" and stdId with the three ids in the same order. With fewer than four
                // entries it never runs, and all three strings stay empty. Only the first pass
                // adds no leading comma.
                for (i in 1..list.size - 3) {
                    if (i == 1) {
                        attendance = attendance + "" + list[i].attList[position].attendance
                        stdId = stdId + "" + list[i].std_id
                    } else {
                        attendance =
                            attendance + "," + list[i].attList[position].attendance
                        stdId = stdId + "," + list[i].std_id
                    }
                    // Reassigned on every pass, so the session id sent is the one held by the last
                    // student visited in this column.
                    sessionId = list[i].attList[position].session_id!!
                }
                // The whole column is sent in one call: one session id plus matching
                // comma-separated id and attendance lists.
                f.add_att_session_update(sessionId, stdId, attendance)
            }
            else{
                (context as BaseActivity).showShortToast("Previous day not allowed to edit.")
            }
        }

        try {
            when (type) {
                // Mode 3 shows only the save button for each column.
                3 -> {
                    holder.itemView.tv_session_name.visibility = View.GONE
                    holder.itemView.rg.visibility = View.GONE
                    holder.itemView.tv_save.visibility = View.VISIBLE
                    holder.itemView.lay_total.visibility = View.GONE
                }

                1 -> {
                    holder.itemView.tv_session_name.visibility = View.VISIBLE
                    // The label is always read from list[1], the first student both loops visit,
                    // so all students are taken to share session names by position.
                    holder.itemView.tv_session_name.text = list[1].attList[position].session_name
                    holder.itemView.rg.visibility = View.GONE
                    holder.itemView.tv_save.visibility = View.GONE
                    holder.itemView.lay_total.visibility = View.GONE
                }

                2 -> {
                    holder.itemView.tv_session_name.visibility = View.GONE
                    holder.itemView.rg.visibility = View.VISIBLE
                    // isSelected is a view state separate from the isChecked values set above, and
                    // both follow the same attendance value.
                    val atd = attList[position].attendance
                    if (atd == 1) {
                        holder.itemView.rb_absent.isSelected = false
                        holder.itemView.rb_present.isSelected = true
                    } else {
                        holder.itemView.rb_absent.isSelected = true
                        holder.itemView.rb_present.isSelected = false
                    }
                    holder.itemView.tv_save.visibility = View.GONE
                    holder.itemView.lay_total.visibility = View.GONE
                }
                4 -> {
                    holder.itemView.tv_session_name.visibility = View.GONE
                    holder.itemView.rg.visibility = View.GONE
                    holder.itemView.tv_save.visibility = View.GONE
                    holder.itemView.lay_total.visibility = View.VISIBLE
                    var total_A = 0
                    var total_P = 0
                    // A null value counts as absent, so values 1, null and 0 for one column give
                    // total_P 1 and total_A 2.
                    for (i in 1..list.size - 3) {
                        var attd = list[i].attList[position].attendance
                        if (attd == null) {
                            total_A = total_A + 1
                        } else if (attd == 1) {
                            total_P = total_P + 1
                        } else {
                            total_A = total_A + 1
                        }
                    }
                    holder.itemView.tv_present.text = "" + total_P
                    holder.itemView.tv_absent.text = "" + total_A
                }
            }
        } catch (e: Exception) {

        }
    }


    /**
     * Row count comes from attList alone, which sets how many positions are read from each list
     * entry.
     */
    override fun getItemCount(): Int {
        return attList.size
    }

    override fun onClick(v: View?) {

    }
}
