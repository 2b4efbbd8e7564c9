package gameserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.TimeZone;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import standin.LocalHost;

/**
 * Stand-in for the app's game server, which can't be had here: the host of remote config
 * Application/BaseUrl (http://game.example/, also the ES log URL and the push service), the
 * stats collector (http://stats.example/) and the store attribution report (POST
 * https://service.example/hwc/, plain JSON), answered through standin.LocalHost.
 * <p>
 * It speaks the app's protocol (app.net.codec): request bodies are Base64(AES(SecretKey, JSON));
 * answers are {code, message, data} envelopes, sent as Base64(AES(SecretKey)), with SecretKeyESLog
 * for datalog/events, and as plain JSON to the collector. The keys are the values of remote config
 * Application/SecretKey and SecretKeyESLog, read from the app's config asset.
 * <p>
 * It keeps each device's Player between calls and computes every answer from the requests. The
 * app's token header has a hidden name, so no token reaches this server: the player of the last
 * login is the session, and a request with no session gets code 50104 (token invalid).
 * It also serves the idiom database file stubs/server/gameserver/chengyu.db (404 while missing)
 * and the rules pages of the config (GET rules/terms.html, privacy.html, cancel.html) as plain HTML.
 */
public final class GameServer implements HttpHandler {
    static final String HOST = "game.example";
    static final String STATS_HOST = "stats.example";
    static final String ATTRIBUTION_HOST = "service.example";
    static final File ASSET = new File("src/main/assets/config_local.la");
    static final File CHENGYU_DB = new File("stubs/server/gameserver/chengyu.db");

    /** Daily tasks: id, name, action, times needed, coins. */
    static final Object[][] DAILY_TASKS = {
            {101, "观看激励视频", 14, 5, 100}, {102, "闯过成语关卡", 1, 10, 100}, {103, "分享给好友", 2, 1, 50}};
    /** Game tasks: id, name, checkpoint needed, coins. */
    static final Object[][] GAME_TASKS = {
            {201, "通过第10关", 10, 500}, {202, "通过第50关", 50, 2000}, {203, "通过第100关", 100, 5000}};
    static final int[] CHECK_IN_COINS = {10, 20, 30, 50, 80, 100, 200};
    /** Withdraw options: cash, once per user (1) or not (0), checkpoints needed, login days needed. */
    static final double[][] WITHDRAW = {{0.3, 1, 0, 1}, {1, 0, 20, 2}, {5, 0, 100, 7}, {20, 0, 300, 15}};
    static final int NEW_USER_COINS = 3000;
    static final int PHONE_CRUMBS = 100;
    static final String[] PROPS = {"tree", "house", "pet"};
    /** The rules pages (config UserTermsUrl, PrivacyUrl, UserCancel): file name, title, text. */
    static final String[][] RULES = {
            {"terms", "用户协议", "欢迎使用本游戏。使用本游戏即表示你同意遵守本协议：金币和红包仅用于游戏内，提现以游戏规则为准。"},
            {"privacy", "隐私政策", "我们仅收集登录和提现所需的设备标识与账号信息，不会向第三方出售你的个人信息。"},
            {"cancel", "注销账号", "注销后账号下的金币、红包和提现记录将被清除且无法恢复；注销后同一设备不能再次登录。"}};

    private static final GameServer INSTANCE = new GameServer();

    private final Map<String, Player> players = new HashMap<>();
    private final Random random = new Random();
    private Player session;
    private JsonObject idiom;
    /** The ES logs and push reports taken, oldest first: {"call": "POST path", "body": decrypted JSON}. */
    private static final List<JsonObject> REPORTS = java.util.Collections.synchronizedList(new ArrayList<JsonObject>());

    public static List<JsonObject> reports() {
        return REPORTS;
    }

    /** Starts the local host and answers the game server's hosts there. */
    public static void start() throws IOException {
        LocalHost.start();
        LocalHost.serve(HOST, INSTANCE);
        LocalHost.serve(STATS_HOST, INSTANCE);
        LocalHost.serve(ATTRIBUTION_HOST, INSTANCE);
    }

    /** Forgets every player and the session, as a fresh server. */
    public static synchronized void reset() {
        INSTANCE.players.clear();
        INSTANCE.session = null;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String host = exchange.getRequestURI().getHost();
        if (host == null) {
            host = exchange.getRequestHeaders().getFirst("Host").replaceFirst(":\\d+$", "");
        }
        String path = exchange.getRequestURI().getPath().replaceFirst("^/", "");
        String text = new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8).trim();
        Matcher rules = Pattern.compile("rules/(\\w+)\\.html").matcher(path);
        if (rules.matches()) {
            for (String[] page : RULES) {
                if (page[0].equals(rules.group(1))) {
                    exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
                    byte[] html = ("<html><head><title>" + page[1] + "</title></head><body><h1>" + page[1] + "</h1><p>" + page[2] + "</p></body></html>").getBytes(StandardCharsets.UTF_8);
                    exchange.sendResponseHeaders(200, html.length);
                    try (OutputStream out = exchange.getResponseBody()) {
                        out.write(html);
                    }
                    return;
                }
            }
        }
        if (path.equals("chengyu.db")) {
            send(exchange, CHENGYU_DB.isFile() ? 200 : 404, CHENGYU_DB.isFile() ? Files.readAllBytes(CHENGYU_DB.toPath()) : new byte[0]);
            return;
        }
        boolean plain = STATS_HOST.equals(host) || ATTRIBUTION_HOST.equals(host);
        String key = asset("SecretKey");
        if (path.equals("datalog/events")) {
            key = asset("SecretKeyESLog");
        }
        JsonObject body;
        try {
            String json = plain || text.isEmpty() ? text : new String(cipher(Cipher.DECRYPT_MODE, key).doFinal(Base64.getMimeDecoder().decode(text)), StandardCharsets.UTF_8);
            body = json.isEmpty() ? new JsonObject() : JsonParser.parseString(json).getAsJsonObject();
        } catch (Exception e) {
            send(exchange, 400, ("bad body: " + e).getBytes(StandardCharsets.UTF_8));
            return;
        }
        JsonObject reply;
        synchronized (GameServer.class) {
            reply = route(exchange.getRequestMethod() + " " + path, query(exchange.getRequestURI().getRawQuery()), body);
        }
        if (reply == null) {
            send(exchange, 404, ("no " + path).getBytes(StandardCharsets.UTF_8));
            return;
        }
        try {
            String out = reply.toString();
            send(exchange, 200, (plain ? out : Base64.getEncoder().encodeToString(cipher(Cipher.ENCRYPT_MODE, key).doFinal(out.getBytes(StandardCharsets.UTF_8)))).getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            throw new IOException(e);
        }
    }

