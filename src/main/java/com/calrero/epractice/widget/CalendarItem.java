/*
 * Turns one calendar entry, from either a server JSON object or a cached JSON object, into an
 * immutable value whose text fields are trimmed and never null, plus a start time in epoch
 * milliseconds. fromServer accepts several alternative key names and parses the date and time into
 * startsAt, while fromCache and toJson read and write one fixed key set so a cached item
 * round-trips with the same fields. The display helpers build a row's date, title and detail text
 * and hide case specifics when details are off. deDuplicateKey and compareTo supply the keys used
 * to merge and order items.
 */
package com.calrero.epractice.widget;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/** Normalised calendar item shared by the cache and the widget. */
final class CalendarItem implements Comparable<CalendarItem> {
    final String id;
    final String source;
    final String title;
    final String caseNumber;
    final String date;
    final String time;
    final String purpose;
    final String court;
    final String venue;
    final String location;
    /**
     * Epoch milliseconds of the start. It is 0 when the date was blank or no accepted pattern
     * matched, and such items sort before every dated item in compareTo.
     */
    final long startsAt;
    /**
     * For server items this is true exactly when the time text is blank, in which case the start
     * was parsed at midnight.
     */
    final boolean allDay;

    CalendarItem(
            String id,
            String source,
            String title,
            String caseNumber,
            String date,
            String time,
            String purpose,
            String court,
            String venue,
            String location,
            long startsAt,
            boolean allDay
    ) {
        this.id = safe(id);
        this.source = safe(source);
        this.title = safe(title);
        this.caseNumber = safe(caseNumber);
        this.date = safe(date);
        this.time = safe(time);
        this.purpose = safe(purpose);
        this.court = safe(court);
        this.venue = safe(venue);
        this.location = safe(location);
        this.startsAt = startsAt;
        this.allDay = allDay;
    }

    static CalendarItem fromServer(JSONObject value) {
        // Each lookup takes the first alias holding non-blank text, so a blank "nextDate" falls
        // through to "date".
        String date = first(value, "nextDate", "date", "hearingDate", "startsOn");
        String time = first(value, "nextTime", "time", "hearingTime");
        long startsAt = parseServerDate(date, time);
        // Server items are always tagged "epractice" and have no location, and allDay is set when
        // the time text is blank.
        return new CalendarItem(
                first(value, "caseId", "id"),
                "epractice",
                first(value, "title", "caseTitle", "name"),
                first(value, "caseNumber", "caseNo", "number"),
                date,
                time,
                first(value, "purpose", "nextPurpose"),
                first(value, "court"),
                first(value, "venue"),
                "",
                startsAt,
                time.isEmpty()
        );
    }

    static CalendarItem fromCache(JSONObject value) {
        // Missing keys read as empty strings, a missing source defaults to "epractice" and a
        // missing startsAt defaults to 0.
        return new CalendarItem(
                value.optString("id"),
                value.optString("source", "epractice"),
                value.optString("title"),
                value.optString("caseNumber"),
                value.optString("date"),
                value.optString("time"),
                value.optString("purpose"),
                value.optString("court"),
                value.optString("venue"),
                value.optString("location"),
                value.optLong("startsAt", 0L),
                value.optBoolean("allDay", false)
        );
    }

    JSONObject toJson() throws JSONException {
        JSONObject value = new JSONObject();
        value.put("id", id);
        value.put("source", source);
        value.put("title", title);
        value.put("caseNumber", caseNumber);
        value.put("date", date);
        value.put("time", time);
        value.put("purpose", purpose);
        value.put("court", court);
        value.put("venue", venue);
        value.put("location", location);
        value.put("startsAt", startsAt);
        value.put("allDay", allDay);
        return value;
    }

