/*
 * Shows one student's results as a table in a RecyclerView: a header row, one row per subject,
 * then a totals row. onBindViewHolder picks the row type from the position alone, and getItemCount
 * adds the two extra rows to the list size. The pass and absent fields carry state between binds:
 * subject rows clear them, and the totals row reads them to choose its colour and text.
 */
package com.college.school.management.mydiary.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.college.school.management.mydiary.R
import com.college.school.management.mydiary.model.StudentResultDetailsResponse

class StudentResultAdapter (private val context: Context, var resultList:ArrayList<StudentResultDetailsResponse.ResultDetail>?) :RecyclerView.Adapter<StudentResultAdapter.MyViewHolder>(), View.OnClickListener{

    /**
     * Starts true and is set false when a bound subject row has marks below its pass marks;
     * nothing in the adapter sets it back to true.
     */
    var pass=true
    /**
     * Starts true and is set false when a bound subject row has empty marks; while false, the
     * totals row shows "A".
     */
    var absent=true
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val itemView = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_student_result, parent, false)
        return MyViewHolder(itemView)
    }

    inner class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    // Row 0 is the header, the last row shows the totals, the rows between map to resultList[position - 1]
    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {

        /**
         * The header puts back its titles and the marks' default colour (that of the subject name,
         * which no row changes), as a recycled subject row shows its own.
         */
        if(position==0){
            holder.itemView.findViewById<TextView>(R.id.tv_subject_name).text = context.resources.getString(R.string.subject)
            holder.itemView.findViewById<TextView>(R.id.tv_marks).text = context.resources.getString(R.string.marks)
            holder.itemView.findViewById<TextView>(R.id.tv_out_of).text = context.resources.getString(R.string.pass_full)
            holder.itemView.findViewById<TextView>(R.id.tv_marks)
                .setTextColor(holder.itemView.findViewById<TextView>(R.id.tv_subject_name).textColors)
        }
        else if (position == resultList!!.size+1) {
            holder.itemView.findViewById<TextView>(R.id.tv_subject_name).text =
                context.resources.getString(R.string.total)
            // Each sum skips any entry whose value is null or not numeric, because the exception
            // is swallowed; for example, marks "45" and "" over totals "100" and "100" give
            // "45.0/200.0".
            var total = 0.0
            var oot = 0.0
            var marks = 0.0
            for (i in 0 until resultList!!.size) {
                try {
                    total += resultList!![i].total!!.toDouble()
                } catch (ex: Exception) {
                }
                try {
                    marks += resultList!![i].marks!!.toDouble()
                } catch (ex: Exception) {
                }
                try {
                    oot += resultList!![i].pass_marks!!.toDouble()
                } catch (ex: Exception) {
                }
            }
            holder.itemView.findViewById<TextView>(R.id.tv_marks).text = "$marks/$total"
            // The flags change only as subject rows are bound, so this row's colour and text
            // reflect the rows bound before it.
            if (pass)
                holder.itemView.findViewById<TextView>(R.id.tv_marks)
                    .setTextColor(context.resources.getColor(R.color.green))
            else
                holder.itemView.findViewById<TextView>(R.id.tv_marks)
                    .setTextColor(context.resources.getColor(R.color.red_color))
            // Runs after the marks text is set, so an absence replaces the summed marks with "A"
            // in red.
            if (!absent)
            {
                holder.itemView.findViewById<TextView>(R.id.tv_marks).text="A"
                holder.itemView.findViewById<TextView>(R.id.tv_marks)
                    .setTextColor(context.resources.getColor(R.color.red_color))
            }
            holder.itemView.findViewById<TextView>(R.id.tv_out_of).text = "$oot/$total"
        } else {

            // Both pass_marks and total must be non-null here; the cell reads as pass marks over
            // total, for example "33/100".
            holder.itemView.findViewById<TextView>(R.id.tv_out_of).text =
                "${resultList!![position - 1].pass_marks!!}/${resultList!![position - 1].total!!}"

            // Only an empty string counts as absent; any other marks value must parse as a number
            // for the comparison below.
            if(resultList!![position-1].marks!! == "")
            {
                absent=false
                holder.itemView.findViewById<TextView>(R.id.tv_marks).text="A"
                holder.itemView.findViewById<TextView>(R.id.tv_marks)
                    .setTextColor(context.resources.getColor(R.color.red_color))
            }
            else {
                // Marks equal to the pass mark count as a pass (45 against 33 is green, 30 against
                // 33 is red and clears pass).
                if (resultList!![position - 1].marks!!.toDouble() >= resultList!![position - 1].pass_marks!!
                        .toDouble()
                )
                    holder.itemView.findViewById<TextView>(R.id.tv_marks)
                        .setTextColor(context.resources.getColor(R.color.green))
                else {
                    pass = false
                    holder.itemView.findViewById<TextView>(R.id.tv_marks)
                        .setTextColor(context.resources.getColor(R.color.red_color))
                }
                holder.itemView.findViewById<TextView>(R.id.tv_marks).text =
                    resultList!![position - 1].marks!!
            }
            holder.itemView.findViewById<TextView>(R.id.tv_subject_name).text =
                resultList!![position - 1].subject_name!!
        }
    }

    override fun getItemCount(): Int {
        // Two rows more than the list, for the header and totals rows; resultList must be
        // non-null.
        return resultList!!.size+2
    }

    override fun onClick(v: View?) {

    }
}
