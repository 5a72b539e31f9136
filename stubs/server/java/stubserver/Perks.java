// Stand-in for the app's trip rewards (perks) server, written for tests and local runs: points,
// offers, surveys, campaigns and gift cards computed from the made-up perks.json and from what
// each member did (answers, redeems), kept in memory.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The perks server: perks_base_url = {@code /perks/}. Calls under user/, survey/ and a redeem
 * carry "Authorization: bearer TOKEN", a token of the sign-in stand-in, of a user whose profile has
 * is_incentive_subscribed. Answers come as {"data": ...}; errors as {"message": text}.
 * <ul>
 * <li>GET rewards/values, GET rewards (gift cards): no sign-in</li>
 * <li>GET user/points: the sum of the member's activities</li>
 * <li>GET user/offer (current offers), user/offers (past ones when active=false), user/survey (the
 * next unanswered survey, or {}), user/campaign (limit, skip), user/activities (skip, limit,
 * min/max_timestamp, min/max_points)</li>
 * <li>POST survey/{cid}/{qid} (form response), POST rewards/{id}/redeem (form value): each adds an
 * activity</li>
 * <li>PATCH user (first_name, last_name, cid, email); DELETE user: opts out, clearing the
 * profile's is_incentive_subscribed</li>
 * </ul>
 */
final class Perks implements StandInServer.Endpoints {

    private final Users users;
    private final JsonObject data;
    /** Per member (by user id): "activities" added, "answers" {qid: value}, "profile". */
    private final Map<String, JsonObject> members = new HashMap<>();

    Perks(Users users, JsonObject data) {
        this.users = users;
        this.data = data;
    }

    @Override
    public Object answer(StandInServer.Request r) {
        if (r.is("GET", "/perks/rewards/values")) {
            return ok(data.get("values").deepCopy());
        } else if (r.is("GET", "/perks/rewards")) {
            return ok(data.get("rewards").deepCopy());
        } else if (r.is("GET", "/perks/user/points")) {
            JsonObject o = new JsonObject();
            o.addProperty("points", points(member(r)));
            return ok(o);
        } else if (r.is("GET", "/perks/user/offer")) {
            member(r);
            return ok(offers(true, r));
        } else if (r.is("GET", "/perks/user/offers")) {
            member(r);
            return ok(offers(!"false".equals(r.param("active")), r));
        } else if (r.is("GET", "/perks/user/survey")) {
            JsonObject survey = nextSurvey(member(r));
            return ok(survey == null ? new JsonObject() : survey);
        } else if (r.is("GET", "/perks/user/campaign")) {
            member(r);
            return ok(campaigns(r));
        } else if (r.is("GET", "/perks/user/activities")) {
            return ok(activities(member(r), r));
        } else if (r.is("POST", "/perks/survey/*/*")) {
            return answerSurvey(member(r), r.segment(2), r.segment(3), r.field("response"));
        } else if (r.is("POST", "/perks/rewards/*/redeem")) {
            return redeem(member(r), r.segment(2), r.field("value"));
        } else if (r.is("PATCH", "/perks/user")) {
            return updateProfile(member(r), r.json());
        } else if (r.is("DELETE", "/perks/user")) {
            return optOut(member(r));
        }
        return null;
    }

    /** The signed-in member's state (401 without a sign-in, 403 when not subscribed). */
    private JsonObject member(StandInServer.Request r) {
        User user = users.bearer(r);
        if (user == null) {
            throw error(401, "Not signed in");
        }
        synchronized (user) {
            JsonElement subscribed = user.metadata.get("is_incentive_subscribed");
            if (subscribed == null || !subscribed.isJsonPrimitive() || !subscribed.getAsBoolean()) {
                throw error(403, "Not a member of the trip rewards program");
            }
        }
        synchronized (this) {
            return members.computeIfAbsent(user.id, id -> {
                JsonObject m = new JsonObject();
                m.addProperty("id", id);
                m.add("activities", new JsonArray());
                m.add("answers", new JsonObject());
                m.add("profile", new JsonObject());
                return m;
            });
        }
    }

