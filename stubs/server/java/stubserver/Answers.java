// Stand-in for the app's transit web servers, written for tests and local runs: the answers of
// each endpoint, computed per request in the JSON shapes of the app's model classes
// (com.app.bart.model.*: "?xml" + "root", "@attr" names and {"#cdata-section": text} objects).
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.Clock;
import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Each endpoint method checks cmd case-insensitively and reads its parameters through
 * StandInServer.Request. It then builds a root that begins with the echoed uri and returns it
 * wrapped by envelope. A wrong cmd, eq, route or fare date is thrown as a 400
 * StandInServer.ApiError. "Now" always comes from clock, and the data from the network, the
 * timetable and the three JSON documents given at construction.
 */
final class Answers {

    /**
     * Estimates cover trains leaving from now up to, but not including, 75 minutes later.
     */
    private static final int ETD_WINDOW_MINUTES = 75;
    /**
     * At most this many estimates per destination; the earliest are kept because calls are sorted
     * before they are grouped.
     */
    private static final int ETD_PER_DESTINATION = 3;
    /**
     * stnsched lists departures from the requested time up to this many hours later.
     */
    private static final int STATION_SCHEDULE_HOURS = 4;
    /**
     * routesched lists at most this many trips.
     */
    private static final int LINE_SCHEDULE_TRAINS = 6;

    /**
     * Read at the start of each request; it is non-final and volatile, so a different clock, such
     * as a fixed one, can be set and is seen by threads that read it later.
     */
    volatile Clock clock = Clock.systemDefaultZone();
    private final Network net;
    private final Timetable timetable;
    /**
     * Held as given and read on every request; advisories and outages are filtered by their time
     * windows then, not here.
     */
    private final JsonObject fares, advisories, equipment;

    Answers(Network net, Timetable timetable, JsonObject fares, JsonObject advisories, JsonObject equipment) {
        this.net = net;
        this.timetable = timetable;
        this.fares = fares;
        this.advisories = advisories;
        this.equipment = equipment;
        // Each outage's station is looked up once at construction, so a station that does not
        // resolve fails here instead of on a later ets request.
        for (JsonElement e : equipment.getAsJsonArray("outages")) {
            net.station(Data.str(e.getAsJsonObject(), "station", "")); // fail early on bad data
        }
    }

    // ---- stn.aspx: cmd=stns | stninfo&orig= | stnaccess&orig= ----------------------------------

    JsonObject stations(StandInServer.Request r) {
        // Lower-casing lets "STNS" and "stns" both match; an unknown cmd ends in badCmd before
        // anything is added to the root.
        String cmd = r.required("cmd").toLowerCase(Locale.ROOT);
        JsonObject root = root(r);
        JsonObject stations = new JsonObject();
        if (cmd.equals("stns")) {
            JsonArray list = new JsonArray();
            // stns lists every station, in the iteration order of net.stations, with only the
            // basic fields.
            for (Network.Station s : net.stations.values()) {
                list.add(stationBasics(s));
            }
            stations.add("station", list);
        } else if (cmd.equals("stninfo")) {
            // stninfo and stnaccess both need orig, and both answer with one station object, not
            // an array.
            stations.add("station", stationInfo(net.station(r.required("orig"))));
        } else if (cmd.equals("stnaccess")) {
            stations.add("station", stationAccess(net.station(r.required("orig"))));
        } else {
            throw badCmd(cmd);
        }
        root.add("stations", stations);
        // Every answer but fare sends an empty message; fare puts its CO2 note there.
        root.addProperty("message", "");
        return envelope(root);
    }

    private JsonObject stationBasics(Network.Station s) {
        JsonObject o = new JsonObject();
        o.addProperty("name", s.name);
        o.addProperty("abbr", s.abbr);
        // Locale.US keeps the decimal separator a dot whatever the default locale; with six
        // places, 37.8 becomes "37.800000".
        o.addProperty("gtfs_latitude", String.format(Locale.US, "%.6f", s.lat));
        o.addProperty("gtfs_longitude", String.format(Locale.US, "%.6f", s.lon));
        o.addProperty("address", s.address);
        o.addProperty("city", s.city);
        o.addProperty("county", s.county);
        // The state is the same fixed value for every station.
        o.addProperty("state", "CA");
        o.addProperty("zipcode", s.zip);
        return o;
    }