    // ------------------------------------------------------------------ endpoints

    private JsonObject route(String call, Map<String, String> query, JsonObject body) {
        switch (call) {
            case "POST user/v2/login":
                return login(body);
            case "GET config":
                return ok(config());
            case "POST user/login":
                return ok(obj("user_id", session != null ? session.uid : "push-" + UUID.randomUUID()));
            case "POST push/engagement/android":
            case "POST push/open":
            case "POST push/setting":
            case "POST datalog/events":
                JsonObject report = obj("call", call);
                report.add("body", body);
                REPORTS.add(report);
                return ok(new JsonObject());
            case "POST collector/api/v1/event/custom_info":
                return new JsonObject();
            case "POST hwc/":
                return attribution(body);
        }
        Player p = session;
        if (p == null) {
            return fail(50104, "token invalid");
        }
        Matcher task = Pattern.compile("POST (game_tasks|tasks)/(\\d+)/(reward|process)").matcher(call);
        if (task.matches()) {
            return task(p, task.group(1).equals("tasks"), Integer.parseInt(task.group(2)), task.group(3).equals("process"), body);
        }
        switch (call) {
            // user
            case "GET user/profile":
                return ok(profile(p));
            case "POST user/bind":
                return bind(p, body);
            case "POST user/cancel":
                p.cancelled = true;
                session = null;
                return ok(new JsonObject());
            case "POST user/share":
                p.add("share", 1);
                return ok(obj("share_times", p.count("share")));
            case "POST user/change_config_version":
                p.configVersion = body.has("config_version") ? body.get("config_version").getAsInt() : 0;
                return ok(obj("config_version", p.configVersion));
            case "POST report/user_status":
            case "POST report/invite_profit":
            case "POST report/ad_video":
            case "POST invite/v2/reason/confirm":
            case "POST feedback":
                p.add(call, 1);
                return ok(obj("times", p.count(call)));
            case "POST report/user_guide":
                p.once("guide/" + str(body, "guide_type"));
                return ok(new JsonObject());
            case "GET user_status":
                return ok(userStatus(p));
            case "GET game_status":
                JsonObject status = userStatus(p);
                status.addProperty("withdraw_signin_days", p.loginDays.size());
                status.addProperty("redpack_total_coins", p.redpackCoins);
                status.addProperty("checkpoint", p.checkpoint);
                status.addProperty("guess_checkpoint", p.guessCheckpoint);
                status.addProperty("pig_value", p.pigValue);
                return ok(status);
            // anti-addiction
            case "POST anti_addiction/play_time":
                p.playSeconds += num(body, "duration");
                return ok(anti(p, null));
            case "GET anti_addiction/status":
                return ok(anti(p, null));
            case "POST anti_addiction/verify":
                return ok(verify(p, str(body, "identity_number")));
            // tasks, check-in, rewards
            case "GET tasks":
                return ok(tasks(p));
            case "POST check_in/status_and_reward":
            case "POST v2/check_in":
                return ok(checkIn(p, true));
            case "GET v2/check_in":
                return ok(checkIn(p, false));
            case "POST reward/double":
            case "POST game/asset_double_reward":
                return doubleReward(p, str(body, "event_id"), num(body, "reward_type"), body.has("reward_value") ? body.get("reward_value").getAsDouble() : 0);
            case "POST shop/item":
                return buyPig(p, num(body, "dog_level"));
            // wallet
            case "GET wallet/v2":
            case "GET wallet/config":
            case "GET v4/wallet/withdraw":
                return ok(wallet(p));
            case "POST wallet/v2/cash":
            case "POST v3/wallet/withdraws":
                return withdraw(p, body.has("cash_num") ? body.get("cash_num").getAsDouble() : 0);
            case "POST v4/wallet/withdraw":
                int option = num(body, "cash_id");
                return option >= 0 && option < WITHDRAW.length ? withdraw(p, WITHDRAW[option][0]) : fail(50402, "no such withdraw option");
            case "GET wallet/cash/history":
                return ok(obj("withdraw_record", p.withdrawRecords));
            case "GET wallet/history":
                return ok(obj("reward_list", p.rewardList));
            case "POST v4/wallet/cash_checkin":
                return p.onceToday("cash_checkin/" + num(body, "cash_id")) ? ok(obj("checkin_days", p.add("cash_checkin/" + num(body, "cash_id"), 1))) : fail(50701, "already checked in today");
            case "GET v4/wallet/requirements_status":
                int cashId = Integer.parseInt(query.getOrDefault("cash_id", "0"));
                return cashId >= 0 && cashId < WITHDRAW.length ? ok(withdrawOption(p, WITHDRAW[cashId])) : null;
            case "GET v3/wallet/withdraws/prizes":
                return ok(obj("prizes", prizes(p)));
            case "PUT v3/wallet/withdraws/prizes":
                int prize = num(body, "prize_id");
                return prize < 0 || prize >= WITHDRAW.length ? null : p.once("prize/" + prize) ? ok(p.grant("提现奖品", 1, 100 * (prize + 1))) : fail(50702, "prize already claimed");
            // invite
            case "POST invite/v2/report/invitee":
                return invitee(p, str(body, "from_invite_code"));
            case "GET invite/v2/invitor_friends_info":
            case "GET invite/v2/invitor_info":
                JsonObject info = obj("invite_code", p.inviteCode);
                info.addProperty("invite_count", p.invitees.size());
                info.addProperty("my_inviter", p.inviter == null ? "" : p.inviter.uid);
                return ok(info);
            case "GET invite/v2/invitor_friends_list":
            case "GET invite/v2/wechat_list_real":
            case "GET quiz/revival_friends":
                return ok(obj("friends", friends(p, call.endsWith("wechat_list_real"), query)));
            case "POST invite/claim_sent_reward":
                int fresh = 0;
                for (Player friend : p.invitees) {
                    fresh += p.once("invite_reward/" + friend.uid) ? 1 : 0;
                }
                return fresh > 0 ? ok(p.grant("邀请奖励", 1, 1000 * fresh)) : fail(50703, "no reward to claim");
            // game play
            case "POST game/start":
                if (p.hp <= 0) {
                    return fail(50601, "hp not enough");
                }
                p.hp--;
                return ok(p.balances(3));
            case "POST game/end2":
                return endGame(p, num(body, "passed_checkpoint"), false);
            case "POST game/guess_end":
                return endGame(p, num(body, "passed_checkpoint"), true);
            case "POST game/rewarded_hp":
                return ok(p.grant("看视频得体力", 3, idiomInt("HPRewardByAd")));
            case "POST game/reset":
                p.checkpoint = num(body, "checkpoint");
                p.guessCheckpoint = num(body, "guess_checkpoint");
                return ok(profile(p));
            case "POST game/up_prop":
            case "POST game/v2/up_prop":
                return upgradeProp(p, str(body, "type"));
            case "POST game/use_prop":
                return ok(obj("used_times", p.add("prop/" + str(body, "type") + "/" + num(body, "level"), 1)));
            case "POST game/claim_redpacket":
                return redPacketByCheckpoint(p);
            case "GET newuser_welfare":
            case "GET newuser_welfare/process":
                return ok(welfare(p));
            case "POST newuser_welfare":
                p.once("welfare/start");
                return ok(welfare(p));
            case "POST newuser_welfare/reward":
                return p.claims.contains("welfare/start") && welfare(p).get("day").getAsInt() <= 7 && p.onceToday("welfare") ? ok(p.grant("新人福利", 1, 200)) : fail(50701, "already received");
            case "POST user/v2/new_user_reward":
                return p.once("new_user_reward") ? ok(p.grant("新人红包", 1, NEW_USER_COINS)) : fail(50701, "already received");
            case "POST game/claim_pet_reward":
                return p.once("pet/" + str(body, "reward_id")) ? ok(p.grant("宠物奖励", 1, 50 * (p.petLevel + 1))) : fail(50701, "already received");
            case "POST game/pet_rewards":
                return p.onceToday("pet_rewards") ? ok(p.grant("宠物每日奖励", 1, 20 * (p.petLevel + 1))) : fail(50701, "already received");
            case "POST game/v2/tree_rewarded":
                return treeReward(p);
            // one-off and daily rewards
            case "POST game/dancing_coin":
                return eventReward(p, "dancing/" + str(body, "event_id"), "跳跳金币", 1, 30);
            case "POST game/guess_ad_reward":
                return eventReward(p, "guess_ad/" + str(body, "event_id"), "猜词视频奖励", 1, 50);
            case "POST golden_egg/incentive_reward":
                return eventReward(p, "egg_incentive/" + str(body, "event_id"), "金蛋额外奖励", 1, 100);
            case "POST promoting":
                return eventReward(p, "promoting/" + str(body, "bundle_id"), "推广奖励", 1, 200);
            case "GET golden_egg":
                return ok(obj("opened_today", p.count(Player.today() + "/egg")));
            case "POST golden_egg":
                if (p.add(Player.today() + "/egg", 1) > 3) {
                    return fail(50704, "no golden egg left today");
                }
                return ok(p.grant("金蛋奖励", 1, body.has("video") && body.get("video").getAsBoolean() ? 100 : 50));
            case "GET daily_active_reward":
                return ok(obj("play_seconds", p.playSeconds));
            case "POST daily_active_reward":
                return p.onceToday("active") ? ok(p.grant("活跃奖励", 1, body.has("incentive") && body.get("incentive").getAsBoolean() ? 200 : 100)) : fail(50701, "already received");
            case "GET activity":
                return ok(obj("received_today", p.claimedToday("activity/" + query.get("type"))));
            case "GET activity/reward":
                return eventReward(p, Player.today() + "/activity/" + query.get("type"), "活动奖励", 1, 100);
            // koi
            case "GET koi/process":
            case "GET koi/status":
                JsonObject koi = obj("total_process", p.count("koi") / 30f);
                koi.addProperty("today_process", p.claimedToday("koi") ? 1f : 0f);
                return ok(koi);
            case "POST koi/receive":
                if (!p.onceToday("koi")) {
                    return fail(50701, "already received");
                }
                p.add("koi", 1);
                return ok(obj("total_process", p.count("koi") / 30f));
            case "GET koi/winners":
            case "GET ranking/daily":
                return ok(obj("ranking", ranking(call.startsWith("GET koi") ? "koi" : null)));
            // phone lottery
            case "GET phone_lottery/info":
                JsonObject phone = obj("current_phone_count", p.phonePieces);
                phone.addProperty("phone_crumb_count", PHONE_CRUMBS);
                return ok(phone);
            case "POST phone_lottery/reward":
                if (p.add(Player.today() + "/lottery", 1) > 10) {
                    return fail(50704, "no lottery left today");
                }
                return ok(random.nextInt(10) < 3 ? p.grant("手机碎片", 5, 0.5) : p.grant("抽奖金币", 1, 50));
            case "POST phone_lottery/task_reward":
                return eventReward(p, Player.today() + "/lottery_task/" + num(body, "id"), "手机碎片", 5, 1);
            case "POST phone_lottery/exchange":
                if (p.phonePieces < PHONE_CRUMBS) {
                    return fail(50801, "not enough phone pieces");
                }
                p.phonePieces -= PHONE_CRUMBS;
                return ok(obj("current_phone_count", p.phonePieces));
            // red envelopes
            case "POST red_envelope/check":
                return ok(obj("available", redEnvelopeAt(p, num(body, "game_progress"))));
            case "POST red_envelope/check_by_progress":
                return ok(envelopeByProgress(p));
            case "POST red_envelope/receive":
            case "POST red_envelope/receive_by_progress":
                int progress = num(body, "game_progress");
                return redEnvelopeAt(p, progress) && p.once("envelope/" + progress) ? ok(p.grant("闯关红包", 4, idiomInt("RedPacketCoins"))) : fail(50705, "no red envelope here");
            case "POST red_envelope/check_initial":
                return ok(obj("available", !p.claims.contains("envelope/initial")));
            case "POST red_envelope/receive_initial":
                return p.once("envelope/initial") ? ok(p.grant("新人红包", 4, 1000)) : fail(50701, "already received");
            case "POST red_envelope/timer_check":
                return ok(obj("seconds_left", timerLeft(p)));
            case "POST red_envelope/timer_receive":
                if (timerLeft(p) > 0) {
                    return fail(50706, "timer red envelope not ready");
                }
                p.lastTimerEnvelope = System.currentTimeMillis();
                return ok(p.grant("定时红包", 4, 50));
            case "POST red_envelope/cash2coin":
            case "POST red_envelope/cash":
                int amount = call.endsWith("cash2coin") ? p.redpackCoins : (int) Math.round(body.has("cash_value") ? body.get("cash_value").getAsDouble() / Player.CASH_PER_COIN : 0);
                if (amount <= 0 || amount > p.redpackCoins) {
                    return fail(50401, "balance not enough");
                }
                p.redpackCoins -= amount;
                return ok(p.grant("红包兑换", 1, amount));
            // quiz
            case "GET quiz/info":
                JsonObject quiz = obj("quiz_id", Player.today());
                quiz.addProperty("answered", p.count(Player.today() + "/quiz"));
                quiz.addProperty("revival_cards", p.count("revival_cards"));
                return ok(quiz);
            case "POST quiz/begin":
            case "POST quiz/start":
                p.once(Player.today() + "/quiz_start");
                return ok(obj("quiz_id", Player.today()));
            case "POST quiz":
                p.counters.put("quiz_difficulty", num(body, "difficulty"));
                return ok(obj("difficulty", p.count("quiz_difficulty")));
            case "POST quiz/end":
                boolean answered = !str(body, "answer").isEmpty() && !(body.has("timeout") && body.get("timeout").getAsBoolean());
                return ok(obj("score", answered ? p.add(Player.today() + "/quiz", 1) : p.count(Player.today() + "/quiz")));
            case "GET quiz/revival":
                return ok(obj("revival_cards", p.count("revival_cards")));
            case "POST quiz/revival_cards":
                return p.onceToday("revival_card/" + str(body, "type")) ? ok(obj("revival_cards", p.add("revival_cards", 1))) : fail(50701, "already received");
            case "POST quiz/revival":
                return p.count("revival_cards") > 0 ? ok(obj("revival_cards", p.add("revival_cards", -1))) : fail(50707, "no revival card");
            case "GET quiz/ranking":
                return ok(obj("ranking", ranking((query.getOrDefault("date", Player.today())) + "/quiz")));
            case "GET quiz/rewards":
                JsonArray days = new JsonArray();
                for (String claim : p.claims) {
                    if (claim.startsWith("quiz_reward/")) {
                        days.add(claim.substring(12));
                    }
                }
                return ok(obj("received_dates", days));
            case "PUT quiz/rewards":
                String date = str(body, "reward_date");
                return p.count(date + "/quiz") > 0 && p.once("quiz_reward/" + date) ? ok(p.grant("答题奖励", 1, 10 * p.count(date + "/quiz"))) : fail(50701, "no quiz reward");
            // adventure, poem, cards, storyline
            case "POST adventure/challenge":
            case "POST poem/challenge":
                return ok(obj("stage", p.add(call.substring(5, call.indexOf('/')), 1)));
            case "POST adventure/reward":
            case "POST poem/reward":
                String game = call.substring(5, call.indexOf('/'));
                if (!p.once(game + "/reward/" + p.count(game))) {
                    return fail(50701, "already received");
                }
                if (game.equals("adventure")) {
                    p.add("cards/" + (p.count(game) % 3), 1);
                }
                return ok(p.grant(game.equals("poem") ? "诗词奖励" : "冒险奖励", 1, 20 * p.count(game)));
            case "POST adventure/reset":
            case "DELETE adventure/reset":
                p.counters.put("adventure", 0);
                return ok(obj("stage", 0));
            case "GET cards/cards_info":
                JsonObject cards = new JsonObject();
                for (int i = 0; i < 3; i++) {
                    cards.addProperty(String.valueOf(i), p.count("cards/" + i));
                }
                return ok(obj("cards", cards));
            case "POST cards/exchange":
            case "POST adventure/set_exchange_status":
                String set = "cards/" + num(body, "card_collection_id");
                if (p.count(set) < 5) {
                    return fail(50708, "collection not complete");
                }
                p.add(set, -5);
                return ok(p.grant("集卡奖励", 1, 1000));
            case "GET storyline/status":
                JsonObject story = new JsonObject();
                p.counters.forEach((name, step) -> {
                    if (name.startsWith("story/")) {
                        story.addProperty(name.substring(6), step);
                    }
                });
                return ok(obj("stories", story));
            case "POST storyline/finish":
                p.counters.put("story/" + str(body, "story_id"), Math.max(p.count("story/" + str(body, "story_id")), num(body, "step")));
                return ok(obj("step", p.count("story/" + str(body, "story_id"))));
            case "POST storyline/reward":
                String step = str(body, "story_id") + "/" + num(body, "step");
                return p.count("story/" + str(body, "story_id")) >= num(body, "step") && p.once("story_reward/" + step) ? ok(p.grant("剧情奖励", 1, 100)) : fail(50701, "no story reward");
            default:
                return null;
        }
    }

