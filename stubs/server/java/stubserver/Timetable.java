// Stand-in for the app's transit web servers, written for tests and local runs: the invented
// timetable (first/last train and headways per line and day type) and the trips it generates.
package stubserver;

import com.google.gson.JsonObject;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

final class Timetable {

    /** A train of a route on a service day; stop times are start + route offsets. */
    static final class Trip {
        Network.Route route;
        LocalDate serviceDate;
        int index;      // 1-based order of the trip on its service day
        int startMinute; // minutes past the service date's midnight, may exceed 24 h

        LocalDateTime at(int stopIndex) {
            return serviceDate.atStartOfDay().plusMinutes(startMinute + route.offsets[stopIndex]);
        }

        String trainId() {
            return route.number + "-" + index;
        }
    }

    /** A trip passing a station. */
    static final class Call {
        Trip trip;
        int stopIndex;
        LocalDateTime time;
    }

    final String schedNum;
    final int serviceDayStart;
    private final Network network;
    private final JsonObject json;
    private final List<LocalDate> holidays = new ArrayList<>();
    private final List<int[]> peaks = new ArrayList<>();

    Timetable(Network network, JsonObject json) {
        this.network = network;
        this.json = json;
        schedNum = Data.str(json, "sched_num", "1");
        serviceDayStart = Data.minutes(Data.str(json, "serviceDayStart", "03:00"));
        for (String d : Data.strings(json, "holidays")) {
            holidays.add(LocalDate.parse(d));
        }
        for (com.google.gson.JsonElement e : json.getAsJsonArray("peak")) {
            peaks.add(new int[]{Data.minutes(e.getAsJsonArray().get(0).getAsString()),
                    Data.minutes(e.getAsJsonArray().get(1).getAsString())});
        }
        for (Network.Line line : network.lines) {
            if (!json.getAsJsonObject("lines").has(line.id)) {
                throw new IllegalStateException("timetable has no entry for line " + line.id);
            }
        }
    }

    /** "weekday", "saturday" or "sunday" (holidays run the Sunday service). */
    String dayType(LocalDate serviceDate) {
        if (holidays.contains(serviceDate) || serviceDate.getDayOfWeek() == DayOfWeek.SUNDAY) {
            return "sunday";
        }
        return serviceDate.getDayOfWeek() == DayOfWeek.SATURDAY ? "saturday" : "weekday";
    }

    /** The service day a wall-clock time belongs to (before serviceDayStart: the day before). */
    LocalDate serviceDate(LocalDateTime t) {
        LocalDate d = t.toLocalDate();
        return t.getHour() * 60 + t.getMinute() < serviceDayStart ? d.minusDays(1) : d;
    }

    boolean isPeak(LocalDateTime t) {
        if (!"weekday".equals(dayType(serviceDate(t)))) {
            return false;
        }
        int m = t.getHour() * 60 + t.getMinute();
        for (int[] p : peaks) {
            if (m >= p[0] && m < p[1]) {
                return true;
            }
        }
        return false;
    }

    /** All trips of a route on a service day, in order; empty when the line does not run. */
    List<Trip> trips(Network.Route route, LocalDate serviceDate) {
        List<Trip> out = new ArrayList<>();
        JsonObject lineTimes = json.getAsJsonObject("lines").getAsJsonObject(route.line.id);
        String type = dayType(serviceDate);
        if (!lineTimes.has(type)) {
            return out;
        }
        JsonObject service = lineTimes.getAsJsonObject(type);
        int shift = "South".equals(route.direction) ? (int) Data.num(lineTimes, "reverseShift", 0) : 0;
        int first = Data.minutes(Data.str(service, "first", "05:00")) + shift;
        int last = Data.minutes(Data.str(service, "last", "24:00")) + shift;
        int headway = (int) Data.num(service, "headway", 15);
        int peakHeadway = (int) Data.num(service, "peakHeadway", headway);
        for (int t = first, i = 1; t <= last; i++) {
            Trip trip = new Trip();
            trip.route = route;
            trip.serviceDate = serviceDate;
            trip.index = i;
            trip.startMinute = t;
            out.add(trip);
            t += isPeak(serviceDate.atStartOfDay().plusMinutes(t)) ? peakHeadway : headway;
        }
        return out;
    }

    /**
     * Trains leaving a station (routes ending there excluded) at times in [from, to), sorted by
     * time; {@code routes} limits the routes looked at, null means all.
     */
    List<Call> departures(Network.Station station, List<Network.Route> routes,
                          LocalDateTime from, LocalDateTime to) {
        List<Call> out = new ArrayList<>();
        List<Network.Route> candidates = routes != null ? routes : network.departingRoutes(station, null);
        for (LocalDate d = serviceDate(from); !d.isAfter(serviceDate(to)); d = d.plusDays(1)) {
            for (Network.Route route : candidates) {
                int stop = route.stops.indexOf(station);
                if (stop < 0 || stop == route.stops.size() - 1) {
                    continue;
                }
                for (Trip trip : trips(route, d)) {
                    LocalDateTime at = trip.at(stop);
                    if (!at.isBefore(from) && at.isBefore(to)) {
                        Call c = new Call();
                        c.trip = trip;
                        c.stopIndex = stop;
                        c.time = at;
                        out.add(c);
                    }
                }
            }
        }
        Collections.sort(out, new Comparator<Call>() {
            public int compare(Call a, Call b) {
                int c = a.time.compareTo(b.time);
                return c != 0 ? c : a.trip.route.number.compareTo(b.trip.route.number);
            }
        });
        return out;
    }
}
