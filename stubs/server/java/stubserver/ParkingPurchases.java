// Stand-in for the app's parking server, written for tests and local runs: what a user buys
// (parking, permits, the wallet), the waiting list, saved cards, receipts and history, computed
// from the made-up parking.json and kept per user while the server runs. Every charge goes
// through the billing stand-in (Billing), which declines unless a test has set it paid.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The parking server's purchase side, answering what {@link Parking} (the account side) leaves:
 * <ul>
 * <li>stations: GET stations[?program_type&permit_type], stations/{program_type}[?permit_type],
 * stationPermitFees/MONTHLY, stations/{code}/{program_type}/fee (stall range and fees)</li>
 * <li>buying parking: POST parkings/five_am | daily_parking | carpool (a reservation to pay), GET
 * users/carpool/validate/{id}, GET parkings/payments/token (a billing client token), POST
 * parkings/{type}{id}/payments (by card, or from the wallet with purse_id)</li>
 * <li>the wallet (purse): POST purse (a new wallet, loaded by card), purse/{type}{id} (a new
 * wallet that pays a reservation), purse/replenishment, and at the host root /purse/{id}/refill
 * and /purchase/TAP (a Tap &amp; Go parking paid from the wallet)</li>
 * <li>saved cards: POST users/payments (a billing nonce becomes a card), PATCH and DELETE
 * users/payments/{token}</li>
 * </ul>
 * Answers come in the parking server's forms ({@link Parking#ok}, errors {"detail": text}).
 */
final class ParkingPurchases implements StandInServer.Endpoints {

    static final DateTimeFormatter TIMESTAMP = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss", Locale.US);

    private final Users users;
    private final Billing billing;
    private final JsonObject data;
    private final Map<Integer, Station> stations = new LinkedHashMap<>();
    private final Map<String, Account> accounts = new HashMap<>();
    private long ids = 5000;

    /** One station's parking, from parking.json over the network's station. */
    static final class Station {
        int code;
        String abbr, name;
        double lat, lon;
        int stalls;
        BigDecimal dailyFee;
        List<String> programs;
        JsonObject json;
    }

    /** What the server keeps of one user's purchases. */
    static final class Account {
        final List<JsonObject> reservations = new ArrayList<>();
        final List<JsonObject> transactions = new ArrayList<>();
    }

    ParkingPurchases(Users users, Billing billing) {
        this.users = users;
        this.billing = billing;
        this.data = Data.load("parking");
        Network net = new Network(Data.load("network"));
        for (JsonElement e : data.getAsJsonArray("stations")) {
            JsonObject o = e.getAsJsonObject();
            Network.Station n = net.stations.get(Data.str(o, "abbr", ""));
            Station s = new Station();
            s.code = o.get("code").getAsInt();
            s.abbr = n.abbr;
            s.name = n.name;
            s.lat = n.lat;
            s.lon = n.lon;
            s.stalls = (int) Data.num(n.facilities, "parking", 0);
            s.dailyFee = money(Data.str(n.facilities, "parkingFee", "0"));
            s.programs = Data.strings(o, "programs");
            s.json = o;
            stations.put(s.code, s);
        }
    }