    private JsonObject login(JsonObject body) {
        JsonObject info = body.has("login_info") ? body.getAsJsonObject("login_info") : new JsonObject();
        String deviceId = str(info, "device_id");
        Player p = players.get(deviceId);
        if (p != null && p.cancelled) {
            return fail(50118, "device unregistered");
        }
        if (p == null) {
            p = new Player("u" + (100001 + players.size()), deviceId, idiomInt("HPMax"));
            players.put(deviceId, p);
        }
        p.token = UUID.randomUUID().toString();
        p.loginDays.add(Player.today());
        session = p;
        JsonObject data = obj("token", p.token);
        data.add("user_info", obj("uid", p.uid));
        return ok(data);
    }

    /** The store's install attribution (plain {ret, msg}): kept once per device and campaign. */
    private JsonObject attribution(JsonObject body) {
        String campaign = str(body, "campaign_id");
        JsonObject reply = obj("ret", 1);
        if (campaign.isEmpty()) {
            reply.addProperty("msg", "campaign_id missing");
            return reply;
        }
        String key = str(body, "android_id") + "/" + campaign;
        for (JsonObject report : REPORTS) {
            if (report.get("call").getAsString().equals("POST hwc/") && key.equals(report.get("key").getAsString())) {
                reply.addProperty("msg", "already reported");
                return reply;
            }
        }
        JsonObject report = obj("call", "POST hwc/");
        report.addProperty("key", key);
        report.add("body", body);
        REPORTS.add(report);
        reply.addProperty("ret", 0);
        reply.addProperty("msg", "ok");
        return reply;
    }

