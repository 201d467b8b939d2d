/*
 * Shows a list of personal messages as RecyclerView rows, each with a date, the message text and
 * an optional attachment thumbnail. Each bind fills the text, loads either the image itself or a
 * document icon through Glide, and sets up the row's touch handlers. Tapping the thumbnail sends
 * the attachment URL to a full-screen image screen or to the system view action. A long press asks
 * the parent fragment to offer deleting that message by its sms_id.
 */
package com.college.school.management.mydiary.adapter

import android.animation.ObjectAnimator
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.util.SparseBooleanArray
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.college.school.management.mydiary.R
import com.college.school.management.mydiary.model.StudentPersonalMessageListResponse
import com.college.school.management.mydiary.ui.common.activity.FullScreenImageActivity
import com.college.school.management.mydiary.ui.common.fragment.FullScreenImageFragment
import com.college.school.management.mydiary.ui.common.fragment.ShowpdfDocumetFragment
import com.college.school.management.mydiary.ui.parent.fragment.ParentPersonalFragment
import com.github.aakira.expandablelayout.ExpandableLayout
import com.github.aakira.expandablelayout.Utils
import kotlinx.android.synthetic.main.item_student_subject.view.*

class StudentPersonalMessageAdapter(
    private var context: Context,
    private val data: List<StudentPersonalMessageListResponse.Message?>,
    var f: ParentPersonalFragment?
) : RecyclerView.Adapter<StudentPersonalMessageAdapter.ViewHolder>() {

    private val expandState = SparseBooleanArray()
    internal var fullScreenImageFragment: FullScreenImageFragment? = null
    internal var showpdfDocumetFragment: ShowpdfDocumetFragment? = null
    internal var showFullImage: Boolean = true
    internal var showPdf: Boolean = true

    // Adds one false entry per message index, so the map has as many keys as data has items.
    init {
        for (i in data.indices) {
            expandState.append(i, false)
        }
    }

    class ViewHolder(v: View) : RecyclerView.ViewHolder(v)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        /**
         * Replaces the constructor context, so later Glide loads and activity launches use the
         * RecyclerView's context.
         */
        context = parent.context
        val v =
            LayoutInflater.from(context).inflate(R.layout.item_student_subject, parent, false)

        return ViewHolder(v)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {

        holder.itemView.tv_date.text = data[position]!!.created_date
        val item = data[position]

        // Keeps this holder out of the recycle pool, so its views are not reused for a different
        // position.
        holder.setIsRecyclable(false)

        holder.itemView.tv_subject_name.text = item!!.message

        // Returns true even when f is null, so the long press is always consumed and no plain
        // click follows it.
        holder.itemView.setOnLongClickListener {
            f?.showDeleteMessagePopup(data[position]!!.sms_id!!)
            return@setOnLongClickListener true
        }

        // jpg/jpeg attachments show a preview, anything else shows a document icon
        if (item.image == "") {
            holder.itemView.iv_subject.visibility = View.GONE
        } else {
            if (item.image!!.contains("jpg") || item.image!!.contains("jpeg")) {
                holder.itemView.iv_subject.visibility = View.VISIBLE
                Glide.with(context)
                    .load(item.image)
                    .apply(RequestOptions().placeholder(R.drawable.icon_gallery).error(R.drawable.icon_gallery))
                    .into(holder.itemView.iv_subject)

            } else {
                holder.itemView.iv_subject.visibility = View.VISIBLE
                Glide.with(context)
                    .load(R.drawable.ic_document)
                    .apply(RequestOptions().placeholder(R.drawable.ic_document).error(R.drawable.ic_document))
                    .into(holder.itemView.iv_subject)
            }
        }

        holder.itemView.iv_subject.setOnClickListener {
            // Matches the text anywhere in the URL, as the thumbnail choice does, so "photo.jpeg"
            // opens the full-screen viewer and "notes.pdf" goes to showPdf.
            if (item.image!!.contains("jpg") || item.image!!.contains("jpeg")) {
                showFullImageView(item.image!!)
            } else {
                showPdf(item.image!!)
            }
        }

    }


    private fun onClickButton(expandableLayout: ExpandableLayout) {
        expandableLayout.toggle()
    }

    override fun getItemCount(): Int {
        return data.size
    }

    // Builds a 300 ms rotation animation but does not start it, so the caller must call start().
    fun createRotateAnimator(target: View, from: Float, to: Float): ObjectAnimator {
        val animator = ObjectAnimator.ofFloat(target, "rotation", from, to)
        animator.duration = 300
        animator.interpolator = Utils.createInterpolator(8)
        return animator
    }


    fun showFullImageView(url: String) {
        // Sends the image URL under the "PHOTO" extra, so FullScreenImageActivity has to read that
        // same key.
        var intent = Intent(context, FullScreenImageActivity::class.java).putExtra("PHOTO", url)
        context.startActivity(intent)
    }


    fun showPdf(url: String) {
        // Lets the system choose an app that can open the URI, so the attachment's type decides
        // what opens.
        var intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
        context.startActivity(intent)
    }

}
