/*
 * Shows personal SMS history entries in a RecyclerView, one row per entry with its date, message,
 * class section and student name. Each bind reads the entry at its position from smsList. A delete
 * request, from either a long press or the delete icon, goes to the owning AdminPersonalFragment's
 * showDeleteSmsPopup with the entry's sms_id. An attachment appears as a Glide-loaded thumbnail or
 * a document icon; tapping it opens FullScreenImageActivity for JPEG URLs and sends any other URL
 * to an ACTION_VIEW intent.
 */
package com.college.school.management.mydiary.adapter

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.college.school.management.mydiary.R
import com.college.school.management.mydiary.model.PersonalMessageHistoryResponse
import com.college.school.management.mydiary.ui.admin.fragment.AdminPersonalFragment
import com.college.school.management.mydiary.ui.common.activity.FullScreenImageActivity

/**
 * smsList and f are public vars, so callers can replace the list or the fragment that receives
 * delete requests; getItemCount and every bind dereference smsList with !!.
 */
class PersonalHistoryAdapter(
    private val context: Context,
    var smsList: List<PersonalMessageHistoryResponse.Sms?>?, var f: AdminPersonalFragment
) : RecyclerView.Adapter<PersonalHistoryAdapter.MyViewHolder>(), View.OnClickListener {



    /**
     * Empty body; row interactions are handled by the per-view listeners attached in
     * onBindViewHolder.
     */
    override fun onClick(v: View?) {

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val view =
            LayoutInflater.from(parent.context)
                .inflate(R.layout.item_personal_hostory, parent, false)
        return MyViewHolder(view)
    }

    /**
     * MyViewHolder caches no child views, so every bind looks each one up by id.
     */
    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {

        holder.itemView.findViewById<TextView>(R.id.tv_date).text = smsList!![position]!!.addedon

        holder.itemView.findViewById<TextView>(R.id.tv_message).text = smsList!![position]!!.message

        holder.itemView.findViewById<TextView>(R.id.tv_class_section_name).text = smsList!![position]!!.section_name

        holder.itemView.findViewById<TextView>(R.id.tv_student_name).text = smsList!![position]!!.std_name

        holder.itemView.setOnLongClickListener(object : View.OnLongClickListener {
            override fun onLongClick(v: View?): Boolean {

                f.showDeleteSmsPopup(
                    smsList!![
                        position
                    ]!!.sms_id!!)

                // Returning true consumes the long press, so no ordinary click follows it.
                return true
            }

        })


        holder.itemView.findViewById<ImageView>(R.id.iv_delete).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {

                f.showDeleteSmsPopup(
                    smsList!![
                        position
                    ]!!.sms_id!!)
            }

        })

        // An empty image string means there is no attachment, so the icon is hidden. A null image
        // does not equal "" and reaches the !! in the else branch.
        if (smsList!![position]!!.image.equals("")){

            holder.itemView.findViewById<ImageView>(R.id.iv_subject).visibility=View.GONE

        }else{

            val options: RequestOptions = RequestOptions()
                .placeholder(R.drawable.icon_gallery)
                .error(R.drawable.icon_gallery)

            // JPEG attachments show a thumbnail, anything else a document icon
            if (smsList!![position]!!.image!!.contains("jpg") || smsList!![position]!!.image!!.contains("jpeg")) {
                // Visibility is set back to VISIBLE because a recycled row may still carry GONE
                // from an earlier entry that had no attachment.
                holder.itemView.findViewById<ImageView>(R.id.iv_subject).visibility=View.VISIBLE
                Glide.with(context)
                    .load(smsList!![position]!!.image)
                    .apply(options)
                    .into(holder.itemView.findViewById(R.id.iv_subject))
            }else{

                holder.itemView.findViewById<ImageView>(R.id.iv_subject).visibility=View.VISIBLE

                val options: RequestOptions = RequestOptions()
                    .placeholder(R.drawable.ic_document)
                    .error(R.drawable.ic_document)

                // Loads the bundled document drawable instead of the URL, so non-JPEG attachments
                // are not fetched here.
                Glide.with(context)
                    .load(R.drawable.ic_document)
                    .apply(options)
                    .into(holder.itemView.findViewById(R.id.iv_subject))

            }
        }

        // The same substring test picks the tap action, e.g. a URL ending in "a.jpeg" opens full
        // screen while one ending in "a.pdf" goes to showPdf.
        holder.itemView.findViewById<ImageView>(R.id.iv_subject).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {

                if (smsList!![position]!!.image!!.contains("jpg") || smsList!![position]!!.image!!.contains("jpeg")) {
                    showFullImageView(smsList!![position]!!.image!!)
                } else {
                    showPdf(smsList!![position]!!.image!!)
                }
            }
        })
    }

    override fun getItemCount(): Int {
        return smsList!!.size
    }

    inner class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    }

    fun showFullImageView(url: String) {
        // The URL travels to FullScreenImageActivity under the "PHOTO" extra key.
        context.startActivity(
            Intent(context, FullScreenImageActivity::class.java)
                .putExtra("PHOTO", url)
        )
    }

    fun showPdf(url: String) {

        // The system picks the viewer app for the URI; startActivity throws
        // ActivityNotFoundException if no app handles it.
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url));
        context.startActivity(intent);
    }

}
