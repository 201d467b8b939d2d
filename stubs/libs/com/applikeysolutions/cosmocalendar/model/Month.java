// Stand-in for the CosmoCalendar library's Month model: that library is not served by any
// registry reachable here. The name reads "<English month name> yyyy", e.g. "March 2024".
package com.applikeysolutions.cosmocalendar.model;

import java.util.Calendar;

public class Month {
    private static final String[] NAMES = {"January", "February", "March", "April", "May", "June",
            "July", "August", "September", "October", "November", "December"};
    private final Calendar firstDay;

    public Month(Calendar anyDayOfMonth) {
        firstDay = (Calendar) anyDayOfMonth.clone();
        firstDay.set(Calendar.DAY_OF_MONTH, 1);
    }

    public String getMonthName() {
        return NAMES[firstDay.get(Calendar.MONTH)] + " " + firstDay.get(Calendar.YEAR);
    }
}
