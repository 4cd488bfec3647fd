// Replacement for the app's backend (https://www.server.example), which cannot be had here: a small
// in-memory server on the JDK's HTTP server doing the real work of each call the app makes. SMS it
// would send (codes and alarm texts) are printed to its log and kept in its outbox.
// Start: see README ("Backend replacement"); tests start it in-process with start(0).
package com.elralio.backend;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.time.YearMonth;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public final class BackendServer {
    static final long RESEND_MS = 60_000L;
    static final long CODE_VALID_MS = 5 * 60_000L;
    static final int SIGNUP_GIFT = 10;
    static final int INVITE_GIFT = 10;

    static final class User {
        final int id;
        final String phone;
        int gift = SIGNUP_GIFT, bonus, member, invitedCount, totalBonus, effectiveDays, lastMonthBonus;
        final Set<String> reportedMonths = new HashSet<>();

        User(int id, String phone) { this.id = id; this.phone = phone; }
    }

    static final class Code {
        final String code;
        final long sentAt;
        boolean used;

        Code(String code, long sentAt) { this.code = code; this.sentAt = sentAt; }
    }

    private final HttpServer http;
    private final Gson gson = new Gson();
    private final SecureRandom random = new SecureRandom();
    private final Map<String, User> users = new LinkedHashMap<>();
    private final Map<String, Code> codes = new LinkedHashMap<>();
    private final Map<String, String> tokens = new LinkedHashMap<>();
    private final List<String[]> outbox = new ArrayList<>();
    private final List<String> feedback = new ArrayList<>();
    private int nextId = 1;
    private long clockOffset;

    private BackendServer(int port) throws IOException {
        // Listens on the loopback address only, so unlike the real backend at its public https
        // address, only the same machine can reach it, and only over plain http.
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::handle);
    }

    public static BackendServer start(int port) throws IOException {
        BackendServer server = new BackendServer(port);
        server.http.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        BackendServer server = start(port);
        System.out.println("backend replacement on " + server.baseUrl());
    }

    public String baseUrl() { return "http://127.0.0.1:" + http.getAddress().getPort(); }

    public void stop() { http.stop(0); }

    /** Moves the server's clock ahead, as waiting would (code resend and expiry). */
    public synchronized void advanceClock(long ms) { clockOffset += ms; }

    private long now() { return System.currentTimeMillis() + clockOffset; }

    /** Texts the server has sent, as {phone, text}, oldest first. */
    public synchronized List<String[]> outbox() { return new ArrayList<>(outbox); }

    public synchronized List<String> feedback() { return new ArrayList<>(feedback); }

    private synchronized void handle(HttpExchange ex) throws IOException {
        JsonObject reply;
        int status = 200;
        try {
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            JsonObject in = body.isBlank() ? new JsonObject() : JsonParser.parseString(body).getAsJsonObject();
            String path = ex.getRequestURI().getPath();
            User user = authorised(ex);
            switch (path) {
                case "/api/sms/send-code": reply = sendCode(str(in, "phone")); break;
                case "/api/user/check": reply = check(str(in, "phone")); break;
                case "/api/user/login": reply = login(str(in, "phone"), str(in, "code"), str(in, "invite_code")); break;
                case "/api/app/check-update": reply = checkUpdate(); break;
                case "/api/feedback": reply = feedback(str(in, "contact"), str(in, "content")); break;
                default:
                    if (user == null) {
                        status = 401;
                        reply = fail("请先登录");
                    } else {
                        reply = authorisedCall(path, user, in);
                    }
            }
        } catch (RuntimeException e) {
            status = 400;
            reply = fail("请求有误: " + e.getMessage());
        }
        byte[] out = gson.toJson(reply).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, out.length);
        try (OutputStream os = ex.getResponseBody()) { os.write(out); }
    }

    private JsonObject authorisedCall(String path, User user, JsonObject in) {
        switch (path) {
            case "/api/user/info": return withUser(ok(""), user);
            case "/api/user/invite-stats": {
                JsonObject r = ok("");
                r.addProperty("invite_code", user.phone);
                r.addProperty("invited_count", user.invitedCount);
                r.addProperty("total_bonus", user.totalBonus);
                return r;
            }
            case "/api/user/delete": {
                users.remove(user.phone);
                tokens.values().removeIf(user.phone::equals);
                return ok("注销申请已提交");
            }
            case "/api/sms/send": return sendAlarmSms(user, in);
            case "/api/user/active-days": return activeDays(user, str(in, "month"), in.get("days").getAsInt());
            default: throw new IllegalArgumentException("未知接口 " + path);
        }
    }

    private JsonObject sendCode(String phone) {
        if (!phone.matches("\\d{11}")) return fail("手机号格式错误");
        long now = now();
        Code last = codes.get(phone);
        if (last != null && now - last.sentAt < RESEND_MS) return fail("验证码发送过于频繁，请60秒后再试");
        String code = String.format("%06d", random.nextInt(1_000_000));
        codes.put(phone, new Code(code, now));
        deliver(phone, "【予安闹钟】您的验证码是 " + code + "，5分钟内有效。");
        return ok("验证码已发送");
    }

    private JsonObject check(String phone) {
        JsonObject data = new JsonObject();
        data.addProperty("registered", users.containsKey(phone));
        JsonObject r = ok("");
        r.add("data", data);
        return r;
    }

    private JsonObject login(String phone, String code, String inviteCode) {
        Code sent = codes.get(phone);
        long now = now();
        if (sent == null || sent.used || !sent.code.equals(code) || now - sent.sentAt > CODE_VALID_MS) {
            return fail("验证码错误或已过期");
        }
        sent.used = true;
        User user = users.get(phone);
        if (user == null) {
            user = new User(nextId++, phone);
            users.put(phone, user);
            User inviter = inviteCode.equals(phone) ? null : users.get(inviteCode);
            if (inviter != null) {
                inviter.gift += INVITE_GIFT;
                inviter.invitedCount++;
                inviter.totalBonus += INVITE_GIFT;
            }
        }
        String token = UUID.randomUUID().toString();
        tokens.put(token, phone);
        JsonObject r = withUser(ok("登录成功"), user);
        r.addProperty("token", token);
        return r;
    }

    private JsonObject checkUpdate() {
        JsonObject data = new JsonObject();
        data.addProperty("version_code", Integer.getInteger("backend.update.versionCode", 4));
        data.addProperty("version_name", System.getProperty("backend.update.versionName", "1.0.3"));
        data.addProperty("download_url", System.getProperty("backend.update.url", ""));
        data.addProperty("update_log", System.getProperty("backend.update.log", ""));
        JsonObject r = ok("");
        r.add("data", data);
        return r;
    }

    private JsonObject feedback(String contact, String content) {
        if (content.isBlank()) return fail("反馈内容不能为空");
        feedback.add(contact + ": " + content);
        System.out.println("[backend] feedback from " + contact + ": " + content);
        return ok("感谢您的反馈");
    }

    /** Cost per number: up to 70 characters is one text, longer ones are split 67 characters a part. */
    static int cost(String text) {
        return text.length() <= 70 ? 1 : (text.length() + 66) / 67;
    }

    private JsonObject sendAlarmSms(User user, JsonObject in) {
        String content = str(in, "content");
        List<String> phones = new ArrayList<>();
        for (JsonElement e : in.getAsJsonArray("phones")) phones.add(e.getAsString());
        int total = cost(content) * phones.size();
        if (user.bonus + user.gift + user.member < total) return fail("短信额度不足");
        int fromBonus = Math.min(total, user.bonus);
        int fromGift = Math.min(total - fromBonus, user.gift);
        user.bonus -= fromBonus;
        user.gift -= fromGift;
        user.member -= total - fromBonus - fromGift;
        for (String phone : phones) deliver(phone, content);
        JsonObject r = withQuota(ok("短信已发送"), user);
        r.addProperty("cost", total);
        return r;
    }

    /** Over 20 active days gives 5 texts, every day of the month 10; each month counts once. */
    private JsonObject activeDays(User user, String month, int days) {
        int bonus = 0;
        if (user.reportedMonths.add(month)) {
            int monthDays = YearMonth.parse(month).lengthOfMonth();
            bonus = days >= monthDays ? 10 : days > 20 ? 5 : 0;
            user.bonus += bonus;
            user.effectiveDays = days;
            user.lastMonthBonus = bonus;
        }
        return withQuota(ok(bonus > 0 ? "获得活跃奖励 " + bonus + " 条" : ""), user);
    }

    private void deliver(String phone, String text) {
        outbox.add(new String[] {phone, text});
        System.out.println("[backend] SMS to " + phone + ": " + text);
    }

    private User authorised(HttpExchange ex) {
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        if (auth == null || !auth.startsWith("Bearer ")) return null;
        String phone = tokens.get(auth.substring(7));
        return phone == null ? null : users.get(phone);
    }

    private JsonObject withUser(JsonObject r, User u) {
        JsonObject user = new JsonObject();
        user.addProperty("id", u.id);
        user.addProperty("phone", u.phone);
        user.addProperty("sms_remaining", u.member);
        user.addProperty("gift_remaining", u.gift);
        user.addProperty("bonus_remaining", u.bonus);
        user.addProperty("effective_days", u.effectiveDays);
        user.addProperty("last_month_bonus", u.lastMonthBonus);
        r.add("user", user);
        return r;
    }

    private static JsonObject withQuota(JsonObject r, User u) {
        r.addProperty("sms_remaining", u.member);
        r.addProperty("gift_remaining", u.gift);
        r.addProperty("bonus_remaining", u.bonus);
        return r;
    }

    private static String str(JsonObject in, String key) {
        JsonElement e = in.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    private static JsonObject ok(String msg) {
        JsonObject r = new JsonObject();
        r.addProperty("ok", true);
        r.addProperty("msg", msg);
        return r;
    }

    private static JsonObject fail(String msg) {
        JsonObject r = new JsonObject();
        r.addProperty("ok", false);
        r.addProperty("msg", msg);
        return r;
    }
}
