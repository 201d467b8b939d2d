// Stand-in for the ExpandableLayout library's Utils: that library is not served by any registry
// reachable here. Maps a number to a framework interpolator (this stand-in's own numbering).
package com.github.aakira.expandablelayout;

import android.animation.TimeInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;

public class Utils {
    /** 1 accelerate, 2 decelerate, anything else linear. */
    public static TimeInterpolator createInterpolator(int type) {
        return type == 1 ? new AccelerateInterpolator()
                : type == 2 ? new DecelerateInterpolator() : new LinearInterpolator();
    }
}