    private JsonObject stationInfo(Network.Station s) {
        JsonObject o = stationBasics(s);
        List<String> lineNames = new ArrayList<>();
        // North is handled before South, so line names from northbound routes come first in the
        // intro.
        for (String dir : new String[]{"North", "South"}) {
            JsonArray routeIds = new JsonArray();
            JsonArray platforms = new JsonArray();
            for (Network.Route route : net.departingRoutes(s, dir)) {
                routeIds.add(route.routeId());
                // A platform shared by several routes in one direction is listed once, while
                // routeIds keeps one entry per route.
                if (!contains(platforms, route.platform())) {
                    platforms.add(route.platform());
                }
                String name = capitalized(route.line.color);
                // Names are collected over both directions without duplicates, so a line that runs
                // both ways is named once.
                if (!lineNames.contains(name)) {
                    lineNames.add(name);
                }
            }
            String key = dir.toLowerCase(Locale.ROOT);
            // The keys become north_routes, north_platforms, south_routes and south_platforms,
            // each wrapping its array as {"route": [...]} or {"platform": [...]}.
            o.add(key + "_routes", single("route", routeIds));
            o.add(key + "_platforms", single("platform", platforms));
        }
        o.addProperty("platform_info", "Northbound trains board on platform 1, southbound trains on platform 2.");
        // The count picks the wording: one line gives "served by the Red line.", and two give
        // "served by the Red, Yellow lines.".
        o.add("intro", cdata(s.name + " is served by the " + String.join(", ", lineNames)
                + (lineNames.size() == 1 ? " line." : " lines.")));
        // cross_street joins the station's exits with " / ".
        o.add("cross_street", cdata(String.join(" / ", Data.strings(s.facilities, "exits"))));
        return o;
    }

    private JsonObject stationAccess(Network.Station s) {
        JsonObject f = s.facilities;
        // A count missing from the facilities defaults to 0, so the matching flag is "0" and the
        // text falls back to its "none" wording.
        int parking = (int) Data.num(f, "parking", 0), racks = (int) Data.num(f, "bikeRacks", 0);
        int lockers = (int) Data.num(f, "lockers", 0);
        // Each of these needs the key present and set to true; a missing key counts as false.
        boolean bikeStation = f.has("bikeStation") && f.get("bikeStation").getAsBoolean();
        boolean carShare = f.has("carShare") && f.get("carShare").getAsBoolean();
        List<String> exits = Data.strings(f, "exits");
        JsonObject o = new JsonObject();
        o.addProperty("name", s.name);
        o.addProperty("abbr", s.abbr);
        // Each flag is the string "1" or "0", depending on whether its count is above zero.
        o.addProperty("@parking_flag", parking > 0 ? "1" : "0");
        o.addProperty("@bike_flag", racks > 0 ? "1" : "0");
        o.addProperty("@bike_station_flag", bikeStation ? "1" : "0");
        o.addProperty("@locker_flag", lockers > 0 ? "1" : "0");
        o.add("entering", cdata("Enter from " + String.join(" or ", exits)
                + ". Fare gates are on the concourse level."));
        // The count picks the wording: one exit gives "1 exit: A.", and three give "3 exits: A, B,
        // C.".
        o.add("exiting", cdata(exits.size() + (exits.size() == 1 ? " exit: " : " exits: ")
                + String.join(", ", exits) + "."));
        // The fee always has two decimals, so 3 becomes "3.00"; it shows only when the station has
        // parking.
        String fee = String.format(Locale.US, "%.2f", Data.num(f, "parkingFee", 0));
        // The fill time below counts whole steps of 150 spaces and is capped at 210 minutes. So
        // 100 spaces give 06:00, 400 spaces give 400/150 = 2 steps and 06:30, and 2,100 or more
        // give 09:30. It is empty when there is no parking.
        o.add("parking", cdata(parking > 0 ? parking + " parking spaces; daily fee $" + fee
                + " on weekdays, free on weekends." : "No station parking."));
        // A lot fills earlier the smaller it is: about 06:00 plus 15 minutes per 150 spaces.
        o.add("fill_time", cdata(parking > 0 ? "On weekdays the lot is usually full by "
                + LocalTime.of(6, 0).plusMinutes(Math.min(210, parking / 150 * 15)).format(Data.CLOCK)
                + "." : ""));
        o.add("car_share", cdata(carShare ? "Car share spaces are in the station lot." : ""));
        o.add("lockers", cdata(lockers > 0 ? lockers + " electronic bike lockers." : "No bike lockers."));
        o.add("bike_station_text", cdata(bikeStation ? "A staffed bike station is on the concourse." : ""));
        o.add("destinations", cdata(String.join(", ", Data.strings(f, "landmarks"))));
        List<String> buses = Data.strings(f, "buses");
        // transit_info is empty when there are no buses, even if the station has racks; otherwise
        // the rack count is added at the end.
        o.add("transit_info", cdata(buses.isEmpty() ? "" : "Connecting buses: " + String.join(", ", buses)
                + ". " + racks + " bike racks."));
        return o;
    }

