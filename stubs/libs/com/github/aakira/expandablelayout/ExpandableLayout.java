// Stand-in for the ExpandableLayout library's ExpandableLayout interface: that library is not
// served by any registry reachable here.
package com.github.aakira.expandablelayout;

public interface ExpandableLayout {
    void toggle();
}
