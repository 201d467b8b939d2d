// Stand-in for the CosmoCalendar library's connected-days manager: that library is not served by
// any registry reachable here. Holds the ConnectedDays sets and tells the view to redraw.
package com.applikeysolutions.cosmocalendar.settings.lists.connected_days;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class ConnectedDaysManager {
    private final List<ConnectedDays> list = new ArrayList<>();
    private final Runnable onChange;

    public ConnectedDaysManager(Runnable onChange) { this.onChange = onChange; }

    /** Replaces all sets; null clears them. */
    public void setConnectedDaysList(List<ConnectedDays> days) {
        list.clear();
        if (days != null) list.addAll(days);
        onChange.run();
    }

    public void addConnectedDays(ConnectedDays days) {
        if (days != null) list.add(days);
        onChange.run();
    }

    /** The last added set holding a time on the same calendar day as {@code day}, or null. */
    public ConnectedDays find(Calendar day) {
        Calendar c = Calendar.getInstance();
        for (int i = list.size() - 1; i >= 0; i--) {
            for (Long ms : list.get(i).getDays()) {
                c.setTimeInMillis(ms);
                if (c.get(Calendar.YEAR) == day.get(Calendar.YEAR)
                        && c.get(Calendar.DAY_OF_YEAR) == day.get(Calendar.DAY_OF_YEAR)) return list.get(i);
            }
        }
        return null;
    }
}