    // ---- route.aspx: cmd=routes ---------------------------------------------------------------

    JsonObject routes(StandInServer.Request r) {
        // routes is the only cmd this endpoint accepts.
        String cmd = r.required("cmd").toLowerCase(Locale.ROOT);
        if (!cmd.equals("routes")) {
            throw badCmd(cmd);
        }
        JsonArray list = new JsonArray();
        // There is one entry per route, named and abbreviated by its first and last stations, e.g.
        // "A to B" with abbr "A-B".
        for (Network.Route route : net.routes()) {
            JsonObject o = new JsonObject();
            o.addProperty("name", route.first().name + " to " + route.last().name);
            o.addProperty("abbr", route.first().abbr + "-" + route.last().abbr);
            o.addProperty("routeID", route.routeId());
            o.addProperty("number", route.number);
            o.addProperty("hexcolor", route.line.hexcolor);
            o.addProperty("color", route.line.color);
            o.addProperty("direction", route.direction);
            list.add(o);
        }
        JsonObject root = root(r);
        // This is the timetable's schedule number, also reported by the fare and schedule answers.
        root.addProperty("sched_num", timetable.schedNum);
        root.add("routes", single("route", list));
        root.addProperty("message", "");
        return envelope(root);
    }

    // ---- etd.aspx: cmd=etd&orig=ABBR|ALL ------------------------------------------------------

    JsonObject departures(StandInServer.Request r) {
        String cmd = r.required("cmd").toLowerCase(Locale.ROOT);
        if (!cmd.equals("etd")) {
            throw badCmd(cmd);
        }
        // orig "all", in any case, selects every station; any other value is resolved through
        // net.station.
        String orig = r.required("orig");
        List<Network.Station> wanted = new ArrayList<>();
        if (orig.equalsIgnoreCase("all")) {
            wanted.addAll(net.stations.values());
        } else {
            wanted.add(net.station(orig));
        }
        // One clock reading serves every station, so an "all" answer is computed against a single
        // now.
        ZonedDateTime zNow = ZonedDateTime.now(clock);
        LocalDateTime now = zNow.toLocalDateTime();
        // Delays are worked out once per request, keyed by line id, and applied to every station.
        Map<String, Integer> delays = lineDelays(now);
        JsonArray stationList = new JsonArray();
        for (Network.Station s : wanted) {
            // Group the next trains by destination, each with its nearest estimates.
            List<Timetable.Call> calls = timetable.departures(s, null, now.minusMinutes(30),
                    now.plusMinutes(ETD_WINDOW_MINUTES));
            // The lookup starts 30 minutes back, so a train scheduled before now but delayed into
            // the window still shows. The delay is added to each call's time in place, and the
            // steps below measure and sort by this estimate.
            for (Timetable.Call c : calls) { // the estimate: scheduled time plus any line delay
                Integer delay = delays.get(c.trip.route.line.id);
                c.time = c.time.plusMinutes(delay == null ? 0 : delay);
            }
            // Sorting by estimated time makes the per-destination cap keep the nearest trains.
            calls.sort((a, b) -> a.time.compareTo(b.time));
            Map<Network.Station, JsonArray> byDest = new LinkedHashMap<>();
            for (Timetable.Call c : calls) {
                Network.Route route = c.trip.route;
                Integer delay = delays.get(route.line.id);
                long seconds = Duration.between(now, c.time).getSeconds();
                // This drops calls still in the past after their delay and those 75 or more
                // minutes ahead.
                if (seconds < 0 || seconds >= ETD_WINDOW_MINUTES * 60L) {
                    continue;
                }
                // Trains are grouped by the last station of their route, so different routes
                // ending at the same station share one list.
                JsonArray estimates = byDest.get(route.last());
                if (estimates == null) {
                    estimates = new JsonArray();
                    byDest.put(route.last(), estimates);
                }
                // A destination's list is created before this cap, so a destination appears once
                // any of its trains is in the window.
                if (estimates.size() >= ETD_PER_DESTINATION) {
                    continue;
                }
                boolean peak = timetable.isPeak(c.time);
                JsonObject e = new JsonObject();
                // Under a minute shows "Leaving"; otherwise whole minutes are shown, so 150
                // seconds gives "2".
                e.addProperty("minutes", seconds < 60 ? "Leaving" : String.valueOf(seconds / 60));
                e.addProperty("platform", route.platform());
                e.addProperty("direction", route.direction);
                // Peak trains are two cars longer than the line's usual count, judged at the
                // estimated time.
                e.addProperty("length", String.valueOf(route.line.cars + (peak ? 2 : 0)));
                e.addProperty("color", route.line.color);
                e.addProperty("hexcolor", route.line.hexcolor);
                e.addProperty("bikeflag", "1");
                // The delay is given in seconds: a 5-minute line delay gives "300".
                e.addProperty("delay", String.valueOf(delay == null ? 0 : delay * 60));
                e.addProperty("carflag", "0");
                e.addProperty("cancelflag", "0");
                e.addProperty("dynamicflag", "0");
                estimates.add(e);
            }
            List<Network.Station> dests = new ArrayList<>(byDest.keySet());
            // The output lists destinations by name, replacing the first-seen order of the
            // LinkedHashMap.
            dests.sort((a, b) -> a.name.compareTo(b.name));
            JsonArray etd = new JsonArray();
            for (Network.Station d : dests) {
                JsonObject item = new JsonObject();
                item.addProperty("destination", d.name);
                item.addProperty("abbreviation", d.abbr);
                item.addProperty("limited", "0");
                item.add("estimate", byDest.get(d));
                etd.add(item);
            }
            JsonObject st = new JsonObject();
            st.addProperty("name", s.name);
            st.addProperty("abbr", s.abbr);
            st.add("etd", etd);
            stationList.add(st);
        }
        JsonObject root = root(r);
        root.addProperty("@id", "1");
        root.addProperty("date", zNow.format(Data.DATE));
        // The date and time are those of the single clock reading the estimates were measured
        // against.
        root.addProperty("time", zNow.format(Data.CLOCK_SECONDS_ZONE));
        root.add("station", stationList);
        root.addProperty("message", "");
        return envelope(root);
    }

