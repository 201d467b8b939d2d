/*
 * Turns epoch-millisecond timestamps into display strings and compares days, all in the device's
 * default time zone and locale. Each public method loads its timestamp into a Calendar and then
 * uses the private isSameDay check, which matches on year plus day-of-year. A timestamp that falls
 * today or yesterday gets a relative label. Older timestamps get a pattern that is formatted with
 * Android's DateFormat.
 */
package com.college.school.management.mydiary.util

import android.content.Context
import java.util.Calendar

public object DateTimeUtils{

    public fun getDayTimeing(context:Context,milliseconds:Long?):String{
        val calendar = Calendar.getInstance()
        // A null timestamp throws NullPointerException here, and the same holds in every method
        // below.
        calendar.timeInMillis = milliseconds!!

        return android.text.format.DateFormat.format("h:mm a",calendar).toString()


    }

    public fun getMessageFormattedDateTime(context:Context,milliseconds:Long?):String{
        val calendar = Calendar.getInstance()
        calendar.timeInMillis = milliseconds!!

        val now = Calendar.getInstance()
        val yesterday = Calendar.getInstance().apply { add(Calendar.DATE, -1) }

        // Today and yesterday are checked before the year test. For example, a timestamp from
        // 11:30 PM the previous evening reads "Yesterday 11:30 PM". On Jan 1, yesterday falls in
        // the prior year, and isSameDay still matches it because the year is compared too.
        return if (isSameDay(now, calendar)) {
            String.format(
                "%s %s", "Today",
                android.text.format.DateFormat.format("h:mm a",calendar).toString()
            )

        } else if (isSameDay(yesterday, calendar)) {
            String.format(
                "%s %s", "Yesterday",
                android.text.format.DateFormat.format("h:mm a",calendar).toString()
            )

        } else if (now.get(Calendar.YEAR) == calendar
                .get(Calendar.YEAR)
        ) {
            // This branch covers other days of the current year and gives output such as "Mon, Mar
            // 4, 9:05 AM".
            android.text.format.DateFormat.format("EEE, MMM d, h:mm a",calendar).toString()
        } else {
            android.text.format.DateFormat.format("MMM d yyyy, h:mm a",calendar).toString()
        }
    }

    public fun getDatePreviewForChat(context:Context,milliseconds:Long?):String{
        val calendar = Calendar.getInstance()
        calendar.timeInMillis = milliseconds!!

        val now = Calendar.getInstance()
        val yesterday = Calendar.getInstance().apply { add(Calendar.DATE, -1) }

        return if (isSameDay(now, calendar)) {
            String.format(
                "%s", "Today")

        } else if (isSameDay(yesterday, calendar)) {
            String.format(
                "%s", "Yesterday")

        } else {
            // Unlike the message format, there is no same-year branch, so older dates always show
            // the year and never a time.
            android.text.format.DateFormat.format("MMM d yyyy",calendar).toString()
        }
    }

    /**
     * Returns true when both timestamps fall on the same local calendar day, whatever their hour.
     */
    public fun isDateSameAsLast(context:Context,millisecondsCurrent:Long?,millisecondsPrev:Long?):Boolean{
        val calendar = Calendar.getInstance()
        calendar.timeInMillis = millisecondsCurrent!!

        val prevCal = Calendar.getInstance()
        prevCal.timeInMillis = millisecondsPrev!!

        return isSameDay(calendar, prevCal)
    }

    /** True when both fall on the same local day: same year and same day of the year. */
    private fun isSameDay(first: Calendar, second: Calendar): Boolean =
        first.get(Calendar.YEAR) == second.get(Calendar.YEAR) &&
                first.get(Calendar.DAY_OF_YEAR) == second.get(Calendar.DAY_OF_YEAR)



}