    private JsonObject bind(Player p, JsonObject body) {
        String code = str(body.has("bind_info") ? body.getAsJsonObject("bind_info") : new JsonObject(), "wechat_code");
        if (code.isEmpty()) {
            return fail(50122, "wechat code missing");
        }
        for (Player other : players.values()) {
            if (other != p && other.wxId.equals("wx_" + code)) {
                return fail(50123, "wechat already bound");
            }
        }
        p.wxId = "wx_" + code;
        return ok(obj("wx_id", p.wxId));
    }

    private JsonObject profile(Player p) {
        JsonObject data = obj("user_id", p.uid);
        data.addProperty("total_coin_value", p.coins);
        data.addProperty("checkpoint", p.checkpoint);
        data.addProperty("hp", p.hp);
        data.addProperty("invite_code", p.inviteCode);
        data.addProperty("guess_checkpoint", p.guessCheckpoint);
        data.addProperty("is_invited", p.inviter == null ? 0 : 1);
        data.addProperty("my_inviter", p.inviter == null ? "" : p.inviter.uid);
        data.addProperty("invite_way", p.inviter == null ? -1 : 1);
        data.addProperty("wx_id", p.wxId);
        data.addProperty("tree_level", p.treeLevel);
        data.addProperty("house_level", p.houseLevel);
        data.addProperty("pet_level", p.petLevel);
        SimpleDateFormat iso = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        iso.setTimeZone(TimeZone.getTimeZone("UTC"));
        data.addProperty("created", iso.format(new Date(p.created)));
        data.addProperty("head_image_url", "");
        data.addProperty("user_name", p.wxId.isEmpty() ? "游客" + p.uid.substring(1) : "微信用户" + p.uid.substring(1));
        data.addProperty("phone_id", "");
        data.addProperty("qq_id", "");
        return data;
    }