    /** Minutes of delay per line id from the delay advisories active at {@code now}. */
    private Map<String, Integer> lineDelays(LocalDateTime now) {
        // A line named by several active advisories keeps the largest delay, so 5 and 10 minutes
        // give 10.
        Map<String, Integer> delays = new HashMap<>();
        for (JsonElement e : advisories.getAsJsonArray("advisories")) {
            JsonObject a = e.getAsJsonObject();
            int minutes = (int) Data.num(a, "delayMinutes", 0);
            // An advisory adds nothing unless delayMinutes is positive and activeWindow gives a
            // window (not null) for now.
            if (minutes > 0 && Data.activeWindow(a, now, "start", "end") != null) {
                for (String line : Data.strings(a, "lines")) {
                    delays.put(line, Math.max(minutes, delays.containsKey(line) ? delays.get(line) : 0));
                }
            }
        }
        return delays;
    }

    // ---- bsa.aspx: cmd=bsa&orig=all|ABBR ------------------------------------------------------

    JsonObject advisories(StandInServer.Request r) {
        String cmd = r.required("cmd").toLowerCase(Locale.ROOT);
        if (!cmd.equals("bsa")) {
            throw badCmd(cmd);
        }
        // A missing or empty orig means all stations, and then station stays null.
        String orig = r.param("orig").isEmpty() ? "all" : r.param("orig");
        String station = orig.equalsIgnoreCase("all") ? null : net.station(orig).abbr;
        ZonedDateTime zNow = ZonedDateTime.now(clock);
        LocalDateTime now = zNow.toLocalDateTime();
        JsonArray bsa = new JsonArray();
        for (JsonElement e : advisories.getAsJsonArray("advisories")) {
            JsonObject a = e.getAsJsonObject();
            LocalDateTime[] window = Data.activeWindow(a, now, "start", "end");
            String at = Data.str(a, "station", "BART");
            // When a station is asked for, system-wide advisories (station "BART", also the
            // default when the field is missing) are kept along with that station's own. For
            // "all", every active advisory is kept.
            if (window == null || (station != null && !at.equals("BART") && !at.equals(station))) {
                continue;
            }
            JsonObject item = new JsonObject();
            item.addProperty("@id", Data.str(a, "id", ""));
            item.addProperty("station", at);
            item.addProperty("type", Data.str(a, "type", "NOTICE"));
            item.add("description", cdata(Data.str(a, "description", "")));
            item.add("sms_text", cdata(Data.str(a, "sms", "")));
            // Either end of the window may be absent, and then gives an empty string.
            item.addProperty("posted", window[0] == null ? "" : window[0].format(Data.DATE_TIME));
            item.addProperty("expires", window[1] == null ? "" : window[1].format(Data.DATE_TIME));
            bsa.add(item);
        }
        // When nothing is active, one placeholder item without id, type or times is sent, so the
        // list is never empty.
        if (bsa.size() == 0) {
            JsonObject item = new JsonObject();
            item.addProperty("station", station == null ? "BART" : station);
            item.add("description", cdata("No delays reported."));
            item.add("sms_text", cdata("No delays reported."));
            bsa.add(item);
        }
        JsonObject root = root(r);
        root.addProperty("date", zNow.format(Data.DATE));
        root.addProperty("time", zNow.format(Data.CLOCK_SECONDS_ZONE));
        root.add("bsa", bsa);
        root.addProperty("message", "");
        return envelope(root);
    }

