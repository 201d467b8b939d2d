// Stand-in for the CosmoCalendar library's CalendarView: that library is not served by any
// registry reachable here. A plain month grid: a header with "previous month" / "next month"
// arrows (content descriptions) around the month name, a row of weekday labels, and day cells
// whose text and content description are the day number. Selection type 2 = range, else single.
package com.applikeysolutions.cosmocalendar.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.applikeysolutions.cosmocalendar.listeners.OnMonthChangeListener;
import com.applikeysolutions.cosmocalendar.model.Month;
import com.applikeysolutions.cosmocalendar.settings.lists.connected_days.ConnectedDays;
import com.applikeysolutions.cosmocalendar.settings.lists.connected_days.ConnectedDaysManager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class CalendarView extends LinearLayout {
    private final ConnectedDaysManager connectedDaysManager = new ConnectedDaysManager(this::update);
    private final Calendar shown = Calendar.getInstance(); // midnight of the 1st of the shown month
    private final TextView title;
    private final LinearLayout grid;
    private OnMonthChangeListener monthListener;
    private int selectionType;
    private Calendar first, last; // selection; last is set only for a finished range

    public CalendarView(Context context) { this(context, null); }

    public CalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        shown.set(shown.get(Calendar.YEAR), shown.get(Calendar.MONTH), 1, 0, 0, 0);
        shown.set(Calendar.MILLISECOND, 0);
        LinearLayout header = new LinearLayout(context);
        header.addView(arrow("\u2039", "previous month", -1));
        header.addView(title = cell(""), weighted());
        title.setTypeface(Typeface.DEFAULT_BOLD);
        header.addView(arrow("\u203A", "next month", 1));
        addView(header);
        addView(grid = new LinearLayout(context));
        grid.setOrientation(VERTICAL);
        update();
    }

    private TextView cell(String text) {
        TextView t = new TextView(getContext());
        t.setText(text);
        t.setGravity(Gravity.CENTER);
        int pad = (int) (8 * getResources().getDisplayMetrics().density);
        t.setPadding(pad, pad, pad, pad);
        return t;
    }

    private TextView arrow(String text, String description, int delta) {
        TextView t = cell(text);
        t.setTextSize(24);
        t.setContentDescription(description);
        t.setOnClickListener(v -> {
            shown.add(Calendar.MONTH, delta);
            update();
            if (monthListener != null) monthListener.onMonthChanged(new Month(shown));
        });
        return t;
    }

    private static LayoutParams weighted() { return new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f); }

    private static boolean sameDay(Calendar a, Calendar b) {
        return a.get(Calendar.YEAR) == b.get(Calendar.YEAR) && a.get(Calendar.DAY_OF_YEAR) == b.get(Calendar.DAY_OF_YEAR);
    }

    private void select(Calendar d) {
        if (selectionType == 2 && first != null && last == null && !sameDay(d, first)) {
            last = d.before(first) ? first : d;
            first = d.before(first) ? d : first;
        } else {
            first = d;
            last = null;
        }
        update();
    }

    /** Redraws the shown month. */
    public void update() {
        if (grid == null) return; // called by the manager during construction
        title.setText(new Month(shown).getMonthName());
        grid.removeAllViews();
        LinearLayout row = new LinearLayout(getContext());
        for (String w : new String[]{"Su", "Mo", "Tu", "We", "Th", "Fr", "Sa"}) row.addView(cell(w), weighted());
        grid.addView(row);
        int offset = shown.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
        int count = offset + shown.getActualMaximum(Calendar.DAY_OF_MONTH);
        for (int i = 0; i < (count + 6) / 7 * 7; i++) {
            if (i % 7 == 0) grid.addView(row = new LinearLayout(getContext()));
            if (i < offset || i >= count) {
                row.addView(cell(""), weighted());
                continue;
            }
            Calendar d = (Calendar) shown.clone();
            d.set(Calendar.DAY_OF_MONTH, i - offset + 1);
            TextView t = cell(String.valueOf(i - offset + 1));
            t.setContentDescription(t.getText());
            boolean selected = first != null && (last == null ? sameDay(d, first) : !d.before(first) && !d.after(last));
            ConnectedDays cd = connectedDaysManager.find(d);
            t.setTextColor(cd == null ? Color.BLACK : selected ? cd.getSelectedTextColor() : cd.getTextColor());
            if (selected) t.setBackgroundColor(0xFFBBDEFB);
            if (sameDay(d, Calendar.getInstance())) t.setTypeface(Typeface.DEFAULT_BOLD);
            t.setOnClickListener(v -> select(d));
            row.addView(t, weighted());
        }
    }

    /** Ignored: this view always shows one month with arrows. */
    public void setCalendarOrientation(int orientation) { }

    public void setOnMonthChangeListener(OnMonthChangeListener l) { monthListener = l; }

    /** 0 = single day, 2 = range; changing it clears the selection. */
    public void setSelectionType(int type) {
        selectionType = type;
        clearSelections();
    }

    /** Selected days at local midnight, ascending; for a range every day from first to last. */
    public List<Calendar> getSelectedDates() {
        List<Calendar> out = new ArrayList<>();
        for (Calendar c = first == null ? null : (Calendar) first.clone(); c != null; c.add(Calendar.DAY_OF_MONTH, 1)) {
            out.add((Calendar) c.clone());
            if (last == null || !c.before(last)) break;
        }
        return out;
    }

    public void clearSelections() {
        first = last = null;
        update();
    }

    public ConnectedDaysManager getConnectedDaysManager() { return connectedDaysManager; }

    public void addConnectedDays(ConnectedDays days) { connectedDaysManager.addConnectedDays(days); }
}