    @Override
    public Object answer(StandInServer.Request r) {
        List<String> p = r.segments;
        boolean root = !p.isEmpty() && !p.get(0).equals("parking");
        if (root) {
            if (r.is("POST", "/purse/*/refill")) {
                return Parking.ok(refill(signedIn(r), r.segment(1), r.json()));
            } else if (r.is("POST", "/purchase/TAP")) {
                return Parking.ok(tapPurchase(signedIn(r), r.json()));
            }
            return null;
        }
        if (r.is("GET", "/parking/stations") || r.is("GET", "/parking/stations/*")) {
            String program = p.size() == 3 ? r.segment(2) : r.param("program_type");
            return Parking.ok(stations(program, r.param("permit_type")));
        } else if (r.is("GET", "/parking/stationPermitFees/*")) {
            return Parking.ok(stations("PERM", r.segment(2)));
        } else if (r.is("GET", "/parking/stations/*/*/fee")) {
            signedIn(r);
            return Parking.ok(stall(station(r.segment(2)), r.segment(3)));
        } else if (r.is("GET", "/parking/users/carpool/validate/*")) {
            return Parking.ok(validateCarpool(signedIn(r), r.segment(4)));
        } else if (r.is("GET", "/parking/parkings/payments/token")) {
            return Parking.ok(new com.google.gson.JsonPrimitive(billing.clientToken(signedIn(r), r)));
        } else if (r.is("POST", "/parking/parkings/five_am")) {
            return Parking.ok(reserve(signedIn(r), "5AM", r.json()));
        } else if (r.is("POST", "/parking/parkings/daily_parking")) {
            return Parking.ok(reserve(signedIn(r), "DLY", r.json()));
        } else if (r.is("POST", "/parking/parkings/carpool")) {
            return Parking.ok(reserve(signedIn(r), "CARP", r.json()));
        } else if (r.is("POST", "/parking/parkings/*/payments")) {
            return Parking.ok(payReservation(signedIn(r), r.segment(2), r.json()));
        } else if (r.is("POST", "/parking/purse")) {
            return Parking.ok(topUp(signedIn(r), r.json(), true));
        } else if (r.is("POST", "/parking/purse/replenishment")) {
            return Parking.ok(topUp(signedIn(r), r.json(), false));
        } else if (r.is("POST", "/parking/purse/*")) {
            return Parking.ok(newPurseForReservation(signedIn(r), r.segment(2), r.json()));
        } else if (r.is("POST", "/parking/users/payments")) {
            return Parking.ok(addCard(signedIn(r), r.field("payment_method_nonce")));
        } else if (r.is("PATCH", "/parking/users/payments/*")) {
            return Parking.ok(updateCard(signedIn(r), r.segment(3), r.json()));
        } else if (r.is("DELETE", "/parking/users/payments/*")) {
            return Parking.ok(deleteCard(signedIn(r), r.segment(3)));
        }
        return null;
    }

    // ---- stations

    /** The stations of a program (and permit type: DAILY, EV, MONTHLY); all when none is named. */
    private JsonArray stations(String program, String permitType) {
        String wanted = "PERM".equals(program) && "EV".equals(permitType) ? "EV" : program;
        JsonArray out = new JsonArray();
        for (Station s : stations.values()) {
            if (!wanted.isEmpty() && !s.programs.contains(wanted)) {
                continue;
            }
            JsonObject o = new JsonObject();
            o.addProperty("station_code", s.code);
            o.addProperty("station_name", s.name);
            o.addProperty("bart_api_station_code", s.abbr);
            o.addProperty("latitude", String.valueOf(s.lat));
            o.addProperty("longitude", String.valueOf(s.lon));
            o.addProperty("daily_fee", format(s.dailyFee));
            o.addProperty("purse_fee", format(purseFee(s)));
            o.addProperty("purse_discount_amount", format(money(str("pursePayDiscount"))));
            o.addProperty("minutes_allowed_to_enter_fare_gate", (int) Data.num(data, "carpoolGateMinutes", 30));
            o.addProperty("payment_message", "Pay for stalls 1 to " + s.stalls + " at " + s.name
                    + "; the permit or receipt is checked by licence plate.");
            if ("PERM".equals(program)) {
                o.addProperty("permit_fee", format(permitFee(s, permitType.isEmpty() ? "MONTHLY" : permitType)));
                o.addProperty("has_waitlist", "MONTHLY".equals(permitType) && monthlyLeft(s) <= 0);
            }
            out.add(o);
        }
        return out;
    }

    /** A station's stalls and fees for a program: GET stations/{code}/{program}/fee. */
    private JsonObject stall(Station s, String program) {
        JsonObject o = new JsonObject();
        o.addProperty("daily_fee", format(s.dailyFee));
        o.addProperty("from_stall_number", 1);
        o.addProperty("to_stall_number", s.stalls);
        boolean open = s.programs.contains(program);
        o.addProperty("isAvail", open);
        o.addProperty("availMsg", open ? "" : s.name + " has no " + program + " parking.");
        o.addProperty("purse_fee", format(purseFee(s)));
        o.addProperty("purse_discount_amount", format(money(str("pursePayDiscount"))));
        o.addProperty("default_purse_replenishment_amount", str("purseTopUp"));
        return o;
    }