    private JsonObject userStatus(Player p) {
        JsonObject data = obj("coin_value", p.coins);
        data.addProperty("hp_value", p.hp);
        JsonArray unfinished = new JsonArray();
        for (Object[] t : DAILY_TASKS) {
            if (dailyStatus(p, t) == 1) {
                JsonObject row = obj("action", (Integer) t[2]);
                row.addProperty("task_id", (Integer) t[0]);
                unfinished.add(row);
            }
        }
        data.add("unfinish_task_list", unfinished);
        return data;
    }

    private JsonObject anti(Player p, String error) {
        JsonObject data = new JsonObject();
        data.add("error", error == null ? null : new JsonPrimitive(error));
        data.add("anti_addiction", obj("anti_addiction_level", p.antiLevel));
        data.addProperty("play_time", p.playSeconds);
        return data;
    }

    private JsonObject verify(Player p, String number) {
        if (!number.matches("\\d{17}[\\dXx]")) {
            return anti(p, "identity_number_invalid");
        }
        for (Player other : players.values()) {
            if (other != p && number.equalsIgnoreCase(other.identityNumber)) {
                return anti(p, "another_account_has_verified");
            }
        }
        p.identityNumber = number;
        p.antiLevel = 0;
        return anti(p, null);
    }

    private int dailyStatus(Player p, Object[] t) {
        return p.claims.contains(Player.today() + "/task/" + t[0]) ? 3 : p.count(Player.today() + "/task/" + t[0]) >= (Integer) t[3] ? 2 : 1;
    }

    private int gameStatus(Player p, Object[] t) {
        return p.claims.contains("game_task/" + t[0]) ? 3 : p.checkpoint >= (Integer) t[2] ? 2 : 1;
    }

