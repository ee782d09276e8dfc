/*
 * Holds one alarm as the app keeps it: it is built from a row of the alarm provider, passed
 * between components as a Parcelable, and asked for its next ringing day. Repeat days live in the
 * nested DateFormatStyle bit set, and specific dates live in a string array that saveDates writes
 * back. For a holiday type, getHolidayDayOffset finds the ringing day. A skip is kept as skipNext
 * plus skipNextTimestamp, and the day searches reject occurrences at or before that timestamp
 * while skipNext is set.
 */
package com.teltario.deskclock;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.provider.BaseColumns;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.format.DateUtils;

import java.text.DateFormatSymbols;
import java.util.Arrays;
import java.util.Calendar;

/**
 * One row of the alarm table. Repeat days, specific dates and a holiday type are the three ways an
 * alarm can recur; an alarm with none of them rings once.
 */
public final class Alarm implements Parcelable {

    /**
     * _ID comes from BaseColumns; the Cursor constructor reads columns by their position in
     * PROJECTION, so a query must use it unchanged.
     */
    public static class Columns implements BaseColumns {
        public static final Uri URI = Uri.parse("content://com.teltario.deskclock/alarm");

        /** Column order read by {@link Alarm#Alarm(Cursor)}. */
        public static final String[] PROJECTION = {
                _ID, "hour", "minutes", "daysofweek", "alarmtime", "enabled", "vibrate", "message",
                "alert", "repeaton", "delete_after_use", "skipnext", "skipnextdayofweek",
                "skipnexttimestamp", "report", "date", "_group", "holiday"};
    }

    /** How much of a date the relative date formatter shows. */
    public enum DayNameStyle {
        SIMPLE, SHORT, LONG
    }

    /**
     * Rebuilds an alarm through the private Parcel constructor, which reads fields in the order
     * writeToParcel writes them.
     */
    public static final Parcelable.Creator<Alarm> CREATOR = new Parcelable.Creator<Alarm>() {
        @Override
        public Alarm createFromParcel(Parcel p) {
            return new Alarm(p);
        }

        @Override
        public Alarm[] newArray(int size) {
            return new Alarm[size];
        }
    };

    public int id;
    public boolean enabled;
    public int hour;
    public int minutes;
    public long time;
    /**
     * Repeat days; repeating is a separate flag, read from the repeaton column.
     */
    public DateFormatStyle daysOfWeek;
    public boolean repeating;
    public boolean vibrate;
    public String label;
    public Uri alert;
    public boolean deleteAfterUse;
    public boolean skipNext;
    public DateFormatStyle skipNextDayOfWeek;
    /**
     * The moment of the occurrence to skip; it matters only while skipNext is true.
     */
    public long skipNextTimestamp;
    public boolean report;
    /**
     * hasDates treats a null array and an empty array alike: both mean no specific dates.
     */
    public String[] dates;
    public int groupId;
    /**
     * 0 means not a holiday alarm; in getHolidayDayOffset, 2 picks holidays and any other value
     * picks non-holiday days.
     */
    public int holidayType;