    private Station station(String code) {
        Station s = null;
        try {
            s = stations.get(Integer.parseInt(code));
        } catch (NumberFormatException ignored) {
            // not a number: no such station
        }
        if (s == null) {
            throw Parking.error(404, "No parking at station " + code + ".");
        }
        return s;
    }

    BigDecimal purseFee(Station s) {
        return s.dailyFee.subtract(money(str("pursePayDiscount"))).max(BigDecimal.ZERO);
    }

    /** The fee of one permit: a month (MONTHLY), or one day (DAILY, EV). */
    BigDecimal permitFee(Station s, String permitType) {
        switch (permitType) {
            case "MONTHLY":
                return money(Data.str(s.json, "monthlyFee", "0"));
            case "EV":
                return money(str("evPermitFee"));
            default:
                return money(str("dayPermitFee"));
        }
    }

    /** Monthly permits a station has left; bought ones are counted in ({@link #monthlySold}). */
    int monthlyLeft(Station s) {
        return (int) Data.num(s.json, "monthlyPermits", 0) - monthlySold(s);
    }

    int monthlySold(Station s) {
        return 0;
    }

    // ---- buying parking

    /** A carpool id given by a passenger: another user's (GET users/carpool/validate/{id}). */
    private JsonObject validateCarpool(User user, String carpoolId) {
        User passenger = carpoolUser(carpoolId);
        if (passenger == null) {
            throw Parking.error(404, "Carpool ID " + carpoolId + " is not valid.");
        }
        if (passenger == user) {
            throw Parking.error(400, "Enter the carpool ID of your passenger, not your own.");
        }
        JsonObject o = new JsonObject();
        o.addProperty("user_carpool_id", carpoolId);
        o.addProperty("status", "ACTIVE");
        return o;
    }

    private User carpoolUser(String carpoolId) {
        for (User u : users.all()) {
            synchronized (u) {
                if (!carpoolId.isEmpty() && carpoolId.equalsIgnoreCase(Data.str(u.parking, "user_carpool_id", ""))) {
                    return u;
                }
            }
        }
        return null;
    }

    /** A reservation of a stall for today, to be paid: POST parkings/five_am | daily_parking | carpool. */
    private JsonObject reserve(User user, String program, JsonObject body) {
        Station s = station(Data.str(body, "station_code", ""));
        if (!s.programs.contains(program)) {
            throw Parking.error(400, s.name + " has no " + programName(program) + ".");
        }
        long stall = body.has("stall_number") && !body.get("stall_number").isJsonNull()
                ? body.get("stall_number").getAsLong() : 0;
        if (stall < 1 || stall > s.stalls) {
            throw Parking.error(400, "Stall " + stall + " is not a stall of " + s.name
                    + " (1 to " + s.stalls + ").");
        }
        String today = today().toString();
        synchronized (this) {
            for (Account a : accounts.values()) {
                for (JsonObject o : a.reservations) {
                    if (o.get("paid").getAsBoolean() && o.get("station_code").getAsInt() == s.code
                            && o.get("stall_number").getAsLong() == stall && o.get("date").getAsString().equals(today)) {
                        throw Parking.error(400, "Stall " + stall + " at " + s.name + " is already paid for today.");
                    }
                }
            }
        }
        String passenger = Data.str(body, "user_carpool_id_passenger", "");
        if ("CARP".equals(program)) {
            validateCarpool(user, passenger);
        }
        JsonObject o = new JsonObject();
        o.addProperty("program_type", program);
        o.addProperty("station_code", s.code);
        o.addProperty("stall_number", stall);
        String idKey = "5AM".equals(program) ? "five_am_id" : "DLY".equals(program) ? "daily_parking_id" : "carpool_id";
        synchronized (this) {
            o.addProperty(idKey, String.valueOf(++ids));
            o.addProperty("id", String.valueOf(ids));
            o.addProperty("sso_id", user.id);
            o.addProperty("sso_id_payee", user.id);
            if ("CARP".equals(program)) {
                o.addProperty("user_carpool_id_passenger", passenger);
            }
            o.addProperty("timestamp", now());
            o.addProperty("date", today);
            o.addProperty("paid", false);
            account(user).reservations.add(o);
        }
        JsonObject answer = o.deepCopy();
        answer.remove("paid");
        answer.remove("date");
        answer.remove("id");
        return answer;
    }

