/*
 * Manages up to two time table images for a chosen class section. After a section is picked from
 * the filtered popup, time_table_image_list fills timetableList and draws iv_pic_1 and iv_pic_2
 * with Glide: an add icon for an empty slot, the server image otherwise. Tapping an empty slot
 * records it in pic and opens the gallery or camera chooser; the chosen file is previewed in that
 * slot and uploaded right away, and each upload or delete reloads the list. Tapping a filled slot
 * opens FullScreenImageActivity. "IS_TIME_TABLE_LOCK" blocks slot taps and section picking but not
 * the remove buttons.
 */
package com.college.school.management.mydiary.ui.admin.fragment

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupMenu
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.college.school.management.mydiary.R
import com.college.school.management.mydiary.customview.CustomProgress
import com.college.school.management.mydiary.model.CommonResponse
import com.college.school.management.mydiary.model.InstituteSectionListResponse
import com.college.school.management.mydiary.model.TimeTableListResponse
import com.college.school.management.mydiary.ui.admin.activity.AdminHomeActivity
import com.college.school.management.mydiary.ui.common.activity.BaseActivity
import com.college.school.management.mydiary.ui.common.activity.FullScreenImageActivity
import com.college.school.management.mydiary.ui.common.fragment.FullScreenImageFragment
import com.college.school.management.mydiary.util.SharedPreferenceUtil
import com.college.school.management.mydiary.util.TakeImageUtil
import com.college.school.management.mydiary.util.hideKeyboard
import com.college.school.management.mydiary.util.setImageFromDevice
import com.college.school.management.mydiary.util.showShortToast
import com.imagepicker.FilePickUtils
import com.imagepicker.LifeCycleCallBackManager
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.io.File
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"

