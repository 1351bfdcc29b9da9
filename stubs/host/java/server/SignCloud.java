/*
 * Stand-in for the account and device server (api.signcloud.example): OAuth tokens for the app's
 * client and for phone users, SMS codes (written to the server's log instead of sent), device
 * ticks and sign-ins with a device quota per phone, the location lookup, the WeChat app
 * secret and WeChat device sign-in, and the records of which program was sent to which card.
 */
package server;

import com.google.gson.JsonObject;

import java.security.SecureRandom;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Pattern;

import server.StandInServer.Call;
import server.StandInServer.Reply;

final class SignCloud {

    /** The one client the server knows: the app's id and secret. */
    private static final String CLIENT_ID = "YOUR_CLIENT_ID";
    private static final String CLIENT_SECRET = "YOUR_CLIENT_SECRET";
    private static final long TOKEN_LIFE_MS = 60 * 60 * 1000L;
    private static final long CODE_LIFE_MS = 5 * 60 * 1000L;
    /** The most devices one phone may sign in. */
    static final int DEVICES_PER_PHONE = 3;
    private static final Pattern PHONE = Pattern.compile("^1\\d{10}$");

    private final WeChatOpen weChat;
    private final SecureRandom random = new SecureRandom();
    /** token -> its holder: "" for the app's client, else the phone it was issued to. */
    private final Map<String, String> tokenOwners = new HashMap<>();
    private final Map<String, Long> tokenExpiry = new HashMap<>();
    /** phone -> the code sent last, and when it stops being valid. */
    private final Map<String, String> smsCodes = new HashMap<>();
    private final Map<String, Long> smsExpiry = new HashMap<>();
    /** phone -> the times codes were sent to it in the last day. */
    private final Map<String, Deque<Long>> smsSent = new HashMap<>();
    /** machine id -> number of ticks. */
    private final Map<String, Integer> ticks = new HashMap<>();
    /** phone -> the devices signed in with it. */
    private final Map<String, Set<String>> phoneDevices = new HashMap<>();
    /** WeChat openid -> the devices signed in with it. */
    private final Map<String, Set<String>> weChatDevices = new HashMap<>();

    SignCloud(WeChatOpen weChat) {
        this.weChat = weChat;
    }

    synchronized Reply handle(Call call) {
        if (!call.method.equals("POST") && !call.path.startsWith("/v2/wechat/app/")) {
            return Reply.json(405, StandInServer.error("POST only"));
        }
        if (call.path.equals("/oauth/token")) {
            return token(call.form());
        }
        String owner = owner(call.token());
        if (owner == null) {
            return Reply.json(401, StandInServer.error("invalid_token"));
        }
        switch (call.path) {
            case "/location":
                return location(call);
            case "/machine/tick":
                return tick(call.json());
            case "/machine/signIn":
                return signIn(owner, call.json());
            case "/sms/send":
                return sendSms(call.form().get("phone"));
            case "/v2/wechat/machine/signIn":
                return weChatSignIn(call.json());
            case "/card/program":
                return programSent(call);
            default:
                if (call.path.startsWith("/v2/wechat/app/")) {
                    return appSecret(call.path.substring("/v2/wechat/app/".length()));
                }
                return Reply.json(404, StandInServer.error("no such call"));
        }
    }

    private Reply token(Map<String, String> form) {
        if (!CLIENT_ID.equals(form.get("client_id")) || !CLIENT_SECRET.equals(form.get("client_secret"))) {
            return Reply.json(401, StandInServer.error("invalid_client"));
        }
        String grant = form.get("grant_type");
        String owner;
        if ("client_credentials".equals(grant)) {
            owner = "";
        } else if ("password".equals(grant)) {
            String phone = form.get("username");
            String code = form.get("password");
            Long expiry = smsExpiry.get(phone);
            if (phone == null || code == null || !code.equals(smsCodes.get(phone))
                    || expiry == null || expiry < System.currentTimeMillis()) {
                return Reply.json(400, StandInServer.error("invalid_grant"));
            }
            // A code signs in once.
            smsCodes.remove(phone);
            smsExpiry.remove(phone);
            owner = phone;
        } else {
            return Reply.json(400, StandInServer.error("unsupported_grant_type"));
        }
        String token = UUID.randomUUID().toString();
        tokenOwners.put(token, owner);
        tokenExpiry.put(token, System.currentTimeMillis() + TOKEN_LIFE_MS);
        JsonObject reply = new JsonObject();
        reply.addProperty("access_token", token);
        reply.addProperty("token_type", "bearer");
        reply.addProperty("expires_in", TOKEN_LIFE_MS / 1000);
        reply.addProperty("scope", form.getOrDefault("scope", "default"));
        return Reply.json(200, reply);
    }

    /** The holder of a live token, or null. */
    private String owner(String token) {
        Long expiry = token == null ? null : tokenExpiry.get(token);
        if (expiry == null || expiry < System.currentTimeMillis()) {
            return null;
        }
        return tokenOwners.get(token);
    }

