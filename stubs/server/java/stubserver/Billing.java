// Stand-in for the billing service (Braintree), written for tests and local runs: a plain
// stand-in, not a rebuild. It hands out client tokens, answers the configuration and the card
// tokenizing that Braintree's client calls, and decides each charge: declined, unless a test has
// set it paid (StandInServer.setPaid). Nothing is charged anywhere.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * The billing service under {@code /billing/}: the client token (see {@link #clientToken}) names
 * the configuration URL; Braintree's client GETs it, then POSTs cards to the clientApiUrl's
 * v1/payment_methods/credit_cards, which answers a nonce. The parking server turns a nonce into a
 * saved card ({@link #card}) and asks {@link #charge} before it takes any payment.
 * <ul>
 * <li>GET /billing/merchants/{id}/client_api/v1/configuration?authorizationFingerprint=...</li>
 * <li>POST /billing/merchants/{id}/client_api/v1/payment_methods/credit_cards</li>
 * </ul>
 */
final class Billing implements StandInServer.Endpoints {

    static final String MERCHANT = "standin_merchant";

    /** Whether charges go through; only a test's own call sets it (StandInServer.setPaid). */
    volatile boolean paid;

    private final Map<String, User> fingerprints = new HashMap<>();
    private final Map<String, Card> nonces = new HashMap<>();
    private long transactions;

    /** A tokenized card: what a nonce stands for until it is used once. */
    static final class Card {
        final User user;
        final String type, last4;

        Card(User user, String type, String last4) {
            this.user = user;
            this.type = type;
            this.last4 = last4;
        }
    }

    /**
     * A client token for the user, as the parking server hands it out: base64 JSON with the
     * configuration URL on the host the request came to, and a fingerprint standing for the user.
     */
    synchronized String clientToken(User user, StandInServer.Request r) {
        String fingerprint = UUID.randomUUID().toString().replace("-", "");
        fingerprints.put(fingerprint, user);
        JsonObject token = new JsonObject();
        token.addProperty("version", 2);
        token.addProperty("authorizationFingerprint", fingerprint);
        token.addProperty("configUrl", clientApiUrl(r) + "/v1/configuration");
        return Base64.getEncoder().encodeToString(token.toString().getBytes(StandardCharsets.UTF_8));
    }

    @Override
    public Object answer(StandInServer.Request r) {
        String base = "/billing/merchants/" + MERCHANT + "/client_api/v1/";
        if (r.method.equals("GET") && r.path.equals(base + "configuration")) {
            user(r.param("authorizationFingerprint"));
            JsonObject o = new JsonObject();
            o.addProperty("clientApiUrl", clientApiUrl(r));
            o.addProperty("assetsUrl", "");
            // The environment is always sandbox, and PayPal and 3-D Secure are always off, whereas
            // Braintree answers with each merchant's own settings.
            o.addProperty("environment", "sandbox");
            o.addProperty("merchantId", MERCHANT);
            o.add("challenges", new JsonArray());
            o.add("analytics", new JsonObject());
            o.addProperty("paypalEnabled", false);
            o.addProperty("threeDSecureEnabled", false);
            return o;
        }
        if (r.method.equals("POST") && r.path.equals(base + "payment_methods/credit_cards")) {
            return tokenize(r);
        }
        return null;
    }

    /** The card in the body, checked as a card network would, for a single-use nonce. */
    private JsonObject tokenize(StandInServer.Request r) {
        User user = user(r.field("authorizationFingerprint"));
        JsonObject card = r.json().has("creditCard") ? r.json().getAsJsonObject("creditCard") : new JsonObject();
        String number = Data.str(card, "number", "").replaceAll("[ -]", "");
        String type = type(number);
        if (type == null || !luhn(number)) {
            throw unprocessable("Credit card number is invalid");
        }
        String nonce = UUID.randomUUID().toString();
        String last4 = number.substring(number.length() - 4);
        synchronized (this) {
            nonces.put(nonce, new Card(user, type, last4));
        }
        JsonObject details = new JsonObject();
        details.addProperty("cardType", type);
        details.addProperty("lastTwo", last4.substring(2));
        details.addProperty("lastFour", last4);
        details.addProperty("bin", number.substring(0, 6));
        details.addProperty("expirationMonth", Data.str(card, "expirationMonth", ""));
        details.addProperty("expirationYear", Data.str(card, "expirationYear", ""));
        JsonObject o = new JsonObject();
        o.addProperty("type", "CreditCard");
        o.addProperty("nonce", nonce);
        o.addProperty("description", "ending in " + last4.substring(2));
        o.addProperty("consumed", false);
        o.add("details", details);
        JsonArray cards = new JsonArray();
        cards.add(o);
        JsonObject answer = new JsonObject();
        answer.add("creditCards", cards);
        return answer;
    }

    /** The card a nonce of this user stands for, used up; null when there is no such nonce. */
    synchronized Card card(String nonce, User user) {
        Card card = nonces.get(nonce);
        if (card == null || card.user != user) {
            return null;
        }
        nonces.remove(nonce);
        return card;
    }

    /**
     * Charges an amount; returns the processor's transaction id. Declined (HTTP 402, the parking
     * server's error form) unless the stand-in has been set paid.
     */
    synchronized String charge(String amount) {
        // Only the paid flag decides here. The amount only fills the message, unlike Braintree,
        // where the processor's response decides.
        if (!paid) {
            throw Parking.error(402, "Your payment of $" + amount + " was declined by the card issuer.");
        }
        transactions++;
        return "bt" + (100000 + transactions);
    }

    private synchronized User user(String fingerprint) {
        User user = fingerprints.get(fingerprint);
        if (user == null) {
            JsonObject error = new JsonObject();
            error.addProperty("message", "Authorization fingerprint is invalid");
            throw new StandInServer.ApiError(401, error);
        }
        return user;
    }

    private static String clientApiUrl(StandInServer.Request r) {
        return "http://" + r.header("Host") + "/billing/merchants/" + MERCHANT + "/client_api";
    }

    private static StandInServer.ApiError unprocessable(String message) {
        JsonObject inner = new JsonObject();
        inner.addProperty("message", message);
        JsonObject error = new JsonObject();
        error.add("error", inner);
        return new StandInServer.ApiError(422, error);
    }

    /** The card brand by its number's prefix, as Braintree names it; null when unknown. */
    private static String type(String number) {
        if (!number.matches("\\d{13,19}")) {
            return null;
        }
        int two = Integer.parseInt(number.substring(0, 2));
        int four = Integer.parseInt(number.substring(0, 4));
        // Only these four brands are known, so a Luhn-valid JCB, Diners Club or UnionPay number is
        // answered with 422 as invalid, though Braintree accepts those brands.
        if (number.startsWith("4")) {
            return "Visa";
        } else if ((two >= 51 && two <= 55) || (four >= 2221 && four <= 2720)) {
            return "MasterCard";
        } else if (two == 34 || two == 37) {
            return "American Express";
        } else if (four == 6011 || two == 65) {
            return "Discover";
        }
        return null;
    }

    private static boolean luhn(String number) {
        int sum = 0;
        for (int i = 0; i < number.length(); i++) {
            int d = number.charAt(number.length() - 1 - i) - '0';
            if (i % 2 == 1) {
                d = d * 2 > 9 ? d * 2 - 9 : d * 2;
            }
            sum += d;
        }
        return sum % 10 == 0;
    }
}
