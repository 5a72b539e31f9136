// Stand-in for the sign-in service (Auth0), written for tests and local runs: a plain
// username-and-password service over the users of users.json and those who sign up. Not a rebuild
// of the service: only the calls the app makes, with unsigned id tokens.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.util.Base64;
import java.util.Map;

/**
 * The sign-in service at com_auth0_domain:
 * <ul>
 * <li>POST /oauth/token: grant types password-realm (username, password, realm) and
 * refresh_token</li>
 * <li>GET /userinfo; GET and PATCH /api/v2/users/{id} (the signed-in user's own profile; PATCH
 * merges user_metadata)</li>
 * <li>POST /dbconnections/change_password (sends no e-mail: there is none to send)</li>
 * <li>POST /oauth/dbconnections/signup: bart_oauth_base_url's sign-up (BartApi.signUp)</li>
 * </ul>
 * Errors come as {"error": code, "error_description": text}; sign-up errors as
 * {"code", "description", "name", "statusCode"}.
 */
final class SignIn implements StandInServer.Endpoints {

    static final String PASSWORD_REALM = "http://auth0.com/oauth/grant-type/password-realm";

    private final Users users;

    SignIn(Users users) {
        this.users = users;
    }

    @Override
    public Object answer(StandInServer.Request r) {
        if (r.is("POST", "/oauth/token")) {
            return token(r);
        } else if (r.is("POST", "/oauth/dbconnections/signup")) {
            return signUp(r);
        } else if (r.is("GET", "/userinfo")) {
            return userInfo(signedIn(r));
        } else if (r.is("GET", "/api/v2/users/*")) {
            return profile(own(r));
        } else if (r.is("PATCH", "/api/v2/users/*")) {
            return updateMetadata(own(r), r.json().get("user_metadata"));
        } else if (r.is("POST", "/dbconnections/change_password")) {
            return changePassword(r);
        }
        return null;
    }

    private JsonObject token(StandInServer.Request r) {
        String grant = r.field("grant_type");
        User user;
        String refreshToken;
        // Neither grant checks client_id against a registered application, unlike Auth0, which
        // rejects an unknown client; here client_id only fills the id token's aud claim.
        if (PASSWORD_REALM.equals(grant)) {
            if (!users.connection.equals(r.field("realm"))) {
                throw error(400, "invalid_request", "Unknown connection: " + r.field("realm"));
            }
            user = users.byEmail(r.field("username"));
            if (user == null || !user.password.equals(r.field("password"))) {
                throw error(403, "invalid_grant", "Wrong email or password.");
            }
            // Every password sign-in gets a refresh token whatever the scope, unlike Auth0, which
            // issues one only when offline_access is requested.
            refreshToken = users.refreshToken(user);
        } else if ("refresh_token".equals(grant)) {
            refreshToken = r.field("refresh_token");
            user = users.refreshed(refreshToken);
            if (user == null) {
                throw error(403, "invalid_grant", "Unknown or invalid refresh token.");
            }
        } else {
            throw error(403, "unsupported_grant_type", "Grant type '" + grant + "' not allowed for the client.");
        }
        JsonObject o = new JsonObject();
        o.addProperty("access_token", users.accessToken(user));
        o.addProperty("refresh_token", refreshToken);
        o.addProperty("id_token", idToken(user, r.field("client_id")));
        o.addProperty("scope", r.field("scope"));
        o.addProperty("expires_in", Users.TOKEN_SECONDS);
        o.addProperty("token_type", "Bearer");
        return o;
    }

    /** An unsigned JWT ("alg": "none") naming the user, expiring with the access token. */
    private String idToken(User user, String clientId) {
        long now = Instant.now(users.clock).getEpochSecond();
        JsonObject header = new JsonObject();
        header.addProperty("alg", "none");
        header.addProperty("typ", "JWT");
        JsonObject claims = new JsonObject();
        claims.addProperty("iss", "stand-in");
        claims.addProperty("sub", user.id);
        claims.addProperty("aud", clientId);
        claims.addProperty("email", user.email);
        claims.addProperty("iat", now);
        claims.addProperty("exp", now + Users.TOKEN_SECONDS);
        Base64.Encoder b64 = Base64.getUrlEncoder().withoutPadding();
        return b64.encodeToString(header.toString().getBytes(StandardCharsets.UTF_8)) + "."
                + b64.encodeToString(claims.toString().getBytes(StandardCharsets.UTF_8)) + ".";
    }

