// Stand-in for the app's servers, written for tests and local runs: the account holders, seeded
// from the made-up users.json, and the sign-in tokens that stand for them.
package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.Clock;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Every account, kept in memory: the sign-in stand-in creates them and hands out tokens; each
 * server finds the signed-in user of a request by its bearer token ({@link #bearer}).
 */
final class Users {

    /** The form of the profiles' dates: 2024-03-02T09:15:00.000Z */
    static final DateTimeFormatter DATE_TIME =
            DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").withZone(ZoneOffset.UTC);

    /** How long an access token lasts (the expires_in of the sign-in answers). */
    static final long TOKEN_SECONDS = 86400;

    /** The sign-in database connection: the login realm and the sign-up connection. */
    final String connection;
    volatile Clock clock = Clock.systemDefaultZone();

    private final Map<String, User> byId = new LinkedHashMap<>();
    private final Map<String, Token> accessTokens = new HashMap<>();
    private final Map<String, User> refreshTokens = new HashMap<>();

    private static final class Token {
        final User user;
        final Instant expires;

        Token(User user, Instant expires) {
            this.user = user;
            this.expires = expires;
        }
    }

    Users(JsonObject data) {
        connection = Data.str(data, "connection", "");
        for (JsonElement e : data.getAsJsonArray("users")) {
            JsonObject u = e.getAsJsonObject();
            User user = new User(u.get("user_id").getAsString(), u.get("email").getAsString(),
                    u.get("password").getAsString(), u.get("created_at").getAsString(),
                    u.getAsJsonObject("user_metadata").deepCopy(),
                    u.has("parking") ? u.getAsJsonObject("parking").deepCopy() : new JsonObject());
            byId.put(user.id, user);
        }
    }

    synchronized User byId(String id) {
        return byId.get(id);
    }

    /** The user with this e-mail address (in any case), or null. */
    synchronized User byEmail(String email) {
        for (User u : byId.values()) {
            if (u.email.equalsIgnoreCase(email.trim())) {
                return u;
            }
        }
        return null;
    }

    /** A new account, created now (by the server's clock); null when the e-mail is taken. */
    synchronized User add(String email, String password, JsonObject metadata) {
        if (byEmail(email) != null) {
            return null;
        }
        String id = "auth0|" + UUID.randomUUID().toString().replace("-", "").substring(0, 24);
        User user = new User(id, email.trim(), password, DATE_TIME.format(Instant.now(clock)), metadata, new JsonObject());
        byId.put(id, user);
        return user;
    }

    /** A new access token for the user, valid for {@link #TOKEN_SECONDS} from now. */
    synchronized String accessToken(User user) {
        String token = UUID.randomUUID().toString();
        accessTokens.put(token, new Token(user, Instant.now(clock).plusSeconds(TOKEN_SECONDS)));
        return token;
    }

    /** A new refresh token for the user; it lasts until the server stops. */
    synchronized String refreshToken(User user) {
        String token = UUID.randomUUID().toString();
        refreshTokens.put(token, user);
        return token;
    }

    /** The user a refresh token was given to, or null. */
    synchronized User refreshed(String refreshToken) {
        return refreshTokens.get(refreshToken);
    }

    /**
     * The signed-in user of a request: the one whose access token, not yet expired, comes in its
     * "Authorization: Bearer TOKEN" header (in any case); null when there is none.
     */
    synchronized User bearer(StandInServer.Request r) {
        String[] auth = r.header("Authorization").split(" +");
        Token token = auth.length == 2 && auth[0].equalsIgnoreCase("bearer") ? accessTokens.get(auth[1]) : null;
        return token == null || !Instant.now(clock).isBefore(token.expires) ? null : token.user;
    }
}
