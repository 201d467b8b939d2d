package com.college.school.management.mydiary.util

import android.content.Context
import android.widget.ImageView
import android.widget.Toast
import com.bumptech.glide.Glide
import java.io.File
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

fun Context.showShortToast(message: String) = Toast.makeText(this, message, Toast.LENGTH_SHORT).show()

@JvmName("showShortToastIn")
fun showShortToast(context: Context, message: String) = context.showShortToast(message)

fun Context.hideKeyboard() = KeyboardUtils.hideKeyboard(this)

@JvmName("hideKeyboardIn")
fun hideKeyboard(context: Context?) {
    if (context != null) KeyboardUtils.hideKeyboard(context)
}

/** Shows a picked file of the device, given by its absolute path. */
fun ImageView.setImageFromDevice(path: String?) {
    if (path != null) Glide.with(context).load(File(path)).into(this)
}

@JvmName("setImageFromDeviceIn")
fun setImageFromDevice(imageView: ImageView, path: String?) = imageView.setImageFromDevice(path)

/** The day of a time in seconds as dd/MM/yyyy, the form holidays and attendance use. */
fun getTimeInFormat(seconds: Long): String =
    SimpleDateFormat("dd/MM/yyyy", Locale.ENGLISH).format(Date(seconds * 1000))

/** The date shown in the admin home header, from a time in milliseconds. */
fun getTimeFormatted(millis: Long): String =
    SimpleDateFormat("EEEE, dd MMM yyyy", Locale.ENGLISH).format(Date(millis))

fun isSunday(seconds: Long): Boolean =
    Calendar.getInstance().apply { timeInMillis = seconds * 1000 }.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY
