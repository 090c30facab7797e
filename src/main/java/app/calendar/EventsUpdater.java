/*
 * Rebuilds a LiveScreenView's event list from a list of (name, date) pairs. Run first clears the
 * owner's container, then adds either one centred placeholder or one three-column row (date, name,
 * distance) per event in list order. Every size comes from the owner's scale. Day distances are
 * measured against the todayMidnight passed in at construction, so that value must be the midnight
 * of the day being shown.
 */
package app.calendar;

import android.graphics.Color;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import kotlin.Pair;

/**
 * Writes the owner's event list, so it must run on the UI thread. Each event gets a row with its
 * date, its name and how far away it is, counted in days from today's midnight.
 */
public final class EventsUpdater implements Runnable {
    public final LiveScreenView owner;
    public final List<Pair<String, Calendar>> events;
    public final Calendar todayMidnight;

    public EventsUpdater(LiveScreenView owner, List<Pair<String, Calendar>> events, Calendar todayMidnight) {
        this.owner = owner;
        this.events = events;
        this.todayMidnight = todayMidnight;
    }

    @Override
    public final void run() {
        LiveScreenView owner = this.owner;
        float scale = owner.scale;
        LinearLayout container = owner.eventContainer;
        // Cleared first so that a repeated run replaces the previous rows instead of appending to
        // them, including when the new list is empty.
        container.removeAllViews();
        if (events.isEmpty()) {
            TextView emptyTv = owner.createTextView(scale * 3.0f, Color.argb(102, 255, 255, 255), true);
            emptyTv.setText("No upcoming events");
            emptyTv.setGravity(Gravity.CENTER);
            container.addView(emptyTv);
            return;
        }
        // Locale.UK fixes the day and month names whatever the device language; a date prints as
        // "Fri 3 Jan" and becomes "FRI 3 JAN" after the uppercasing below.
        SimpleDateFormat dateFormat = new SimpleDateFormat("EEE d MMM", Locale.UK);
        for (Pair<String, Calendar> event : events) {
            // Cloned so that zeroing the time fields does not change the Calendar held in the
            // caller's list.
            Calendar day = (Calendar) event.getSecond().clone();
            day.set(Calendar.HOUR_OF_DAY, 0);
            day.set(Calendar.MINUTE, 0);
            day.set(Calendar.SECOND, 0);
            day.set(Calendar.MILLISECOND, 0);
            // Rounded, so a day that is 23 or 25 hours long across a clock change still counts once.
            long days = Math.round((day.getTimeInMillis() - todayMidnight.getTimeInMillis()) / 86400000.0);
            // Example: an event at 15:00 on the day after todayMidnight is cut to that day's
            // midnight, the difference is 86,400,000 ms, which gives 1 and "TOMORROW"; three days
            // ahead gives "IN 3 DAYS".
            String when = days == 0 ? "TODAY" : days == 1 ? "TOMORROW" : "IN " + days + " DAYS";

            LinearLayout row = new LinearLayout(owner.getContext());
            row.setOrientation(LinearLayout.HORIZONTAL);
            row.setGravity(Gravity.CENTER_VERTICAL);
            row.setPadding(0, (int) (0.8f * scale), 0, (int) (0.8f * scale));
            TextView dateTv = owner.createTextView(scale * 2.0f, Color.argb(153, 255, 255, 255), true);
            dateTv.setText(dateFormat.format(day.getTime()).toUpperCase(Locale.ROOT));
            // A minimum width keeps the name column starting at the same place on every row,
            // whatever length the date text has.
            dateTv.setMinWidth((int) (14 * scale));
            // A colour of -1 is 0xFFFFFFFF, opaque white.
            TextView nameTv = owner.createTextView(scale * 2.6f, -1, true);
            nameTv.setText(event.getFirst());
            // Zero width with weight 1 gives the name all the space the date and distance columns
            // leave; -2 is WRAP_CONTENT height.
            nameTv.setLayoutParams(new LinearLayout.LayoutParams(0, -2, 1.0f));
            TextView whenTv = owner.createTextView(scale * 1.8f, Color.parseColor("#00F2FF"), true);
            whenTv.setText(when);
            row.addView(dateTv);
            row.addView(nameTv);
            row.addView(whenTv);
            container.addView(row);
        }
    }
}