    private JsonObject tasks(Player p) {
        JsonArray daily = new JsonArray();
        for (Object[] t : DAILY_TASKS) {
            JsonObject row = taskRow(t, dailyStatus(p, t), (Integer) t[4]);
            row.addProperty("require_times", (Integer) t[3]);
            row.addProperty("finished_times", Math.min(p.count(Player.today() + "/task/" + t[0]), (Integer) t[3]));
            row.addProperty("can_double_reward", true);
            daily.add(row);
        }
        JsonArray game = new JsonArray();
        for (Object[] t : GAME_TASKS) {
            game.add(taskRow(t, gameStatus(p, t), (Integer) t[3]));
        }
        JsonObject data = obj("daily_tasks", daily);
        data.add("game_tasks", game);
        return data;
    }

    private static JsonObject taskRow(Object[] t, int status, int coins) {
        JsonObject row = obj("id", (Integer) t[0]);
        row.addProperty("name", (String) t[1]);
        row.addProperty("reward_type", 1);
        row.addProperty("reward_value", coins);
        row.addProperty("status", status);
        return row;
    }

    private JsonObject task(Player p, boolean daily, int id, boolean process, JsonObject body) {
        for (Object[] t : daily ? DAILY_TASKS : GAME_TASKS) {
            if ((Integer) t[0] != id) {
                continue;
            }
            if (process) {
                if (daily) {
                    p.add(Player.today() + "/task/" + id, Math.max(1, num(body, "add_times")));
                }
                return ok(obj("status", daily ? dailyStatus(p, t) : gameStatus(p, t)));
            }
            int status = daily ? dailyStatus(p, t) : gameStatus(p, t);
            if (status != 2) {
                return fail(status == 3 ? 50202 : 50201, status == 3 ? "task reward already received" : "task not finished");
            }
            p.claims.add(daily ? Player.today() + "/task/" + id : "game_task/" + id);
            return ok(p.grant((String) t[1], 1, (Integer) t[daily ? 4 : 3]));
        }
        return null;
    }

    private JsonObject checkIn(Player p, boolean claim) {
        String today = Player.today();
        String yesterday = LocalDate.now().minusDays(1).toString();
        JsonObject data = new JsonObject();
        double reward = 0;
        if (claim && !today.equals(p.lastCheckInDay)) {
            p.checkInStreak = yesterday.equals(p.lastCheckInDay) ? p.checkInStreak % 7 + 1 : 1;
            p.lastCheckInDay = today;
            JsonObject granted = p.grant("签到奖励", 1, CHECK_IN_COINS[p.checkInStreak - 1]);
            p.claims.add(today + "/checkin_event/" + granted.get("event_id").getAsString());
            data.addProperty("event_id", granted.get("event_id").getAsString());
            reward = CHECK_IN_COINS[p.checkInStreak - 1];
        }
        int streak = today.equals(p.lastCheckInDay) || yesterday.equals(p.lastCheckInDay) ? p.checkInStreak : 0;
        JsonArray rewards = new JsonArray();
        JsonArray done = new JsonArray();
        for (int i = 0; i < 7; i++) {
            rewards.add(CHECK_IN_COINS[i]);
        }
        // one entry per day checked in this streak (its day number): the app counts the entries
        for (int day = 1; day <= streak; day++) {
            done.add(day);
        }
        String event = "";
        for (String c : p.claims) {
            event = c.startsWith(today + "/checkin_event/") ? c.substring(c.lastIndexOf('/') + 1) : event;
        }
        data.add("daily_rewards_config", rewards);
        data.add("check_in_status", done);
        data.addProperty("event_id", event);
        data.addProperty("today_double_status", !event.isEmpty() && p.events.get(event).get("doubled").getAsBoolean() ? 1 : 0);
        data.addProperty("reward_value", reward);
        data.addProperty("reward_type", 1);
        data.addProperty("current_coin_value", p.coins);
        return data;
    }

    /** Doubles a reward once: an event this server handed out, else the reward the app names. */
    private JsonObject doubleReward(Player p, String eventId, int type, double value) {
        JsonObject event = p.events.get(eventId);
        if (event == null) {
            if (!p.once("double/" + eventId)) {
                return fail(50502, "reward already doubled");
            }
        } else {
            if (event.get("doubled").getAsBoolean()) {
                return fail(50502, "reward already doubled");
            }
            event.addProperty("doubled", true);
            type = event.get("reward_type").getAsInt();
            value = event.get("reward_value").getAsDouble();
        }
        p.apply("奖励翻倍", type, value);
        JsonObject data = p.balances(type);
        data.addProperty("reward_type", type);
        data.addProperty("reward_value", value);
        return ok(data);
    }

    private JsonObject buyPig(Player p, int level) {
        if (level < 1 || level > 50) {
            return fail(50301, "no such pig");
        }
        int price = (int) (pigPrice(level) * Math.pow(1.1, p.count("pig/" + level)));
        if (p.coins < price) {
            return fail(50302, "coins not enough");
        }
        p.coins -= price;
        p.add("pig/" + level, 1);
        return ok(p.balances(1));
    }

    private static int pigPrice(int level) {
        return (int) Math.round(100 * Math.pow(1.5, level - 1));
    }

    private JsonObject wallet(Player p) {
        JsonObject data = obj("current_pig_coin", p.coins);
        data.addProperty("red_packet", p.cash());
        data.addProperty("today_withdraw_times", p.count(Player.today() + "/withdraw"));
        JsonArray options = new JsonArray();
        for (double[] option : WITHDRAW) {
            options.add(withdrawOption(p, option));
        }
        data.add("withdraw_config", options);
        return data;
    }

    private JsonObject withdrawOption(Player p, double[] option) {
        JsonObject row = obj("cash", (float) option[0]);
        row.addProperty("count", (int) option[1]);
        row.addProperty("status", withdrawProblem(p, option) == null ? 1 : 0);
        row.addProperty("checkpoints_needed", (int) option[2]);
        row.addProperty("login_day_needed", (int) option[3]);
        row.addProperty("prop_unlocks_num", 0);
        row.addProperty("prop_unlocks_type", PROPS[0]);
        row.addProperty("total_day_needed", (int) option[3]);
        return row;
    }

