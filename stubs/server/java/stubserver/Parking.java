// Stand-in for the app's parking server, written for tests and local runs: answers for the
// signed-in user from what the server keeps for them (User.parking).
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

/**
 * The parking server: parking_base_url = {@code /parking/}, and the paths BartApi starts with "/",
 * which Retrofit puts at the host root when it calls them through parking_base_url:
 * /users/deactivate, /purse/{id}/refill, /purchase/TAP (the /notifications/ paths, called the same
 * way, belong to the notifications server). Calls carry "Authorization: bearer TOKEN", a token of
 * the sign-in stand-in. Answers come wrapped {"statusCode":200,"message":"","data":...}; errors
 * as {"detail": text}.
 * <ul>
 * <li>GET /parking/users: the signed-in user's parking account</li>
 * <li>the account side ({@link #accountSide}): the day's programme status, licence plates, BART
 * employee id, wallet balance, carpool id and warnings, permit migration, Tap &amp; Go</li>
 * <li>POST /users/deactivate: a request to delete the account (refused while one is pending);
 * PATCH /parking/users/auth0/email {email}: the account's new sign-in address</li>
 * </ul>
 */
final class Parking implements StandInServer.Endpoints {

    private final Users users;
    private final ParkingPurchases purchases;
    /** Made-up programme hours, free days and carpool rules (programs.json). */
    private final JsonObject programs = Data.load("programs");
    /** Made-up wallet amounts (parking.json): purseThreshold, purseTopUp. */
    private final JsonObject parkingData = Data.load("parking");
    /** The next licence plate id the server gives. */
    private final AtomicLong nextPlateId = new AtomicLong(1_700_001);

    Parking(Users users, ParkingPurchases purchases) {
        this.users = users;
        this.purchases = purchases;
    }

    @Override
    public Object answer(StandInServer.Request r) {
        if (r.is("GET", "/parking/users")) {
            return ok(account(signedIn(r)));
        }
        // account jobs: deletion request, e-mail change
        if (r.is("POST", "/users/deactivate")) {
            return deactivate(signedIn(r));
        } else if (r.is("PATCH", "/parking/users/auth0/email")) {
            return changeEmail(signedIn(r), r.field("email"));
        }
        Object accountSide = accountSide(r);
        if (accountSide != null) {
            return accountSide;
        }
        return purchases.answer(r);
    }

    /** The account: what the server keeps for the user, over the values of a new account. */
    private JsonObject account(User user) {
        JsonObject o = new JsonObject();
        o.addProperty("sso_id", user.id);
        o.addProperty("email", user.email);
        o.add("phone_number", JsonNull.INSTANCE);
        o.addProperty("tap_and_go_subscriber_status", "unsubscribed");
        o.addProperty("pending_permit_migration", false);
        o.add("payment_tokens", new JsonArray());
        o.add("purses", new JsonArray());
        JsonObject vehicles = new JsonObject();
        vehicles.add("license_plates", new JsonArray());
        o.add("vehicle_information", vehicles);
        o.add("account_deactivate_request", JsonNull.INSTANCE);
        synchronized (user) {
            for (Map.Entry<String, JsonElement> e : user.parking.entrySet()) {
                o.add(e.getKey(), e.getValue().deepCopy());
            }
        }
        return o;
    }

    /**
     * Records a request to delete the account, answered {status, detail}; the account then shows
     * account_deactivate_request, and a second request is refused.
     */
    private JsonObject deactivate(User user) {
        synchronized (user) {
            if (user.parking.has("account_deactivate_request")) {
                throw error(400, "A request to delete this account is already being processed.");
            }
            JsonObject request = new JsonObject();
            request.addProperty("permits_cancelled_at", Users.DATE_TIME.format(Instant.now(users.clock)));
            user.parking.add("account_deactivate_request", request);
        }
        JsonObject o = new JsonObject();
        o.addProperty("status", "success");
        o.addProperty("detail", "Your request to delete the account has been received.");
        return o;
    }