    // ---- ets.aspx: cmd=status&eq=elevator|escalator -------------------------------------------

    JsonObject equipment(StandInServer.Request r) {
        String cmd = r.required("cmd").toLowerCase(Locale.ROOT);
        if (!cmd.equals("status")) {
            throw badCmd(cmd);
        }
        // eq is lower-cased and must be exactly elevator or escalator; an outage matches only when
        // its type equals that lower-case word.
        String eq = r.required("eq").toLowerCase(Locale.ROOT);
        if (!eq.equals("elevator") && !eq.equals("escalator")) {
            throw new StandInServer.ApiError(400, "Invalid eq: " + eq + " (use elevator or escalator)");
        }
        ZonedDateTime zNow = ZonedDateTime.now(clock);
        LocalDateTime now = zNow.toLocalDateTime();
        List<JsonObject> items = new ArrayList<>();
        for (JsonElement e : equipment.getAsJsonArray("outages")) {
            JsonObject o = e.getAsJsonObject();
            // Outages use "down" and "up" as their window bounds; a null window means the outage
            // is not active now.
            LocalDateTime[] window = Data.activeWindow(o, now, "down", "up");
            if (window == null || !eq.equals(Data.str(o, "type", ""))) {
                continue;
            }
            Network.Station s = net.station(Data.str(o, "station", ""));
            JsonObject item = new JsonObject();
            item.addProperty("name", s.name);
            item.addProperty("abbr", s.abbr);
            item.addProperty("latitude", String.format(Locale.US, "%.6f", s.lat));
            item.addProperty("longitude", String.format(Locale.US, "%.6f", s.lon));
            // The type appears three ways: "ELEVATOR" here, "Elevator" in eetype and "elevator" in
            // the wrapper key.
            item.addProperty("equipmenttype", eq.toUpperCase(Locale.ROOT));
            item.add("eetype", cdata(capitalized(eq)));
            item.add("location", cdata(Data.str(o, "location", "")));
            item.add("serviceto", cdata(Data.str(o, "serviceto", "")));
            item.add("eedirection", cdata(Data.str(o, "direction", "")));
            item.add("patrondesc", cdata(Data.str(o, "patrondesc", "")));
            item.addProperty("reason", Data.str(o, "reason", ""));
            item.addProperty("downtime", window[0] == null ? "" : window[0].format(Data.DATE_TIME));
            item.addProperty("estuptime", window[1] == null ? "" : window[1].format(Data.DATE_TIME));
            items.add(item);
        }
        // String.compareTo orders by character codes, so station names starting in upper case sort
        // before those in lower case.
        items.sort((a, b) -> a.get("name").getAsString().compareTo(b.get("name").getAsString()));
        JsonArray list = new JsonArray();
        for (JsonObject item : items) {
            list.add(item);
        }
        JsonObject root = root(r);
        root.addProperty("@id", "1");
        root.addProperty("date", zNow.format(Data.DATE));
        root.addProperty("time", zNow.format(Data.CLOCK_SECONDS_ZONE));
        // The key is the plural, so elevator gives {"elevators": {"elevator": [...]}}.
        root.add(eq + "s", single(eq, list));
        root.addProperty("message", "");
        return envelope(root);
    }