    /** Why an option can't be withdrawn now, or null. */
    private static JsonObject withdrawProblem(Player p, double[] option) {
        if (option[1] == 1 && p.claims.contains("withdraw/" + option[0])) {
            return fail(50404, "this amount can be withdrawn once");
        }
        if (p.checkpoint < option[2] || p.loginDays.size() < option[3]) {
            return fail(50403, "withdraw requirements not met");
        }
        if (p.count(Player.today() + "/withdraw") >= 1) {
            return fail(50405, "one withdraw a day");
        }
        return p.cash() + 1e-6 < option[0] ? fail(50401, "balance not enough") : null;
    }

    private JsonObject withdraw(Player p, double cash) {
        for (double[] option : WITHDRAW) {
            if (Math.abs(option[0] - cash) < 1e-4) {
                JsonObject problem = withdrawProblem(p, option);
                if (problem != null) {
                    return problem;
                }
                p.coins -= (int) Math.round(option[0] / Player.CASH_PER_COIN);
                p.claims.add("withdraw/" + option[0]);
                p.add(Player.today() + "/withdraw", 1);
                JsonObject record = obj("cash_num", option[0]);
                record.addProperty("withdraw_time", Long.parseLong(Player.today().replace("-", "")));
                record.addProperty("withdraw_status", 0);
                p.withdrawRecords.add(record);
                return ok(wallet(p));
            }
        }
        return fail(50402, "no such withdraw option");
    }

    private JsonArray prizes(Player p) {
        JsonArray list = new JsonArray();
        for (int i = 0; i < WITHDRAW.length; i++) {
            JsonObject row = obj("prize_id", i);
            row.addProperty("claimed", p.claims.contains("prize/" + i));
            row.addProperty("available", p.claims.contains("withdraw/" + WITHDRAW[i][0]));
            list.add(row);
        }
        return list;
    }

    private JsonObject invitee(Player p, String code) {
        if (p.inviter != null) {
            return fail(50410, "already invited");
        }
        for (Player other : players.values()) {
            if (other != p && other.inviteCode.equalsIgnoreCase(code)) {
                p.inviter = other;
                other.invitees.add(p);
                return ok(p.grant("填写邀请码", 1, 1000));
            }
        }
        return fail(50411, "invalid invite code");
    }

    private JsonArray friends(Player p, boolean wechatOnly, Map<String, String> query) {
        int per = Integer.parseInt(query.getOrDefault("num_per_page", "20"));
        int page = Integer.parseInt(query.getOrDefault("page_num", "1"));
        JsonArray list = new JsonArray();
        List<Player> shown = new ArrayList<>();
        for (Player friend : p.invitees) {
            if (!wechatOnly || !friend.wxId.isEmpty()) {
                shown.add(friend);
            }
        }
        for (int i = (page - 1) * per; i >= 0 && i < shown.size() && i < page * per; i++) {
            JsonObject row = obj("user_id", shown.get(i).uid);
            row.addProperty("checkpoint", shown.get(i).checkpoint);
            list.add(row);
        }
        return list;
    }

    private JsonObject endGame(Player p, int passed, boolean guess) {
        int before = guess ? p.guessCheckpoint : p.checkpoint;
        if (guess) {
            p.guessCheckpoint = Math.max(before, passed);
        } else {
            p.checkpoint = Math.max(before, passed);
        }
        if (passed > before) {
            p.apply(guess ? "猜词过关" : "闯关奖励", 1, 10 * (passed - before));
        }
        JsonObject data = p.balances(1);
        data.addProperty("checkpoint", guess ? p.guessCheckpoint : p.checkpoint);
        return ok(data);
    }

    private JsonObject upgradeProp(Player p, String type) {
        int[] levels = {p.treeLevel, p.houseLevel, p.petLevel};
        int which = 0;
        for (int i = 0; i < PROPS.length; i++) {
            which = type.equals(PROPS[i]) || (!type.equals(PROPS[which]) && levels[i] < levels[which]) ? i : which;
        }
        JsonArray unlocks = idiom().getAsJsonObject("PropUnlocks").getAsJsonArray(PROPS[which]);
        if (levels[which] >= unlocks.size() || p.checkpoint < unlocks.get(levels[which]).getAsInt()) {
            return fail(50602, "prop locked");
        }
        int level = levels[which] + 1;
        if (which == 0) {
            p.treeLevel = level;
        } else if (which == 1) {
            p.houseLevel = level;
        } else {
            p.petLevel = level;
        }
        JsonObject data = profile(p);
        data.addProperty("type", PROPS[which]);
        data.addProperty("level", level);
        return ok(data);
    }

    private JsonObject redPacketByCheckpoint(Player p) {
        for (JsonElement at : idiom().getAsJsonArray("RedPacketCheckpoints")) {
            if (p.checkpoint >= at.getAsInt() && p.once("checkpoint_redpacket/" + at.getAsInt())) {
                return ok(p.grant("关卡红包", 4, idiomInt("RedPacketCoins")));
            }
        }
        return fail(50705, "no red packet to claim");
    }

    private boolean redEnvelopeAt(Player p, int progress) {
        for (JsonElement at : idiom().getAsJsonArray("RedPacketCheckpoints")) {
            if (at.getAsInt() == progress) {
                return progress <= Math.max(p.checkpoint, p.guessCheckpoint) && !p.claims.contains("envelope/" + progress);
            }
        }
        return false;
    }

    /** The first red envelope of a checkpoint the player has reached and not yet opened, and the next checkpoint that has one. */
    private JsonObject envelopeByProgress(Player p) {
        int reached = Math.max(p.checkpoint, p.guessCheckpoint);
        JsonObject data = obj("available", false);
        data.addProperty("checkpoint", reached);
        for (JsonElement at : idiom().getAsJsonArray("RedPacketCheckpoints")) {
            if (at.getAsInt() > reached) {
                data.addProperty("next_progress", at.getAsInt());
                break;
            }
            if (!data.get("available").getAsBoolean() && redEnvelopeAt(p, at.getAsInt())) {
                data.addProperty("available", true);
                data.addProperty("game_progress", at.getAsInt());
            }
        }
        return data;
    }

