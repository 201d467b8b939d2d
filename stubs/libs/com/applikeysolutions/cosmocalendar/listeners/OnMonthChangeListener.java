// Stand-in for the CosmoCalendar library's OnMonthChangeListener: that library is not served by
// any registry reachable here.
package com.applikeysolutions.cosmocalendar.listeners;

import com.applikeysolutions.cosmocalendar.model.Month;

public interface OnMonthChangeListener {
    void onMonthChanged(Month month);
}