    // ---- sched.aspx: cmd=fare&orig=&dest=&date= -----------------------------------------------

    JsonObject fare(StandInServer.Request r) {
        String cmd = r.required("cmd").toLowerCase(Locale.ROOT);
        if (!cmd.equals("fare")) {
            throw badCmd(cmd);
        }
        Network.Station from = net.station(r.required("orig"));
        Network.Station to = net.station(r.required("dest"));
        // An absent date means today by clock.
        LocalDate date = Data.parseDate(r.param("date"), LocalDate.now(clock));
        JsonObject period = null;
        // Each period whose from date is not after the date replaces the one before, so the last
        // such period in array order is used. With periods listed oldest first, that is the latest
        // one in force.
        for (JsonElement e : fares.getAsJsonArray("periods")) {
            JsonObject p = e.getAsJsonObject();
            if (!LocalDate.parse(Data.str(p, "from", "")).isAfter(date)) {
                period = p;
            }
        }
        // A date before every period's start has no fare and is answered with a 400.
        if (period == null) {
            throw new StandInServer.ApiError(400, "No fares in force on " + date.format(Data.DATE));
        }
        double km = 0, clipper;
        // A ride to the same station charges the excursion fare and leaves km at 0, so the CO2
        // note reads 0.0 kg.
        if (from == to) {
            clipper = Data.num(fares, "excursion", 0);
        } else {
            List<Network.Station> path = net.shortestPath(from, to);
            km = Network.pathKm(path);
            clipper = rideFare(fares, period, path);
        }
        // The base fare is rounded to five cents here, and each class amount is rounded again
        // after its factor and extra.
        clipper = roundFare(clipper);
        JsonArray list = new JsonArray();
        double cashExtra = 0;
        for (JsonElement e : fares.getAsJsonArray("classes")) {
            JsonObject c = e.getAsJsonObject();
            // Each class is the base times its factor (default 1) plus its extra (default 0): a
            // 4.00 base with factor 0.5 gives 2.00, and with factor 1 and extra 0.50 it gives
            // 4.50.
            double amount = roundFare(clipper * Data.num(c, "factor", 1) + Data.num(c, "extra", 0));
            // cashExtra ends as the extra of the last class that has a positive one, or 0 if none
            // does; it is reported as discount.clipper.
            if (Data.num(c, "extra", 0) > 0) {
                cashExtra = Data.num(c, "extra", 0);
            }
            JsonObject item = new JsonObject();
            item.addProperty("@amount", money(amount));
            // doubleAmount is twice the already rounded amount, so it needs no rounding of its
            // own.
            item.addProperty("@doubleAmount", money(2 * amount));
            item.addProperty("@class", Data.str(c, "class", ""));
            item.addProperty("@name", Data.str(c, "name", ""));
            list.add(item);
        }
        JsonObject discount = new JsonObject();
        discount.addProperty("clipper", money(cashExtra));
        JsonObject trip = new JsonObject();
        trip.addProperty("fare", money(clipper));
        trip.add("discount", discount);
        JsonObject faresObj = new JsonObject();
        faresObj.addProperty("@level", "normal");
        faresObj.add("fare", list);
        JsonObject co2 = new JsonObject();
        co2.add("co2_emissions", cdata(String.format(Locale.US,
                "Riding instead of driving saves about %.1f kg of CO2 on this trip.",
                km * Data.num(fares, "co2KgSavedPerKm", 0))));
        JsonObject root = root(r);
        root.addProperty("origin", from.abbr);
        root.addProperty("destination", to.abbr);
        root.addProperty("sched_num", timetable.schedNum);
        root.add("trip", trip);
        root.add("fares", faresObj);
        // Unlike the other answers, message here is an object holding the CO2 note.
        root.add("message", co2);
        return envelope(root);
    }

