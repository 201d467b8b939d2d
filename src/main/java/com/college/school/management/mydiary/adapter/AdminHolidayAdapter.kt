/*
 * Lists holidays by name and date, with a delete icon that hands the holiday's id to the hosting
 * AdminHolidayActivity, which must be the context passed in. The list may be assigned later but
 * must be non-null once rows are counted or bound.
 */
package com.college.school.management.mydiary.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.college.school.management.mydiary.R
import com.college.school.management.mydiary.model.HolidayListResponse
import com.college.school.management.mydiary.ui.admin.activity.AdminHolidayActivity
import kotlinx.android.synthetic.main.item_holiday.view.*

class AdminHolidayAdapter(
    private val context: Context,
    var list: List<HolidayListResponse.Holiday?>?,
) : RecyclerView.Adapter<AdminHolidayAdapter.MyViewHolder>(), View.OnClickListener {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val itemView =
            LayoutInflater.from(parent.context).inflate(R.layout.item_holiday, parent, false)
        return MyViewHolder(itemView)
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {

        // Name and date strings are shown as received, with no date formatting here.
        holder.itemView.tv_holiday.text = list!![position]!!.holiday_name
        holder.itemView.tv_date.text = list!![position]!!.holiday_date

        // The tapped row's holiday_id must be non-null; it is read from the position captured at
        // bind time.
        holder.itemView.iv_delete.setOnClickListener {
            (context as AdminHolidayActivity).showDeletePopup(list!![position]!!.holiday_id!!)
        }
    }

    override fun getItemCount() = list!!.size

    inner class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {}

    override fun onClick(v: View?) {

    }
}
