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

    /** The payment types of the history (payment_type), by the codes its filter sends. */
    static final String SINGLE = "SINGLE PAYMENT", WALLET_PAYMENT = "PARKING WALLET PAYMENT",
            WALLET_REFILL = "PARKING WALLET REFILL";
    static final DateTimeFormatter TIMESTAMP = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss", Locale.US);

    private final Users users;
    private final Billing billing;
    private final JsonObject data;
    private final Map<Integer, Station> stations = new LinkedHashMap<>();
    private final Map<String, Account> accounts = new HashMap<>();
    /** The monthly permits' waiting lists of every station, our users' entries. */
    private final List<JsonObject> waitlist = new ArrayList<>();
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
        final List<JsonObject> permits = new ArrayList<>();
        final List<JsonObject> transactions = new ArrayList<>();
        final List<String> receipts = new ArrayList<>();
        JsonObject registration;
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
        // made-up history and waiting-list entries of some users
        for (JsonElement e : data.getAsJsonArray("seeded")) {
            JsonObject o = e.getAsJsonObject().deepCopy();
            String user = str(o, "sso_id");
            if (o.has("station_code") && o.has("expires")) {
                waitlist.add(o);
            } else {
                accounts.computeIfAbsent(user, id -> new Account()).transactions.add(o);
            }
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
        } else if (r.is("GET", "/parking/permits/*/*/fees")) {
            signedIn(r);
            return Parking.ok(permitFees(station(r.segment(2)), r.segment(3), r.param("date_range")));
        } else if (r.is("GET", "/parking/permits/*/*/availability")) {
            signedIn(r);
            return Parking.ok(availability(station(r.segment(2)), r.segment(3), r.param("start_date")));
        } else if (r.is("POST", "/parking/permits/register")) {
            return Parking.ok(register(signedIn(r), r.json()));
        } else if (r.is("POST", "/parking/permits")) {
            return Parking.ok(reservePermit(signedIn(r), r.json()));
        } else if (r.is("GET", "/parking/permits")) {
            return Parking.ok(permits(signedIn(r), r.param("permit_type"), "true".equals(r.param("expired"))));
        } else if (r.is("GET", "/parking/permits/*")) {
            return Parking.ok(permitDetails(signedIn(r), r.segment(2)));
        } else if (r.is("POST", "/parking/permits/*/previewCancel")) {
            return Parking.ok(previewCancel(signedIn(r), r.segment(2), r.json()));
        } else if (r.is("POST", "/parking/permits/*/cancel")) {
            return Parking.ok(cancelPermit(signedIn(r), r.segment(2), r.json()));
        } else if (r.is("PATCH", "/parking/permits/*")) {
            return Parking.ok(editPermitPlate(signedIn(r), r.segment(2), null, r.json()));
        } else if (r.is("PATCH", "/parking/permits/*/*")) {
            return Parking.ok(editPermitPlate(signedIn(r), r.segment(2), r.segment(3), r.json()));
        } else if (r.is("GET", "/parking/permitWaitlist")) {
            return Parking.ok(waitlistAnswer(signedIn(r)));
        } else if (r.is("POST", "/parking/permitWaitlist")) {
            return Parking.ok(joinWaitlist(signedIn(r), r.json()));
        } else if (r.is("DELETE", "/parking/permitWaitlist/*")) {
            return Parking.ok(updateWaitlist(signedIn(r), r.segment(2), true));
        } else if (r.is("PATCH", "/parking/permitWaitlist/*")) {
            return Parking.ok(updateWaitlist(signedIn(r), r.segment(2), false));
        } else if (r.is("POST", "/parking/users/email/receipt")) {
            return Parking.ok(emailReceipt(signedIn(r), r.field("order_id")));
        } else if (r.is("GET", "/parking/reports/user/transactions/history")) {
            return historyPage(signedIn(r), r);
        } else if (r.is("GET", "/parking/reports/user/transactions/history/download")) {
            return historyPdf(signedIn(r), r);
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
                o.addProperty("has_waitlist", "MONTHLY".equals(permitType) && hasWaitlist(s));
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
        JsonObject t = transaction(user, amount, SINGLE, "Payment");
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
        JsonObject t = transaction(user, amount, WALLET_PAYMENT, "Payment");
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
        t.addProperty("payment_type", WALLET_REFILL);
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

    /** POST purse/{type}{id}: a new wallet, loaded by card with what the app sends, that pays the reservation. */
    private JsonObject newPurseForReservation(User user, String type, JsonObject body) {
        JsonObject reservation = unpaid(user, type);
        if (reservation == null) {
            throw Parking.error(404, "No parking " + type + " to pay.");
        }
        Station s = station(reservation.get("station_code").getAsString());
        BigDecimal fee = purseFee(s);
        if (purse(user) == null) {
            load(user, money(Data.str(body, "payment_amount", format(fee))), body);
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

    /**
     * PATCH users/payments/{token} {is_primary | is_secondary}: one primary, one secondary; the
     * card that held the role takes the card's other role (the secondary made primary: a swap).
     */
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
                    String other = "is_primary".equals(role) ? "is_secondary" : "is_primary";
                    for (JsonElement e : cards(user)) {
                        if (e != card && "true".equals(Data.str(e.getAsJsonObject(), role, ""))) {
                            e.getAsJsonObject().addProperty(other, "true".equals(Data.str(card, other, "")));
                        }
                        e.getAsJsonObject().addProperty(role, false);
                    }
                    card.addProperty(other, false);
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

    // ---- permits

    /**
     * GET permits/{code}/{type}/fees?date_range: the fee of the days (DAILY, EV: comma-separated
     * yyyy-MM-dd) or of a monthly permit starting on the date (the rest of that month, pro-rated,
     * and the next month).
     */
    private JsonObject permitFees(Station s, String permitType, String dateRange) {
        JsonObject o = new JsonObject();
        o.addProperty("date_range", dateRange);
        o.addProperty("station_code", String.valueOf(s.code));
        o.addProperty("permit_type", permitType);
        o.addProperty("max_single_day_permits", MAX_DAYS);
        if ("MONTHLY".equals(permitType)) {
            LocalDate start = monthlyStart(dateRange);
            BigDecimal base = permitFee(s, "MONTHLY");
            o.addProperty("base_monthly_rate", format(base));
            BigDecimal prorated = prorated(base, start);
            JsonObject p = new JsonObject();
            p.addProperty("pro_rated_days", start.lengthOfMonth() - start.getDayOfMonth() + 1);
            p.addProperty("daily_rate", format(base.divide(BigDecimal.valueOf(start.lengthOfMonth()), 2, RoundingMode.HALF_UP)));
            JsonObject next = new JsonObject();
            next.addProperty("date", start.plusMonths(1).withDayOfMonth(1).toString());
            next.addProperty("amount", format(base));
            p.add("permit_fee_base_rate", next);
            if (start.getDayOfMonth() > 1) {
                JsonObject rest = new JsonObject();
                rest.addProperty("date", start.toString());
                rest.addProperty("amount", format(prorated));
                p.add("pro_rated_permit_fee", rest);
            }
            o.add("pro_rated", p);
            o.addProperty("permit_fee", format(monthlyFee(s, start)));
        } else {
            List<LocalDate> days = days(dateRange);
            o.addProperty("total_single_day_permits", days.size());
            o.addProperty("permit_fee", format(permitFee(s, permitType).multiply(BigDecimal.valueOf(days.size()))));
        }
        return o;
    }

    static final int MAX_DAYS = 10;

    /** A monthly permit from START: the rest of that month (pro-rated unless it is the 1st), and the next. */
    BigDecimal monthlyFee(Station s, LocalDate start) {
        BigDecimal base = permitFee(s, "MONTHLY");
        return start.getDayOfMonth() == 1 ? base : prorated(base, start).add(base);
    }

    private static BigDecimal prorated(BigDecimal base, LocalDate start) {
        int left = start.lengthOfMonth() - start.getDayOfMonth() + 1;
        return base.multiply(BigDecimal.valueOf(left)).divide(BigDecimal.valueOf(start.lengthOfMonth()), 2, RoundingMode.HALF_UP);
    }

    /** A monthly permit starts on the date asked for, or today when that has passed. */
    private LocalDate monthlyStart(String dateRange) {
        List<LocalDate> days = days(dateRange.isEmpty() ? today().toString() : dateRange);
        return days.get(0).isBefore(today()) ? today() : days.get(0);
    }

    /** Comma-separated yyyy-MM-dd dates, in order, without repeats. */
    private static List<LocalDate> days(String dateRange) {
        java.util.TreeSet<LocalDate> out = new java.util.TreeSet<>();
        for (String d : dateRange.split(",")) {
            if (!d.trim().isEmpty()) {
                try {
                    out.add(LocalDate.parse(d.trim()));
                } catch (java.time.format.DateTimeParseException e) {
                    throw Parking.error(400, "Not a date: " + d.trim());
                }
            }
        }
        if (out.isEmpty()) {
            throw Parking.error(400, "Select the dates of the permit.");
        }
        return new ArrayList<>(out);
    }

    /**
     * GET permits/{code}/{type}/availability?start_date: the permits left on each day of the
     * date's month (none on days already past).
     */
    private JsonObject availability(Station s, String permitType, String startDate) {
        LocalDate first = startDate.isEmpty() ? today() : days(startDate).get(0);
        first = first.withDayOfMonth(1);
        LocalDate last = first.withDayOfMonth(first.lengthOfMonth());
        JsonObject days = new JsonObject();
        long total = 0;
        for (LocalDate d = first; !d.isAfter(last); d = d.plusDays(1)) {
            long left = d.isBefore(today()) ? 0 : Math.max(0, dayPermitsLeft(s, permitType, d));
            total += left;
            JsonObject day = new JsonObject();
            day.addProperty("available", left);
            day.addProperty("daily_fee", format(permitFee(s, permitType)));
            days.add(d.toString(), day);
        }
        JsonObject o = new JsonObject();
        o.addProperty("station_code", String.valueOf(s.code));
        o.addProperty("permit_type", permitType);
        o.addProperty("start_date", first.toString());
        o.addProperty("end_date", last.toString());
        o.addProperty("max_single_day_permits", MAX_DAYS);
        o.addProperty("limit", (long) Data.num(s.json, "dayPermits", 0));
        o.addProperty("available", total);
        o.add("days", days);
        return o;
    }

    /** Day permits (DAILY or EV) a station has left on a day: its count less the days sold. */
    private synchronized long dayPermitsLeft(Station s, String permitType, LocalDate day) {
        long sold = 0;
        for (Account a : accounts.values()) {
            for (JsonObject p : a.permits) {
                if (p.get("station_code").getAsInt() == s.code && permitType.equals(str(p, "permit_type"))
                        && "ACTIVE".equals(str(p, "status"))) {
                    for (JsonElement d : p.getAsJsonArray("days")) {
                        JsonObject o = d.getAsJsonObject();
                        sold += day.toString().equals(str(o, "permit_date")) && "ACTI".equals(str(o, "status")) ? 1 : 0;
                    }
                }
            }
        }
        return (long) Data.num(s.json, "dayPermits", 0) - sold;
    }

    /** POST permits/register {payment_methods, waitlist_id}: who pays the next monthly permit. */
    private JsonObject register(User user, JsonObject body) {
        JsonArray methods = body.has("payment_methods") && body.get("payment_methods").isJsonArray()
                ? body.getAsJsonArray("payment_methods") : new JsonArray();
        JsonElement primary = methods.size() > 0 ? methods.get(0) : JsonNull.INSTANCE;
        if (!primary.isJsonObject() || card(user, str(primary.getAsJsonObject(), "payment_token_id")) == null) {
            throw Parking.error(400, "A monthly permit needs a primary payment method.");
        }
        synchronized (this) {
            Account a = account(user);
            a.registration = body.deepCopy();
        }
        JsonObject o = new JsonObject();
        o.addProperty("status", "registered");
        return o;
    }

    /** POST permits: a permit to pay (DAILY, EV: its days; MONTHLY: after permits/register). */
    private JsonObject reservePermit(User user, JsonObject body) {
        Station s = station(Data.str(body, "station_code", ""));
        String permitType = Data.str(body, "permit_type", "DAILY");
        if (!s.programs.contains("EV".equals(permitType) ? "EV" : "PERM")) {
            throw Parking.error(400, s.name + " has no " + permitType.toLowerCase(Locale.US) + " permits.");
        }
        JsonObject plate = plate(user, Data.str(body, "license_plate_id", ""));
        JsonObject permit = new JsonObject();
        permit.addProperty("permit_type", permitType);
        permit.addProperty("station_code", s.code);
        permit.addProperty("status", "PENDING");
        permit.add("license_plate", plate);
        JsonArray days = new JsonArray();
        if ("MONTHLY".equals(permitType)) {
            JsonObject registration;
            synchronized (this) {
                registration = account(user).registration;
            }
            if (registration == null) {
                throw Parking.error(400, "Choose the payment methods of the monthly permit first.");
            }
            String waitlistId = str(registration, "waitlist_id");
            if (waitlistId.isEmpty() ? monthlyOpen(s) <= 0 : waitPosition(user, waitlistId, s) != -1) {
                throw Parking.error(400, s.name + " has no monthly permits left; join its waiting list.");
            }
            LocalDate start = monthlyStart(Data.str(body, "date_range", ""));
            permit.addProperty("start_date", start.toString());
            permit.addProperty("end_date", (start.getDayOfMonth() == 1 ? start : start.plusMonths(1))
                    .withDayOfMonth(1).plusMonths(1).minusDays(1).toString());
            permit.addProperty("amount", format(monthlyFee(s, start)));
            permit.addProperty("waitlist_id", waitlistId);
        } else {
            List<LocalDate> wanted = days(Data.str(body, "date_range", ""));
            if (wanted.size() > MAX_DAYS) {
                throw Parking.error(400, "A permit holds at most " + MAX_DAYS + " days.");
            }
            for (LocalDate d : wanted) {
                if (d.isBefore(today()) || dayPermitsLeft(s, permitType, d) <= 0) {
                    throw Parking.error(400, "No permits are left at " + s.name + " on " + d + ".");
                }
                JsonObject day = new JsonObject();
                day.addProperty("permit_date", d.toString());
                day.addProperty("payment_amount", format(permitFee(s, permitType)));
                day.addProperty("status", "ACTI");
                days.add(day);
            }
            permit.addProperty("start_date", wanted.get(0).toString());
            permit.addProperty("end_date", wanted.get(wanted.size() - 1).toString());
            permit.addProperty("amount", format(permitFee(s, permitType).multiply(BigDecimal.valueOf(wanted.size()))));
        }
        permit.add("days", days);
        synchronized (this) {
            permit.addProperty("id", String.valueOf(++ids));
            for (JsonElement d : days) {
                d.getAsJsonObject().addProperty("id", String.valueOf(++ids));
            }
            permit.addProperty("timestamp", now());
            account(user).permits.add(permit);
        }
        JsonObject o = new JsonObject();
        o.addProperty("id", permit.get("id").getAsString());
        o.addProperty("permit_type", permitType);
        o.addProperty("station_code", s.code);
        o.addProperty("sso_id", user.id);
        o.addProperty("timestamp", permit.get("timestamp").getAsString());
        return o;
    }

    /** Pays a pending permit named by the payment path "PERM{id}": by card (token or nonce). */
    private JsonObject payPermit(User user, String type, JsonObject body) {
        JsonObject permit = type.startsWith("PERM") ? permit(user, type.substring(4)) : null;
        if (permit == null || !"PENDING".equals(str(permit, "status"))) {
            throw Parking.error(404, "No parking " + type + " to pay.");
        }
        Station s = station(permit.get("station_code").getAsString());
        JsonObject t = payByCard(user, money(str(permit, "amount")), body);
        synchronized (this) {
            permit.addProperty("status", "ACTIVE");
            permit.addProperty("payment_source", str(t, "payment_source"));
            permit.addProperty("payment_token_id", str(t, "payment_token_id"));
            permit.addProperty("payment_timestamp", str(t, "timestamp"));
            t.addProperty("station_code", s.code);
            t.addProperty("station_name", s.name);
            t.addProperty("transaction_program_type", "PERM");
            t.addProperty("program_type", "PERM");
            t.addProperty("permit_type", str(permit, "permit_type"));
            account(user).transactions.add(t);
            JsonObject entry = waitEntry(user, str(permit, "waitlist_id"));
            if (entry != null) {
                entry.addProperty("status", "PURCHASED");
            }
        }
        return t.deepCopy();
    }

    /** GET permits?permit_type&expired: the user's paid permits of a type, current or past. */
    private JsonArray permits(User user, String permitType, boolean expired) {
        JsonArray out = new JsonArray();
        synchronized (this) {
            for (JsonObject p : account(user).permits) {
                if (permitType.equals(str(p, "permit_type")) && !"PENDING".equals(str(p, "status"))
                        && LocalDate.parse(str(p, "end_date")).isBefore(today()) == expired) {
                    out.add(permitAnswer(user, p));
                }
            }
        }
        return out;
    }

    /** A permit as ResponsePermit: date_range holds the days not cancelled. */
    private JsonObject permitAnswer(User user, JsonObject p) {
        Station s = station(p.get("station_code").getAsString());
        JsonObject o = new JsonObject();
        o.addProperty("id", str(p, "id"));
        o.addProperty("permit_type", str(p, "permit_type"));
        o.addProperty("station_code", s.code);
        o.addProperty("station_name", s.name);
        o.addProperty("sso_id", user.id);
        o.addProperty("status", str(p, "status"));
        o.addProperty("start_date", str(p, "start_date"));
        o.addProperty("end_date", str(p, "end_date"));
        o.addProperty("timestamp", str(p, "timestamp"));
        o.addProperty("payment_amount", str(p, "amount"));
        o.addProperty("initial_payment_amount", str(p, "amount"));
        o.addProperty("payment_source", cardName(user, str(p, "payment_token_id"), str(p, "payment_source")));
        o.addProperty("payment_timestamp", str(p, "payment_timestamp"));
        o.addProperty("can_cancel_permit", "ACTIVE".equals(str(p, "status")));
        o.addProperty("refund_processing_fee", str("refundFee"));
        o.addProperty("was_migrated", false);
        o.addProperty("retry_monthly_auto_load", false);
        if (p.has("cancelation_date")) {
            o.addProperty("cancelation_date", str(p, "cancelation_date"));
        }
        JsonObject plate = p.getAsJsonObject("license_plate");
        o.add("license_plate", plate.deepCopy());
        o.addProperty("plate_number", str(plate, "plate_number"));
        o.addProperty("state_code", str(plate, "state_code"));
        StringBuilder range = new StringBuilder();
        JsonArray cancelled = new JsonArray();
        for (JsonElement e : p.getAsJsonArray("days")) {
            JsonObject d = e.getAsJsonObject();
            if ("ACTI".equals(str(d, "status"))) {
                range.append(range.length() == 0 ? "" : ",").append(str(d, "permit_date"));
            } else {
                cancelled.add(reservationAnswer(user, p, d));
            }
        }
        o.addProperty("date_range", "MONTHLY".equals(str(p, "permit_type")) ? str(p, "start_date") : range.toString());
        o.add("cancelled_reservations", cancelled);
        JsonArray tokens = new JsonArray();
        synchronized (user) {
            for (JsonElement e : cards(user)) {
                JsonObject c = e.getAsJsonObject();
                if (c.has("is_primary") && (c.get("is_primary").getAsBoolean() || c.get("is_secondary").getAsBoolean())) {
                    JsonObject t = new JsonObject();
                    t.addProperty("is_primary", c.get("is_primary").getAsBoolean());
                    t.addProperty("is_secondary", c.get("is_secondary").getAsBoolean());
                    t.addProperty("payment_token_id", str(c, "payment_token_id"));
                    t.addProperty("nickname", str(c, "nickname"));
                    t.addProperty("payment_source", str(c, "payment_source"));
                    tokens.add(t);
                }
            }
        }
        o.add("payment_tokens", "MONTHLY".equals(str(p, "permit_type")) ? tokens : new JsonArray());
        return o;
    }

    private JsonObject reservationAnswer(User user, JsonObject p, JsonObject d) {
        JsonObject o = new JsonObject();
        o.addProperty("id", str(d, "id"));
        o.addProperty("permit_id", str(p, "id"));
        o.addProperty("permit_date", str(d, "permit_date"));
        o.addProperty("payment_amount", str(d, "payment_amount"));
        o.addProperty("status", str(d, "status"));
        o.addProperty("station_code", p.get("station_code").getAsInt());
        o.addProperty("sso_id", user.id);
        o.addProperty("is_holiday", false);
        o.addProperty("timestamp", str(p, "timestamp"));
        o.add("license_plate", (d.has("license_plate") ? d : p).getAsJsonObject("license_plate").deepCopy());
        return o;
    }

    /** GET permits/{id}: the permit and each of its days. */
    private JsonObject permitDetails(User user, String id) {
        JsonObject p = paidPermit(user, id);
        JsonObject permit = new JsonObject();
        permit.addProperty("id", str(p, "id"));
        permit.addProperty("permit_id", str(p, "id"));
        permit.addProperty("status", str(p, "status"));
        permit.addProperty("station_code", p.get("station_code").getAsInt());
        permit.addProperty("sso_id", user.id);
        permit.addProperty("payment_amount", str(p, "amount"));
        permit.addProperty("timestamp", str(p, "timestamp"));
        permit.add("license_plate", p.getAsJsonObject("license_plate").deepCopy());
        JsonArray reservations = new JsonArray();
        for (JsonElement e : p.getAsJsonArray("days")) {
            reservations.add(reservationAnswer(user, p, e.getAsJsonObject()));
        }
        JsonObject o = new JsonObject();
        o.add("permit", permit);
        o.add("reservations", reservations);
        return o;
    }

    /** The days of a permit that a cancel names: days not yet cancelled, today or later. */
    private List<JsonObject> cancellable(JsonObject p, JsonObject body) {
        List<JsonObject> out = new ArrayList<>();
        JsonArray ids = body.has("reservation_ids") ? body.getAsJsonArray("reservation_ids") : new JsonArray();
        for (JsonElement id : ids) {
            JsonObject day = null;
            for (JsonElement e : p.getAsJsonArray("days")) {
                day = str(e.getAsJsonObject(), "id").equals(id.getAsString()) ? e.getAsJsonObject() : day;
            }
            if (day == null || !"ACTI".equals(str(day, "status"))) {
                throw Parking.error(400, "Day " + id.getAsString() + " is not a day of this permit left to cancel.");
            }
            if (LocalDate.parse(str(day, "permit_date")).isBefore(today())) {
                throw Parking.error(400, "The permit of " + str(day, "permit_date") + " has passed.");
            }
            out.add(day);
        }
        if (out.isEmpty()) {
            throw Parking.error(400, "Select the days to cancel.");
        }
        return out;
    }

    /** The refund of cancelled days: their fees less the processing fee, not below zero. */
    private BigDecimal refund(List<JsonObject> days) {
        BigDecimal sum = BigDecimal.ZERO;
        for (JsonObject d : days) {
            sum = sum.add(money(str(d, "payment_amount")));
        }
        return sum.subtract(money(str("refundFee"))).max(BigDecimal.ZERO);
    }

    /** POST permits/{id}/previewCancel {reservation_ids}: what a cancel would refund. */
    private JsonObject previewCancel(User user, String id, JsonObject body) {
        JsonObject p = paidPermit(user, id);
        List<JsonObject> days;
        synchronized (this) {
            days = cancellable(p, body);
        }
        JsonObject o = new JsonObject();
        o.addProperty("comments", "Cancel " + days.size() + (days.size() == 1 ? " day" : " days") + "? $"
                + format(refund(days)) + " will be refunded to " + cardName(user, str(p, "payment_token_id"),
                str(p, "payment_source")) + " (a $" + str("refundFee") + " processing fee is kept).");
        return o;
    }

    /**
     * POST permits/{id}/cancel: the days named (reservation_ids) are cancelled and refunded; a
     * monthly permit (no days named) is cancelled whole. A permit with no day left is Canceled.
     */
    private JsonObject cancelPermit(User user, String id, JsonObject body) {
        JsonObject p = paidPermit(user, id);
        if (!"ACTIVE".equals(str(p, "status"))) {
            throw Parking.error(400, "This permit is already cancelled.");
        }
        synchronized (this) {
            if ("MONTHLY".equals(str(p, "permit_type"))) {
                p.addProperty("status", "Canceled");
                p.addProperty("cancelation_date", today().toString());
            } else {
                List<JsonObject> days = cancellable(p, body);
                BigDecimal refund = refund(days);
                boolean left = false;
                for (JsonObject d : days) {
                    d.addProperty("status", "RFND");
                }
                for (JsonElement e : p.getAsJsonArray("days")) {
                    left |= "ACTI".equals(str(e.getAsJsonObject(), "status"));
                }
                if (!left) {
                    p.addProperty("status", "Canceled");
                    p.addProperty("cancelation_date", today().toString());
                } else {
                    // the permit now runs over the days left
                    List<String> kept = new ArrayList<>();
                    for (JsonElement e : p.getAsJsonArray("days")) {
                        if ("ACTI".equals(str(e.getAsJsonObject(), "status"))) {
                            kept.add(str(e.getAsJsonObject(), "permit_date"));
                        }
                    }
                    p.addProperty("start_date", kept.get(0));
                    p.addProperty("end_date", kept.get(kept.size() - 1));
                }
                Station s = station(p.get("station_code").getAsString());
                JsonObject t = transaction(user, refund, SINGLE, "Refund");
                t.addProperty("station_code", s.code);
                t.addProperty("station_name", s.name);
                t.addProperty("transaction_program_type", "PERM");
                t.addProperty("program_type", "PERM");
                t.addProperty("permit_type", str(p, "permit_type"));
                t.addProperty("payment_source", str(p, "payment_source"));
                t.addProperty("payment_token_id", str(p, "payment_token_id"));
                account(user).transactions.add(t);
            }
        }
        JsonObject o = new JsonObject();
        o.addProperty("status", str(p, "status"));
        return o;
    }

    /** PATCH permits/{id}[/{date}] {license_plate_id}: another of the user's plates. */
    private JsonObject editPermitPlate(User user, String id, String date, JsonObject body) {
        JsonObject p = paidPermit(user, id);
        JsonObject plate = plate(user, Data.str(body, "license_plate_id", ""));
        synchronized (this) {
            if (date == null || "MONTHLY".equals(str(p, "permit_type"))) {
                p.add("license_plate", plate);
            } else {
                JsonObject day = null;
                for (JsonElement e : p.getAsJsonArray("days")) {
                    day = date.equals(str(e.getAsJsonObject(), "permit_date")) ? e.getAsJsonObject() : day;
                }
                if (day == null) {
                    throw Parking.error(404, "The permit has no day " + date + ".");
                }
                day.add("license_plate", plate);
            }
        }
        JsonObject o = new JsonObject();
        o.addProperty("status", "updated");
        return o;
    }

    private synchronized JsonObject permit(User user, String id) {
        for (JsonObject p : account(user).permits) {
            if (str(p, "id").equals(id)) {
                return p;
            }
        }
        return null;
    }

    private JsonObject paidPermit(User user, String id) {
        JsonObject p = permit(user, id);
        if (p == null || "PENDING".equals(str(p, "status"))) {
            throw Parking.error(404, "Permit " + id + " was not found.");
        }
        return p;
    }

    /** One of the user's licence plates (user.parking.vehicle_information), with its last digits. */
    private JsonObject plate(User user, String id) {
        synchronized (user) {
            JsonObject vehicles = user.parking.has("vehicle_information")
                    ? user.parking.getAsJsonObject("vehicle_information") : new JsonObject();
            JsonArray plates = vehicles.has("license_plates") ? vehicles.getAsJsonArray("license_plates") : new JsonArray();
            for (JsonElement e : plates) {
                JsonObject o = e.getAsJsonObject();
                if (id.equals(str(o, "id"))) {
                    JsonObject plate = o.deepCopy();
                    String number = str(o, "plate_number");
                    plate.addProperty("plate_number_ending_with", number.substring(Math.max(0, number.length() - 3)));
                    return plate;
                }
            }
        }
        throw Parking.error(400, "Choose one of your licence plates.");
    }

    /** A card's name for the screens: its nickname, or the source recorded with the payment. */
    private String cardName(User user, String tokenId, String fallback) {
        JsonObject card = card(user, tokenId);
        return card == null ? fallback : str(card, "nickname");
    }

    // ---- monthly permits' waiting list

    /**
     * Monthly permits a station can still sell: its count in parking.json, plus the made-up
     * holders' permits that have lapsed by today ("lapses"), less those our users hold.
     */
    synchronized int monthlyOpen(Station s) {
        int open = (int) Data.num(s.json, "monthlyPermits", 0);
        for (String lapse : Data.strings(s.json, "lapses")) {
            open += LocalDate.parse(lapse).isAfter(today()) ? 0 : 1;
        }
        for (Account a : accounts.values()) {
            for (JsonObject p : a.permits) {
                open -= "MONTHLY".equals(str(p, "permit_type")) && p.get("station_code").getAsInt() == s.code
                        && "ACTIVE".equals(str(p, "status")) ? 1 : 0;
            }
        }
        return open;
    }

    /**
     * A station's waiting list today, in order: the made-up people whose enrolment has not expired
     * ("waiting": their expiry dates), then our users' entries still waiting, by joining time
     * (null stands for a made-up person).
     */
    private synchronized List<JsonObject> queue(Station s) {
        List<JsonObject> q = new ArrayList<>();
        for (String expires : Data.strings(s.json, "waiting")) {
            if (!LocalDate.parse(expires).isBefore(today())) {
                q.add(null);
            }
        }
        List<JsonObject> ours = new ArrayList<>();
        for (JsonObject e : waitlist) {
            if (e.get("station_code").getAsInt() == s.code && "WAITING".equals(str(e, "status"))
                    && !LocalDate.parse(str(e, "expires")).isBefore(today())) {
                ours.add(e);
            }
        }
        ours.sort((a, b) -> str(a, "joined").compareTo(str(b, "joined")));
        q.addAll(ours);
        return q;
    }

    /**
     * An entry's place: -1 when invited (among the first as many as the station has permits to
     * sell), else its number in the queue after those; 0 when it is not waiting.
     */
    private synchronized long waitPosition(User user, String id, Station s) {
        JsonObject entry = waitEntry(user, id);
        List<JsonObject> q = queue(s);
        int i = q.indexOf(entry);
        if (entry == null || i < 0) {
            return 0;
        }
        int open = Math.max(0, monthlyOpen(s));
        return i < open ? -1 : i - open + 1;
    }

    private synchronized JsonObject waitEntry(User user, String id) {
        for (JsonObject e : waitlist) {
            if (str(e, "id").equals(id) && str(e, "sso_id").equals(user.id)) {
                return e;
            }
        }
        return null;
    }

    /** Whether new buyers at a station join its waiting list: no permit left beyond those offered to it. */
    boolean hasWaitlist(Station s) {
        return monthlyOpen(s) <= queue(s).size();
    }

    /** GET permitWaitlist: the user's entries, with their places and expiry. */
    private synchronized JsonArray waitlistAnswer(User user) {
        JsonArray out = new JsonArray();
        for (JsonObject e : waitlist) {
            if (!str(e, "sso_id").equals(user.id) || "PURCHASED".equals(str(e, "status"))) {
                continue;
            }
            Station s = station(e.get("station_code").getAsString());
            LocalDate expires = LocalDate.parse(str(e, "expires"));
            boolean waiting = "WAITING".equals(str(e, "status")) && !expires.isBefore(today());
            JsonObject o = new JsonObject();
            o.addProperty("id", str(e, "id"));
            o.addProperty("station_code", s.code);
            o.addProperty("station_name", s.name);
            o.addProperty("status", waiting ? "WAITING" : "CANCELED");
            o.addProperty("position", waiting ? waitPosition(user, str(e, "id"), s) : 0);
            o.addProperty("expires", expires.toString());
            o.addProperty("can_renew", waiting && expires.isBefore(endOfMonth(today().plusMonths(1))));
            out.add(o);
        }
        return out;
    }

    private static LocalDate endOfMonth(LocalDate d) {
        return d.withDayOfMonth(d.lengthOfMonth());
    }

    /** POST permitWaitlist {station_code, email}: joins a sold-out station's list until the month's end. */
    private JsonObject joinWaitlist(User user, JsonObject body) {
        Station s = station(Data.str(body, "station_code", ""));
        synchronized (this) {
            if (!s.programs.contains("PERM") || !hasWaitlist(s)) {
                throw Parking.error(400, s.name + " has monthly permits for sale; buy one instead.");
            }
            for (JsonObject e : waitlist) {
                if (str(e, "sso_id").equals(user.id) && e.get("station_code").getAsInt() == s.code
                        && "WAITING".equals(str(e, "status")) && !LocalDate.parse(str(e, "expires")).isBefore(today())) {
                    throw Parking.error(400, "You are already on the waiting list of " + s.name + ".");
                }
            }
            JsonObject e = new JsonObject();
            e.addProperty("id", String.valueOf(++ids));
            e.addProperty("sso_id", user.id);
            e.addProperty("station_code", s.code);
            e.addProperty("status", "WAITING");
            e.addProperty("joined", now() + String.format(Locale.US, ".%06d", ids));
            e.addProperty("expires", endOfMonth(today()).toString());
            e.addProperty("email", Data.str(body, "email", user.email));
            waitlist.add(e);
            JsonObject o = new JsonObject();
            o.addProperty("id", str(e, "id"));
            o.addProperty("position", waitPosition(user, str(e, "id"), s));
            o.addProperty("expiration_date", str(e, "expires"));
            return o;
        }
    }

    /** DELETE permitWaitlist/{id} (leave the list) and PATCH (re-enrol: stay a month longer). */
    private synchronized JsonObject updateWaitlist(User user, String id, boolean cancel) {
        JsonObject e = waitEntry(user, id);
        if (e == null || !"WAITING".equals(str(e, "status"))) {
            throw Parking.error(404, "You are not on this waiting list.");
        }
        if (cancel) {
            e.addProperty("status", "CANCELED");
        } else {
            LocalDate expires = LocalDate.parse(str(e, "expires"));
            if (!expires.isBefore(endOfMonth(today().plusMonths(1)))) {
                throw Parking.error(400, "Your enrolment already runs to " + expires + ".");
            }
            e.addProperty("expires", endOfMonth(expires.plusMonths(1)).toString());
        }
        JsonObject o = new JsonObject();
        o.addProperty("status", str(e, "status"));
        o.addProperty("expires", str(e, "expires"));
        return o;
    }

    // ---- receipts, history

    /** POST users/email/receipt {order_id}: the receipt of one of the user's orders is sent (kept). */
    private JsonObject emailReceipt(User user, String orderId) {
        synchronized (this) {
            for (JsonObject t : account(user).transactions) {
                if (orderId.equals(str(t, "order_id"))) {
                    account(user).receipts.add(orderId);
                    JsonObject o = new JsonObject();
                    o.addProperty("status", "sent");
                    o.addProperty("email", user.email);
                    return o;
                }
            }
        }
        throw Parking.error(404, "Order " + orderId + " was not found.");
    }

    /**
     * The user's transactions that the history's query selects: payment_type SP (card), PP (paid
     * from the wallet), PR (wallet loads) or ALL; transaction_type Payment or Refund; date_from and
     * date_to (yyyy-MM-dd); in the sortOrder of their time.
     */
    private synchronized List<JsonObject> history(User user, StandInServer.Request r) {
        Map<String, String> types = new HashMap<>();
        types.put("SP", SINGLE);
        types.put("PP", WALLET_PAYMENT);
        types.put("PR", WALLET_REFILL);
        String paymentType = types.get(r.param("payment_type"));
        String transactionType = r.param("transaction_type");
        String from = r.param("date_from"), to = r.param("date_to");
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject t : account(user).transactions) {
            String day = str(t, "timestamp").substring(0, 10);
            if ((paymentType == null || paymentType.equals(str(t, "payment_type")))
                    && (transactionType.isEmpty() || transactionType.equalsIgnoreCase(str(t, "transaction_type")))
                    && (from.isEmpty() || day.compareTo(from) >= 0) && (to.isEmpty() || day.compareTo(to) <= 0)) {
                out.add(t);
            }
        }
        out.sort((a, b) -> str(a, "timestamp").compareTo(str(b, "timestamp")));
        if (!"ASC".equalsIgnoreCase(r.param("sortOrder"))) {
            java.util.Collections.reverse(out);
        }
        return out;
    }

    /** GET reports/user/transactions/history: a page (skip, limit) of the history, bare. */
    private JsonObject historyPage(User user, StandInServer.Request r) {
        List<JsonObject> all = history(user, r);
        int skip = (int) Math.min(all.size(), number(r.param("skip"), 0));
        int limit = (int) number(r.param("limit"), 20);
        JsonArray data = new JsonArray();
        for (JsonObject t : all.subList(skip, Math.min(all.size(), skip + limit))) {
            data.add(t.deepCopy());
        }
        JsonObject o = new JsonObject();
        o.addProperty("total", String.valueOf(all.size()));
        o.addProperty("limit", String.valueOf(limit));
        o.addProperty("skipped", String.valueOf(skip));
        o.addProperty("status", "success");
        o.add("data", data);
        return o;
    }

    /** GET reports/user/transactions/history/download: the history selected, as a PDF statement. */
    private StandInServer.Reply historyPdf(User user, StandInServer.Request r) {
        List<String> lines = new ArrayList<>();
        lines.add("Parking transactions of " + user.email);
        lines.add("From " + r.param("date_from") + " to " + r.param("date_to"));
        lines.add("");
        for (JsonObject t : history(user, r)) {
            lines.add(str(t, "timestamp").replace('T', ' ') + "  " + str(t, "order_id") + "  "
                    + str(t, "transaction_type") + "  " + str(t, "payment_type") + "  $" + str(t, "amount")
                    + "  " + str(t, "station_name"));
        }
        return new StandInServer.Reply(200, "application/pdf", Pdf.page(lines));
    }

    private static long number(String text, long fallback) {
        try {
            return text.isEmpty() ? fallback : Long.parseLong(text);
        } catch (NumberFormatException e) {
            throw Parking.error(400, "Not a number: " + text);
        }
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

    private static String str(JsonObject o, String member) {
        return Data.str(o, member, "");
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