    /**
     * fares.json's rule for a ride along this path: the period's fare by track length within its
     * bounds, plus the surcharges of its end stations and of the crossings it rides over.
     */
    static double rideFare(JsonObject fares, JsonObject period, List<Network.Station> path) {
        // The distance fare is clamped between the period's min and max (99 when absent). With
        // base 2.00 and 0.10 per km, 25 km gives 4.50, which stands between a min of 2.10 and a
        // max of 7.00; 60 km gives 8.00, which is cut to 7.00.
        double clipper = Math.max(Data.num(period, "min", 0), Math.min(Data.num(period, "max", 99),
                Data.num(period, "base", 0) + Data.num(period, "perKm", 0) * Network.pathKm(path)));
        // Surcharges of the first and last stations are added after the clamp, so they can raise
        // the fare past max; a station without one adds 0. path needs at least one station, since
        // both ends are read.
        JsonObject stationExtra = fares.getAsJsonObject("stationSurcharges");
        clipper += Data.num(stationExtra, path.get(0).abbr, 0)
                + Data.num(stationExtra, path.get(path.size() - 1).abbr, 0);
        for (JsonElement e : fares.getAsJsonArray("crossingSurcharges")) {
            List<String> between = Data.strings(e.getAsJsonObject(), "between");
            // Each hop between neighbouring path stations that are both listed in "between" adds
            // the amount, so a path riding two such hops pays it twice.
            for (int i = 1; i < path.size(); i++) {
                if (between.contains(path.get(i - 1).abbr) && between.contains(path.get(i).abbr)) {
                    clipper += Data.num(e.getAsJsonObject(), "amount", 0);
                }
            }
        }
        return clipper;
    }

    private static double roundFare(double amount) {
        // Rounds to the nearest 0.05 by working in twentieths: 2.12 gives 42.4, which rounds to 42
        // and back to 2.10, while 2.13 gives 42.6, then 43 and 2.15.
        return Math.round(amount * 20) / 20.0;
    }

    private static String money(double amount) {
        // Two decimals with a dot whatever the default locale, so 2.1 becomes "2.10".
        return String.format(Locale.US, "%.2f", amount);
    }

    // ---- schedule base, bartSchedule: cmd=routesched&route=N | cmd=stnsched&orig=ABBR ---------

    JsonObject schedule(StandInServer.Request r) {
        String cmd = r.required("cmd").toLowerCase(Locale.ROOT);
        ZonedDateTime zNow = ZonedDateTime.now(clock);
        // Date and time default to the clock's now when absent, and the answer echoes the date
        // used.
        LocalDate date = Data.parseDate(r.param("date"), zNow.toLocalDate());
        LocalTime time = Data.parseTime(r.param("time"), zNow.toLocalTime());
        JsonObject root = root(r);
        root.addProperty("date", date.format(Data.DATE));
        root.addProperty("sched_num", timetable.schedNum);
        // routesched and stnsched are the only cmds accepted; anything else is rejected after the
        // root has been built.
        if (cmd.equals("routesched")) {
            root.add("route", routeSchedule(r.required("route"), date, time));
        } else if (cmd.equals("stnsched")) {
            root.add("station", stationSchedule(net.station(r.required("orig")), date.atTime(time)));
        } else {
            throw badCmd(cmd);
        }
        root.addProperty("message", "");
        return envelope(root);
    }

    /** The next trains of a route that start on the date's service day at or after the time. */
    private JsonObject routeSchedule(String routeParam, LocalDate date, LocalTime time) {
        // "5", "route 5" and "ROUTE5" all reduce to "5" by upper-casing, dropping "ROUTE" and
        // trimming.
        String number = routeParam.toUpperCase(Locale.ROOT).replace("ROUTE", "").trim();
        Network.Route route = net.routesByNumber.get(number);
        if (route == null) {
            throw new StandInServer.ApiError(400, "Invalid route: " + routeParam);
        }
        // The time becomes minutes since midnight, e.g. 08:15 is 495.
        int minute = time.getHour() * 60 + time.getMinute();
        LocalDate serviceDate = date;
        if (minute < timetable.serviceDayStart) { // early morning: the service day of the day before
            // With a service day start of 180, a request at 01:30 (90) becomes 1530 on the
            // previous date, so that day's late trips still match.
            minute += 24 * 60;
            serviceDate = date.minusDays(1);
        }
        JsonArray trains = new JsonArray();
        for (Timetable.Trip trip : timetable.trips(route, serviceDate)) {
            // Trips that start before the time are skipped, and at most six are taken in the order
            // trips() returns them; the loop keeps going instead of breaking.
            if (trip.startMinute < minute || trains.size() >= LINE_SCHEDULE_TRAINS) {
                continue;
            }
            JsonArray stops = new JsonArray();
            for (int i = 0; i < route.stops.size(); i++) {
                LocalDateTime at = trip.at(i);
                JsonObject stop = new JsonObject();
                stop.addProperty("@station", route.stops.get(i).abbr);
                stop.addProperty("@origTime", at.format(Data.CLOCK));
                stop.addProperty("@bikeflag", "1");
                // The load is "2" for stop times in the peak and "1" otherwise.
                stop.addProperty("@load", timetable.isPeak(at) ? "2" : "1");
                stop.addProperty("@level", "normal");
                stops.add(stop);
            }
            JsonObject train = new JsonObject();
            // @index counts the listed trains from 1, while trainIdx is the trip's own index.
            train.addProperty("@index", String.valueOf(trains.size() + 1));
            train.addProperty("@trainId", trip.trainId());
            train.addProperty("@trainIdx", String.valueOf(trip.index));
            train.add("stop", stops);
            trains.add(train);
        }
        JsonObject o = new JsonObject();
        o.addProperty("@number", route.number);
        o.addProperty("@routeID", route.routeId());
        o.add("train", trains);
        return o;
    }

