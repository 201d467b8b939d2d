/*
 * Shows notices in a RecyclerView, one row per notice with its date, text and an attachment
 * thumbnail. When a row is bound, the attachment string picks the thumbnail: a string containing
 * "jpg" or "jpeg" is loaded as an image with Glide, an empty string hides the thumbnail, and any
 * other string shows a document icon. Tapping the thumbnail opens the image in
 * FullScreenImageActivity or sends the string to an ACTION_VIEW intent. A long press asks the
 * owning fragment to offer deletion of that notice.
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
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.college.school.management.mydiary.R
import com.college.school.management.mydiary.model.StudentNoticeBoardListResponse
import com.college.school.management.mydiary.ui.common.activity.FullScreenImageActivity
import com.college.school.management.mydiary.ui.common.fragment.FullScreenImageFragment
import com.college.school.management.mydiary.ui.common.fragment.ShowpdfDocumetFragment
import com.college.school.management.mydiary.ui.parent.fragment.ParentNoticeBoardFragment
import com.github.aakira.expandablelayout.ExpandableLayout
import com.github.aakira.expandablelayout.Utils

class StudentNoticeBoardAdapter(
    private var context: Context,
    private val data: List<StudentNoticeBoardListResponse.Notice>,
    var f: ParentNoticeBoardFragment?
) :
    RecyclerView.Adapter<StudentNoticeBoardAdapter.ViewHolder>() {

    internal var fullScreenImageFragment: FullScreenImageFragment? = null
    internal var showpdfDocumetFragment: ShowpdfDocumetFragment? = null
    /**
     * Holds one flag per data index, each set to false by the init block below.
     */
    private val expandState = SparseBooleanArray()
    internal var showFullImage = true
    internal var showPdf = true
    init {
        for (i in data.indices) {
            expandState.append(i, false)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        // Replaces the constructor's context with the RecyclerView's own context, so later Glide
        // loads and startActivity calls use the parent's context.
        context = parent.context
        val v = LayoutInflater.from(context).inflate(R.layout.item_student_subject, parent, false)
        return ViewHolder(v)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item: StudentNoticeBoardListResponse.Notice = data[position]
        holder.itemView.findViewById<TextView>(R.id.tv_date).text = data[position].created_date
        // Marks the holder as not recyclable, so RecyclerView will not reuse it for another
        // position while this flag is off.
        holder.setIsRecyclable(false)
        holder.itemView.findViewById<TextView>(R.id.tv_subject_name).run {
            text = item.notice
        }
        // Sends the notice id to the fragment for a delete prompt and returns true to consume the
        // long press. Nothing happens when f is null.
        holder.itemView.setOnLongClickListener {
            f?.showDeleteNoticePopup(item.notice_id!!)
            true
        }
        // An empty attachment hides the thumbnail. Both other branches set VISIBLE explicitly.
        if (item.image == "") {
            holder.itemView.findViewById<ImageView>(R.id.iv_subject).visibility =
                View.GONE
        } else {
            // The check matches substrings, and both are needed: "a.jpeg" does not contain "jpg".
            // A string such as "a.png" fails both checks and gets the document icon.
            if (item.image!!.contains("jpg")||item.image!!.contains("jpeg")) {
                holder.itemView.findViewById<ImageView>(R.id.iv_subject).visibility =
                    View.VISIBLE
                Glide.with(context)
                    .load(item.image)
                    .apply(
                        RequestOptions()
                            .placeholder(R.drawable.icon_gallery)
                            .error(R.drawable.icon_gallery)
                    )
                    .into(holder.itemView.findViewById<ImageView>(R.id.iv_subject))
            } else {
                holder.itemView.findViewById<ImageView>(R.id.iv_subject).visibility =
                    View.VISIBLE
                Glide.with(context)
                    .load(R.drawable.ic_document)
                    .apply(
                        RequestOptions()
                            .placeholder(R.drawable.ic_document)
                            .error(R.drawable.ic_document)
                    )
                    .into(holder.itemView.findViewById<ImageView>(R.id.iv_subject))
            }

        }




        // Uses the same substring test as above, so the thumbnail that was shown decides whether a
        // tap opens the image viewer or the external viewer.
        holder.itemView.findViewById<ImageView>(R.id.iv_subject).setOnClickListener {
            if (item.image!!.contains("jpg") || item.image!!.contains("jpeg")) {
                showFullImageView(item.image!!)
            } else {
                showPdf(item.image!!)
            }
        }

    }

    /**
     * Opens the layout if it is closed, or closes it if it is open.
     */
    private fun onClickButton(expandableLayout: ExpandableLayout) {
        expandableLayout.toggle()
    }

    override fun getItemCount(): Int {
        return data.size
    }

    class ViewHolder(v: View) : RecyclerView.ViewHolder(v)

    /**
     * Builds a 300 ms rotation on the view, for example from 0f to 180f to flip an arrow.
     */
    fun createRotateAnimator(target: View, from: Float, to: Float): ObjectAnimator {
        val animator = ObjectAnimator.ofFloat(target, "rotation", from, to)
        animator.duration = 300
        animator.interpolator = Utils.createInterpolator(8)
        return animator
    }

    fun showFullImageView(url:String) {
        // Passes the image URL to the activity under the "PHOTO" extra key.
        context.startActivity(Intent(context, FullScreenImageActivity::class.java).putExtra("PHOTO",url))
    }

    fun showPdf(url:String) {
        // Parses the string as a URI and lets whichever installed app handles ACTION_VIEW for it
        // open the document.
        var intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
        context.startActivity( intent)


    }

}
