/*
 * Renders one student's attendance as a table: a header row, one row per session and a totals row,
 * so the RecyclerView sees list.size + 2 rows. onBindViewHolder decides the row kind from the
 * position alone. It switches between the label views (tv_session, tv_status) and the value views
 * (tv_session_name, tv_status_value) to match that kind. Session rows read list[position - 1], and
 * the totals row recounts the attendance values each time it binds.
 */
package com.college.school.management.mydiary.adapter

import android.content.Context
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.college.school.management.mydiary.R
import com.college.school.management.mydiary.model.StudentAttendanceListResponse

import java.util.ArrayList

class StudentAttendanceAdapter(
    private val context: Context,
    var list: ArrayList<StudentAttendanceListResponse.Att>?
) : RecyclerView.Adapter<StudentAttendanceAdapter.MyViewHolder>(), View.OnClickListener {

    inner class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val itemView = LayoutInflater.from(parent.context).inflate(R.layout.item_student_attendance, parent, false)
        return MyViewHolder(itemView)
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        // Only even positions set the light background, and odd positions get the layout's
        // default back, which a recycled view may have lost.
        if (position % 2 == 0)
            holder.itemView.findViewById<LinearLayout>(R.id.lay_base)
                .setBackgroundColor(context.resources.getColor(R.color.white_light))
        else
            holder.itemView.findViewById<LinearLayout>(R.id.lay_base).background = null

        // Row 0 is the header, the last row holds the totals, the rows between are sessions. The
        // header and totals show the label views, which a recycled session row had swapped out.
        holder.itemView.findViewById<TextView>(R.id.tv_session).visibility = View.VISIBLE
        holder.itemView.findViewById<TextView>(R.id.tv_session_name).visibility = View.GONE
        holder.itemView.findViewById<TextView>(R.id.tv_status).visibility = View.VISIBLE
        holder.itemView.findViewById<TextView>(R.id.tv_status_value).visibility = View.GONE
        if (position == 0) {
            holder.itemView.findViewById<TextView>(R.id.tv_session).text = context.getString(R.string.session)
            holder.itemView.findViewById<TextView>(R.id.tv_status).text = context.getString(R.string.status)
        } else if (position == list!!.size + 1) {
            // With 3 sessions the rows are 0 header, 1 to 3 sessions and 4 totals, and the totals
            // row puts the session count, 3, in the session column.
            holder.itemView.findViewById<TextView>(R.id.tv_session).text = list!!.size.toString()
            var present = 0
            var absent = 0
            // Only attendance == 1 counts as present, and any other value, null included, counts
            // as absent, which matches the A shown on session rows.
            for (i in 0..list!!.size - 1) {
                when (list!![i].attendance) {
                    1 -> ++present
                    else -> ++absent
                }
            }
            // Absent comes first in red and present second in green, so attendance [1, 0, 1] gives
            // 1/2.
            val totalStatus =
                "<font color=#FF4343>" + absent + "</font>/<font color=#40ae43>" + present + "</font>"
            holder.itemView.findViewById<TextView>(R.id.tv_status).text =
                Html.fromHtml(totalStatus)
        } else {
            // Session rows hide both label views and show the value views instead.
            holder.itemView.findViewById<TextView>(R.id.tv_session_name).visibility =
                View.VISIBLE
            holder.itemView.findViewById<TextView>(R.id.tv_session).visibility = View.GONE
            holder.itemView.findViewById<TextView>(R.id.tv_session_name).text =
                list!![position - 1].session!!

            holder.itemView.findViewById<TextView>(R.id.tv_status).visibility = View.GONE
            holder.itemView.findViewById<TextView>(R.id.tv_status_value).visibility = View.VISIBLE
            // A value of 1 shows a green P, and anything else shows a red A.
            when (list!![position - 1].attendance) {
                1 -> {
                    holder.itemView.findViewById<TextView>(R.id.tv_status_value).text = "P"
                    holder.itemView.findViewById<TextView>(R.id.tv_status_value)
                        .setTextColor(context.resources.getColor(R.color.green))
                }
                else -> {
                    holder.itemView.findViewById<TextView>(R.id.tv_status_value).text = "A"
                    holder.itemView.findViewById<TextView>(R.id.tv_status_value)
                        .setTextColor(context.resources.getColor(R.color.red_color))
                }
            }
        }
    }

    override fun getItemCount(): Int {
        // The two extra rows are the header and the totals, so an empty list still shows a header
        // and a totals row reading 0 and 0/0.
        return list!!.size + 2
    }

    override fun onClick(view: View) {

    }

}