    /** Trains leaving the station in the hours after the requested date and time. */
    private JsonObject stationSchedule(Network.Station s, LocalDateTime from) {
        JsonArray items = new JsonArray();
        // The call is the same as in departures, here over the four hours after the requested date
        // and time, with no delays applied.
        for (Timetable.Call c : timetable.departures(s, null, from, from.plusHours(STATION_SCHEDULE_HOURS))) {
            Network.Route route = c.trip.route;
            JsonObject item = new JsonObject();
            item.addProperty("@line", route.routeId());
            item.addProperty("@trainHeadStation", route.last().name);
            item.addProperty("@origTime", c.time.format(Data.CLOCK));
            // destTime is the trip's time at the route's last stop, the head station named above.
            item.addProperty("@destTime", c.trip.at(route.stops.size() - 1).format(Data.CLOCK));
            item.addProperty("@trainIdx", String.valueOf(c.trip.index));
            item.addProperty("@bikeflag", "1");
            items.add(item);
        }
        JsonObject o = new JsonObject();
        o.addProperty("name", s.name);
        o.addProperty("abbr", s.abbr);
        o.add("item", items);
        return o;
    }

    // ---- shared shapes ------------------------------------------------------------------------

    /** {"?xml": {...}, "root": root} as every model class expects. */
    static JsonObject envelope(JsonObject root) {
        // The version and encoding attributes are fixed; the caller's root goes under "root"
        // unchanged.
        JsonObject xml = new JsonObject();
        xml.addProperty("@version", "1.0");
        xml.addProperty("@encoding", "utf-8");
        JsonObject o = new JsonObject();
        o.add("?xml", xml);
        o.add("root", root);
        return o;
    }

    /**
     * Text is wrapped as {"#cdata-section": text}, the shape the model classes read for CDATA
     * fields.
     */
    static JsonObject cdata(String text) {
        JsonObject o = new JsonObject();
        o.addProperty("#cdata-section", text);
        return o;
    }

    private static JsonObject root(StandInServer.Request r) {
        JsonObject root = new JsonObject();
        // Every answer's root starts by echoing the request's uri as CDATA.
        root.add("uri", cdata(r.uri));
        return root;
    }

    /**
     * Wraps a value under one key, e.g. single("route", [...]) gives {"route": [...]}.
     */
    private static JsonObject single(String name, JsonElement value) {
        JsonObject o = new JsonObject();
        o.add(name, value);
        return o;
    }

    private static boolean contains(JsonArray a, String value) {
        for (JsonElement e : a) {
            // Compares as strings, so the array must hold primitives; the platform arrays passed
            // here hold strings only.
            if (e.getAsString().equals(value)) {
                return true;
            }
        }
        return false;
    }

    private static String capitalized(String s) {
        // Upper-cases the first character and lower-cases the rest, so "RED" and "red" both give
        // "Red"; an empty string is returned as is.
        return s.isEmpty() ? s : s.substring(0, 1).toUpperCase(Locale.ROOT) + s.substring(1).toLowerCase(Locale.ROOT);
    }

    /**
     * Returns the error instead of throwing it, so callers write throw badCmd(cmd) and the
     * compiler knows the branch ends there.
     */
    private static StandInServer.ApiError badCmd(String cmd) {
        return new StandInServer.ApiError(400, "Invalid cmd: " + cmd);
    }
}
