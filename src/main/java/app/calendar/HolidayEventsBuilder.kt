package app.calendar

import java.util.Calendar

/**
 * Merges the events returned by the API with fixed and moving holidays for
 * [year], keeps those from today onwards, and posts the first three to
 * [parser]'s main handler.
 */
class HolidayEventsBuilder(
    val year: Int,
    val parser: LiveScreenView
) : (List<Pair<String, Calendar>>) -> Unit {

    override fun invoke(apiEvents: List<Pair<String, Calendar>>) {
        // Copy, so adding holidays never changes the caller's list.
        val raw = ArrayList(apiEvents)

        val valentines = Pair("Valentine's Day",     "$year-02-14")
        val stDavids   = Pair("St David's Day",      "$year-03-01")
        val stPatricks = Pair("St Patrick's Day",    "$year-03-17")
        val stGeorges  = Pair("St George's Day",     "$year-04-23")
        val halloween  = Pair("Halloween",           "$year-10-31")
        val fawkes     = Pair("Guy Fawkes Night",    "$year-11-05")
        val stAndrews  = Pair("St Andrew's Day",     "$year-11-30")
        val christmas  = Pair("Christmas Day",       "$year-12-25")
        val boxingDay  = Pair("Boxing Day",          "$year-12-26")
        val newYearsEv = Pair("New Year's Eve",      "$year-12-31")

        val fixedHolidays = listOf(
            valentines, stDavids, stPatricks, stGeorges, halloween,
            fawkes, stAndrews, christmas, boxingDay, newYearsEv
        )

        val movingHolidays = listOf(
            Pair("Chinese New Year",   "$year-02-17"),
            Pair("Ramadan Begins",     "$year-02-18"),
            Pair("Holi",               "$year-03-04"),
            Pair("Mother's Day",       "$year-03-15"),
            Pair("Eid al-Fitr",        "$year-03-20"),
            Pair("Vaisakhi",           "$year-04-14"),
            Pair("Eid al-Adha",        "$year-05-27"),
            Pair("Father's Day",       "$year-06-21"),
            Pair("Rosh Hashanah",      "$year-09-12"),
            Pair("Diwali",             "$year-10-20"),
            Pair("Hanukkah",           "$year-12-05")
        )

        // Add only those holidays whose names are not already present.
        for (h in fixedHolidays) {
            // Matching is by name only: an API event named "Halloween" on any date keeps the
            // built-in one out.
            val nameExists = raw.any { it.first == h.first }
            if (nameExists) continue
            // A date that parseDate returns null for is dropped.
            LiveScreenView.parseDate(h.second)?.let { raw.add(Pair(h.first, it)) }
        }
        for (h in movingHolidays) {
            val nameExists = raw.any { it.first == h.first }
            if (nameExists) continue
            LiveScreenView.parseDate(h.second)?.let { raw.add(Pair(h.first, it)) }
        }

        // The list is sorted before filtering, so take(3) takes the first three in comparator
        // order.
        val sorted = raw.sortedBy { it.second }

        // Midnight today, so events earlier today are not treated as past.
        val cal = Calendar.getInstance().apply {
            set(Calendar.HOUR_OF_DAY, 0)
            set(Calendar.MINUTE, 0)
            set(Calendar.SECOND, 0)
            set(Calendar.MILLISECOND, 0)
        }

        val upcomingEvents = ArrayList<Pair<String, Calendar>>()
        for (event in sorted) {
            // Truncate a clone so the stored event keeps its original time.
            val eventDate = event.second.clone() as Calendar
            eventDate.set(Calendar.HOUR_OF_DAY, 0)
            eventDate.set(Calendar.MINUTE, 0)
            eventDate.set(Calendar.SECOND, 0)
            eventDate.set(Calendar.MILLISECOND, 0)
            // An event at 15:00 today truncates to midnight, equals cal, and is kept.
            if (eventDate < cal) continue
            upcomingEvents.add(event)
        }

        // Fewer than three upcoming events gives a shorter list, possibly empty.
        val firstThree = upcomingEvents.take(3)
        parser.mainHandler.post(EventsUpdater(parser, firstThree, cal))
    }
}