    /** The user's unpaid reservation that a payment path names: "5AM12", "DLY7", "CARP3". */
    private synchronized JsonObject unpaid(User user, String type) {
        for (JsonObject o : account(user).reservations) {
            if (type.equals(o.get("program_type").getAsString() + o.get("id").getAsString())) {
                if (o.get("paid").getAsBoolean()) {
                    throw Parking.error(400, "This parking is already paid.");
                }
                return o;
            }
        }
        return null;
    }

    /**
     * Pays a reservation (or a permit: {@link #payPermit}) named by the path: by card (token or
     * nonce), or from the wallet when purse_id is given.
     */
    private JsonObject payReservation(User user, String type, JsonObject body) {
        JsonObject reservation = unpaid(user, type);
        if (reservation == null) {
            return payPermit(user, type, body);
        }
        Station s = station(reservation.get("station_code").getAsString());
        String program = reservation.get("program_type").getAsString();
        JsonObject t;
        if (!Data.str(body, "purse_id", "").isEmpty()) {
            t = payFromPurse(user, Data.str(body, "purse_id", ""), purseFee(s), body);
        } else {
            t = payByCard(user, s.dailyFee, body);
        }
        return settle(user, reservation, s, program, t);
    }

    /** Marks a reservation paid and records its transaction: the payment's answer. */
    private JsonObject settle(User user, JsonObject reservation, Station s, String program, JsonObject t) {
        synchronized (this) {
            reservation.addProperty("paid", true);
            t.addProperty("station_code", s.code);
            t.addProperty("station_name", s.name);
            t.addProperty("stall_number", reservation.get("stall_number").getAsLong());
            t.addProperty("transaction_program_type", program);
            t.addProperty("program_type", program);
            if ("CARP".equals(program)) {
                t.addProperty("user_carpool_id_passenger", Data.str(reservation, "user_carpool_id_passenger", ""));
                t.addProperty("minutes_allowed_to_enter_fare_gate", (int) Data.num(data, "carpoolGateMinutes", 30));
            }
            account(user).transactions.add(t);
        }
        return t.deepCopy();
    }

    // ---- charges

    /**
     * A new transaction of AMOUNT charged to the card the body names (payment_token_id, one of the
     * user's saved cards, or payment_method_nonce from the billing stand-in); billing decides.
     */
    JsonObject payByCard(User user, BigDecimal amount, JsonObject body) {
        String tokenId = Data.str(body, "payment_token_id", "");
        String nonce = Data.str(body, "payment_method_nonce", "");
        String source;
        if (!tokenId.isEmpty()) {
            JsonObject card = card(user, tokenId);
            if (card == null) {
                throw Parking.error(400, "The payment method was not found.");
            }
            source = Data.str(card, "payment_source", "");
        } else if (!nonce.isEmpty()) {
            Billing.Card card = billing.card(nonce, user);
            if (card == null) {
                throw Parking.error(400, "The payment method nonce is not valid.");
            }
            source = card.type;
        } else {
            throw Parking.error(400, "No payment method was given.");
        }
        String processorId = billing.charge(format(amount));
        JsonObject t = transaction(user, amount, "CARD", "PAYMENT");
        t.addProperty("payment_token_id", tokenId);
        t.addProperty("payment_source", source);
        t.addProperty("payment_processor_transaction_id", processorId);
        return t;
    }

    /**
     * A new transaction of AMOUNT paid from the user's wallet; a balance that falls short is first
     * topped up from the card the body names or, without one, the primary card.
     */
    private JsonObject payFromPurse(User user, String purseId, BigDecimal amount, JsonObject body) {
        JsonObject purse = purse(user);
        if (purse == null || !Data.str(purse, "purse_id", "").equals(purseId)) {
            throw Parking.error(404, "Wallet " + purseId + " was not found.");
        }
        BigDecimal balance = money(Data.str(purse, "purse_balance", "0"));
        if (balance.compareTo(amount) < 0) {
            BigDecimal load = money(str("purseTopUp")).max(amount.subtract(balance));
            load(user, load, withPrimaryCard(user, body));
            balance = balance.add(load);
        }
        balance = balance.subtract(amount);
        setBalance(user, balance);
        JsonObject t = transaction(user, amount, "PURSE", "PAYMENT");
        t.addProperty("payment_source", "Purse");
        t.addProperty("payment_token_id", purseId);
        t.addProperty("current_balance", format(balance));
        return t;
    }

