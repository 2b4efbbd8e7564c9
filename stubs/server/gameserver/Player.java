package gameserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * One device's player on the game-server stand-in (see GameServer): its balances and what it has
 * done, kept between calls. Coins are the one balance: the wallet's cash is coins x 0.0001, as the
 * app converts them.
 */
final class Player {
    static final double CASH_PER_COIN = 0.0001;

    final String uid;
    final String deviceId;
    final String inviteCode;
    final long created = System.currentTimeMillis();
    String token;
    boolean cancelled;

    int coins;
    int pigValue;
    int hp;
    int redpackCoins;
    float phonePieces;
    int checkpoint;
    int guessCheckpoint;
    int treeLevel;
    int houseLevel;
    int petLevel;
    int configVersion;
    int playSeconds;
    int antiLevel = 1;
    String identityNumber;
    String wxId = "";
    Player inviter;
    final List<Player> invitees = new ArrayList<>();
    final Set<String> loginDays = new HashSet<>();
    /** Reward events handed out: event id -> {reward_type, reward_value, doubled}. */
    final Map<String, JsonObject> events = new HashMap<>();
    /** Claims that may happen once (the key holds the day for daily ones). */
    final Set<String> claims = new HashSet<>();
    /** Counters by name (task steps, prop uses, story steps, quiz answers...). */
    final Map<String, Integer> counters = new HashMap<>();
    final JsonArray rewardList = new JsonArray();
    final JsonArray withdrawRecords = new JsonArray();
    String lastCheckInDay;
    int checkInStreak;
    long lastTimerEnvelope;

    Player(String uid, String deviceId, int hp) {
        this.uid = uid;
        this.deviceId = deviceId;
        this.inviteCode = "IV" + uid.substring(1);
        this.hp = hp;
    }

    static String today() {
        return LocalDate.now().toString();
    }

    /** True the first time a claim is made; false after. */
    boolean once(String key) {
        return claims.add(key);
    }

    /** True the first time a claim is made today; false after, until tomorrow. */
    boolean onceToday(String key) {
        return claims.add(today() + "/" + key);
    }

    boolean claimedToday(String key) {
        return claims.contains(today() + "/" + key);
    }

    int count(String name) {
        return counters.getOrDefault(name, 0);
    }

    int add(String name, int n) {
        int value = count(name) + n;
        counters.put(name, value);
        return value;
    }

    float cash() {
        return (float) (coins * CASH_PER_COIN);
    }

    /**
     * Hands out a reward (1 coins, 2 pig value, 3 hp, 4 red packet coins, 5 phone pieces) as a
     * new event, and answers it with the balances after it.
     */
    JsonObject grant(String name, int type, double value) {
        String eventId = "ev-" + uid + "-" + (events.size() + 1);
        JsonObject event = new JsonObject();
        event.addProperty("reward_type", type);
        event.addProperty("reward_value", value);
        event.addProperty("doubled", false);
        events.put(eventId, event);
        apply(name, type, value);
        JsonObject data = balances(type);
        data.addProperty("event_id", eventId);
        data.addProperty("reward_type", type);
        data.addProperty("reward_value", value);
        return data;
    }

    void apply(String name, int type, double value) {
        switch (type) {
            case 1:
                coins += (int) value;
                JsonObject row = new JsonObject();
                row.addProperty("name", name);
                row.addProperty("date", System.currentTimeMillis() / 1000);
                row.addProperty("value", (int) value);
                rewardList.add(row);
                break;
            case 2:
                pigValue += (int) value;
                break;
            case 3:
                hp += (int) value;
                break;
            case 4:
                redpackCoins += (int) value;
                break;
            default:
                phonePieces += (float) value;
        }
    }

    /** The balances after a change; total_value is the balance of the given reward type. */
    JsonObject balances(int type) {
        JsonObject data = new JsonObject();
        data.addProperty("coin", coins);
        data.addProperty("current_coin_value", coins);
        data.addProperty("total_coin_value", coins);
        data.addProperty("hp", hp);
        int[] totals = {coins, pigValue, hp, redpackCoins};
        data.addProperty("total_value", type >= 1 && type <= 4 ? totals[type - 1] : phonePieces);
        return data;
    }
}
