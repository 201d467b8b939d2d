// Stand-in for the CosmoCalendar library's ConnectedDays: that library is not served by any
// registry reachable here. A set of days (millis) drawn in their own text colours.
package com.applikeysolutions.cosmocalendar.settings.lists.connected_days;

import java.util.Set;

public class ConnectedDays {
    private final Set<Long> days;
    private final int textColor, selectedTextColor;

    /** disabledTextColor is unused: no day is ever disabled here. */
    public ConnectedDays(Set<Long> days, int textColor, int selectedTextColor, int disabledTextColor) {
        this.days = days;
        this.textColor = textColor;
        this.selectedTextColor = selectedTextColor;
    }

    public Set<Long> getDays() { return days; }

    public int getTextColor() { return textColor; }

    public int getSelectedTextColor() { return selectedTextColor; }
}