    /** The body, or (when it names no card) one naming the user's primary card. */
    private JsonObject withPrimaryCard(User user, JsonObject body) {
        if (!Data.str(body, "payment_token_id", "").isEmpty() || !Data.str(body, "payment_method_nonce", "").isEmpty()) {
            return body;
        }
        JsonObject o = new JsonObject();
        synchronized (user) {
            for (JsonElement e : cards(user)) {
                if (e.getAsJsonObject().has("is_primary") && e.getAsJsonObject().get("is_primary").getAsBoolean()) {
                    o.addProperty("payment_token_id", Data.str(e.getAsJsonObject(), "payment_token_id", ""));
                }
            }
        }
        if (o.size() == 0) {
            throw Parking.error(400, "Your wallet balance is too low and there is no primary card to load it from.");
        }
        return o;
    }

    /** Loads the wallet by card (creating it when there is none): a wallet-load transaction. */
    private JsonObject load(User user, BigDecimal amount, JsonObject body) {
        JsonObject t = payByCard(user, amount, body);
        JsonObject purse = purse(user);
        if (purse == null) {
            purse = new JsonObject();
            synchronized (this) {
                purse.addProperty("purse_id", "P" + (++ids));
            }
            purse.addProperty("purse_balance", "0.00");
            synchronized (user) {
                JsonArray purses = new JsonArray();
                purses.add(purse);
                user.parking.add("purses", purses);
                JsonObject token = new JsonObject();
                token.addProperty("payment_token_id", purse.get("purse_id").getAsString());
                token.addProperty("payment_source", "Purse");
                token.addProperty("nickname", "Wallet");
                token.addProperty("status", "ACTIVE");
                cards(user).add(token);
            }
        }
        BigDecimal balance = money(Data.str(purse, "purse_balance", "0")).add(amount);
        setBalance(user, balance);
        t.addProperty("transaction_program_type", "PURSE");
        t.addProperty("program_type", "PURSE");
        t.addProperty("transaction_type", "PURSE_LOAD");
        t.addProperty("current_balance", format(balance));
        synchronized (this) {
            account(user).transactions.add(t);
        }
        return t;
    }

    /** POST purse (a new wallet) and purse/replenishment: loads the wallet by card. */
    private JsonObject topUp(User user, JsonObject body, boolean create) {
        if (create && purse(user) != null) {
            throw Parking.error(400, "You already have a wallet; add funds to it instead.");
        } else if (!create && purse(user) == null) {
            throw Parking.error(404, "You have no wallet yet.");
        }
        String amount = Data.str(body, "replenishment_amount", "");
        return load(user, money(amount.isEmpty() ? str("purseTopUp") : amount), body).deepCopy();
    }

    /** POST purse/{type}{id}: a new wallet, loaded by card, that pays the reservation. */
    private JsonObject newPurseForReservation(User user, String type, JsonObject body) {
        JsonObject reservation = unpaid(user, type);
        if (reservation == null) {
            throw Parking.error(404, "No parking " + type + " to pay.");
        }
        Station s = station(reservation.get("station_code").getAsString());
        BigDecimal fee = purseFee(s);
        if (purse(user) == null) {
            load(user, money(str("purseTopUp")).max(fee), body);
        }
        JsonObject t = payFromPurse(user, purse(user).get("purse_id").getAsString(), fee, body);
        return settle(user, reservation, s, reservation.get("program_type").getAsString(), t);
    }