    /** Callers on this machine are placed in the region set for the server. */
    private Reply location(Call call) {
        JsonObject reply = new JsonObject();
        reply.addProperty("error_code", 0);
        reply.addProperty("ip", call.remoteAddress());
        reply.addProperty("location", StandInServer.location());
        return Reply.json(200, reply);
    }

    private Reply tick(JsonObject body) {
        String machineId = body == null || !body.has("machineId") ? null : body.get("machineId").getAsString();
        if (machineId == null || machineId.isEmpty()) {
            return Reply.json(400, StandInServer.error("machineId is required"));
        }
        ticks.merge(machineId, 1, Integer::sum);
        StandInServer.log("tick from " + machineId + " (" + body + "), " + ticks.size() + " devices seen");
        JsonObject reply = new JsonObject();
        reply.addProperty("error_code", 0);
        reply.addProperty("devices", ticks.size());
        return Reply.json(200, reply);
    }

    /** Needs a phone user's token; error_code 1 when the phone already has its quota of devices. */
    private Reply signIn(String phone, JsonObject body) {
        if (phone.isEmpty()) {
            return Reply.json(401, StandInServer.error("a user token is required"));
        }
        String machineId = body == null || !body.has("machineId") ? null : body.get("machineId").getAsString();
        if (machineId == null || machineId.isEmpty()) {
            return Reply.json(400, StandInServer.error("machineId is required"));
        }
        Set<String> devices = phoneDevices.computeIfAbsent(phone, k -> new LinkedHashSet<>());
        JsonObject reply = new JsonObject();
        if (!devices.contains(machineId) && devices.size() >= DEVICES_PER_PHONE) {
            reply.addProperty("error_code", 1);
            return Reply.json(200, reply);
        }
        devices.add(machineId);
        StandInServer.log("device " + machineId + " signed in for " + phone + " (" + body + ")");
        reply.addProperty("error_code", 0);
        reply.addProperty("machine_id", machineId);
        return Reply.json(200, reply);
    }

    /** Limits per phone: one code a minute, five an hour, ten a day; -100 for a malformed number. */
    private Reply sendSms(String phone) {
        JsonObject reply = new JsonObject();
        if (phone == null || !PHONE.matcher(phone).matches()) {
            reply.addProperty("error_code", -100);
            return Reply.json(200, reply);
        }
        long now = System.currentTimeMillis();
        Deque<Long> sent = smsSent.computeIfAbsent(phone, k -> new ArrayDeque<>());
        while (!sent.isEmpty() && sent.peekFirst() < now - 24 * 60 * 60 * 1000L) {
            sent.removeFirst();
        }
        int lastMinute = 0;
        int lastHour = 0;
        for (long time : sent) {
            if (time > now - 60 * 1000L) lastMinute++;
            if (time > now - 60 * 60 * 1000L) lastHour++;
        }
        int error = lastMinute >= 1 ? -1 : lastHour >= 5 ? -2 : sent.size() >= 10 ? -3 : 0;
        reply.addProperty("error_code", error);
        if (error == 0) {
            String code = String.format("%06d", random.nextInt(1_000_000));
            sent.addLast(now);
            smsCodes.put(phone, code);
            smsExpiry.put(phone, now + CODE_LIFE_MS);
            StandInServer.log("SMS to " + phone + ": your verification code is " + code);
        }
        return Reply.json(200, reply);
    }

    /** Keeps a record of a program sent to a card; cardId, md5 and name are required. */
    private Reply programSent(Call call) {
        JsonObject body = call.json();
        if (body == null || !body.has("cardId") || !body.has("md5") || !body.has("name")) {
            return Reply.json(400, StandInServer.error("cardId, md5 and name are required"));
        }
        try {
            StandInServer.store("program", call.body);
        } catch (java.io.IOException e) {
            return Reply.json(500, StandInServer.error(e.toString()));
        }
        JsonObject reply = new JsonObject();
        reply.addProperty("error_code", 0);
        return Reply.json(200, reply);
    }

    private Reply appSecret(String appId) {
        String secret = weChat.secretOf(appId);
        if (secret == null) {
            return Reply.json(404, StandInServer.error("unknown app"));
        }
        JsonObject data = new JsonObject();
        data.addProperty("appId", appId);
        data.addProperty("appSecret", secret);
        JsonObject reply = new JsonObject();
        reply.addProperty("error_code", 0);
        reply.add("data", data);
        return Reply.json(200, reply);
    }

    /** Records a device signed in through WeChat; the openid must be one WeChat issued. */
    private Reply weChatSignIn(JsonObject body) {
        String machineId = body == null || !body.has("machineId") ? null : body.get("machineId").getAsString();
        String openid = body == null || !body.has("wechatOpenid") ? null : body.get("wechatOpenid").getAsString();
        JsonObject reply = new JsonObject();
        if (machineId == null || openid == null || !weChat.knowsUser(openid)) {
            reply.addProperty("error_code", 2);
            return Reply.json(400, reply);
        }
        weChatDevices.computeIfAbsent(openid, k -> new LinkedHashSet<>()).add(machineId);
        StandInServer.log("device " + machineId + " signed in for WeChat user " + openid);
        reply.addProperty("error_code", 0);
        reply.addProperty("machine_id", machineId);
        return Reply.json(200, reply);
    }
}