    /** Changes the account's sign-in address, unless it is malformed or another account's. */
    private JsonObject changeEmail(User user, String email) {
        if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
            throw error(400, "Enter a valid email address.");
        }
        synchronized (users) {
            User other = users.byEmail(email);
            if (other != null && other != user) {
                throw error(400, "A user with this email address already exists.");
            }
            user.email = email;
        }
        return ok(account(user));
    }

    /** The signed-in user, or 401. */
    private User signedIn(StandInServer.Request r) {
        User user = users.bearer(r);
        if (user == null) {
            throw error(401, "Authentication credentials were not provided or have expired.");
        }
        return user;
    }

    // ---- The account side: what the Parking tab's own screens read and change ----

    /** The times of day the programmes show: "5:00 AM". */
    private static final DateTimeFormatter HOURS = DateTimeFormatter.ofPattern("h:mm a", Locale.US);

    /**
     * The account side of the parking server, or null when the request is none of it:
     * <ul>
     * <li>GET parkings/{date}/status and status_auth: the programmes' status (plus the signed-in
     * user's wallet and carpool data)</li>
     * <li>POST parkings/joinCarpool; GET users/carpool/violations (bare {total, data})</li>
     * <li>GET purse/balance</li>
     * <li>POST users/license_plate, PATCH users/license_plate/{id} (a plate's update_url, which the
     * app puts under parking_base_url), DELETE
     * users/license_plate/{id}</li>
     * <li>PATCH and DELETE users/bart_employee_id</li>
     * <li>GET permit/users_migration?confirm</li>
     * <li>PATCH users/{sso_id} {tap_and_go_parking: subscribe | unsubscribe}</li>
     * </ul>
     */
    private Object accountSide(StandInServer.Request r) {
        if (r.is("GET", "/parking/parkings/*/status")) {
            return ok(status(r.segment(2), null));
        } else if (r.is("GET", "/parking/parkings/*/status_auth")) {
            return ok(status(r.segment(2), signedIn(r)));
        } else if (r.is("POST", "/parking/parkings/joinCarpool")) {
            return ok(joinCarpool(signedIn(r)));
        } else if (r.is("GET", "/parking/users/carpool/violations")) {
            return violations(signedIn(r), r);
        } else if (r.is("GET", "/parking/purse/balance")) {
            return ok(purseBalance(signedIn(r)));
        } else if (r.is("POST", "/parking/users/license_plate")) {
            return ok(addPlates(signedIn(r), r.json()));
        } else if (r.is("PATCH", "/parking/users/license_plate/*")) {
            return ok(editPlate(signedIn(r), r.segment(3), r.json()));
        } else if (r.is("DELETE", "/parking/users/license_plate/*")) {
            return ok(switchPlate(signedIn(r), r.segment(3)));
        } else if (r.is("PATCH", "/parking/users/bart_employee_id")) {
            String id = r.field("bart_employee_id");
            if (!id.matches("[0-9]{7}")) {
                throw error(400, "A BART employee id has 7 digits.");
            }
            return ok(employeeId(signedIn(r), id));
        } else if (r.is("DELETE", "/parking/users/bart_employee_id")) {
            return ok(employeeId(signedIn(r), ""));
        } else if (r.is("GET", "/parking/permit/users_migration")) {
            return ok(migrate(signedIn(r), !"false".equals(r.param("confirm"))));
        } else if (r.is("PATCH", "/parking/users/*")) {
            return ok(tapAndGo(signedIn(r), r.segment(2), r.field("tap_and_go_parking")));
        }
        return null;
    }

    /**
     * Each programme's status now, by the server's clock (the app asks for its own today, the
     * server's): "Free" on a free day or holiday, else "Opens" within its hours and "Closed"
     * outside them; with a user, their wallet, carpool id and warnings too.
     */
    private JsonObject status(String date, User user) {
        try {
            LocalDate.parse(date);
        } catch (DateTimeParseException e) {
            throw error(400, "Not a date: " + date);
        }
        ZonedDateTime now = ZonedDateTime.now(users.clock);
        boolean holiday = Data.strings(programs, "holidays").contains(now.toLocalDate().toString());
        boolean weekend = Data.strings(programs, "freeDays").contains(now.getDayOfWeek().name());
        int minute = now.getHour() * 60 + now.getMinute();
        JsonObject o = new JsonObject();
        for (Map.Entry<String, JsonElement> e : programs.getAsJsonObject("hours").entrySet()) {
            JsonObject hours = e.getValue().getAsJsonObject();
            int open = Data.minutes(hours.get("open").getAsString());
            int close = Data.minutes(hours.get("close").getAsString());
            JsonObject p = new JsonObject();
            p.addProperty("status", holiday || weekend ? "Free" : minute >= open && minute < close ? "Opens" : "Closed");
            p.addProperty("openingTime", LocalTime.of(open / 60, open % 60).format(HOURS));
            p.addProperty("closingTime", LocalTime.of(close / 60, close % 60).format(HOURS));
            o.add(e.getKey(), p);
        }
        o.addProperty("isWeekend", weekend);
        o.addProperty("isHoliday", holiday);
        if (user != null) {
            JsonObject account = account(user);
            JsonObject purse = purse(account);
            JsonObject u = carpoolData(user, account);
            u.add("purse_id", purse == null ? JsonNull.INSTANCE : purse.get("purse_id"));
            u.addProperty("purse_balance", purse == null ? "0.00" : Data.str(purse, "purse_balance", "0.00"));
            o.add("userData", u);
        }
        return o;
    }

    /** The user's carpool id and warnings, as the status and joinCarpool answers give them. */
    private JsonObject carpoolData(User user, JsonObject account) {
        List<JsonObject> active = new ArrayList<>();
        for (JsonObject v : violations(account)) {
            if ("ACTV".equals(Data.str(v, "violation_status", ""))) {
                active.add(v);
            }
        }
        int allowed = (int) Data.num(programs, "maxViolationsAllowed", 2);
        JsonObject u = new JsonObject();
        u.addProperty("sso_id", user.id);
        u.add("user_carpool_id", account.has("user_carpool_id") ? account.get("user_carpool_id") : JsonNull.INSTANCE);
        u.addProperty("violationsDone", active.size());
        u.addProperty("maxViolationsAllowed", allowed);
        u.addProperty("violationMsg", String.format(Locale.US, Data.str(programs, "violationMsg", ""), active.size(), allowed));
        u.addProperty("carpoolBlockedMsg", Data.str(programs, "carpoolBlockedMsg", ""));
        u.add("recentViolationData", active.isEmpty() ? JsonNull.INSTANCE : active.get(0));
        u.addProperty("date_created", user.createdAt);
        u.addProperty("status", "ACTI");
        return u;
    }

    /** The user's carpool warnings (made up, kept as carpool_violations), latest first. */
    private static List<JsonObject> violations(JsonObject account) {
        List<JsonObject> list = new ArrayList<>();
        if (account.has("carpool_violations")) {
            for (JsonElement e : account.getAsJsonArray("carpool_violations")) {
                list.add(e.getAsJsonObject());
            }
        }
        list.sort((a, b) -> Data.str(b, "violation_date", "").compareTo(Data.str(a, "violation_date", "")));
        return list;
    }

    /** GET users/carpool/violations?limit&skip&sortOrder: a page of warnings, bare {total, data}. */
    private JsonObject violations(User user, StandInServer.Request r) {
        List<JsonObject> list = violations(account(user));
        if ("asc".equalsIgnoreCase(r.param("sortOrder"))) {
            Collections.reverse(list);
        }
        int skip = r.param("skip").isEmpty() ? 0 : Integer.parseInt(r.param("skip"));
        int limit = r.param("limit").isEmpty() ? 20 : Integer.parseInt(r.param("limit"));
        JsonArray page = new JsonArray();
        for (int i = skip; i < list.size() && i < skip + limit; i++) {
            page.add(list.get(i));
        }
        JsonObject o = new JsonObject();
        o.addProperty("total", String.valueOf(list.size()));
        o.add("data", page);
        o.addProperty("limit", String.valueOf(limit));
        o.addProperty("skipped", String.valueOf(skip));
        o.addProperty("status", "200");
        return o;
    }

    /** POST parkings/joinCarpool: the user's carpool id, a new one the first time. */
    private JsonObject joinCarpool(User user) {
        synchronized (users) {
            if (Data.str(user.parking, "user_carpool_id", "").isEmpty()) {
                long id = (long) Data.num(programs, "firstCarpoolId", 1);
                for (User u : users.all()) {
                    String other = Data.str(u.parking, "user_carpool_id", "").replaceAll("[^0-9]", "");
                    if (!other.isEmpty()) {
                        id = Math.max(id, Long.parseLong(other) + 1);
                    }
                }
                synchronized (user) {
                    user.parking.addProperty("user_carpool_id", "CP" + id);
                }
            }
        }
        return carpoolData(user, account(user));
    }

    /** The user's first wallet, or null. */
    private static JsonObject purse(JsonObject account) {
        JsonArray purses = account.getAsJsonArray("purses");
        return purses.size() == 0 ? null : purses.get(0).getAsJsonObject();
    }

    /** GET purse/balance: the wallet, and whether it is below the threshold that asks for a top-up. */
    private JsonObject purseBalance(User user) {
        JsonObject purse = purse(account(user));
        BigDecimal balance = ParkingPurchases.money(purse == null ? "0" : Data.str(purse, "purse_balance", "0"));
        String topUp = Data.str(parkingData, "purseTopUp", "25.00");
        JsonObject o = new JsonObject();
        o.add("purse_id", purse == null ? JsonNull.INSTANCE : purse.get("purse_id"));
        o.addProperty("purse_balance", ParkingPurchases.format(balance));
        o.addProperty("is_replenishment_required",
                balance.compareTo(ParkingPurchases.money(Data.str(parkingData, "purseThreshold", "5.00"))) < 0);
        o.addProperty("purse_replenishment_amount", topUp);
        o.addProperty("computed_replenishment_amount", topUp);
        return o;
    }

    /** The user's plates, kept in the account (the caller holds the user's lock). */
    private static JsonArray plates(User user) {
        if (!user.parking.has("vehicle_information")) {
            user.parking.add("vehicle_information", new JsonObject());
        }
        JsonObject vehicles = user.parking.getAsJsonObject("vehicle_information");
        if (!vehicles.has("license_plates")) {
            vehicles.add("license_plates", new JsonArray());
        }
        return vehicles.getAsJsonArray("license_plates");
    }

    private static JsonObject plate(JsonArray plates, String field, String value) {
        for (JsonElement e : plates) {
            if (Data.str(e.getAsJsonObject(), field, "").equalsIgnoreCase(value)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private static int activePlates(JsonArray plates) {
        int n = 0;
        for (JsonElement e : plates) {
            n += "INAC".equals(Data.str(e.getAsJsonObject(), "status", "")) ? 0 : 1;
        }
        return n;
    }

    /** The plate number of a request body's license_plates[0]. */
    private static String plateNumber(JsonElement plate) {
        String number = plate.isJsonObject() ? Data.str(plate.getAsJsonObject(), "plate_number", "").trim() : "";
        if (!number.matches("[A-Za-z0-9]{1,8}")) {
            throw error(400, "Enter a licence plate of up to 8 letters and digits.");
        }
        return number.toUpperCase(Locale.US);
    }

    /**
     * POST users/license_plate {license_plates: [{state_code, plate_number}]}: each new plate is
     * added, active; a migrated or deactivated one of the same number becomes active again; at
     * most 5 are active.
     */
    private JsonObject addPlates(User user, JsonObject body) {
        JsonArray asked = body.has("license_plates") && body.get("license_plates").isJsonArray()
                ? body.getAsJsonArray("license_plates") : new JsonArray();
        if (asked.size() == 0) {
            throw error(400, "license_plates is required.");
        }
        synchronized (user) {
            JsonArray plates = plates(user);
            for (JsonElement e : asked) {
                String number = plateNumber(e);
                JsonObject plate = plate(plates, "plate_number", number);
                if (plate != null && "ACTI".equals(Data.str(plate, "status", ""))) {
                    throw error(400, "The licence plate " + number + " is already on your account.");
                }
                if (plate == null || "INAC".equals(Data.str(plate, "status", ""))) {
                    if (activePlates(plates) >= 5) {
                        throw error(400, "You can't have more than 5 licence plates.");
                    }
                }
                if (plate == null) {
                    String id = String.valueOf(nextPlateId.getAndIncrement());
                    plate = new JsonObject();
                    plate.addProperty("id", id);
                    plate.addProperty("state_code", Data.str(e.getAsJsonObject(), "state_code", "CA"));
                    plate.addProperty("plate_number", number);
                    plate.addProperty("update_url", "/users/license_plate/" + id); // under parking_base_url
                    plates.add(plate);
                }
                plate.addProperty("status", "ACTI");
            }
            return user.parking.getAsJsonObject("vehicle_information").deepCopy();
        }
    }

    /** PATCH users/license_plate/{id} (a plate's update_url) {plate_number}: a plate's new number. */
    private JsonObject editPlate(User user, String id, JsonObject body) {
        String number = plateNumber(body);
        synchronized (user) {
            JsonArray plates = plates(user);
            JsonObject plate = plate(plates, "id", id);
            if (plate == null) {
                throw error(404, "Licence plate " + id + " was not found.");
            }
            JsonObject same = plate(plates, "plate_number", number);
            if (same != null && same != plate) {
                throw error(400, "The licence plate " + number + " is already on your account.");
            }
            plate.addProperty("plate_number", number);
            return user.parking.getAsJsonObject("vehicle_information").deepCopy();
        }
    }

    /**
     * DELETE users/license_plate/{id}: deactivates an active or migrated plate (status INAC), and
     * activates a deactivated one again (the app offers both on the same button).
     */
    private JsonObject switchPlate(User user, String id) {
        synchronized (user) {
            JsonArray plates = plates(user);
            JsonObject plate = plate(plates, "id", id);
            if (plate == null) {
                throw error(404, "Licence plate " + id + " was not found.");
            }
            if ("INAC".equals(Data.str(plate, "status", ""))) {
                if (activePlates(plates) >= 5) {
                    throw error(400, "You can't have more than 5 licence plates.");
                }
                plate.addProperty("status", "ACTI");
            } else {
                plate.addProperty("status", "INAC");
            }
            return user.parking.getAsJsonObject("vehicle_information").deepCopy();
        }
    }

    /** PATCH or DELETE users/bart_employee_id: kept in the sign-in profile's metadata too. */
    private JsonObject employeeId(User user, String id) {
        synchronized (user) {
            user.metadata.addProperty("bart_employee_id", id);
        }
        JsonObject metadata = new JsonObject();
        metadata.addProperty("bart_employee_id", id);
        JsonObject o = new JsonObject();
        o.add("user_metadata", metadata);
        return o;
    }

    /**
     * GET permit/users_migration?confirm=true: a pending permit migration ends; the migrated plates
     * become active and the phone number the user gave (the profile's mobile) the account's.
     */
    private JsonObject migrate(User user, boolean confirm) {
        synchronized (user) {
            if (!user.parking.has("pending_permit_migration") || !user.parking.get("pending_permit_migration").getAsBoolean()) {
                throw error(400, "There is no permit to migrate.");
            }
            if (confirm) {
                for (JsonElement e : plates(user)) {
                    if ("MIGRATED".equals(Data.str(e.getAsJsonObject(), "status", ""))) {
                        e.getAsJsonObject().addProperty("status", "ACTI");
                    }
                }
                if (!Data.str(user.metadata, "mobile", "").isEmpty()) {
                    user.parking.add("phone_number", user.metadata.get("mobile"));
                }
                user.parking.addProperty("pending_permit_migration", false);
            }
        }
        return account(user);
    }

    /** PATCH users/{sso_id} {tap_and_go_parking: subscribe | unsubscribe}: the user's own only. */
    private JsonObject tapAndGo(User user, String ssoId, String change) {
        if (!user.id.equals(ssoId)) {
            throw error(403, "You can change only your own account.");
        }
        if (!"subscribe".equals(change) && !"unsubscribe".equals(change)) {
            throw error(400, "tap_and_go_parking is subscribe or unsubscribe.");
        }
        synchronized (user) {
            user.parking.addProperty("tap_and_go_subscriber_status", change + "d");
        }
        return account(user);
    }

    static JsonObject ok(JsonElement data) {
        JsonObject o = new JsonObject();
        o.addProperty("statusCode", 200);
        o.addProperty("message", "");
        o.add("data", data);
        return o;
    }

    static StandInServer.ApiError error(int status, String detail) {
        JsonObject o = new JsonObject();
        o.addProperty("detail", detail);
        return new StandInServer.ApiError(status, o);
    }
}
