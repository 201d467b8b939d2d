/*
 * Lists the results of one class section by name and connects each row to two actions. A tap opens
 * AddMarksActivity for that result, and a long press hands the result id to AdminMarksFragment so
 * it can ask for deletion. The list is stored once in init, and every later read uses a non-null
 * assertion, so the adapter needs a non-null list before the RecyclerView asks for its item count.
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
import com.college.school.management.mydiary.model.InstituteResultListResponse
import com.college.school.management.mydiary.ui.admin.activity.AddMarksActivity
import com.college.school.management.mydiary.ui.admin.fragment.AdminMarksFragment

class AdminResultAdapter(
    private val context: Context,
    list: ArrayList<InstituteResultListResponse.Result>?,
    var class_section_id: String,
    var adminMarksFragment: AdminMarksFragment
) :
    RecyclerView.Adapter<AdminResultAdapter.MyViewHolder>(), View.OnClickListener {
    /**
     * Assigned only in init from the constructor argument; it is declared nullable, but
     * getItemCount and both listeners dereference it with !!, so a null list throws on the first
     * layout pass.
     */
    var ResultList: ArrayList<InstituteResultListResponse.Result>?

    override fun onClick(v: View) {

    }

    init {
        ResultList = list
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_result, parent, false)

        return MyViewHolder(view)
    }

    override fun getItemCount(): Int {
        return ResultList!!.size
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        // The intent carries three string extras under the keys "class_section_id", "result_id"
        // and "name", taken from this adapter's section id and the row's result.
        holder.itemView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                context.startActivity(
                    Intent(
                        context,
                        AddMarksActivity::class.java
                    ).putExtra("class_section_id", class_section_id).putExtra(
                        "result_id",
                        ResultList!![position].result_id
                    ).putExtra("name", ResultList!![position].result_name)
                )
            }
        })
        holder.itemView.findViewById<TextView>(R.id.tv_result).text =
            ResultList!![position].result_name

        // Long press asks the fragment to confirm deleting this result
        holder.itemView.setOnLongClickListener(object : View.OnLongClickListener {
            override fun onLongClick(view: View): Boolean {
                // The result_id is asserted non-null here, so a result without an id throws when
                // long-pressed; returning true consumes the long press, so the tap listener does
                // not also open AddMarksActivity.
                adminMarksFragment.showDeletePopup(ResultList!![position].result_id!!)
                return true
            }
        })
    }

    inner class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    }
}
