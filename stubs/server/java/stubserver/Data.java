// Stand-in for the app's transit web servers, written for tests and local runs: loading of the
// data files and the small date/time helpers the answers share.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeFormatterBuilder;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

final class Data {

    static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("MM/dd/yyyy", Locale.US);
    static final DateTimeFormatter CLOCK = DateTimeFormatter.ofPattern("hh:mm a", Locale.US);
    static final DateTimeFormatter CLOCK_SECONDS_ZONE =
            DateTimeFormatter.ofPattern("hh:mm:ss a z", Locale.US);
    static final DateTimeFormatter DATE_TIME = DateTimeFormatter.ofPattern("MM/dd/yyyy hh:mm a", Locale.US);
    private static final DateTimeFormatter[] TIME_INPUTS = {
            caseless("hh:mm a"), caseless("h:mm a"), caseless("hh:mma"), caseless("h:mma"),
            caseless("HH:mm"), caseless("H:mm")};
    private static final DateTimeFormatter[] DATE_INPUTS = {
            DateTimeFormatter.ofPattern("MM/dd/yyyy", Locale.US),
            DateTimeFormatter.ofPattern("M/d/yyyy", Locale.US), DateTimeFormatter.ISO_LOCAL_DATE};

    private Data() {
    }

    /** Loads /stubserver/NAME.json from the classpath; the files may start with // comments. */
    static JsonObject load(String name) {
        String resource = "/stubserver/" + name + ".json";
        InputStream in = Data.class.getResourceAsStream(resource);
        if (in == null) {
            throw new IllegalStateException(resource + " is not on the classpath; add the"
                    + " stubs/server/resources folder to it");
        }
        try (Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(reader).getAsJsonObject(); // lenient: allows comments
        } catch (IOException e) {
            throw new IllegalStateException("cannot read " + resource, e);
        }
    }

    static List<String> strings(JsonObject o, String member) {
        List<String> out = new ArrayList<>();
        JsonArray a = o.has(member) ? o.getAsJsonArray(member) : new JsonArray();
        for (JsonElement e : a) {
            out.add(e.getAsString());
        }
        return out;
    }

    static String str(JsonObject o, String member, String fallback) {
        return o.has(member) && !o.get(member).isJsonNull() ? o.get(member).getAsString() : fallback;
    }

    static double num(JsonObject o, String member, double fallback) {
        return o.has(member) ? o.get(member).getAsDouble() : fallback;
    }

    /** "HH:mm" (hours may exceed 23) to minutes past midnight. */
    static int minutes(String hhmm) {
        String[] p = hhmm.trim().split(":");
        return Integer.parseInt(p[0]) * 60 + Integer.parseInt(p[1]);
    }

    /** A request date: MM/dd/yyyy (also M/d/yyyy, yyyy-MM-dd, "today", "now"); empty = today. */
    static LocalDate parseDate(String value, LocalDate today) {
        String v = value.trim();
        if (v.isEmpty() || v.equalsIgnoreCase("today") || v.equalsIgnoreCase("now")) {
            return today;
        }
        for (DateTimeFormatter f : DATE_INPUTS) {
            try {
                return LocalDate.parse(v, f);
            } catch (DateTimeParseException ignored) {
                // try the next form
            }
        }
        throw new StandInServer.ApiError(400, "Invalid date: " + value + " (use MM/dd/yyyy)");
    }

    /** A request time: "hh:mm AM" (also h:mm am, HH:mm, "now"); empty = now. */
    static LocalTime parseTime(String value, LocalTime now) {
        String v = value.trim();
        if (v.isEmpty() || v.equalsIgnoreCase("now")) {
            return now;
        }
        for (DateTimeFormatter f : TIME_INPUTS) {
            try {
                return LocalTime.parse(v, f);
            } catch (DateTimeParseException ignored) {
                // try the next form
            }
        }
        throw new StandInServer.ApiError(400, "Invalid time: " + value + " (use hh:mm AM)");
    }

    static DayOfWeek day(String threeLetters) {
        for (DayOfWeek d : DayOfWeek.values()) {
            if (d.name().startsWith(threeLetters.toUpperCase(Locale.ROOT))) {
                return d;
            }
        }
        throw new IllegalArgumentException("unknown day " + threeLetters);
    }

    /**
     * The window of an item with optional "start"/"end" date-times and an optional weekly
     * "days"/"from"/"to" window, that contains {@code at}; null when the item is not active then.
     * A "to" at or before "from" means the window ends the next day.
     */
    static LocalDateTime[] activeWindow(JsonObject item, LocalDateTime at,
                                        String startKey, String endKey) {
        LocalDateTime start = item.has(startKey) ? LocalDateTime.parse(str(item, startKey, "")) : null;
        LocalDateTime end = item.has(endKey) ? LocalDateTime.parse(str(item, endKey, "")) : null;
        if ((start != null && at.isBefore(start)) || (end != null && !at.isBefore(end))) {
            return null;
        }
        if (!item.has("from")) {
            return new LocalDateTime[]{start, end};
        }
        LocalTime from = LocalTime.parse(str(item, "from", "00:00"));
        LocalTime to = LocalTime.parse(str(item, "to", "00:00"));
        List<String> days = strings(item, "days");
        for (int back = 0; back <= 1; back++) { // a window that began today or yesterday
            LocalDate d = at.toLocalDate().minusDays(back);
            if (!days.isEmpty() && !containsDay(days, d.getDayOfWeek())) {
                continue;
            }
            LocalDateTime ws = d.atTime(from);
            LocalDateTime we = (to.isAfter(from) ? d : d.plusDays(1)).atTime(to);
            if (!at.isBefore(ws) && at.isBefore(we)) {
                return new LocalDateTime[]{ws, we};
            }
        }
        return null;
    }

    private static boolean containsDay(List<String> days, DayOfWeek d) {
        for (String s : days) {
            if (day(s) == d) {
                return true;
            }
        }
        return false;
    }

    private static DateTimeFormatter caseless(String pattern) {
        return new DateTimeFormatterBuilder().parseCaseInsensitive().appendPattern(pattern)
                .toFormatter(Locale.US);
    }
}
