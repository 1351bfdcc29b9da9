/*
 * Stand-in for the WeChat open platform's web API (api.weixin.qq.com/sns/...): it trades the
 * one-time code that the WeChat SDK stand-in hands the app for an access token, checks and
 * refreshes tokens, and gives the user's profile. Each code stands for one WeChat user agreeing
 * to the login; errors come back as errcode/errmsg with status 200, as WeChat answers.
 */
package server;

import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Map;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Pattern;

import server.StandInServer.Call;
import server.StandInServer.Reply;

final class WeChatOpen {

    /** The app registered with the platform, and the secret it was given. */
    private static final String APP_ID = "YOUR_WECHAT_APP_ID";
    private static final long TOKEN_LIFE_MS = 2 * 60 * 60 * 1000L;
    private static final Pattern CODE = Pattern.compile("^[0-9a-f]{32}$");

    private final Map<String, String> appSecrets = new HashMap<>();
    private final Set<String> usedCodes = new HashSet<>();
    /** openid -> nickname. */
    private final Map<String, String> users = new HashMap<>();
    /** access token -> openid, and when it stops being valid. */
    private final Map<String, String> tokenUsers = new HashMap<>();
    private final Map<String, Long> tokenExpiry = new HashMap<>();
    /** refresh token -> openid. */
    private final Map<String, String> refreshTokens = new HashMap<>();

    WeChatOpen() {
        appSecrets.put(APP_ID, UUID.randomUUID().toString().replace("-", ""));
    }

    synchronized String secretOf(String appId) {
        return appSecrets.get(appId);
    }

    synchronized boolean knowsUser(String openid) {
        return users.containsKey(openid);
    }

    synchronized Reply handle(Call call) {
        Map<String, String> q = call.query;
        switch (call.path) {
            case "/sns/oauth2/access_token":
                return accessToken(q);
            case "/sns/auth":
                return checkToken(q.get("access_token"), q.get("openid"));
            case "/sns/oauth2/refresh_token":
                return refresh(q);
            case "/sns/userinfo":
                return userInfo(q.get("access_token"), q.get("openid"));
            default:
                return error(40066, "invalid url");
        }
    }

    private Reply accessToken(Map<String, String> q) {
        String secret = appSecrets.get(q.get("appid"));
        if (secret == null) {
            return error(40013, "invalid appid");
        }
        if (!secret.equals(q.get("secret"))) {
            return error(40125, "invalid appsecret");
        }
        if (!"authorization_code".equals(q.get("grant_type"))) {
            return error(40002, "invalid grant_type");
        }
        String code = q.get("code");
        // Any code of 32 lowercase hex characters that has not been used before is accepted here,
        // while WeChat only accepts codes it issued itself, each for about five minutes.
        if (code == null || !CODE.matcher(code).matches()) {
            return error(40029, "invalid code");
        }
        if (!usedCodes.add(code)) {
            return error(40163, "code been used");
        }
        // Each code gives a fresh openid and a new user in this stub, unlike WeChat, which gives
        // one user the same openid for one app on every login.
        String openid = "o" + UUID.randomUUID().toString().replace("-", "").substring(0, 27);
        users.put(openid, "WeChat user " + (users.size() + 1));
        return issue(openid, UUID.randomUUID().toString().replace("-", ""));
    }

    private Reply issue(String openid, String refreshToken) {
        String token = UUID.randomUUID().toString().replace("-", "");
        tokenUsers.put(token, openid);
        tokenExpiry.put(token, System.currentTimeMillis() + TOKEN_LIFE_MS);
        refreshTokens.put(refreshToken, openid);
        JsonObject reply = new JsonObject();
        reply.addProperty("access_token", token);
        reply.addProperty("expires_in", TOKEN_LIFE_MS / 1000);
        reply.addProperty("refresh_token", refreshToken);
        reply.addProperty("openid", openid);
        reply.addProperty("scope", "snsapi_userinfo");
        return Reply.json(200, reply);
    }

    /** 0 when the token is live and was issued to that openid, else WeChat's error code. */
    private int tokenError(String token, String openid) {
        String owner = tokenUsers.get(token);
        if (owner == null || !owner.equals(openid)) {
            return 40003;
        }
        return tokenExpiry.get(token) < System.currentTimeMillis() ? 42001 : 0;
    }

    private Reply checkToken(String token, String openid) {
        int code = tokenError(token, openid);
        return error(code, code == 0 ? "ok" : code == 40003 ? "invalid openid" : "access_token expired");
    }

    private Reply refresh(Map<String, String> q) {
        if (!appSecrets.containsKey(q.get("appid"))) {
            return error(40013, "invalid appid");
        }
        // Refresh tokens never expire in this stub, unlike WeChat's, which stay valid for thirty
        // days.
        String openid = refreshTokens.get(q.get("refresh_token"));
        if (!"refresh_token".equals(q.get("grant_type")) || openid == null) {
            return error(40030, "invalid refresh_token");
        }
        return issue(openid, q.get("refresh_token"));
    }

    private Reply userInfo(String token, String openid) {
        if (tokenError(token, openid) != 0) {
            return checkToken(token, openid);
        }
        JsonObject reply = new JsonObject();
        reply.addProperty("openid", openid);
        reply.addProperty("nickname", users.get(openid));
        reply.addProperty("sex", 0);
        reply.addProperty("language", "en");
        reply.addProperty("country", "");
        reply.addProperty("headimgurl", "");
        return Reply.json(200, reply);
    }

    private static Reply error(int code, String message) {
        JsonObject reply = new JsonObject();
        reply.addProperty("errcode", code);
        reply.addProperty("errmsg", message);
        return Reply.json(200, reply);
    }
}
