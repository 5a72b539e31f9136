// Stand-in for the app's transit web servers, written for tests and local runs: the invented
// network (stations, lines and their two directional routes) read from network.json.
package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

final class Network {

    static final class Station {
        String abbr, name, address, city, county, zip;
        double lat, lon;
        JsonObject facilities;
    }

    /** One line; it runs as two routes, northbound (stations in listed order) and southbound. */
    static final class Line {
        String id, color, hexcolor;
        int cars;
        List<Station> stations = new ArrayList<>();
        Route north, south;
    }

    /** One direction of a line, the unit that has a route number and a timetable. */
    static final class Route {
        Line line;
        String number, direction; // direction: "North" or "South"
        List<Station> stops = new ArrayList<>();
        int[] offsets; // minutes from the first stop to each stop

        String routeId() {
            return "ROUTE " + number;
        }

        Station first() {
            return stops.get(0);
        }

        Station last() {
            return stops.get(stops.size() - 1);
        }

        String platform() {
            return "North".equals(direction) ? "1" : "2";
        }
    }

    final Map<String, Station> stations = new LinkedHashMap<>();
    final List<Line> lines = new ArrayList<>();
    final Map<String, Route> routesByNumber = new LinkedHashMap<>();
    private final double speedKmh;
    private final int dwellMinutes;

    Network(JsonObject json) {
        speedKmh = Data.num(json, "speedKmh", 55);
        dwellMinutes = (int) Data.num(json, "dwellMinutes", 1);
        for (JsonElement e : json.getAsJsonArray("stations")) {
            JsonObject o = e.getAsJsonObject();
            Station s = new Station();
            s.abbr = Data.str(o, "abbr", "").toUpperCase(Locale.ROOT);
            s.name = Data.str(o, "name", s.abbr);
            s.address = Data.str(o, "address", "");
            s.city = Data.str(o, "city", "");
            s.county = Data.str(o, "county", "");
            s.zip = Data.str(o, "zip", "");
            s.lat = Data.num(o, "lat", 0);
            s.lon = Data.num(o, "lon", 0);
            s.facilities = o.has("facilities") ? o.getAsJsonObject("facilities") : new JsonObject();
            stations.put(s.abbr, s);
        }
        for (JsonElement e : json.getAsJsonArray("lines")) {
            JsonObject o = e.getAsJsonObject();
            Line line = new Line();
            line.id = Data.str(o, "id", "");
            line.color = Data.str(o, "color", "");
            line.hexcolor = Data.str(o, "hexcolor", "#888888");
            line.cars = (int) Data.num(o, "cars", 8);
            for (String abbr : Data.strings(o, "stations")) {
                Station s = stations.get(abbr);
                if (s == null) {
                    throw new IllegalStateException("line " + line.id + " lists unknown station " + abbr);
                }
                line.stations.add(s);
            }
            List<String> numbers = Data.strings(o, "numbers");
            List<Station> reversed = new ArrayList<>(line.stations);
            Collections.reverse(reversed);
            line.north = route(line, numbers.get(0), "North", line.stations);
            line.south = route(line, numbers.get(1), "South", reversed);
            lines.add(line);
        }
    }

    private Route route(Line line, String number, String direction, List<Station> stops) {
        Route r = new Route();
        r.line = line;
        r.number = number;
        r.direction = direction;
        r.stops.addAll(stops);
        r.offsets = new int[stops.size()];
        for (int i = 1; i < stops.size(); i++) {
            r.offsets[i] = r.offsets[i - 1] + runMinutes(stops.get(i - 1), stops.get(i));
        }
        routesByNumber.put(number, r);
        return r;
    }

    /** Running time between adjacent stations: track km at the network's speed, plus a dwell. */
    int runMinutes(Station a, Station b) {
        return (int) Math.round(trackKm(a, b) / speedKmh * 60) + dwellMinutes;
    }

    /** Track length between adjacent stations: the great-circle distance plus 15% for curves. */
    static double trackKm(Station a, Station b) {
        double dLat = Math.toRadians(b.lat - a.lat), dLon = Math.toRadians(b.lon - a.lon);
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(a.lat))
                * Math.cos(Math.toRadians(b.lat)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 1.15 * 2 * 6371.0 * Math.asin(Math.sqrt(h));
    }

    /** The track length of a path, station to station. */
    static double pathKm(List<Station> path) {
        double km = 0;
        for (int i = 1; i < path.size(); i++) {
            km += trackKm(path.get(i - 1), path.get(i));
        }
        return km;
    }

    Station station(String abbr) {
        Station s = stations.get(abbr.trim().toUpperCase(Locale.ROOT));
        if (s == null) {
            throw new StandInServer.ApiError(400, "Invalid station abbreviation: " + abbr);
        }
        return s;
    }

    List<Route> routes() {
        return new ArrayList<>(routesByNumber.values());
    }

    /** The routes that leave the station in a direction (a route ending there does not). */
    List<Route> departingRoutes(Station s, String direction) {
        List<Route> out = new ArrayList<>();
        for (Route r : routesByNumber.values()) {
            int i = r.stops.indexOf(s);
            if (i >= 0 && i < r.stops.size() - 1 && (direction == null || r.direction.equals(direction))) {
                out.add(r);
            }
        }
        return out;
    }

    /** Shortest path over the track between two stations (Dijkstra on km); the station list. */
    List<Station> shortestPath(Station from, Station to) {
        Map<Station, Double> dist = new HashMap<>();
        Map<Station, Station> prev = new HashMap<>();
        List<Station> open = new ArrayList<>(stations.values());
        for (Station s : open) {
            dist.put(s, Double.MAX_VALUE);
        }
        dist.put(from, 0.0);
        while (!open.isEmpty()) {
            Station best = open.get(0);
            for (Station s : open) {
                if (dist.get(s) < dist.get(best)) {
                    best = s;
                }
            }
            open.remove(best);
            if (best == to || dist.get(best) == Double.MAX_VALUE) {
                break;
            }
            for (Line line : lines) {
                int i = line.stations.indexOf(best);
                for (int j = i - 1; i >= 0 && j <= i + 1; j += 2) {
                    if (j < 0 || j >= line.stations.size()) {
                        continue;
                    }
                    Station n = line.stations.get(j);
                    double d = dist.get(best) + trackKm(best, n);
                    if (d < dist.get(n)) {
                        dist.put(n, d);
                        prev.put(n, best);
                    }
                }
            }
        }
        List<Station> path = new ArrayList<>();
        for (Station s = to; s != null; s = prev.get(s)) {
            path.add(0, s);
        }
        if (path.get(0) != from) {
            throw new StandInServer.ApiError(400, "No track between " + from.abbr + " and " + to.abbr);
        }
        return path;
    }
}
