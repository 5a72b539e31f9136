// Stand-in for the app's trip planner web server, written for tests and local runs: location
// search, trips and the routes of their walking, cycling and driving legs, computed per request
// from the invented network, timetable, fares and places (places.json).
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.Clock;
import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Serves plantrips_base_url_v2 = {@code http://127.0.0.1:PORT/plantrips/}:
 * <ul>
 * <li>location.name?input=: stations (StopLocation) and places (CoordLocation) whose names hold
 * every word of the input</li>
 * <li>trip: the trips between two ends (originExtId / originId / originCoordLat+Long, the same for
 * dest) at a date and time (searchForArrival=1: arriving by then), along the lines and times of
 * the timetable with at most one change (maxChange=0: none); a place end gets a walking, cycling
 * or driving leg by groupFilter; "context" pages to earlier or later trips (scrB, scrF)</li>
 * <li>gisroute?ctx=: the route and directions of a leg's GisRef</li>
 * </ul>
 * The app numbers the stations 900101, 900102, ... in the order of its station list, which is the
 * order of network.json.
 */
final class PlanTrips {

    static final String PREFIX = "/plantrips/";
    private static final int FIRST_EXT_ID = 900101;
    private static final int PAGE = 4;
    private static final int MAX_LOCATIONS = 10;
    private static final int TRANSFER_MINUTES = 2;
    private static final int SEARCH_HOURS = 12;
    private static final int ACCESS_STATIONS = 3;
    private static final int PARK_MINUTES = 3;
    private static final int BIKE_METRES = 8000, CAR_METRES = 16000, WALK_METRES = 1000;
    private static final double WALK_M_PER_MIN = 80, BIKE_M_PER_MIN = 250, CAR_M_PER_MIN = 500;
    private static final double METRES_PER_DEGREE = 111195;
    private static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("yyyy-MM-dd", Locale.US);
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("HH:mm:ss", Locale.US);
    private static final DateTimeFormatter STAMP = DateTimeFormatter.ofPattern("yyyyMMddHHmm", Locale.US);

    private static final PlanTrips PLANNER = new PlanTrips();

    /** A station or a place: an end of a trip or of a leg. */
    static final class Place {
        String name, type;
        double lat, lon;
        Network.Station station; // null for an address or point of interest
    }

    /** How a trip gets between one of its ends and a station; type null: the end is the station. */
    static final class Access {
        Network.Station station;
        String type;
        int minutes, metres;
    }

    /** One train ride: a trip of the timetable from one stop to a later one. */
    static final class Ride {
        Timetable.Trip trip;
        int board, alight;
    }

    static final class Journey {
        Access from, to;
        final List<Ride> rides = new ArrayList<>();
        LocalDateTime dep, arr;
    }

    private final Network net = new Network(Data.load("network"));
    private final Timetable timetable = new Timetable(net, Data.load("timetable"));
    private final JsonObject fares = Data.load("fares");
    private final List<Network.Station> stations = new ArrayList<>(net.stations.values());
    private final List<Place> places = new ArrayList<>();

    private PlanTrips() {
        for (Network.Station s : stations) {
            Place p = new Place();
            p.name = s.name + " BART";
            p.type = "ST";
            p.lat = s.lat;
            p.lon = s.lon;
            p.station = s;
            places.add(p);
        }
        for (JsonElement e : Data.load("places").getAsJsonArray("places")) {
            JsonObject o = e.getAsJsonObject();
            Place p = new Place();
            p.name = Data.str(o, "name", "");
            p.type = Data.str(o, "type", "ADR");
            p.lat = Data.num(o, "lat", 0);
            p.lon = Data.num(o, "lon", 0);
            places.add(p);
        }
    }

    static JsonObject answer(StandInServer.Request r, Clock clock) {
        if (!"GET".equals(r.method) && !"HEAD".equals(r.method)) {
            throw new StandInServer.ApiError(405, "Method not allowed: " + r.method);
        }
        switch (r.path.substring(PREFIX.length())) {
            case "location.name":
                return PLANNER.locations(r);
            case "trip":
                return PLANNER.trips(r, clock);
            case "gisroute":
                return PLANNER.gisRoute(r);
            default:
                throw new StandInServer.ApiError(404, "No such endpoint: " + r.path);
        }
    }

    // ---- location.name ------------------------------------------------------------------------

    private JsonObject locations(StandInServer.Request r) {
        String[] words = r.required("input").toLowerCase(Locale.ROOT).split("\\s+");
        JsonArray list = new JsonArray();
        for (Place p : places) {
            String name = p.name.toLowerCase(Locale.ROOT);
            boolean all = true;
            for (String w : words) {
                all &= name.contains(w);
            }
            if (all && list.size() < MAX_LOCATIONS) {
                JsonObject item = new JsonObject();
                item.add(p.station != null ? "StopLocation" : "CoordLocation", place(p));
                list.add(item);
            }
        }
        JsonObject body = new JsonObject();
        body.add("stopLocationOrCoordLocation", list);
        return body;
    }

    private JsonObject place(Place p) {
        JsonObject o = new JsonObject();
        o.addProperty("id", id(p));
        if (p.station != null) {
            o.addProperty("extId", extId(p.station));
        } else {
            o.addProperty("type", p.type);
        }
        o.addProperty("name", p.name);
        o.addProperty("lat", p.lat);
        o.addProperty("lon", p.lon);
        return o;
    }

    private String extId(Network.Station s) {
        return String.valueOf(FIRST_EXT_ID + stations.indexOf(s));
    }

    /** A location id: A=1 station (L= its extId), A=2 address, A=4 point of interest. */
    private String id(Place p) {
        return "A=" + (p.station != null ? 1 : "POI".equals(p.type) ? 4 : 2) + "@O=" + p.name
                + "@X=" + Math.round(p.lon * 1e6) + "@Y=" + Math.round(p.lat * 1e6) + "@"
                + (p.station != null ? "L=" + extId(p.station) + "@" : "");
    }

    private Place station(String extId) {
        int i;
        try {
            i = Integer.parseInt(extId.trim()) - FIRST_EXT_ID;
        } catch (NumberFormatException e) {
            i = -1;
        }
        if (i < 0 || i >= stations.size()) {
            throw new StandInServer.ApiError(400, "Unknown station: " + extId);
        }
        return places.get(i);
    }

    private Place fromId(String id) {
        Map<String, String> f = new HashMap<>();
        for (String part : id.split("@")) {
            int eq = part.indexOf('=');
            if (eq > 0) {
                f.put(part.substring(0, eq), part.substring(eq + 1));
            }
        }
        if (f.containsKey("L")) {
            return station(f.get("L"));
        }
        try {
            Place p = new Place();
            p.lon = Long.parseLong(f.get("X")) / 1e6;
            p.lat = Long.parseLong(f.get("Y")) / 1e6;
            p.type = "4".equals(f.get("A")) ? "POI" : "ADR";
            p.name = f.containsKey("O") ? f.get("O") : coordinates(p.lat, p.lon);
            return p;
        } catch (NumberFormatException e) {
            throw new StandInServer.ApiError(400, "Invalid location id: " + id);
        }
    }

    /** An end of the trip: "origin" or "dest", given as ExtId, Id or CoordLat + CoordLong. */
    private Place end(StandInServer.Request r, String end) {
        if (!r.param(end + "ExtId").isEmpty()) {
            return station(r.param(end + "ExtId"));
        }
        if (!r.param(end + "Id").isEmpty()) {
            return fromId(r.param(end + "Id"));
        }
        if (r.param(end + "CoordLat").isEmpty() || r.param(end + "CoordLong").isEmpty()) {
            throw new StandInServer.ApiError(400, "Missing " + end + ": give " + end + "ExtId, " + end
                    + "Id or " + end + "CoordLat and " + end + "CoordLong");
        }
        try {
            Place p = new Place();
            p.lat = Double.parseDouble(r.param(end + "CoordLat"));
            p.lon = Double.parseDouble(r.param(end + "CoordLong"));
            p.type = "ADR";
            p.name = coordinates(p.lat, p.lon);
            return p;
        } catch (NumberFormatException e) {
            throw new StandInServer.ApiError(400, "Invalid coordinates for " + end);
        }
    }

    private static String coordinates(double lat, double lon) {
        return String.format(Locale.US, "%.5f, %.5f", lat, lon);
    }

    // ---- trip ---------------------------------------------------------------------------------

    private JsonObject trips(StandInServer.Request r, Clock clock) {
        Place origin = end(r, "origin"), dest = end(r, "dest");
        if (origin.station != null && origin.station == dest.station) {
            throw new StandInServer.ApiError(400, "Origin and destination are the same station");
        }
        String[] modes = modes(r.param("groupFilter"));
        List<Access> froms = access(origin, modes[0], maxWalk(r.param("originWalk")), speed(r.param("originWalk")));
        List<Access> tos = access(dest, modes[1], maxWalk(r.param("destWalk")), speed(r.param("destWalk")));
        boolean direct = "0".equals(r.param("maxChange"));
        // BART is bit 7 of the products mask; without it no train of this network may be taken.
        boolean trains = r.param("products").isEmpty() || (parseLong(r.param("products"), "products") & 128) != 0;

        ZonedDateTime now = ZonedDateTime.now(clock);
        LocalDateTime at = Data.parseDate(r.param("date"), now.toLocalDate())
                .atTime(Data.parseTime(r.param("time"), now.toLocalTime()).withSecond(0).withNano(0));
        String context = r.param("context");
        boolean before = context.startsWith("B@");
        boolean arrival = context.isEmpty() && "1".equals(r.param("searchForArrival"));
        if (!context.isEmpty()) {
            try {
                at = LocalDateTime.parse(context.substring(2));
            } catch (RuntimeException e) {
                throw new StandInServer.ApiError(400, "Invalid context: " + context);
            }
            at = before ? at : at.plusMinutes(1);
        }
        LocalDateTime from = before || arrival ? at.minusHours(SEARCH_HOURS) : at;
        LocalDateTime to = before || arrival ? at : at.plusHours(SEARCH_HOURS);
        List<Journey> found = trains ? best(journeys(froms, tos, direct, from, to)) : new ArrayList<>();
        List<Journey> page = new ArrayList<>();
        for (Journey j : found) {
            if (!arrival || !j.arr.isAfter(at)) {
                page.add(j);
            }
        }
        page.sort(Comparator.comparing((Journey j) -> arrival ? j.arr : j.dep).thenComparing(j -> j.arr));
        page = before || arrival ? page.subList(Math.max(0, page.size() - PAGE), page.size())
                : page.subList(0, Math.min(PAGE, page.size()));
        page.sort(Comparator.comparing((Journey j) -> j.dep).thenComparing(j -> j.arr));

        JsonArray list = new JsonArray();
        for (Journey j : page) {
            list.add(trip(j, list.size(), origin, dest));
        }
        JsonObject body = new JsonObject();
        body.add("Trip", list);
        if (!page.isEmpty()) {
            body.addProperty("scrB", "B@" + page.get(0).dep);
            body.addProperty("scrF", "F@" + page.get(page.size() - 1).dep);
        }
        return body;
    }

    /** The leg types at the origin and at the destination end for a group filter. */
    private static String[] modes(String groupFilter) {
        switch (groupFilter) {
            case "":
            case "OEV":
            case "SCOOTER_OEV_SCOOTER": // the invented city has no scooter-sharing fleet: walk
                return new String[]{"WALK", "WALK"};
            case "BIKE_OEV_BIKE":
                return new String[]{"BIKE", "BIKE"};
            case "BIKEPARK_OEV_WALK":
                return new String[]{"BIKE", "WALK"};
            case "CARPARK_OEV_WALK":
                return new String[]{"PARK", "WALK"};
            default:
                throw new StandInServer.ApiError(400, "Invalid groupFilter: " + groupFilter);
        }
    }

    /** "1,0,MAX,SPEED" (originWalk, destWalk): MAX metres; SPEED is the % of normal walking time. */
    private static int maxWalk(String walk) {
        String[] p = walk.split(",");
        return p.length > 2 ? (int) parseLong(p[2], "walk distance") : WALK_METRES;
    }

    private static int speed(String walk) {
        String[] p = walk.split(",");
        return p.length > 3 ? (int) parseLong(p[3], "walk speed") : 100;
    }

    private static long parseLong(String value, String what) {
        try {
            return Long.parseLong(value.trim());
        } catch (NumberFormatException e) {
            throw new StandInServer.ApiError(400, "Invalid " + what + ": " + value);
        }
    }

    /** The nearest stations an end can reach by its leg type (a car needs a station car park). */
    private List<Access> access(Place end, String type, int maxWalk, int walkPercent) {
        List<Access> out = new ArrayList<>();
        if (end.station != null) {
            Access a = new Access();
            a.station = end.station;
            out.add(a);
            return out;
        }
        for (Network.Station s : stations) {
            int metres = streetMetres(end.lat, end.lon, s.lat, s.lon);
            boolean park = type.equals("PARK");
            if (metres > (park ? CAR_METRES : type.equals("BIKE") ? BIKE_METRES : maxWalk)
                    || (park && Data.num(s.facilities, "parking", 0) <= 0)) {
                continue;
            }
            Access a = new Access();
            a.station = s;
            a.type = type;
            a.metres = metres;
            double minutes = park ? metres / CAR_M_PER_MIN + PARK_MINUTES
                    : type.equals("BIKE") ? metres / BIKE_M_PER_MIN : metres / WALK_M_PER_MIN * walkPercent / 100;
            a.minutes = Math.max(1, (int) Math.ceil(minutes));
            out.add(a);
        }
        out.sort(Comparator.comparingInt(a -> a.minutes));
        return out.subList(0, Math.min(ACCESS_STATIONS, out.size()));
    }

    /** Length of the way along the streets: first east or west, then north or south. */
    private static int streetMetres(double lat1, double lon1, double lat2, double lon2) {
        return (int) Math.round(Math.abs(lat2 - lat1) * METRES_PER_DEGREE
                + Math.abs(lon2 - lon1) * METRES_PER_DEGREE * Math.cos(Math.toRadians(lat1)));
    }

    /**
     * Every journey leaving in [from, to): each first train from a reachable station, then either
     * its ride to a station the destination is reached from, or a change (of line) to the next
     * train that goes there.
     */
    private List<Journey> journeys(List<Access> froms, List<Access> tos, boolean direct,
                                   LocalDateTime from, LocalDateTime to) {
        List<Journey> out = new ArrayList<>();
        for (Access a : froms) {
            for (Access b : tos) {
                if (a.station == b.station) {
                    continue;
                }
                for (Network.Route r1 : net.routes()) {
                    int i1 = r1.stops.indexOf(a.station);
                    for (int j1 = i1 + 1; i1 >= 0 && j1 < r1.stops.size(); j1++) {
                        Network.Station x = r1.stops.get(j1);
                        List<Network.Route> seconds = new ArrayList<>();
                        for (Network.Route r2 : net.routes()) {
                            int i2 = r2.stops.indexOf(x), j2 = r2.stops.indexOf(b.station);
                            if (x != b.station && !direct && r2.line != r1.line && i2 >= 0 && j2 > i2) {
                                seconds.add(r2);
                            }
                        }
                        if (x != b.station && seconds.isEmpty()) {
                            continue;
                        }
                        for (Timetable.Call c : timetable.departures(a.station, Collections.singletonList(r1),
                                from.plusMinutes(a.minutes), to.plusMinutes(a.minutes))) {
                            if (x == b.station) {
                                out.add(journey(a, b, ride(c.trip, i1, j1), null));
                            }
                            for (Network.Route r2 : seconds) {
                                LocalDateTime t = c.trip.at(j1).plusMinutes(TRANSFER_MINUTES);
                                List<Timetable.Call> next = timetable.departures(x, Collections.singletonList(r2),
                                        t, t.plusHours(3));
                                if (!next.isEmpty()) {
                                    out.add(journey(a, b, ride(c.trip, i1, j1), ride(next.get(0).trip,
                                            next.get(0).stopIndex, r2.stops.indexOf(b.station))));
                                }
                            }
                        }
                    }
                }
            }
        }
        return out;
    }

    private static Ride ride(Timetable.Trip trip, int board, int alight) {
        Ride r = new Ride();
        r.trip = trip;
        r.board = board;
        r.alight = alight;
        return r;
    }

    private static Journey journey(Access from, Access to, Ride first, Ride second) {
        Journey j = new Journey();
        j.from = from;
        j.to = to;
        j.rides.add(first);
        if (second != null) {
            j.rides.add(second);
        }
        Ride last = j.rides.get(j.rides.size() - 1);
        j.dep = first.trip.at(first.board).minusMinutes(from.minutes);
        j.arr = last.trip.at(last.alight).plusMinutes(to.minutes);
        return j;
    }

    /** Drops each journey another one beats: leaving no earlier, arriving no later, changing no more (of equals, the first stays). */
    private static List<Journey> best(List<Journey> all) {
        List<Journey> out = new ArrayList<>();
        for (int i = 0; i < all.size(); i++) {
            Journey j = all.get(i);
            boolean beaten = false;
            for (int k = 0; k < all.size() && !beaten; k++) {
                Journey o = all.get(k);
                boolean asGood = k != i && !o.dep.isBefore(j.dep) && !o.arr.isAfter(j.arr)
                        && o.rides.size() <= j.rides.size();
                beaten = asGood && (o.dep.isAfter(j.dep) || o.arr.isBefore(j.arr)
                        || o.rides.size() < j.rides.size() || k < i);
            }
            if (!beaten) {
                out.add(j);
            }
        }
        return out;
    }

    private JsonObject trip(Journey j, int idx, Place origin, Place dest) {
        JsonArray legs = new JsonArray();
        Ride first = j.rides.get(0), last = j.rides.get(j.rides.size() - 1);
        LocalDateTime boardAt = first.trip.at(first.board), alightAt = last.trip.at(last.alight);
        if (j.from.type != null) {
            legs.add(accessLeg(legs.size(), j.from, origin, places.get(stations.indexOf(j.from.station)),
                    j.dep, boardAt));
        }
        int firstRide = legs.size();
        StringBuilder lines = new StringBuilder();
        for (Ride r : j.rides) {
            legs.add(rideLeg(legs.size(), r));
            lines.append('$').append(r.trip.trainId());
        }
        int lastRide = legs.size() - 1;
        if (j.to.type != null) {
            legs.add(accessLeg(legs.size(), j.to, places.get(stations.indexOf(j.to.station)), dest,
                    alightAt, j.arr));
        }
        JsonObject legList = new JsonObject();
        legList.add("Leg", legs);

        JsonObject fareSet = new JsonObject();
        fareSet.addProperty("fromLeg", firstRide);
        fareSet.addProperty("toLeg", lastRide);
        fareSet.add("fareItem", fareItems(first.trip.route.stops.get(first.board),
                last.trip.route.stops.get(last.alight), first.trip.serviceDate));
        JsonArray fareSets = new JsonArray();
        fareSets.add(fareSet);
        JsonObject tariff = new JsonObject();
        tariff.add("fareSetItem", fareSets);

        String recon = "T$" + id(origin) + "$" + id(dest) + "$" + j.dep.format(STAMP) + "$" + j.arr.format(STAMP) + lines;
        JsonObject o = new JsonObject();
        o.addProperty("idx", idx);
        o.addProperty("tripId", "C-" + idx);
        o.addProperty("ctxRecon", recon);
        o.addProperty("checksum", Integer.toHexString(recon.hashCode()));
        o.addProperty("duration", duration(j.dep, j.arr));
        o.add("LegList", legList);
        o.add("TariffResult", tariff);
        return o;
    }

    private JsonObject rideLeg(int idx, Ride r) {
        Network.Route route = r.trip.route;
        String name = route.line.color.substring(0, 1) + route.line.color.substring(1).toLowerCase(Locale.ROOT) + " line";
        JsonObject product = new JsonObject();
        product.addProperty("name", name);
        product.addProperty("line", route.line.id);
        product.addProperty("lineId", route.number + "(BART)");
        product.addProperty("operator", "BART");
        JsonArray products = new JsonArray();
        products.add(product);

        JsonArray stops = new JsonArray(), crd = new JsonArray();
        double km = 0;
        for (int k = r.board; k <= r.alight; k++) {
            Network.Station s = route.stops.get(k);
            JsonObject stop = stopPlace(s);
            stop.addProperty("routeIdx", k);
            if (k > r.board) {
                stop.addProperty("arrDate", r.trip.at(k).format(DATE));
                stop.addProperty("arrTime", r.trip.at(k).format(TIME));
                km += Network.trackKm(route.stops.get(k - 1), s);
            }
            if (k < r.alight) {
                stop.addProperty("depDate", r.trip.at(k).format(DATE));
                stop.addProperty("depTime", r.trip.at(k).format(TIME));
            }
            stops.add(stop);
            crd.add(s.lon);
            crd.add(s.lat);
        }
        JsonObject stopList = new JsonObject();
        stopList.add("Stop", stops);
        JsonObject leg = new JsonObject();
        leg.addProperty("idx", idx);
        leg.addProperty("type", "JNY");
        leg.addProperty("name", name);
        leg.addProperty("category", "CML");
        leg.addProperty("direction", route.last().name + " BART");
        leg.addProperty("duration", duration(r.trip.at(r.board), r.trip.at(r.alight)));
        leg.addProperty("dist", Math.round(km * 1000));
        leg.add("Origin", legEnd(places.get(stations.indexOf(route.stops.get(r.board))), r.trip.at(r.board)));
        leg.add("Destination", legEnd(places.get(stations.indexOf(route.stops.get(r.alight))), r.trip.at(r.alight)));
        leg.add("Product", products);
        leg.add("Stops", stopList);
        leg.add("PolylineGroup", polyline(crd));
        return leg;
    }

    private JsonObject stopPlace(Network.Station s) {
        JsonObject o = new JsonObject();
        o.addProperty("name", s.name + " BART");
        o.addProperty("extId", extId(s));
        o.addProperty("lat", s.lat);
        o.addProperty("lon", s.lon);
        return o;
    }

    /** A walking, cycling or driving leg; its GisRef names the way for gisroute. */
    private JsonObject accessLeg(int idx, Access a, Place from, Place to, LocalDateTime start, LocalDateTime end) {
        JsonObject gis = new JsonObject();
        gis.addProperty("ref", a.type + "|" + from.lat + "," + from.lon + "|" + to.lat + "," + to.lon + "|" + to.name);
        JsonObject leg = new JsonObject();
        leg.addProperty("idx", idx);
        leg.addProperty("type", a.type);
        leg.addProperty("name", a.type.equals("WALK") ? "Walk" : a.type.equals("BIKE") ? "Bike" : "Car");
        leg.addProperty("duration", duration(start, end));
        leg.addProperty("dist", a.metres);
        leg.add("Origin", legEnd(from, start));
        leg.add("Destination", legEnd(to, end));
        leg.add("GisRef", gis);
        return leg;
    }

    private JsonObject legEnd(Place p, LocalDateTime at) {
        JsonObject o = place(p);
        o.addProperty("type", p.type);
        o.addProperty("date", at.format(DATE));
        o.addProperty("time", at.format(TIME));
        return o;
    }

    private static JsonObject polyline(JsonArray crd) {
        JsonObject desc = new JsonObject();
        desc.add("crd", crd);
        JsonArray descs = new JsonArray();
        descs.add(desc);
        JsonObject group = new JsonObject();
        group.add("polylineDesc", descs);
        return group;
    }

    private static String duration(LocalDateTime from, LocalDateTime to) {
        long minutes = Duration.between(from, to).toMinutes();
        return "PT" + (minutes >= 60 ? minutes / 60 + "H" : "") + (minutes % 60 != 0 || minutes < 60 ? minutes % 60 + "M" : "");
    }

    /**
     * The fare of the ride from the first boarding to the last alighting station, one fare item a
     * fare class, prices in cents: fares.json's rule, as the transit server's fare answer.
     */
    private JsonArray fareItems(Network.Station from, Network.Station to, LocalDate date) {
        JsonObject period = null;
        for (JsonElement e : fares.getAsJsonArray("periods")) {
            if (!LocalDate.parse(Data.str(e.getAsJsonObject(), "from", "")).isAfter(date)) {
                period = e.getAsJsonObject();
            }
        }
        JsonArray items = new JsonArray();
        if (period == null) {
            return items;
        }
        double clipper = Answers.rideFare(fares, period, net.shortestPath(from, to));
        clipper = Math.round(clipper * 20) / 20.0;
        for (JsonElement e : fares.getAsJsonArray("classes")) {
            JsonObject c = e.getAsJsonObject();
            JsonObject item = new JsonObject();
            item.addProperty("name", Data.str(c, "name", ""));
            item.addProperty("price", (double) Math.round(
                    Math.round((clipper * Data.num(c, "factor", 1) + Data.num(c, "extra", 0)) * 20) / 20.0 * 100));
            item.addProperty("cur", "USD");
            items.add(item);
        }
        return items;
    }

    // ---- gisroute -----------------------------------------------------------------------------

    /**
     * The way of a leg from its GisRef ("TYPE|lat,lon|lat,lon|destination"): along the streets,
     * first east or west, then north or south, with a direction for each part. Its coordinates
     * are lon,lat pairs (lon,lat,0 triples for a drive to a car park).
     */
    private JsonObject gisRoute(StandInServer.Request r) {
        String[] f = r.required("ctx").split("\\|", 4);
        double[] a, b;
        try {
            a = latLon(f[1]);
            b = latLon(f[2]);
        } catch (RuntimeException e) {
            throw new StandInServer.ApiError(400, "Invalid ctx: " + r.param("ctx"));
        }
        String type = f[0], name = f.length > 3 ? f[3] : "";
        String verb = type.equals("PARK") ? "drive" : type.equals("BIKE") ? "ride" : "walk";
        double[][] points = {a, {a[0], b[1]}, b};
        JsonArray crd = new JsonArray();
        for (double[] p : points) {
            crd.add(p[1]);
            crd.add(p[0]);
            if (type.equals("PARK")) {
                crd.add(0);
            }
        }
        JsonArray segs = new JsonArray();
        int east = streetMetres(a[0], a[1], a[0], b[1]), north = streetMetres(a[0], b[1], b[0], b[1]);
        boolean toEast = b[1] > a[1], toNorth = b[0] > a[0];
        if (east > 0) {
            segs.add(seg(capitalised(verb) + (toEast ? " east" : " west") + " for " + east + " m", east, type));
        }
        if (north > 0) {
            String how = east > 0 ? "Turn " + (toEast == toNorth ? "left" : "right") + " and " + verb : capitalised(verb);
            segs.add(seg(how + (toNorth ? " north" : " south") + " for " + north + " m", north, type));
        }
        segs.add(seg("Arrive at " + name, 0, type));
        JsonObject route = new JsonObject();
        route.add("polylineGroup", polyline(crd));
        route.add("seg", segs);
        route.addProperty("dist", east + north);
        JsonObject leg = new JsonObject();
        leg.addProperty("type", type);
        leg.add("GisRoute", route);
        JsonArray legs = new JsonArray();
        legs.add(leg);
        JsonObject legList = new JsonObject();
        legList.add("Leg", legs);
        JsonObject trip = new JsonObject();
        trip.add("LegList", legList);
        JsonArray trips = new JsonArray();
        trips.add(trip);
        JsonObject body = new JsonObject();
        body.add("Trip", trips);
        return body;
    }

    private static double[] latLon(String s) {
        String[] p = s.split(",");
        return new double[]{Double.parseDouble(p[0]), Double.parseDouble(p[1])};
    }

    private static JsonObject seg(String text, int metres, String type) {
        JsonObject o = new JsonObject();
        o.addProperty("manTx", text);
        o.addProperty("dist", metres);
        o.addProperty("rType", type);
        return o;
    }

    private static String capitalised(String s) {
        return Character.toUpperCase(s.charAt(0)) + s.substring(1);
    }
}