class AdminTimeTableFragment : Fragment(), View.OnClickListener {
    private var param1: String? = null
    private var param2: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            param1 = it.getString(ARG_PARAM1)
            param2 = it.getString(ARG_PARAM2)
        }
    }

    /**
     * Server order: entry 0 fills slot 1 and entry 1 fills slot 2; replaced on each list reply.
     */
    var timetableList: ArrayList<TimeTableListResponse.Timetable>? = ArrayList()

    /**
     * The image chooser dialog; the gallery and camera branches dismiss it.
     */
    var dialog: Dialog? = null
    var filePickUtils: FilePickUtils? = null
    var lifeCycleCallBackManager: LifeCycleCallBackManager? = null
    /**
     * Assigned in onActivityCreated before FilePickUtils is built with it.
     */
    private var onFileChoose: FilePickUtils.OnFileChoose? = null

    private val progressDialog: CustomProgress by lazy { CustomProgress(requireContext()) }
    private var haveImageUrl: String = ""

    /**
     * Last chosen image path; time_table_image_upload sends it when non-null.
     */
    var filePath: String? = null
    /**
     * Starts at 0; a slot tap sets 1 or 2 before the chooser opens, and the result handlers
     * preview the file in that slot.
     */
    var pic: Int = 0
    var class_section_id: String = ""

    internal var fullScreenImageFragment: FullScreenImageFragment? = null
    internal var showFullImage: Boolean = true

    /**
     * Sections left after filtering; popup picks resolve against it by name.
     */
    var aapList: ArrayList<InstituteSectionListResponse.Aap> = ArrayList()

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_admin_time_table, container, false)
    }

    /**
     * Runs from onActivityCreated, when view!! is non-null; wires both slots, both remove buttons
     * and the section label.
     */
    fun initControl() {
        view!!.findViewById<ImageView>(R.id.iv_pic_1).setOnClickListener(this)
        view!!.findViewById<ImageView>(R.id.iv_pic_2).setOnClickListener(this)
        view!!.findViewById<ImageView>(R.id.iv_remove_pic_1).setOnClickListener(this)
        view!!.findViewById<ImageView>(R.id.iv_remove_pic_2).setOnClickListener(this)
        view!!.findViewById<TextView>(R.id.tv_select_class_section).setOnClickListener(this)
    }

    override fun onClick(view: View?) {
        when (view!!.id) {
            R.id.iv_pic_1 -> {

                hideKeyboard(requireContext())
                if ((requireContext() as AdminHomeActivity).sharedPreferenceUtil!!.getBoolean("IS_TIME_TABLE_LOCK" ,false))
                {
                    showShortToast(requireContext() as AdminHomeActivity,getString(R.string.time_table_is_locked))
                    return
                }
                // Slot 1 is empty when the list has no entries. Example: with one entry, slot 1
                // opens the full image while slot 2 opens the chooser.
                if (timetableList!!.size == 0) {
                    pic = 1
                    showImagePickDialog()
                } else {
                   showFullImageView(timetableList!![0].image!!)
                }
            }

            R.id.iv_pic_2 -> {

                hideKeyboard(requireContext())
                if ((requireContext() as AdminHomeActivity).sharedPreferenceUtil!!.getBoolean("IS_TIME_TABLE_LOCK" ,false))
                {
                    showShortToast(requireContext() as AdminHomeActivity,getString(R.string.time_table_is_locked))
                    return
                }
                // Slot 2 is empty while fewer than two entries exist.
                if (timetableList!!.size < 2) {
                    pic = 2
                    showImagePickDialog()
                } else {
                   showFullImageView(timetableList!![1].image!!)
                }

            }

            R.id.iv_remove_pic_1 -> {
                // Reads entry 0; after a load this button is visible only when at least one entry
                // exists.
                showDeleteTimeTablePopup(timetableList!![0].timetable_id!!)
            }

            R.id.iv_remove_pic_2 -> {
                // An exception here, such as no second entry, is swallowed and nothing happens.
                try {
                    showDeleteTimeTablePopup(timetableList!![1].timetable_id!!)
                } catch (e: Exception) {
                }
            }

            R.id.tv_select_class_section -> {
                hideKeyboard(requireContext())
                if ((requireContext() as AdminHomeActivity).sharedPreferenceUtil!!.getBoolean("IS_TIME_TABLE_LOCK" ,false))
                {
                    showShortToast(requireContext() as AdminHomeActivity,getString(R.string.time_table_is_locked))
                    return
                }
                section_list()
            }

            R.id.iv_gallery -> {

                hideKeyboard(requireContext())
                dialog!!.dismiss()

                dialog!!.dismiss()
                val imagePickerIntent = Intent(requireContext(), TakeImageUtil::class.java)
                imagePickerIntent.putExtra("from", "gallery")
                imagePickerIntent.putExtra("cropType", "rectangle")
                // Request code 1 is matched in onActivityResult, which reads the "filePath" extra.
                startActivityForResult(imagePickerIntent, 1)

            }

            R.id.iv_camera -> {

                hideKeyboard(requireContext())
                dialog!!.dismiss()
                // Request code 115 falls through to the callback manager in onActivityResult and
                // then reaches onFileChoose.
                filePickUtils!!.requestImageCamera(115, true, false)
            }
        }
    }


    /**
     * A cancellable chooser whose gallery and camera icons use this fragment's onClick; stored in
     * dialog so those branches can dismiss it.
     */
    fun showImagePickDialog() {

        dialog = Dialog(requireContext())
        dialog!!.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog!!.window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog!!.setCancelable(true)
        dialog!!.setContentView(R.layout.dialog_image_chooser)
        dialog!!.findViewById<ImageView>(R.id.iv_gallery).setOnClickListener(this)
        dialog!!.findViewById<ImageView>(R.id.iv_camera).setOnClickListener(this)
        dialog!!.show()

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 1) {
            try {

                filePath = data!!.getStringExtra("filePath")

                // pic chooses which slot previews the file; a pic of 0 previews nothing but the
                // upload below still runs.
                when (pic) {
                    1 -> {
                        view!!.findViewById<ImageView>(R.id.iv_pic_1).setImageFromDevice(filePath)

                    }
                    2 -> {
                        view!!.findViewById<ImageView>(R.id.iv_pic_2).setImageFromDevice(filePath)
                    }
                }

                // The upload runs as soon as a file is chosen; its reply reloads the list, which
                // redraws both slots from the server.
                time_table_image_upload()


            } catch (e: Exception) {
            }
        } else {
            lifeCycleCallBackManager?.onActivityResult(requestCode, resultCode, data)
        }

    }

    /**
     * Forwarded to the FilePickUtils callback manager, which was built with this fragment.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String?>, grantResults: IntArray) {
        lifeCycleCallBackManager?.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    /**
     * initControl wires the views first; onFileChoose must be assigned before FilePickUtils is
     * built, because the constructor receives its current value.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        initControl()
        onFileChoose = object : FilePickUtils.OnFileChoose {
            override fun onFileChoose(filepath: String?, requestCode: Int) {
                Log.e("image", "File= $filepath")

                filePath = filepath
                when (pic) {
                    1 -> {
                        view!!.findViewById<ImageView>(R.id.iv_pic_1).setImageFromDevice(filePath)


                    }
                    2 -> {
                        view!!.findViewById<ImageView>(R.id.iv_pic_2).setImageFromDevice(filePath)
                    }
                }

                time_table_image_upload()

            }
        }

        filePickUtils = FilePickUtils(this, onFileChoose, context as AdminHomeActivity)
        lifeCycleCallBackManager = filePickUtils!!.callBackManager

    }


    /**
     * Fetches sections for the stored mobile; the reply builds the popup.
     */
    private fun section_list() {
        progressDialog.showProgress()
        (requireContext() as AdminHomeActivity).apiService.section_list(
                SharedPreferenceUtil.getInstance(requireContext()).getString("mobile", "")!!)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        { response -> onSucessInstant(response) },
                        { t -> onFailureInstant(t) }
                )
    }


    /**
     * Only hides the progress dialog; failures show no message here.
     */
    private fun onFailureInstant(t: Throwable?) {
        progressDialog.hideProgress()
    }

    /**
     * Copies the sections, drops those the host's cache marks with status 1, and shows the rest by
     * name in a popup. A pick reveals lay_images, writes the title to the label, sets
     * class_section_id to the first section with that name and loads its images.
     */
    private fun onSucessInstant(response: InstituteSectionListResponse) {
        progressDialog.hideProgress()
        aapList.clear()
        aapList.addAll(response.aapList!!)

        // Drop sections whose entry in the activity's section list has status 1
        if((requireContext() as AdminHomeActivity).instituteSectionListResponse!=null)
        {
            // Pairwise id comparison between reply and cache. Example: reply A, B with cache B at
            // status 1 leaves A.
            for (i in 0 until response.aapList!!.size)
            {
                for (j in 0 until (requireContext() as AdminHomeActivity).instituteSectionListResponse!!.aapList!!.size)
                {
                    if ((requireContext() as AdminHomeActivity).instituteSectionListResponse!!.aapList!![j].id!! == response.aapList!![i].id!!)
                    {
                        if( (requireContext() as AdminHomeActivity).instituteSectionListResponse!!.aapList!![j].status==1)
                        {
                            aapList.remove(response.aapList!![i])
                        }
                    }
                }
            }
        }

        // The popup is still shown after this toast, with no entries.
        if (aapList.size==0)
        {
            showShortToast(requireContext() as BaseActivity,"No Class_Section found")
        }

        val popup = PopupMenu(requireContext(),requireView().findViewById(R.id.tv_select_class_section))
        for (i in aapList.indices){
            val classSection = aapList[i].section!!
            popup.menu.add(classSection)
        }
        popup.show()

        popup.setOnMenuItemClickListener { item ->
            view!!.findViewById<LinearLayout>(R.id.lay_images).visibility = View.VISIBLE
            val mTxtView =  view!!.findViewById<TextView>(R.id.tv_select_class_section)
            mTxtView.setText(item.title)
            for(i in aapList.indices){
                var classSection = aapList[i].section!!
                if(classSection.equals(item.title)){
                    var id = aapList[i].id!!
                    class_section_id  = id;
                    time_table_image_list()
                    break
                }
            }
            true
        }
    }

    /**
     * Handles both upload and delete replies by reloading the image list.
     */
    private fun onSucessInstant(response: CommonResponse) {
        progressDialog.hideProgress()

        time_table_image_list()
    }

    /**
     * Redraws the slots for 0, 1 or 2 entries, with remove buttons visible for filled slots and
     * hidden for empty ones. With more than two entries timetableList is still replaced but the
     * views are left as they were.
     */
    private fun onSucessInstant(response: TimeTableListResponse) {
        progressDialog.hideProgress()
        timetableList = response.timetableList!!



        if (response.timetableList!!.size==0)
        {
            view!!.findViewById<ImageView>(R.id.iv_remove_pic_1).visibility = View.GONE

            view!!.findViewById<ImageView>(R.id.iv_remove_pic_2).visibility = View.GONE

            Glide.with(requireContext())
                    .load(R.drawable.ic_add)
                    .apply(RequestOptions()
                            .placeholder(R.drawable.user_placeholder)
                            .error(R.drawable.user_placeholder))
                    .into(view!!.findViewById(R.id.iv_pic_1))

            Glide.with(requireContext())
                    .load(R.drawable.ic_add)
                    .apply(RequestOptions()
                            .placeholder(R.drawable.user_placeholder)
                            .error(R.drawable.user_placeholder))
                    .into(view!!.findViewById(R.id.iv_pic_2))


        }
        else if (response.timetableList!!.size==1)
        {
            view!!.findViewById<ImageView>(R.id.iv_remove_pic_1).visibility = View.VISIBLE

            view!!.findViewById<ImageView>(R.id.iv_remove_pic_2).visibility = View.GONE

            Glide.with(requireContext())
                    .load(response.timetableList!![0].image)
                    .apply(RequestOptions()
                            .placeholder(R.drawable.user_placeholder)
                            .error(R.drawable.user_placeholder))
                    .into(view!!.findViewById(R.id.iv_pic_1))

            Glide.with(requireContext())
                    .load(R.drawable.ic_add)
                    .apply(RequestOptions()
                            .placeholder(R.drawable.user_placeholder)
                            .error(R.drawable.user_placeholder))
                    .into(view!!.findViewById(R.id.iv_pic_2))
        }else if (response.timetableList!!.size==2){

            view!!.findViewById<ImageView>(R.id.iv_remove_pic_1).visibility = View.VISIBLE

            view!!.findViewById<ImageView>(R.id.iv_remove_pic_2).visibility = View.VISIBLE

            Glide.with(requireContext())
                    .load(response.timetableList!![0].image)
                    .apply(RequestOptions()
                            .placeholder(R.drawable.user_placeholder)
                            .error(R.drawable.user_placeholder))
                    .into(view!!.findViewById(R.id.iv_pic_1))

            Glide.with(requireContext())
                    .load(response.timetableList!![1].image)
                    .apply(RequestOptions()
                            .placeholder(R.drawable.user_placeholder)
                            .error(R.drawable.user_placeholder))
                    .into(view!!.findViewById(R.id.iv_pic_2))

        }


    }


    /**
     * Loads the images of class_section_id; the reply redraws the slots.
     */
    private fun time_table_image_list() {
        progressDialog.showProgress()
        (requireContext() as AdminHomeActivity).apiService.time_table_image_list(
                SharedPreferenceUtil.getInstance(requireContext()).getString("mobile", "")!!, class_section_id)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        { response -> onSucessInstant(response) },
                        { t -> onFailureInstant(t) }
                )
    }


    /**
     * Deletes one image by timetable id; the reply reloads the list.
     */
    private fun time_table_image_delete(timetable_id:String) {
        progressDialog.showProgress()
        (requireContext() as AdminHomeActivity).apiService.time_table_image_delete(
                SharedPreferenceUtil.getInstance(requireContext()).getString("mobile", "")!!,timetable_id)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        { response -> onSucessInstant(response) },
                        { t -> onFailureInstant(t) }
                )
    }

    private fun time_table_image_upload() {
        var file: File? = null
        var body: MultipartBody.Part? = null
        if (filePath != null) {
            file = File(filePath!!)
        }


        progressDialog.showProgress()
        (requireContext() as AdminHomeActivity).apiService.time_table_image_upload(
                RequestBody.create(MediaType.parse("text/plain"), SharedPreferenceUtil.getInstance(requireContext()).getString("mobile", "")!!),
                RequestBody.create(MediaType.parse("text/plain"), class_section_id),
                 if (file != null)MultipartBody.Part.createFormData("image", file.name, RequestBody.create(MediaType.parse("image/*"), file)) else body)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        { response -> onSucessInstant(response) },
                        { t -> onFailureInstant(t) }
                )
    }

    /**
     * Reveals lay_images and opens FullScreenImageActivity with the URL under "PHOTO".
     */
    fun showFullImageView(url: String) {
        view!!.findViewById<LinearLayout>(R.id.lay_images).visibility = View.VISIBLE
        val intent = Intent(requireContext(), FullScreenImageActivity::class.java).putExtra("PHOTO", url)
        requireContext().startActivity(intent)
    }

    /**
     * Confirmation for removing timetable_id; Yes deletes and dismisses, No only dismisses, and
     * tapping outside does not close it.
     */
    fun showDeleteTimeTablePopup(timetable_id:String) {

        val deleteDialog = Dialog(requireContext())
        deleteDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        deleteDialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        val factory = requireContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val deleteDialogView = factory.inflate(R.layout.dialog_confirmation, null)
        deleteDialog.setContentView(deleteDialogView)
        deleteDialog.setCancelable(false)

        deleteDialogView.findViewById<TextView>(R.id.tv_subject).text = getString(R.string.remove_timetable)

        deleteDialog.findViewById<TextView>(R.id.tv_no).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {

                deleteDialog.dismiss()
            }


        })

        deleteDialog.findViewById<TextView>(R.id.tv_yes).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {


                time_table_image_delete(timetable_id)
                deleteDialog.dismiss()

            }

        })

        deleteDialog.show()

    }

    companion object {
        /**
         * Use this factory method to create a new instance of
         * this fragment using the provided parameters.
         *
         * @param param1 Parameter 1.
         * @param param2 Parameter 2.
         * @return A new instance of fragment AdminTimeTableFragment.
         */
        @JvmStatic
        fun newInstance(param1: String, param2: String) =
            AdminTimeTableFragment().apply {
                arguments = Bundle().apply {
                    putString(ARG_PARAM1, param1)
                    putString(ARG_PARAM2, param2)
                }
            }
    }
}
