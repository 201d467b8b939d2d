/*
 * Renders one column of a marks grid as a RecyclerView list, with one row per entry of resultList
 * and one footer row after them. The type value picks what the rows show: 1 shows subject names
 * with a long-press delete, 2 shows editable marks and a total for the entry at pos, 3 shows pass
 * and full marks, and 4 shows save buttons. Each keystroke is written straight into the resultList
 * objects. The save handler reads marks back out of list, not out of resultList. Saving and
 * deleting go through AddMarksActivity, so the context has to be that activity.
 */
package com.college.school.management.mydiary.adapter

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.recyclerview.widget.RecyclerView

import com.college.school.management.mydiary.R
import com.college.school.management.mydiary.model.InsttuteResultSubjectDetailsResponse
import com.college.school.management.mydiary.ui.admin.activity.AddMarksActivity

/**
 * type selects the column layout and resultList supplies the rows. The entry at index 2 of list is
 * the reference for subject names, ids, pass marks and total marks. pos picks the entry of list
 * whose footer total is computed for type 2.
 */
class AddMarksAdapter(
    val context: Context,
    var type: Int,
    var resultList: ArrayList<InsttuteResultSubjectDetailsResponse.StsResult.Result>,
    var list: ArrayList<InsttuteResultSubjectDetailsResponse.StsResult>?,
    var pos: Int
) :
    RecyclerView.Adapter<AddMarksAdapter.MyViewHolder>(), View.OnClickListener {
    /**
     * Starts true and is only ever set to false, in the type 2 footer. Once any subject falls
     * below its pass mark, the total stays red on every later bind of this adapter.
     */
    var pass: Boolean = true
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_subject_marks, parent, false)
        return MyViewHolder(view)
    }

    /**
     * Positions below resultList.size are subject rows. Position resultList.size is the footer row
     * that getItemCount adds.
     */
    override fun onBindViewHolder(holder: MyViewHolder, @SuppressLint("RecyclerView") position: Int) {
        if (position != resultList.size) {
            // A recycled view drops the watcher of its last binding, which wrote to that position.
            holder.itemView.findViewById<EditText>(R.id.et_marks).removeTextChangedListener(holder.itemView.tag as TextWatcher?)
            // The stored value is set before the new watcher is attached, so restoring it does not
            // write back into the model.
            holder.itemView.findViewById<EditText>(R.id.et_marks).setText(resultList[position].obtained_marks)
            // The watcher is kept in the view's tag so the next bind of this recycled view can
            // find and remove it. It captures this bind's position.
            holder.itemView.tag = object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                    // Every keystroke stores the raw text, so the model can hold empty or
                    // non-numeric strings that later parsing has to cope with.
                    resultList[position].obtained_marks = s.toString()
                }

                override fun afterTextChanged(s: Editable?) {
                }

            }
            holder.itemView.findViewById<EditText>(R.id.et_marks).addTextChangedListener(holder.itemView.tag as TextWatcher)

            // Each row's save button commits the marks of one subject, the one at this row's
            // position, taken from entries 2 through the second-to-last of list.
            holder.itemView.findViewById<TextView>(R.id.tv_save).setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    val dialog = Dialog(context)
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
                    dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                    val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
                    val view = inflater.inflate(R.layout.dialog_confirmation, null)
                    dialog.setContentView(view)
                    // The dialog cannot be cancelled, so only the yes and no buttons close it.
                    dialog.setCancelable(false)
                    val textView = dialog.findViewById<TextView>(R.id.tv_subject)
                    textView.text = context.getString(R.string.marks_add_confirmation)
                    dialog.findViewById<TextView>(R.id.tv_no).setOnClickListener(object : View.OnClickListener {
                        override fun onClick(v: View?) {
                            dialog.dismiss()

                        }
                    })

                    dialog.findViewById<TextView>(R.id.tv_yes).setOnClickListener(object : View.OnClickListener {
                        override fun onClick(v: View?) {
                            var suId: String = ""
                            var sId: String = ""
                            var marks = ""
                            var add = true
                            try {
                                // Walks list from index 2 to the second-to-last entry, building
                                // comma-joined marks and std_id strings in the same order. With
                                // six entries, i runs 2, 3 and 4, and marks might become
                                // "40,35,50".
                                for (i in 2..(list!!.size - 2)) {
                                    try {
                                        marks = if (i == 2) {
                                            marks + "" + list!![i].resultList[position].obtained_marks
                                        } else {
                                            marks + "," + list!![i].resultList[position].obtained_marks
                                        }

                                        sId = if (i == 2) {
                                            sId + "" + list!![i].std_id
                                        } else {
                                            sId + "," + list!![i].std_id
                                        }
                                        // Both strings have already grown before this comparison,
                                        // so a value that fails to parse only skips the check for
                                        // that entry. Any obtained mark above its total blocks the
                                        // save.
                                        if (list!![i].resultList[position].total_marks!!.toDouble() < list!![i].resultList[position].obtained_marks!!.toDouble())
                                            add = false
                                    } catch (e: Exception) {
                                        // a row with unreadable marks is skipped
                                    }

                                    // Overwritten on each pass, so the subject id sent is the one
                                    // from the last entry reached.
                                    suId = list!![i].resultList[position].subject_id!!
                                }
                            } catch (e: Exception) {
                                // keep the values collected so far
                            }
                            // add stays true only if no parsed entry exceeded its total. Otherwise
                            // nothing is sent, and the dialog closes either way.
                            if (add)
                                (context as AddMarksActivity).institute_result_list_update(suId, sId, marks)
                            else
                                Toast.makeText(context, "Secured marks should not greater than Out off marks.", Toast.LENGTH_SHORT).show()
                            dialog.dismiss()
                        }
                    })
                    dialog.show()
                }
            })

            when (type) {
                1 -> {
                    holder.itemView.findViewById<TextView>(R.id.tv_subject_name).visibility = View.VISIBLE
                    // Layout param heights are in pixels, so 60 gives a fixed pixel height rather
                    // than one scaled by screen density.
                    holder.itemView.findViewById<TextView>(R.id.tv_subject_name).layoutParams.height = 60
                    holder.itemView.findViewById<LinearLayout>(R.id.lay_1).layoutParams.height = 60
                    holder.itemView.findViewById<LinearLayout>(R.id.lay_2).layoutParams.height = 60
                    holder.itemView.findViewById<LinearLayout>(R.id.lay_base).layoutParams.height = 60
                    // The name and the id used for deletion both come from entry 2 at this
                    // position, so that entry's subject order is the row order.
                    holder.itemView.findViewById<TextView>(R.id.tv_subject_name).text = list!![2].resultList[position].subject_name
                    holder.itemView.findViewById<TextView>(R.id.tv_subject_name).setOnLongClickListener(object : View.OnLongClickListener {
                        override fun onLongClick(v: View?): Boolean {
                            (context as AddMarksActivity).showDeletePopup(list!![2].resultList[position].subject_id!!)
                            return true
                        }
                    })
                }
                2 -> {
                    // Only the type 2 column shows the marks field, so only it feeds the watcher
                    // above.
                    holder.itemView.findViewById<EditText>(R.id.et_marks).visibility = View.VISIBLE
                }
                3 -> {
                    holder.itemView.findViewById<TextView>(R.id.tv_total_name).layoutParams.height = 60
                    holder.itemView.findViewById<TextView>(R.id.tv_total).layoutParams.height = 60
                    holder.itemView.findViewById<LinearLayout>(R.id.lay_base).layoutParams.height = 60
                    holder.itemView.findViewById<TextView>(R.id.et_pass).layoutParams.height = 60
                    holder.itemView.findViewById<TextView>(R.id.et_full).layoutParams.height = 60
                    holder.itemView.findViewById<LinearLayout>(R.id.lay_total).visibility = View.VISIBLE
                    // Pass and full marks also come from entry 2, the same reference the footer
                    // sums.
                    holder.itemView.findViewById<TextView>(R.id.et_pass).text = list!![2].resultList[position].pass_marks
                    holder.itemView.findViewById<TextView>(R.id.et_full).text = list!![2].resultList[position].total_marks
                }
                4 -> {
                    // Only the type 4 column shows the save button.
                    holder.itemView.findViewById<TextView>(R.id.tv_save).visibility = View.VISIBLE
                }
            }

        } else {
            when (type) {
                3 -> {
                    holder.itemView.findViewById<TextView>(R.id.tv_total_name).layoutParams.height = 60
                    holder.itemView.findViewById<TextView>(R.id.tv_total).layoutParams.height = 60
                    holder.itemView.findViewById<LinearLayout>(R.id.lay_base).layoutParams.height = 60
                    holder.itemView.findViewById<TextView>(R.id.tv_total).visibility = View.VISIBLE
                    var pass = 0.0
                    var full = 0.0
                    // Sums over every subject of entry 2. For example, pass marks 33, 33 and 33
                    // with totals of 100 each show "99.0/300.0". With no subjects the text is
                    // "0.0/0.0".
                    for (i in resultList.indices) {
                        pass += list!![2].resultList[i].pass_marks!!.toDouble()
                        full += list!![2].resultList[i].total_marks!!.toDouble()
                    }
                    holder.itemView.findViewById<TextView>(R.id.tv_total).text = "$pass/$full"
                }
                2 -> {
                    holder.itemView.findViewById<TextView>(R.id.tv_total).visibility = View.VISIBLE
                    var pass = 0.0
                    var obtained = 0.0
                    try {
                        for (i in resultList.indices) {
                            // Any single subject below its pass mark clears the flag, even when
                            // the overall sum passes.
                            if (list!![pos].resultList[i].obtained_marks!!.toDouble() < list!![pos].resultList[i].pass_marks!!.toDouble())
                                this.pass = false
                            pass += list!![pos].resultList[i].pass_marks!!.toDouble()
                            obtained += list!![pos].resultList[i].obtained_marks!!.toDouble()

                        }
                        // Example: pass marks 33 and 33 with obtained marks 80 and 20 give 100
                        // against 66, so this branch first colors the total green. The second
                        // subject failed, though, so the check below turns it red and keeps the
                        // text.
                        if (obtained >= pass) {
                            holder.itemView.findViewById<TextView>(R.id.tv_total).setTextColor(context.resources.getColor(R.color.green))
                            holder.itemView.findViewById<TextView>(R.id.tv_total).text = "$obtained"
                        } else {
                            this.pass = false
                            holder.itemView.findViewById<TextView>(R.id.tv_total).setTextColor(context.resources.getColor(R.color.red_color))
                            holder.itemView.findViewById<TextView>(R.id.tv_total).text = "$obtained"
                        }
                        if (this.pass) {
                            holder.itemView.findViewById<TextView>(R.id.tv_total).setTextColor(context.resources.getColor(R.color.green))
                            holder.itemView.findViewById<TextView>(R.id.tv_total).text = "$obtained"
                        } else {
                            holder.itemView.findViewById<TextView>(R.id.tv_total).setTextColor(context.resources.getColor(R.color.red_color))
                        }

                    } catch (e: NumberFormatException) {
                        // When an obtained or pass mark is not a number, the row shows "A" in red
                        // instead of a total.
                        holder.itemView.findViewById<TextView>(R.id.tv_total).text = "A"
                        holder.itemView.findViewById<TextView>(R.id.tv_total).setTextColor(context.resources.getColor(R.color.red_color))
                    }
                }
                4 -> {
                    // Invisible rather than gone, so the footer still takes up its space in the
                    // save column.
                    holder.itemView.findViewById<TextView>(R.id.tv_total).visibility = View.INVISIBLE
                }
                1 -> {
                    holder.itemView.findViewById<TextView>(R.id.tv_total_name).layoutParams.height = 60
                    holder.itemView.findViewById<TextView>(R.id.tv_total).layoutParams.height = 60
                    holder.itemView.findViewById<LinearLayout>(R.id.lay_base).layoutParams.height = 60
                    // The footer of the names column shows only the label for the totals row.
                    holder.itemView.findViewById<TextView>(R.id.tv_total_name).visibility = View.VISIBLE
                }

            }
        }

    }

    override fun getItemCount(): Int {
        // Adds one row for the footer. With an empty resultList, only the footer is shown.
        return resultList.size + 1
    }

    inner class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
    override fun onClick(v: View?) {
    }
}
