// Stand-in for the app's parking server, written for tests and local runs: answers for the
// signed-in user from what the server keeps for them (User.parking).
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.util.Map;

/**
 * The parking server: parking_base_url = {@code /parking/}, and the paths BartApi starts with "/",
 * which Retrofit puts at the host root when it calls them through parking_base_url:
 * /users/deactivate, /purse/{id}/refill, /purchase/TAP (the /notifications/ paths, called the same
 * way, belong to the notifications server). Calls carry "Authorization: bearer TOKEN", a token of
 * the sign-in stand-in. Answers come wrapped {"statusCode":200,"message":"","data":...}; errors
 * as {"detail": text}.
 * <ul>
 * <li>GET /parking/users: the signed-in user's parking account</li>
 * </ul>
 */
final class Parking implements StandInServer.Endpoints {

    private final Users users;

    Parking(Users users) {
        this.users = users;
    }

    @Override
    public Object answer(StandInServer.Request r) {
        if (r.is("GET", "/parking/users")) {
            return ok(account(signedIn(r)));
        }
        return null;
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

    /** The signed-in user, or 401. */
    private User signedIn(StandInServer.Request r) {
        User user = users.bearer(r);
        if (user == null) {
            throw error(401, "Authentication credentials were not provided or have expired.");
        }
        return user;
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