    /** POST /purse/{id}/refill (Tap &amp; Go): loads the wallet by card; answers the wallet. */
    private JsonObject refill(User user, String purseId, JsonObject body) {
        JsonObject purse = purse(user);
        if (purse == null || !Data.str(purse, "purse_id", "").equals(purseId)) {
            throw Parking.error(404, "Wallet " + purseId + " was not found.");
        }
        load(user, money(str("purseTopUp")), withPrimaryCard(user, body));
        return purseAnswer(user);
    }

    /** POST /purchase/TAP {station_code}: a day's Tap &amp; Go parking paid from the wallet. */
    private JsonObject tapPurchase(User user, JsonObject body) {
        Station s = station(Data.str(body, "station_code", ""));
        if (!s.programs.contains("TAP")) {
            throw Parking.error(400, s.name + " has no Tap & Go parking.");
        }
        JsonObject purse = purse(user);
        if (purse == null) {
            throw Parking.error(400, "Tap & Go needs a wallet.");
        }
        JsonObject t = payFromPurse(user, purse.get("purse_id").getAsString(), purseFee(s), new JsonObject());
        t.addProperty("station_code", s.code);
        t.addProperty("station_name", s.name);
        t.addProperty("transaction_program_type", "TAP");
        t.addProperty("program_type", "TAP");
        synchronized (this) {
            account(user).transactions.add(t);
        }
        JsonObject o = new JsonObject();
        o.addProperty("id", Long.parseLong(t.get("transaction_id").getAsString()));
        o.addProperty("order_id", t.get("order_id").getAsString());
        o.addProperty("sso_id", user.id);
        o.addProperty("station_code", s.code);
        o.addProperty("payment_amount", format(purseFee(s)));
        o.addProperty("current_balance", t.get("current_balance").getAsString());
        o.addProperty("is_holiday", false);
        o.addProperty("is_replenishment_required", money(t.get("current_balance").getAsString())
                .compareTo(money(str("purseThreshold"))) < 0);
        o.addProperty("replenishment_error", "");
        o.add("promotion_id", JsonNull.INSTANCE);
        o.add("sent_for_enforcement", JsonNull.INSTANCE);
        o.addProperty("timestamp", t.get("timestamp").getAsString());
        return o;
    }

    /** The user's wallet as ResponsePurseBalance. */
    JsonObject purseAnswer(User user) {
        JsonObject purse = purse(user);
        BigDecimal balance = money(Data.str(purse, "purse_balance", "0"));
        JsonObject o = new JsonObject();
        o.addProperty("purse_id", purse.get("purse_id").getAsString());
        o.addProperty("purse_balance", format(balance));
        o.addProperty("is_replenishment_required", balance.compareTo(money(str("purseThreshold"))) < 0);
        o.addProperty("purse_replenishment_amount", str("purseTopUp"));
        o.addProperty("computed_replenishment_amount", str("purseTopUp"));
        return o;
    }

    /** The user's wallet (user.parking.purses[0]), or null. */
    private JsonObject purse(User user) {
        synchronized (user) {
            JsonArray purses = user.parking.has("purses") ? user.parking.getAsJsonArray("purses") : new JsonArray();
            return purses.size() == 0 ? null : purses.get(0).getAsJsonObject();
        }
    }

    private void setBalance(User user, BigDecimal balance) {
        synchronized (user) {
            purse(user).addProperty("purse_balance", format(balance));
        }
    }

    /** A new transaction record of the user (not yet kept). */
    private JsonObject transaction(User user, BigDecimal amount, String paymentType, String transactionType) {
        JsonObject t = new JsonObject();
        synchronized (this) {
            t.addProperty("transaction_id", String.valueOf(++ids));
            t.addProperty("order_id", "ORD-" + ids);
        }
        t.addProperty("sso_id", user.id);
        t.addProperty("amount", format(amount));
        t.addProperty("payment_status", "SUCCESS");
        t.addProperty("payment_type", paymentType);
        t.addProperty("transaction_type", transactionType);
        t.addProperty("timestamp", now());
        return t;
    }

    // ---- saved cards (user.parking.payment_tokens)

