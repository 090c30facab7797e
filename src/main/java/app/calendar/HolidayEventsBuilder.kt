package app.calendar

import android.icu.util.ChineseCalendar
import android.icu.util.HebrewCalendar
import android.icu.util.IslamicCalendar
import java.util.Calendar
import java.util.GregorianCalendar
import java.util.Locale

/**
 * Merges the events returned by the API with fixed and moving holidays for
 * [year], keeps those from today onwards, and posts the first three to
 * [liveScreen]'s main handler.
 */
class HolidayEventsBuilder(
    val year: Int,
    val liveScreen: LiveScreenView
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

        // Moving holidays follow their own calendars, so their dates are worked out for [year].
        val islamic = IslamicCalendar().apply { calculationType = IslamicCalendar.CalculationType.ISLAMIC_UMALQURA }
        val movingHolidays = listOf(
            Pair("Chinese New Year",   lunarDate(ChineseCalendar(), 0, 1)),
            Pair("Ramadan Begins",     lunarDate(islamic, IslamicCalendar.RAMADAN, 1)),
            Pair("Holi",               newMoonMonthDate(Calendar.MARCH, 14, 16)),
            Pair("Mother's Day",       mothersDay()),
            Pair("Eid al-Fitr",        lunarDate(islamic, IslamicCalendar.SHAWWAL, 1)),
            Pair("Vaisakhi",           "$year-04-14"),
            Pair("Eid al-Adha",        lunarDate(islamic, IslamicCalendar.DHU_AL_HIJJAH, 10)),
            Pair("Father's Day",       "%tF".format(Locale.UK, GregorianCalendar(year, Calendar.JUNE, 1).apply {
                set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY)
                set(Calendar.DAY_OF_WEEK_IN_MONTH, 3)
            })),
            Pair("Rosh Hashanah",      lunarDate(HebrewCalendar(), HebrewCalendar.TISHRI, 1)),
            Pair("Diwali",             newMoonMonthDate(Calendar.OCTOBER, 17, 0)),
            Pair("Hanukkah",           lunarDate(HebrewCalendar(), HebrewCalendar.KISLEV, 25))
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
        liveScreen.mainHandler.post(EventsUpdater(liveScreen, firstThree, cal))
    }

    /** Mothering Sunday, three weeks before Easter Sunday (Meeus's Gregorian Easter). */
    private fun mothersDay(): String {
        val a = year % 19
        val b = year / 100
        val c = year % 100
        val h = (19 * a + b - b / 4 - (b - (b + 8) / 25 + 1) / 3 + 15) % 30
        val l = (32 + 2 * (b % 4) + 2 * (c / 4) - h - c % 4) % 7
        val m = (a + 11 * h + 22 * l) / 451
        val easter = GregorianCalendar(year, (h + l - 7 * m + 114) / 31 - 1, (h + l - 7 * m + 114) % 31 + 1)
        easter.add(Calendar.DAY_OF_MONTH, -21)
        return "%tF".format(Locale.UK, easter)
    }

    /** [day] of [month] in [lunar]'s calendar, the first on or after 1 January of [year]. */
    private fun lunarDate(lunar: android.icu.util.Calendar, month: Int, day: Int): String {
        val newYear = GregorianCalendar(year, Calendar.JANUARY, 1).timeInMillis
        lunar.timeInMillis = newYear
        lunar.set(android.icu.util.Calendar.IS_LEAP_MONTH, 0)
        lunar.set(android.icu.util.Calendar.MONTH, month)
        lunar.set(android.icu.util.Calendar.DAY_OF_MONTH, day)
        if (lunar.timeInMillis < newYear) lunar.add(android.icu.util.Calendar.YEAR, 1)
        return "%tF".format(Locale.UK, lunar.timeInMillis)
    }

    /**
     * [day] (0 for the last day) of the lunar month that holds [dayOfMonth] [month] of [year]:
     * Holi follows the full moon of the month holding 14 March, Diwali is the new moon that ends
     * the month holding 17 October. Hindu months begin at the new moon as Chinese ones do, so the
     * Chinese calendar's months stand in for them, to within a day.
     */
    private fun newMoonMonthDate(month: Int, dayOfMonth: Int, day: Int): String {
        val lunar = ChineseCalendar()
        lunar.timeInMillis = GregorianCalendar(year, month, dayOfMonth).timeInMillis
        val dom = android.icu.util.Calendar.DAY_OF_MONTH
        lunar.set(dom, if (day == 0) lunar.getActualMaximum(dom) else day)
        return "%tF".format(Locale.UK, lunar.timeInMillis)
    }
}