    /** The starting activities and the member's own, newest first. */
    private synchronized JsonArray allActivities(JsonObject member) {
        List<JsonElement> all = new ArrayList<>();
        member.getAsJsonArray("activities").forEach(e -> all.add(e.deepCopy()));
        data.getAsJsonArray("activities").forEach(e -> all.add(e.deepCopy()));
        all.sort((a, b) -> instant(b).compareTo(instant(a)));
        JsonArray sorted = new JsonArray();
        all.forEach(sorted::add);
        return sorted;
    }

    private long points(JsonObject member) {
        long sum = 0;
        for (JsonElement e : allActivities(member)) {
            sum += e.getAsJsonObject().get("points").getAsLong();
        }
        return sum;
    }

    private JsonArray activities(JsonObject member, StandInServer.Request r) {
        Instant min = bound(r.param("min_timestamp"));
        Instant max = bound(r.param("max_timestamp"));
        JsonArray out = new JsonArray();
        for (JsonElement e : allActivities(member)) {
            Instant at = instant(e);
            long points = e.getAsJsonObject().get("points").getAsLong();
            if ((min == null || !at.isBefore(min)) && (max == null || !at.isAfter(max))
                    && inRange(points, r)) {
                out.add(e);
            }
        }
        return page(out, r);
    }

    /** Current offers (not yet expired by the server's clock), or past ones. */
    private JsonArray offers(boolean active, StandInServer.Request r) {
        LocalDateTime now = now();
        Instant min = bound(r.param("min_timestamp"));
        Instant max = bound(r.param("max_timestamp"));
        JsonArray out = new JsonArray();
        for (JsonElement e : data.getAsJsonArray("offers")) {
            JsonObject offer = e.getAsJsonObject();
            LocalDateTime expiration = LocalDateTime.parse(Data.str(offer, "expiration", ""));
            Instant at = expiration.atZone(users.clock.getZone()).toInstant();
            if (active != now.isAfter(expiration)
                    && (min == null || !at.isBefore(min)) && (max == null || !at.isAfter(max))
                    && (inRange(windowPoints(offer, "early"), r) || inRange(windowPoints(offer, "late"), r))) {
                out.add(offer.deepCopy());
            }
        }
        return page(out, r);
    }

    private static long windowPoints(JsonObject offer, String window) {
        JsonElement w = offer.get(window);
        return w == null || w.isJsonNull() ? 0 : w.getAsJsonObject().get("points").getAsLong();
    }

    /** Campaigns running now (start to end), by limit and skip. */
    private JsonArray campaigns(StandInServer.Request r) {
        LocalDateTime now = now();
        JsonArray out = new JsonArray();
        for (JsonElement e : data.getAsJsonArray("campaigns")) {
            JsonObject c = e.getAsJsonObject();
            if (!now.isBefore(LocalDateTime.parse(Data.str(c, "start", "")))
                    && !now.isAfter(LocalDateTime.parse(Data.str(c, "end", "")))) {
                out.add(c.deepCopy());
            }
        }
        return page(out, r);
    }

    /** The first survey, in the data's order, that the member hasn't answered and that runs now. */
    private JsonObject nextSurvey(JsonObject member) {
        LocalDateTime now = now();
        synchronized (this) {
            for (JsonElement e : data.getAsJsonArray("surveys")) {
                JsonObject s = e.getAsJsonObject();
                if (!member.getAsJsonObject("answers").has(Data.str(s, "qid", ""))
                        && !now.isAfter(LocalDateTime.parse(Data.str(s, "expiration", "")))) {
                    return s.deepCopy();
                }
            }
        }
        return null;
    }

    private JsonObject answerSurvey(JsonObject member, String cid, String qid, String response) {
        JsonObject survey = nextSurvey(member);
        if (survey == null || !Data.str(survey, "cid", "").equals(cid) || !Data.str(survey, "qid", "").equals(qid)) {
            throw error(404, "No open survey question " + cid + "/" + qid);
        }
        boolean known = false;
        for (JsonElement e : survey.getAsJsonArray("responses")) {
            known |= Data.str(e.getAsJsonObject(), "value", "").equals(response);
        }
        if (!known) {
            throw error(400, "Unknown response: " + response);
        }
        synchronized (this) {
            member.getAsJsonObject("answers").addProperty(qid, response);
            addActivity(member, "Survey: " + Data.str(survey, "survey", ""), survey.get("points").getAsLong());
        }
        return balance(member);
    }

