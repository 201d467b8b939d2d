/*
 * Lists a student's results by name, one row per entry in resultList. Tapping a row opens
 * StudentResultDetailsActivity and passes it the whole Result object under "result_id" and the
 * adapter's std_id under "std_id".
 */
package com.college.school.management.mydiary.adapter

import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.college.school.management.mydiary.R
import com.college.school.management.mydiary.model.StudentResultListResponse
import com.college.school.management.mydiary.ui.parent.activity.StudentResultDetailsActivity

class StudentResultListAdapter(
    private val context: Context,
    var resultList: ArrayList<StudentResultListResponse.Result>?,
    var std_id:String
) :
    RecyclerView.Adapter<StudentResultListAdapter.MyViewHolder>(), View.OnClickListener {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {

        val itemView = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_student_result_list, parent, false)
        return MyViewHolder(itemView)
    }

    inner class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        /**
         * A new listener is set on every bind, replacing the one a recycled view had. It captures
         * the position given at bind time, so the list must not change without the adapter being
         * notified.
         */
        holder.itemView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // putExtra only takes Serializable or Parcelable objects here, so the whole Result
                // goes in the Intent rather than an id.
                context.startActivity(Intent(context, StudentResultDetailsActivity::class.java).putExtra(
                        "result_id",
                        resultList!![position]
                    ).putExtra(
                        "std_id",
                        std_id
                    )
                )
            }
        })
        holder.itemView.findViewById<TextView>(R.id.tv_result).text=resultList!![position].result_name

    }

    override fun getItemCount(): Int {
        // Unlike the details table, this list adds no header or totals rows, so the count is the
        // list size; resultList must be non-null.
        return resultList!!.size
    }

    override fun onClick(v: View?) {

    }

}
