/*
 * Lists holidays with one row per entry, showing its name and date bound directly from the list
 * with no other logic. The list must be non-null whenever the RecyclerView counts or binds rows,
 * because each access uses !!.
 */
package com.college.school.management.mydiary.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.college.school.management.mydiary.R
import com.college.school.management.mydiary.model.HolidayListResponse

class StudentHolidayAdapter(
    private val context: Context,
    var list: List<HolidayListResponse.Holiday>?
) : RecyclerView.Adapter<StudentHolidayAdapter.MyViewHolder>(), View.OnClickListener {

    inner class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val itemView = LayoutInflater.from(parent.context).inflate(R.layout.item_student_holiday, parent, false)
        return MyViewHolder(itemView)
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        // The name and date are set exactly as received, with no formatting and no null check on
        // either field.
        holder.itemView.findViewById<TextView>(R.id.tv_holiday).text=list!![position].holiday_name
        holder.itemView.findViewById<TextView>(R.id.tv_date).text=list!![position].holiday_date

    }

    override fun getItemCount(): Int {
        return list!!.size
    }

    override fun onClick(view: View) {

    }

}