    /** Redeems a gift card of a dollar value for its points, when the member has enough. */
    private JsonObject redeem(JsonObject member, String id, String value) {
        JsonObject card = null;
        for (JsonElement e : data.getAsJsonArray("rewards")) {
            if (Data.str(e.getAsJsonObject(), "id", "").equals(id)) {
                card = e.getAsJsonObject();
            }
        }
        if (card == null) {
            throw error(404, "No such reward: " + id);
        }
        long cost = -1;
        for (JsonElement e : data.getAsJsonArray("values")) {
            if (Data.str(e.getAsJsonObject(), "value", "").equals(value)
                    && Data.strings(card, "values").contains(value)) {
                cost = e.getAsJsonObject().get("points").getAsLong();
            }
        }
        if (cost < 0) {
            throw error(400, Data.str(card, "name", "") + " has no $" + value + " card");
        }
        synchronized (this) {
            if (points(member) < cost) {
                throw error(400, "Not enough points for a $" + value + " card");
            }
            addActivity(member, "Redeemed: $" + value + " " + Data.str(card, "name", "") + " gift card", -cost);
        }
        return balance(member);
    }

    private JsonObject updateProfile(JsonObject member, JsonObject body) {
        synchronized (this) {
            JsonObject profile = member.getAsJsonObject("profile");
            for (String key : new String[]{"first_name", "last_name", "cid", "email"}) {
                if (body.has(key)) {
                    profile.add(key, body.get(key).deepCopy());
                }
            }
            return ok(profile.deepCopy());
        }
    }

    /** Leaves the program: the sign-in profile's is_incentive_subscribed becomes false. */
    private JsonObject optOut(JsonObject member) {
        User user = users.byId(member.get("id").getAsString());
        synchronized (user) {
            user.metadata.addProperty("is_incentive_subscribed", false);
        }
        return ok(new JsonObject());
    }

    private void addActivity(JsonObject member, String description, long points) {
        JsonObject a = new JsonObject();
        a.addProperty("timestamp", Users.DATE_TIME.format(Instant.now(users.clock)));
        a.addProperty("description", description);
        a.addProperty("points", points);
        member.getAsJsonArray("activities").add(a);
    }

    private JsonObject balance(JsonObject member) {
        JsonObject o = new JsonObject();
        o.addProperty("points", points(member));
        return ok(o);
    }

    private LocalDateTime now() {
        return LocalDateTime.now(users.clock);
    }

    private static Instant instant(JsonElement activity) {
        return Instant.parse(activity.getAsJsonObject().get("timestamp").getAsString());
    }

    /** A filter's date-time (yyyy-MM-ddTHH:mm:ss, in the server clock's zone); null when absent. */
    private Instant bound(String value) {
        if (value.isEmpty()) {
            return null;
        }
        try {
            return ZonedDateTime.of(LocalDateTime.parse(value), users.clock.getZone()).toInstant();
        } catch (RuntimeException e) {
            throw error(400, "Invalid date: " + value);
        }
    }

    private static boolean inRange(long points, StandInServer.Request r) {
        return (r.param("min_points").isEmpty() || points >= Long.parseLong(r.param("min_points")))
                && (r.param("max_points").isEmpty() || points <= Long.parseLong(r.param("max_points")));
    }

    /** The items from "skip" on, at most "limit" of them. */
    private static JsonArray page(JsonArray items, StandInServer.Request r) {
        int skip = r.param("skip").isEmpty() ? 0 : Integer.parseInt(r.param("skip"));
        int limit = r.param("limit").isEmpty() ? items.size() : Integer.parseInt(r.param("limit"));
        JsonArray out = new JsonArray();
        for (int i = skip; i < items.size() && out.size() < limit; i++) {
            out.add(items.get(i));
        }
        return out;
    }

    static JsonObject ok(JsonElement data) {
        JsonObject o = new JsonObject();
        o.add("data", data);
        return o;
    }

    static StandInServer.ApiError error(int status, String message) {
        JsonObject o = new JsonObject();
        o.addProperty("message", message);
        return new StandInServer.ApiError(status, o);
    }
}