    /** POST users/payments {payment_method_nonce}: the tokenized card becomes a saved card. */
    private JsonObject addCard(User user, String nonce) {
        Billing.Card card = billing.card(nonce, user);
        if (card == null) {
            throw Parking.error(400, "The payment method nonce is not valid.");
        }
        synchronized (user) {
            JsonArray cards = cards(user);
            boolean first = true;
            for (JsonElement e : cards) {
                first &= "Purse".equals(Data.str(e.getAsJsonObject(), "payment_source", ""));
            }
            JsonObject o = new JsonObject();
            synchronized (this) {
                o.addProperty("payment_token_id", "tok" + (++ids));
            }
            o.addProperty("nickname", card.type + " ending in " + card.last4);
            o.addProperty("payment_source", card.type);
            o.addProperty("last4", card.last4);
            o.addProperty("status", "ACTIVE");
            o.addProperty("is_primary", first);
            o.addProperty("is_secondary", false);
            o.addProperty("last_used", false);
            cards.add(o);
            JsonObject answer = new JsonObject();
            answer.add("payment_tokens", cards.deepCopy());
            return answer;
        }
    }

    /** PATCH users/payments/{token} {is_primary | is_secondary}: one primary, one secondary. */
    private JsonObject updateCard(User user, String tokenId, JsonObject body) {
        synchronized (user) {
            JsonObject card = card(user, tokenId);
            if (card == null) {
                throw Parking.error(404, "The payment method was not found.");
            }
            for (String role : new String[]{"is_primary", "is_secondary"}) {
                if (!body.has(role)) {
                    continue;
                }
                boolean on = body.get(role).getAsBoolean();
                if (on) {
                    for (JsonElement e : cards(user)) {
                        e.getAsJsonObject().addProperty(role, false);
                    }
                    card.addProperty("is_primary".equals(role) ? "is_secondary" : "is_primary", false);
                }
                card.addProperty(role, on);
            }
            return card.deepCopy();
        }
    }

    /** DELETE users/payments/{token}. */
    private JsonObject deleteCard(User user, String tokenId) {
        synchronized (user) {
            JsonObject card = card(user, tokenId);
            if (card == null || "Purse".equals(Data.str(card, "payment_source", ""))) {
                throw Parking.error(404, "The payment method was not found.");
            }
            cards(user).remove(card);
            JsonObject o = new JsonObject();
            o.addProperty("status", "success");
            return o;
        }
    }

    /** The user's saved cards (user.parking.payment_tokens, created when absent). */
    private JsonArray cards(User user) {
        synchronized (user) {
            if (!user.parking.has("payment_tokens")) {
                user.parking.add("payment_tokens", new JsonArray());
            }
            return user.parking.getAsJsonArray("payment_tokens");
        }
    }

    private JsonObject card(User user, String tokenId) {
        synchronized (user) {
            for (JsonElement e : cards(user)) {
                if (tokenId.equals(Data.str(e.getAsJsonObject(), "payment_token_id", ""))) {
                    return e.getAsJsonObject();
                }
            }
        }
        return null;
    }

    // ---- permits (to come)

    private JsonObject payPermit(User user, String type, JsonObject body) {
        throw Parking.error(404, "No parking " + type + " to pay.");
    }

    // ---- helpers

    private synchronized Account account(User user) {
        return accounts.computeIfAbsent(user.id, id -> new Account());
    }

    private User signedIn(StandInServer.Request r) {
        User user = users.bearer(r);
        if (user == null) {
            throw Parking.error(401, "Authentication credentials were not provided or have expired.");
        }
        return user;
    }

    private String str(String member) {
        return Data.str(data, member, "");
    }

    LocalDate today() {
        return LocalDate.now(users.clock);
    }

    String now() {
        return LocalDateTime.now(users.clock).format(TIMESTAMP);
    }

    static String programName(String program) {
        switch (program) {
            case "5AM":
                return "early bird parking";
            case "DLY":
                return "daily parking";
            case "CARP":
                return "carpool parking";
            default:
                return program + " parking";
        }
    }

    static BigDecimal money(String text) {
        try {
            return new BigDecimal(text.replace("$", "").trim()).setScale(2, RoundingMode.HALF_UP);
        } catch (NumberFormatException e) {
            throw Parking.error(400, "Not an amount: " + text);
        }
    }

    static String format(BigDecimal amount) {
        return amount.setScale(2, RoundingMode.HALF_UP).toPlainString();
    }
}
