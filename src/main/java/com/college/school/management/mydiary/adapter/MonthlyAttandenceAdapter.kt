package com.college.school.management.mydiary.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.college.school.management.mydiary.R
import com.college.school.management.mydiary.model.StudentMothlyAttandenceResponse

import java.util.ArrayList

class MonthlyAttandenceAdapter(
    private val context: Context,
    var list: ArrayList<StudentMothlyAttandenceResponse.Att>?
) : RecyclerView.Adapter<MonthlyAttandenceAdapter.MyViewHolder>(),
    View.OnClickListener {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {

        val view: View =
            LayoutInflater.from(parent.context).inflate(R.layout.item_monthly_attendance, parent, false)
        return MyViewHolder(view)
    }

    inner class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        /**
         * Even positions, including the header at 0, get the light background; odd ones get the
         * layout's plain one back.
         */
        if (position % 2== 0) {
            holder.itemView.findViewById<LinearLayout>(R.id.lay_base).setBackgroundColor(context.resources.getColor(R.color.white_light))
        } else {
            holder.itemView.findViewById<LinearLayout>(R.id.lay_base).background = null
        }

        // Row 0 is the header; data rows are shifted by one
        if(position==0)
        {
            // The header shows the labels again and hides the values of a recycled data row.
            listOf(R.id.tv_month, R.id.tv_total, R.id.tv_present, R.id.tv_absent).forEach { holder.itemView.findViewById<TextView>(it).visibility = View.VISIBLE }
            listOf(R.id.tv_month_value, R.id.tv_total_value, R.id.tv_present_name, R.id.tv_absent_value).forEach { holder.itemView.findViewById<TextView>(it).visibility = View.GONE }
        }
        else
        {
            //month
            holder.itemView.findViewById<TextView>(R.id.tv_month_value).visibility= View.VISIBLE
            // In data rows the label view is hidden and the value view shown; the header row shows
            // the labels.
            holder.itemView.findViewById<TextView>(R.id.tv_month).visibility= View.GONE
            // Position 1 maps to list index 0. The months field must be non-null or binding
            // throws.
            holder.itemView.findViewById<TextView>(R.id.tv_month_value).text = list!!.get(position-1).months!!
            //total
            holder.itemView.findViewById<TextView>(R.id.tv_total_value).visibility= View.VISIBLE
            holder.itemView.findViewById<TextView>(R.id.tv_total).visibility= View.GONE
            holder.itemView.findViewById<TextView>(R.id.tv_total_value).text = list!!.get(position-1).total!!

            //present
            holder.itemView.findViewById<TextView>(R.id.tv_present_name).visibility= View.VISIBLE
            holder.itemView.findViewById<TextView>(R.id.tv_present).visibility= View.GONE
            holder.itemView.findViewById<TextView>(R.id.tv_present_name).text = list!!.get(position-1).persent!!

            //absent
            holder.itemView.findViewById<TextView>(R.id.tv_absent_value).visibility= View.VISIBLE
            holder.itemView.findViewById<TextView>(R.id.tv_absent).visibility= View.GONE
            holder.itemView.findViewById<TextView>(R.id.tv_absent_value).text = list!!.get(position-1).absent!!
        }
    }

    override fun getItemCount(): Int {
        // The count is the list size plus one for the header row at position 0, so an empty list
        // still shows the header. The list must be non-null here.
        return list!!.size+1
    }

    override fun onClick(v: View) {


    }



}