    /**
     * A new alarm not read from the table: vibrate on, empty label, no repeat days, the default
     * alarm ringtone and no dates. Other fields keep Java defaults, so it starts disabled, with
     * holiday type 0 and group 0.
     */
    public Alarm(int hour, int minutes) {
        this.id = -1;
        this.hour = hour;
        this.minutes = minutes;
        this.vibrate = true;
        this.label = "";
        this.daysOfWeek = new DateFormatStyle(0);
        this.skipNextDayOfWeek = new DateFormatStyle(0);
        this.alert = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM);
        this.dates = new String[0];
    }

    /**
     * Indexes follow Columns.PROJECTION; 0/1 integer columns become booleans by comparing them
     * with 1.
     */
    public Alarm(Cursor c) {
        id = c.getInt(0);
        hour = c.getInt(1);
        minutes = c.getInt(2);
        daysOfWeek = new DateFormatStyle(c.getInt(3));
        time = c.getLong(4);
        enabled = c.getInt(5) == 1;
        vibrate = c.getInt(6) == 1;
        label = c.getString(7);
        String alertString = c.getString(8);
        // "silent" becomes a null alert; null or empty text falls back to the default alarm
        // ringtone.
        if ("silent".equals(alertString)) {
            alert = null;
        } else if (TextUtils.isEmpty(alertString)) {
            alert = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM);
        } else {
            alert = Uri.parse(alertString);
        }
        repeating = c.getInt(9) == 1;
        deleteAfterUse = c.getInt(10) == 1;
        skipNext = c.getInt(11) == 1;
        skipNextDayOfWeek = new DateFormatStyle(c.getInt(12));
        skipNextTimestamp = c.getLong(13);
        report = c.getInt(14) == 1;
        dates = parseDates(c.getString(15));
        groupId = c.getInt(16);
        holidayType = c.getInt(17);
    }

    /**
     * Must read exactly the fields, types and order that writeToParcel writes, or every later
     * field shifts.
     */
    private Alarm(Parcel p) {
        id = p.readInt();
        enabled = p.readInt() == 1;
        hour = p.readInt();
        minutes = p.readInt();
        time = p.readLong();
        daysOfWeek = new DateFormatStyle(p.readInt());
        repeating = p.readInt() == 1;
        vibrate = p.readInt() == 1;
        label = p.readString();
        alert = p.readParcelable(null);
        deleteAfterUse = p.readInt() == 1;
        skipNext = p.readInt() == 1;
        skipNextDayOfWeek = new DateFormatStyle(p.readInt());
        skipNextTimestamp = p.readLong();
        report = p.readInt() == 1;
        dates = p.createStringArray();
        groupId = p.readInt();
        holidayType = p.readInt();
    }

    @Override
    public void writeToParcel(Parcel p, int flags) {
        p.writeInt(id);
        p.writeInt(enabled ? 1 : 0);
        p.writeInt(hour);
        p.writeInt(minutes);
        p.writeLong(time);
        p.writeInt(daysOfWeek.getCoded());
        p.writeInt(repeating ? 1 : 0);
        p.writeInt(vibrate ? 1 : 0);
        p.writeString(label);
        p.writeParcelable(alert, flags);
        p.writeInt(deleteAfterUse ? 1 : 0);
        p.writeInt(skipNext ? 1 : 0);
        p.writeInt(skipNextDayOfWeek.getCoded());
        p.writeLong(skipNextTimestamp);
        p.writeInt(report ? 1 : 0);
        p.writeStringArray(dates);
        p.writeInt(groupId);
        p.writeInt(holidayType);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /** Reads the text that {@code Arrays.toString} wrote, such as "[2026-05-01, 2026-05-03]". */
    private static String[] parseDates(String text) {
        // Text shorter than three characters, such as "[]", or text not starting with '[' counts
        // as no dates.
        if (text == null || text.length() < 3 || text.charAt(0) != '[') {
            return new String[0];
        }
        // Drops the brackets and splits on the comma-space separator that Arrays.toString uses:
        // "[a, b]" gives {"a", "b"}.
        return text.substring(1, text.length() - 1).split(", ");
    }

    /** Short weekday names indexed by Calendar day, Sunday = 1 to Saturday = 7. */
    public static String[] getShortDayNames() {
        // The returned array has eight slots; slot 0 is empty, so Calendar day numbers index it
        // directly.
        return new DateFormatSymbols().getShortWeekdays();
    }

    public String getLabelOrDefault(Context context) {
        return TextUtils.isEmpty(label) ? context.getString(R.string.default_label) : label;
    }

    /** Rings once: no repeat days, no specific dates and no holiday type. */
    public boolean isOneTime() {
        return !repeating && !hasDates() && !isHolidayAlarm();
    }

    public boolean isHolidayAlarm() {
        return holidayType != 0;
    }

    public boolean hasDates() {
        return dates != null && dates.length > 0;
    }

    public boolean hasMultipleDates() {
        return dates != null && dates.length > 1;
    }

    public boolean isLastDate() {
        return dates != null && dates.length == 1;
    }

    /** Dates are kept as "yyyy-MM-dd". */
    public int getDateYear(int index) {
        // Characters 0-3 hold the year; a date not in this format throws from substring or
        // parseInt.
        return Integer.parseInt(dates[index].substring(0, 4));
    }

    /** The month as Calendar counts it, January = 0. */
    public int getDateMonth(int index) {
        // Characters 5-6 hold the month; "05" gives 4.
        return Integer.parseInt(dates[index].substring(5, 7)) - 1;
    }

    public int getDateDay(int index) {
        return Integer.parseInt(dates[index].substring(8, 10));
    }

    /** The moment the alarm rings on date {@code index}. */
    public long getSpecificDate(int index) {
        Calendar calendar = Calendar.getInstance();
        // clear() zeroes every field first, so milliseconds come out 0 and the result is exactly
        // hour:minutes:00 on that date in the default time zone.
        calendar.clear();
        calendar.set(getDateYear(index), getDateMonth(index), getDateDay(index), hour, minutes, 0);
        return calendar.getTimeInMillis();
    }

    public void saveDates(Context context) {
        ContentValues values = new ContentValues(1);
        // Written in the same Arrays.toString form that parseDates reads back; only the date
        // column is updated.
        values.put("date", Arrays.toString(dates));
        context.getContentResolver().update(AlarmUtils.getAlarmUri(id), values, null, null);
    }

    /** Marks the next occurrence, as scheduling would compute it, as the one to skip. */
    public void skipNextOccurrence(Context context) {
        // While skipNext is false, isSkipped rejects nothing, so any day search made during
        // getAlarmTime sees the schedule without the old skip.
        skipNext = false;
        skipNextTimestamp = AlarmUtils.getAlarmTime(context, this);
        skipNext = true;
        Calendar skipped = Calendar.getInstance();
        skipped.setTimeInMillis(skipNextTimestamp);
        skipNextDayOfWeek = new DateFormatStyle(0);
        // The skip weekday is rebuilt from scratch with a single day set: a Wednesday skip
        // (Calendar day 4) sets bit 2, giving code 4.
        skipNextDayOfWeek.setDay(skipped.get(Calendar.DAY_OF_WEEK), true);
    }

    /** A skip applies to a recurring alarm that is on. */
    public boolean canSkipNext() {
        return enabled && (repeating || isHolidayAlarm());
    }

    public boolean isSkippedToday() {
        // Compares calendar days, not 24-hour spans, so a skip at 07:00 tomorrow counts as
        // tomorrow even when it is 23:00 today.
        return skipNext && daysFromToday(skipNextTimestamp) == 0;
    }

    public boolean isSkippedTomorrow() {
        return skipNext && daysFromToday(skipNextTimestamp) == 1;
    }

    /** The skipped day falls in the current week. */
    public boolean isSkipThis() {
        Calendar now = Calendar.getInstance();
        Calendar skipped = Calendar.getInstance();
        skipped.setTimeInMillis(skipNextTimestamp);
        return skipNext && now.get(Calendar.YEAR) == skipped.get(Calendar.YEAR)
                && now.get(Calendar.WEEK_OF_YEAR) == skipped.get(Calendar.WEEK_OF_YEAR);
    }

    private static Calendar startOfDay(long millis) {
        Calendar day = Calendar.getInstance();
        day.setTimeInMillis(millis);
        day.set(Calendar.HOUR_OF_DAY, 0);
        day.set(Calendar.MINUTE, 0);
        day.set(Calendar.SECOND, 0);
        day.set(Calendar.MILLISECOND, 0);
        return day;
    }

    /** Calendar days from today to {@code millis}; rounding absorbs a daylight-saving hour. */
    private static int daysFromToday(long millis) {
        long difference = startOfDay(millis).getTimeInMillis() - startOfDay(System.currentTimeMillis()).getTimeInMillis();
        // Across a spring-forward night the gap is 23 hours; 23/24 is about 0.96, which rounds to
        // 1 day.
        return (int) Math.round(difference / (double) DateUtils.DAY_IN_MILLIS);
    }

    /** True when the occurrence at {@code millis} is the one the user chose to skip. */
    private boolean isSkipped(long millis) {
        // Any occurrence at or before the skipped one counts as skipped, so earlier candidates are
        // passed over as well.
        return skipNext && millis <= skipNextTimestamp;
    }

    /**
     * Days from {@code calendar}'s day to the next day that matches the holiday type: holidays for
     * type 2, working days for type 1, as the calendar data says.
     */
    public int getHolidayDayOffset(Context context, Calendar calendar, Alarm alarm, boolean isTimeChange) {
        Calendar day = (Calendar) calendar.clone();
        // Uses the holiday type of the alarm argument, not this alarm's.
        boolean wantHoliday = alarm.holidayType == 2;
        // Tries the starting day (offset 0) and up to 365 more days; if none matches, it returns
        // 0, the same as a match on the first day.
        for (int offset = 0; offset < 366; offset++) {
            if (HolidayAlarmUtils.isHolidayDate(context, day) == wantHoliday
                    && !alarm.isSkipped(day.getTimeInMillis())) {
                return offset;
            }
            day.add(Calendar.DAY_OF_YEAR, 1);
        }
        return 0;
    }

    @Override
    public String toString() {
        return "Alarm{id=" + id + ", enabled=" + enabled + ", " + hour + ":" + minutes
                + ", days=" + daysOfWeek.getCoded() + ", repeating=" + repeating
                + ", dates=" + Arrays.toString(dates) + ", holidayType=" + holidayType
                + ", group=" + groupId + ", skipNext=" + skipNext + ", time=" + time + "}";
    }

    /**
     * Repeat days as a bit set, Monday = bit 0 to Sunday = bit 6. The code -1 marks a broken row,
     * which is never scheduled.
     */
    public static final class DateFormatStyle {
        public enum LengthStyle {
            SHORT, LONG
        }

        private int days;

        public DateFormatStyle(int days) {
            this.days = days;
        }

        private static int bit(int calendarDay) {
            // Maps Calendar days to bits: Monday (2) gives (2+5)%7 = 0, Saturday (7) gives 5,
            // Sunday (1) gives 6.
            return 1 << ((calendarDay + 5) % 7);
        }

        public int getCoded() {
            return days;
        }

        public boolean isSet(int calendarDay) {
            return (days & bit(calendarDay)) != 0;
        }

        public void setDay(int calendarDay, boolean set) {
            days = set ? days | bit(calendarDay) : days & ~bit(calendarDay);
        }

        /** In display order, starting from the locale's first day of the week. */
        public boolean[] getBooleanArray() {
            // Each entry is a Calendar day number; the result has one flag per entry, in the same
            // order.
            int[] order = HolidayAlarmUtils.getFirstDayOfWeekArray();
            boolean[] result = new boolean[order.length];
            for (int i = 0; i < order.length; i++) {
                result[i] = isSet(order[i]);
            }
            return result;
        }

        /**
         * Days from today to the next set day; 0 when no day is set (the alarm rings within the
         * day), -1 for a code that can never ring.
         */
        public int getDaysUntilNextAlarm() {
            // Any negative code is treated as one that never rings.
            if (days <= 0) {
                return days == 0 ? 0 : -1;
            }
            int today = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
            for (int offset = 0; offset < 7; offset++) {
                // Wraps Calendar days 1-7: today Friday (6) with offset 3 gives (6+3-1)%7+1 = 2,
                // which is Monday.
                if (isSet((today + offset - 1) % 7 + 1)) {
                    return offset;
                }
            }
            return -1;
        }

        /** Days from {@code calendar}'s day to the next set day whose occurrence is not skipped. */
        public int getDaysToNextAlarm(Context context, Calendar calendar, Alarm alarm, boolean isTimeChange) {
            // With no repeat days, the alarm rings on the calendar's own day.
            if (days <= 0) {
                return 0;
            }
            Calendar day = (Calendar) calendar.clone();
            // Two weeks are scanned, so when this week's matching day is skipped, the same weekday
            // a week later can still be found; 0 if none is found.
            for (int offset = 0; offset < 14; offset++) {
                if (isSet(day.get(Calendar.DAY_OF_WEEK)) && !alarm.isSkipped(day.getTimeInMillis())) {
                    return offset;
                }
                day.add(Calendar.DAY_OF_YEAR, 1);
            }
            return 0;
        }

        public String toString(Context context) {
            return toString(context, LengthStyle.LONG);
        }

        public String toString(Context context, LengthStyle style) {
            // When all seven bits are set, one every-day string replaces the seven names.
            if (days == 0x7f) {
                return context.getString(R.string.every_day);
            }
            DateFormatSymbols symbols = new DateFormatSymbols();
            String[] names = style == LengthStyle.SHORT ? symbols.getShortWeekdays() : symbols.getWeekdays();
            StringBuilder sb = new StringBuilder();
            // Names are joined in display order from the locale's first day: with Monday and
            // Wednesday set, the LONG style gives "Monday, Wednesday"; with no bits set, the
            // result is an empty string.
            for (int calendarDay : HolidayAlarmUtils.getFirstDayOfWeekArray()) {
                if (isSet(calendarDay)) {
                    if (sb.length() > 0) {
                        sb.append(", ");
                    }
                    sb.append(names[calendarDay]);
                }
            }
            return sb.toString();
        }

        public SpannableStringBuilder toDisplayString(Context context) {
            return new SpannableStringBuilder(toString(context, LengthStyle.SHORT));
        }

        public String toAccessibilityString(Context context) {
            return toString(context, LengthStyle.LONG);
        }
    }
}
