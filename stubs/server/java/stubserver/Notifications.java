// Stand-in for the app's notification-settings server, written for tests and local runs: keeps the
// settings each device (push token) registers, in memory, and lists them back.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.Instant;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * The notification settings of each device, at the host root (BartApp calls them through
 * parking_base_url with a leading "/"):
 * <ul>
 * <li>GET /notifications/{token}: the device's settings by type: ServiceAdvisory,
 * StationElevatorStatus, StationDepartures, StationParkingAvailability, News</li>
 * <li>POST /notifications/{token}: a new setting {notification_type, schedules[{day_of_the_week,
 * start_time, end_time}], origin_station_code, destination_station_code, program_type}</li>
 * <li>PATCH /notifications/{id}: replaces a setting's schedules, stations and parking type</li>
 * <li>DELETE /notifications/{id}</li>
 * </ul>
 * Answers to POST and PATCH come wrapped {"statusCode", "message", "data"}; errors as
 * {"detail": text}. Times are kept and listed as HH:mm:ss.
 */
final class Notifications implements StandInServer.Endpoints {

    static final List<String> TYPES = Arrays.asList("ServiceAdvisory", "StationElevatorStatus",
            "StationDepartures", "StationParkingAvailability", "News");
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("HH:mm:ss");

    private final Users users; // for the server's clock
    /** Push token to the device's settings, in the order they were added. */
    private final Map<String, List<JsonObject>> byToken = new LinkedHashMap<>();

    Notifications(Users users) {
        this.users = users;
    }

    @Override
    public synchronized Object answer(StandInServer.Request r) {
        if (r.is("GET", "/notifications/*")) {
            return list(r.segment(1));
        } else if (r.is("POST", "/notifications/*")) {
            JsonObject setting = new JsonObject();
            setting.addProperty("id", UUID.randomUUID().toString());
            setting.addProperty("notification_type", type(r.field("notification_type")));
            setting.addProperty("fcm_device_token", r.segment(1));
            setting.addProperty("date_created", now());
            fill(setting, r.json());
            byToken.computeIfAbsent(r.segment(1), t -> new ArrayList<>()).add(setting);
            return Parking.ok(setting);
        } else if (r.is("PATCH", "/notifications/*")) {
            JsonObject setting = find(r.segment(1));
            fill(setting, r.json());
            return Parking.ok(setting);
        } else if (r.is("DELETE", "/notifications/*")) {
            JsonObject setting = find(r.segment(1));
            byToken.get(setting.get("fcm_device_token").getAsString()).remove(setting);
            JsonObject o = new JsonObject();
            o.addProperty("detail", "Notification setting deleted.");
            return o;
        }
        return null;
    }

    private JsonObject list(String token) {
        JsonObject o = new JsonObject();
        for (String type : TYPES) {
            o.add(type, new JsonArray());
        }
        for (JsonObject setting : byToken.getOrDefault(token, new ArrayList<>())) {
            o.getAsJsonArray(setting.get("notification_type").getAsString()).add(setting.deepCopy());
        }
        return o;
    }

    /** Sets what a request may change: schedules, stations and parking type, as the type needs. */
    private void fill(JsonObject setting, JsonObject body) {
        String type = setting.get("notification_type").getAsString();
        String origin = Data.str(body, "origin_station_code", "").trim();
        String destination = Data.str(body, "destination_station_code", "").trim();
        String program = Data.str(body, "program_type", "").trim();
        boolean station = type.startsWith("Station");
        if (station && origin.isEmpty()) {
            throw Parking.error(400, "origin_station_code is required for " + type + ".");
        }
        if (type.equals("StationParkingAvailability") && program.isEmpty()) {
            throw Parking.error(400, "program_type is required for " + type + ".");
        }
        JsonArray schedules = new JsonArray();
        JsonElement days = body.get("schedules");
        for (JsonElement e : days != null && days.isJsonArray() ? days.getAsJsonArray() : new JsonArray()) {
            JsonObject day = e.getAsJsonObject();
            int weekday = day.has("day_of_the_week") ? day.get("day_of_the_week").getAsInt() : 0;
            if (weekday < 1 || weekday > 7) {
                throw Parking.error(400, "day_of_the_week must be from 1 to 7.");
            }
            JsonObject schedule = new JsonObject();
            schedule.addProperty("id", UUID.randomUUID().toString());
            schedule.addProperty("notification_id", setting.get("id").getAsString());
            schedule.addProperty("day_of_the_week", weekday);
            schedule.addProperty("start_time", time(Data.str(day, "start_time", "")));
            schedule.addProperty("end_time", time(Data.str(day, "end_time", "")));
            schedules.add(schedule);
        }
        if (schedules.size() == 0) {
            throw Parking.error(400, "At least one day is required.");
        }
        setting.addProperty("origin_station_code", station ? origin : null);
        setting.addProperty("destination_station_code",
                type.equals("StationDepartures") && !destination.isEmpty() ? destination : null);
        setting.addProperty("program_type", type.equals("StationParkingAvailability") ? program : null);
        setting.add("schedules", schedules);
        setting.addProperty("last_updated", now());
    }

    private JsonObject find(String id) {
        for (List<JsonObject> settings : byToken.values()) {
            for (JsonObject setting : settings) {
                if (setting.get("id").getAsString().equals(id)) {
                    return setting;
                }
            }
        }
        throw Parking.error(404, "Not found.");
    }

    private static String type(String type) {
        if (!TYPES.contains(type)) {
            throw Parking.error(400, "\"" + type + "\" is not a valid notification_type.");
        }
        return type;
    }

    /** "07:05" or "07:05:00" as "07:05:00". */
    private static String time(String text) {
        try {
            return LocalTime.parse(text.trim()).format(TIME);
        } catch (DateTimeParseException e) {
            throw Parking.error(400, "\"" + text + "\" is not a valid time (HH:mm).");
        }
    }

    private String now() {
        return Users.DATE_TIME.format(Instant.now(users.clock));
    }
}