    String dateLabel() {
        // Without a parsed start, the raw server date is shown, joined with the raw time when
        // there is one.
        if (startsAt <= 0L) {
            return time.isEmpty() ? date : date + " · " + time;
        }
        String pattern = allDay
                ? "EEE, d MMM · 'All day'"
                : "EEE, d MMM · h:mm a";
        // Formats in the device's default locale and time zone, whereas parsing uses the US
        // locale.
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(startsAt));
    }

    String visibleTitle(boolean showDetails) {
        // With details off, only the source is shown, never the title, case number or court.
        if (!showDetails) {
            return "calendar".equals(source) ? "Calendar event" : "ePractice case date";
        }
        String text = title;
        if (!caseNumber.isEmpty()) {
            // Title and case number are joined with " · ", and either one alone is used as it is.
            text = text.isEmpty() ? caseNumber : text + " · " + caseNumber;
        }
        if (text.isEmpty()) {
            // Both title and case number are blank, so a generic label keeps the row from being
            // empty.
            text = "calendar".equals(source) ? "Calendar event" : "Case date";
        }
        return text;
    }

    String visibleDetail(boolean showDetails) {
        if (!showDetails) {
            return "calendar".equals(source) ? "Android Calendar" : "ePractice";
        }
        // Blank parts are skipped, and when all four are blank the result is empty, which the list
        // row hides.
        List<String> parts = new ArrayList<>();
        if (!purpose.isEmpty()) {
            parts.add(purpose);
        }
        if (!court.isEmpty()) {
            parts.add(court);
        }
        if (!venue.isEmpty()) {
            parts.add(venue);
        }
        if (!location.isEmpty()) {
            parts.add(location);
        }
        return join(parts);
    }

    String deDuplicateKey() {
        // Items with the same start and the same case number, or the same title when there is no
        // number, give equal keys regardless of case: "ABC 12" and "abc 12" match.
        String numberOrTitle = caseNumber.isEmpty() ? title : caseNumber;
        return (startsAt + "|" + numberOrTitle.trim()).toLowerCase(Locale.ROOT);
    }

    @Override
    public int compareTo(CalendarItem other) {
        // Orders by start time, then by title ignoring case, then by id, so items with distinct
        // ids get a fixed order.
        if (startsAt != other.startsAt) {
            return Long.compare(startsAt, other.startsAt);
        }
        int byTitle = title.compareToIgnoreCase(other.title);
        if (byTitle != 0) {
            return byTitle;
        }
        return id.compareTo(other.id);
    }

    private static String first(JSONObject value, String... names) {
        for (String name : names) {
            Object raw = value.opt(name);
            // Absent keys and JSON null are skipped, and numbers become their text, so a caseId of
            // 42 gives "42".
            if (raw != null && raw != JSONObject.NULL) {
                String text = String.valueOf(raw).trim();
                if (!text.isEmpty()) {
                    return text;
                }
            }
        }
        return "";
    }

    private static long parseServerDate(String rawDate, String rawTime) {
        if (rawDate == null || rawDate.trim().isEmpty()) {
            return 0L;
        }
        String date = rawDate.trim();
        // Keeps only the first ten characters, the yyyy-MM-dd part, so a full timestamp still
        // parses, while shorter text is kept and must match the pattern on its own.
        if (date.length() >= 10) {
            date = date.substring(0, 10);
        }
        String time = rawTime == null ? "" : rawTime.trim();
        String input;
        String[] patterns;
        // A blank time parses the date at local midnight with a single pattern.
        if (time.isEmpty()) {
            input = date + " 00:00";
            patterns = new String[] {"yyyy-MM-dd HH:mm"};
        } else {
            // Dots become colons, so "2.15 PM" becomes "2:15 PM". It is rejected by "HH:mm" and
            // "H:mm" because parsing stops before " PM", fails "HH:mm:ss", and is accepted by
            // "h:mm a".
            input = date + " " + time.replace('.', ':');
            patterns = new String[] {
                    "yyyy-MM-dd HH:mm",
                    "yyyy-MM-dd H:mm",
                    "yyyy-MM-dd HH:mm:ss",
                    "yyyy-MM-dd h:mm a",
                    "yyyy-MM-dd h:mm:ss a",
                    "yyyy-MM-dd h a"
            };
        }
        for (String pattern : patterns) {
            SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
            // Non-lenient parsing rejects out-of-range fields such as hour 25 instead of rolling
            // them into the next day.
            format.setLenient(false);
            // Only a pattern that reads the whole input counts, so "2:15 PM" is not cut to 2:15.
            ParsePosition position = new ParsePosition(0);
            Date parsed = format.parse(input, position);
            if (parsed != null && position.getIndex() == input.length()) {
                return parsed.getTime();
            }
            // Try the next accepted server format.
        }
        // No pattern consumed the whole input, so the item counts as undated.
        return 0L;
    }

    private static String join(List<String> parts) {
        StringBuilder builder = new StringBuilder();
        for (String part : parts) {
            if (part != null && !part.trim().isEmpty()) {
                if (builder.length() > 0) {
                    builder.append(" · ");
                }
                builder.append(part.trim());
            }
        }
        return builder.toString();
    }

    private static String safe(String value) {
        // Nulls become empty strings so every caller can use isEmpty without null checks.
        return value == null ? "" : value.trim();
    }
}