    private JsonObject userInfo(User user) {
        JsonObject o = new JsonObject();
        o.addProperty("sub", user.id);
        o.addProperty("email", user.email);
        // email_verified is always false in this stub, unlike Auth0, which reports whether the
        // user has actually verified the address.
        o.addProperty("email_verified", false);
        o.addProperty("name", user.email);
        o.addProperty("nickname", user.email.substring(0, user.email.indexOf('@')));
        return o;
    }

    private JsonObject profile(User user) {
        JsonObject o = userInfo(user);
        o.remove("sub");
        o.addProperty("user_id", user.id);
        o.addProperty("created_at", user.createdAt);
        JsonObject identity = new JsonObject();
        identity.addProperty("provider", "auth0");
        identity.addProperty("user_id", user.id.substring(user.id.indexOf('|') + 1));
        identity.addProperty("connection", users.connection);
        identity.addProperty("isSocial", false);
        JsonArray identities = new JsonArray();
        identities.add(identity);
        o.add("identities", identities);
        synchronized (user) {
            o.add("user_metadata", user.metadata.deepCopy());
        }
        return o;
    }

    /** Merges the members of user_metadata into the user's (a null member removes one). */
    private JsonObject updateMetadata(User user, JsonElement metadata) {
        if (metadata == null || !metadata.isJsonObject()) {
            throw error(400, "invalid_body", "Payload validation error: user_metadata must be an object");
        }
        synchronized (user) {
            for (Map.Entry<String, JsonElement> e : metadata.getAsJsonObject().entrySet()) {
                if (e.getValue().isJsonNull()) {
                    user.metadata.remove(e.getKey());
                } else {
                    user.metadata.add(e.getKey(), e.getValue().deepCopy());
                }
            }
        }
        return profile(user);
    }

    private JsonElement changePassword(StandInServer.Request r) {
        if (!users.connection.equals(r.field("connection"))) {
            throw error(400, "bad.connection", "Connection does not exist");
        }
        if (r.field("email").isEmpty()) {
            throw error(400, "bad.email", "Missing email");
        }
        return new JsonPrimitive("We've just sent you an email to reset your password.");
    }

    private JsonObject signUp(StandInServer.Request r) {
        if (!users.connection.equals(r.field("connection"))) {
            throw signUpError("invalid_connection", "Connection does not exist");
        }
        String email = r.field("email");
        String password = r.field("password");
        if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+") || password.isEmpty()) {
            throw signUpError("invalid_signup", "A valid email and a password are required");
        }
        JsonElement metadata = r.json().get("user_metadata");
        JsonObject kept = new JsonObject();
        if (metadata != null && metadata.isJsonObject()) {
            for (Map.Entry<String, JsonElement> e : metadata.getAsJsonObject().entrySet()) {
                if (!e.getValue().isJsonNull()) {
                    kept.add(e.getKey(), e.getValue().deepCopy());
                }
            }
        }
        User user = users.add(email, password, kept);
        if (user == null) {
            throw signUpError("invalid_signup", "Invalid sign up");
        }
        JsonObject o = new JsonObject();
        o.addProperty("_id", user.id.substring(user.id.indexOf('|') + 1));
        o.addProperty("email", user.email);
        o.addProperty("email_verified", false);
        o.add("user_metadata", kept.deepCopy());
        return o;
    }

    /** The signed-in user, or 401. */
    private User signedIn(StandInServer.Request r) {
        User user = users.bearer(r);
        if (user == null) {
            throw error(401, "invalid_token", "Missing, unknown or expired access token");
        }
        return user;
    }

    /** The signed-in user when the path's id is theirs: a token reaches only its own profile. */
    private User own(StandInServer.Request r) {
        User user = signedIn(r);
        if (!user.id.equals(r.segment(3))) {
            throw error(403, "insufficient_scope", "A user may read and update only their own profile");
        }
        return user;
    }

    static StandInServer.ApiError error(int status, String code, String description) {
        JsonObject o = new JsonObject();
        o.addProperty("error", code);
        o.addProperty("error_description", description);
        return new StandInServer.ApiError(status, o);
    }

    private static StandInServer.ApiError signUpError(String code, String description) {
        JsonObject o = new JsonObject();
        o.addProperty("name", "BadRequestError");
        o.addProperty("code", code);
        o.addProperty("description", description);
        o.addProperty("statusCode", 400);
        return new StandInServer.ApiError(400, o);
    }
}
