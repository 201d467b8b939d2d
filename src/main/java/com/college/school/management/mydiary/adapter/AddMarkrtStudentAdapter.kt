/*
 * Shows a grid of students from a results list, one row per list entry, with each row's look
 * chosen by its position. The first row is a column header, the second shows a green label, the
 * last is left blank and every other row shows that entry's roll number, name and photo. The
 * constructor values are copied into the fields in `init`, and `onBindViewHolder` reads them with
 * `!!`, so neither may be null.
 */
package com.college.school.management.mydiary.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.college.school.management.mydiary.R
import com.college.school.management.mydiary.model.InsttuteResultSubjectDetailsResponse
import kotlinx.android.synthetic.main.item_add_marks_student.view.*

class AddMarkrtStudentAdapter(
    context: Context,
    stsResultList: ArrayList<InsttuteResultSubjectDetailsResponse.StsResult>?
) : RecyclerView.Adapter<AddMarkrtStudentAdapter.MyViewHolder>(), View.OnClickListener {
    // Set only in `init` and used with `!!` for colours, strings and Glide, so a null context
    // throws during binding.
    private var context: Context? = null
    // Rows read entries by their own index, so indices 0, 1 and the last one are never shown as
    // student data.
    var stsResultList: ArrayList<InsttuteResultSubjectDetailsResponse.StsResult>? = null
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val v =
            LayoutInflater.from(parent.context)
                .inflate(R.layout.item_add_marks_student, parent, false)
        return MyViewHolder(v)
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        // Only even positions are tinted: rows 0, 2 and 4 get the light background, while rows 1
        // and 3 are left unchanged.
        if (position % 2 == 0) {
            holder.itemView.lay_base.setBackgroundColor(context!!.resources.getColor(R.color.white_light))
        }
        // Header row. A layout-param height of 60 is in raw pixels, so the row's size varies with
        // screen density.
        if (position == 0) {
            holder.itemView.tv_roll_number.visibility = View.VISIBLE
            holder.itemView.tv_roll_number.layoutParams.height = 60
            holder.itemView.tv_name.layoutParams.height = 60
            holder.itemView.lay_1.layoutParams.height = 60
            holder.itemView.lay_2.layoutParams.height = 60
            holder.itemView.lay_3.layoutParams.height = 60
            holder.itemView.lay_base.layoutParams.height = 60
            holder.itemView.tv_student_roll_number.visibility = View.GONE
            holder.itemView.tv_name.visibility = View.VISIBLE
            holder.itemView.tv_student_name.visibility = View.GONE
            holder.itemView.iv_student.visibility = View.GONE
        } else if (position == 1) {
            holder.itemView.tv_roll_number.visibility = View.INVISIBLE
            holder.itemView.tv_student_roll_number.visibility = View.GONE
            holder.itemView.tv_name.visibility = View.VISIBLE
            holder.itemView.tv_student_name.visibility = View.GONE
            holder.itemView.iv_student.visibility = View.GONE
            holder.itemView.tv_name.setText(context!!.getString(R.string.pass_out_off))
            holder.itemView.tv_name.setTextColor(context!!.resources.getColor(R.color.green))
            holder.itemView.tv_roll_number.layoutParams.height = 60
            holder.itemView.tv_name.layoutParams.height = 60
            holder.itemView.lay_1.layoutParams.height = 60
            holder.itemView.lay_2.layoutParams.height = 60
            holder.itemView.lay_3.layoutParams.height = 60
            holder.itemView.lay_base.layoutParams.height = 60
        } else if (position == stsResultList!!.size - 1) {
            holder.itemView.tv_roll_number.visibility = View.INVISIBLE
            holder.itemView.tv_student_roll_number.visibility = View.GONE
            holder.itemView.tv_name.visibility = View.GONE
            holder.itemView.tv_student_name.visibility = View.GONE
            holder.itemView.iv_student.visibility = View.GONE
        } else {
            holder.itemView.tv_roll_number.visibility = View.GONE
            holder.itemView.tv_student_roll_number.visibility = View.VISIBLE
            holder.itemView.tv_name.visibility = View.GONE
            holder.itemView.tv_student_name.visibility = View.VISIBLE
            holder.itemView.iv_student.visibility = View.VISIBLE
            holder.itemView.tv_student_name.text = stsResultList!![position].name
            Glide.with(context!!)
                .load(stsResultList!![position].profile_image)
                .apply(RequestOptions().placeholder(R.drawable.user_placeholder)
                    .error(R.drawable.user_placeholder)).into(holder.itemView.iv_student)
            holder.itemView.tv_student_roll_number.text = stsResultList!![position].roll_no
            holder.itemView.tv_student_name.text = stsResultList!![position].name
        }
    }

    override fun getItemCount(): Int {
        // Counts every entry, including the non-student rows, and throws if the list is null.
        return stsResultList!!.size
    }

    inner class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(
        itemView
    )

    override fun onClick(v: View?) {}

    // Placed after the property declarations so their null initializers run first and are then
    // replaced by the constructor values.
    init {
        this.stsResultList = stsResultList
        this.context = context
    }
}