    private static long timerLeft(Player p) {
        return Math.max(0, (p.lastTimerEnvelope + 600_000 - System.currentTimeMillis()) / 1000);
    }

    private JsonObject treeReward(Player p) {
        JsonArray cds = idiom().getAsJsonArray("TreeShakingRewardCD");
        JsonArray rewards = idiom().getAsJsonArray("TreeShakingRewards");
        int shaken = p.count(Player.today() + "/tree");
        if (shaken >= rewards.size()) {
            return fail(50704, "no tree reward left today");
        }
        long waited = (System.currentTimeMillis() - p.count("tree_time") * 1000L) / 1000;
        if (shaken > 0 && waited < cds.get(shaken - 1).getAsLong()) {
            return fail(50706, "tree reward cooling down");
        }
        p.add(Player.today() + "/tree", 1);
        p.counters.put("tree_time", (int) (System.currentTimeMillis() / 1000));
        return ok(p.grant("摇钱树", 1, rewards.get(shaken).getAsInt()));
    }

    private JsonObject welfare(Player p) {
        int day = 0;
        for (String c : p.claims) {
            day += c.endsWith("/welfare") ? 1 : 0;
        }
        JsonObject data = obj("started", p.claims.contains("welfare/start"));
        data.addProperty("day", day + (p.claims.contains(Player.today() + "/welfare") ? 0 : 1));
        data.addProperty("total_days", 7);
        return data;
    }

    private JsonObject eventReward(Player p, String key, String name, int type, double value) {
        return p.once(key) ? ok(p.grant(name, type, value)) : fail(50701, "already received");
    }

    /** Players by coins, or by a counter's value. */
    private JsonArray ranking(String counter) {
        List<Player> all = new ArrayList<>(players.values());
        all.sort((a, b) -> counter == null ? b.coins - a.coins : b.count(counter) - a.count(counter));
        JsonArray list = new JsonArray();
        for (Player p : all) {
            JsonObject row = obj("user_id", p.uid);
            row.addProperty("value", counter == null ? p.coins : p.count(counter));
            list.add(row);
        }
        return list;
    }

    /** The game config: the idiom game's settings and the pig game's rules. */
    private JsonObject config() {
        JsonObject idiom = idiom().deepCopy();
        idiom.add("phone_lottery", obj("phone_crumb_count", PHONE_CRUMBS));
        JsonObject data = obj("idiom", idiom);
        JsonObject box = obj("coin_probability", 0.6f);
        box.addProperty("min_coin", 10);
        box.addProperty("max_coin", 100);
        data.add("box_rules", box);
        JsonObject prop = obj("coin_probability", 0.5f);
        prop.addProperty("daily_times", 10);
        prop.addProperty("min_coin", 5);
        prop.addProperty("max_coin", 50);
        prop.addProperty("num_of_same_time", 3);
        data.add("prop_rules", prop);
        JsonArray levels = new JsonArray();
        for (int level = 1; level <= 50; level++) {
            JsonObject row = obj("level", level);
            row.addProperty("name", level + "级小猪");
            row.addProperty("coin_price", pigPrice(level));
            row.addProperty("init_dog_price", pigPrice(level));
            row.addProperty("increase_ratio", 0.1);
            row.addProperty("recycle_price", pigPrice(level) / 2);
            row.addProperty("generate_speed", level);
            row.addProperty("reward_coin_value", 10 * level);
            levels.add(row);
        }
        data.add("dog_level_list", levels);
        return data;
    }

    // ------------------------------------------------------------------ helpers

    /** The idiom game's settings: the config asset's Application/Config/Idiom. */
    private JsonObject idiom() {
        if (idiom == null) {
            idiom = readAsset().getAsJsonObject("Config").getAsJsonObject("Idiom");
        }
        return idiom;
    }

    private int idiomInt(String name) {
        return idiom().get(name).getAsInt();
    }

    /** A value of Application in the app's config asset. */
    static String asset(String name) {
        return readAsset().get(name).getAsString();
    }

    private static JsonObject readAsset() {
        try (Reader reader = new FileReader(ASSET)) {
            return JsonParser.parseReader(reader).getAsJsonObject().getAsJsonObject("Data").getAsJsonObject("Application");
        } catch (IOException e) {
            throw new IllegalStateException("config asset missing: " + ASSET, e);
        }
    }

    private static Cipher cipher(int mode, String key) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"));
        return cipher;
    }

    static JsonObject ok(JsonObject data) {
        JsonObject reply = obj("code", 0);
        reply.addProperty("message", "success");
        reply.add("data", data);
        return reply;
    }

    static JsonObject fail(int code, String message) {
        JsonObject reply = obj("code", code);
        reply.addProperty("message", message);
        return reply;
    }

    static JsonObject obj(String name, Object value) {
        JsonObject o = new JsonObject();
        if (value instanceof JsonElement) {
            o.add(name, (JsonElement) value);
        } else if (value instanceof Number) {
            o.addProperty(name, (Number) value);
        } else if (value instanceof Boolean) {
            o.addProperty(name, (Boolean) value);
        } else {
            o.addProperty(name, String.valueOf(value));
        }
        return o;
    }

    private static String str(JsonObject o, String name) {
        return o.has(name) && !o.get(name).isJsonNull() ? o.get(name).getAsString() : "";
    }

    private static int num(JsonObject o, String name) {
        return o.has(name) && !o.get(name).isJsonNull() ? o.get(name).getAsInt() : 0;
    }

    private static Map<String, String> query(String raw) throws IOException {
        Map<String, String> query = new HashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                query.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"), eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return query;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
