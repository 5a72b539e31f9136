// Stand-in for the app's servers, written for tests and local runs: one account holder, shared by
// the sign-in stand-in and the app's own servers (parking, rewards), which keep their state here.
package stubserver;

import com.google.gson.JsonObject;

/** One account: its sign-in profile, and what each server keeps for it. */
final class User {

    final String id;          // the sign-in user id ("auth0|u1001"): the "sub" of its tokens
    volatile String email;
    volatile String password;
    final String createdAt;
    /** The profile's user_metadata: names, mobile, and preferences (a JSON string). */
    final JsonObject metadata;
    /** The parking server's account: phone_number, tap_and_go_subscriber_status, ... */
    final JsonObject parking;

    User(String id, String email, String password, String createdAt, JsonObject metadata, JsonObject parking) {
        this.id = id;
        this.email = email;
        this.password = password;
        this.createdAt = createdAt;
        this.metadata = metadata;
        this.parking = parking;
    }
}
