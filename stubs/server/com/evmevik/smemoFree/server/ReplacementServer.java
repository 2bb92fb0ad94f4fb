/*
 * Replacement for the app's own server, for tests and the local start (the real one cannot be
 * reached here). Plain JDK HTTP server on 127.0.0.1 that keeps accounts, tokens, folders, memos,
 * metadata, history and schedules in memory and answers each call from that state, in the shapes
 * the app's network code parses. Point the app at it with -Dsmemo.server=<url()> (set before the
 * app's network classes load). Support texts and the common-schedule XML come from
 * stubs/server/data (or -Dsmemo.server.data=DIR). No user is ever paid here.
 * In tests: ReplacementServer.start(0), url(), quietFor(ms), stop(). Alone: java ... ReplacementServer [port].
 */
package com.evmevik.smemoFree.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.TimeZone;

public class ReplacementServer {

    static class Account {
        String userKey, email, password, nickname, mobile = "", confirmNumber, confirmSet = "0";
        String noticeSetup = "Y", marketingSetup = "", pushToken = "", mobileAuth, lockDevice;
        long round, lockUntil;
        final Set<String> tokens = new HashSet<>();
        final Map<String, Memo> memos = new LinkedHashMap<>();
        final Map<String, Folder> folders = new LinkedHashMap<>();
        final List<Memo> history = new ArrayList<>();
        final Map<String, Map<String, String>> schedules = new LinkedHashMap<>();
        final Map<String, String> alertTimes = new HashMap<>();
    }

    static class Memo {
        String id, memoTime = "0", metaData = "", metaTime = "0", memoType = "1", delTime;
        byte[] body;
        long change, metaChange;
        boolean deleted;
    }

    static class Folder {
        String id, data = "", time = "0", delTime;
        long change;
        boolean deleted;
    }

    /** One request: path, form/query/multipart fields, file parts and the Authorization header. */
    static class Req {
        String path, auth;
        final Map<String, String> p = new HashMap<>();
        final Map<String, byte[]> files = new HashMap<>();
        String get(String k) { String v = p.get(k); return v == null ? "" : v; }
    }

    private final HttpServer http;
    private final Map<String, Account> accounts = new LinkedHashMap<>();
    private final List<Map<String, String>> inquiries = new ArrayList<>();
    private final Random random = new Random();
    private String version;
    private long lastStamp;
    private int open;
    private long lastClosed;

    private ReplacementServer(int port) throws IOException {
        version = data("version.txt").trim();
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::handle);
        // One thread an exchange, so a slow client holds up no other; route() is synchronized.
        http.setExecutor(java.util.concurrent.Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r);
            t.setDaemon(true);
            return t;
        }));
        http.start();
    }

    /** Starts on the given port, 0 for a free one. */
    public static ReplacementServer start(int port) throws IOException {
        return new ReplacementServer(port);
    }

    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    /** The version current_version answers; the app compares it with its own. */
    public synchronized void setVersion(String version) {
        this.version = version;
    }

    /** The inquiries received so far, each as its fields. */
    public synchronized List<Map<String, String>> inquiries() {
        return new ArrayList<>(inquiries);
    }

    /** True when no request is open and the last one ended at least the given time ago. */
    public synchronized boolean quietFor(long millis) {
        return open == 0 && System.currentTimeMillis() - lastClosed >= millis;
    }

    /** The push token last stored for the account, null for an unknown user key. */
    public synchronized String pushToken(String userKey) {
        Account a = accounts.get(userKey);
        return a == null ? null : a.pushToken;
    }

    public static void main(String[] args) throws IOException {
        ReplacementServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println(server.url());
    }

    // ---------------------------------------------------------------- dispatch

    private void handle(HttpExchange ex) throws IOException {
        synchronized (this) {
            open++;
        }
        try {
            Req r = read(ex);
            Object answer;
            synchronized (this) {
                answer = route(r);
            }
            if (answer instanceof byte[]) {
                send(ex, "application/octet-stream", (byte[]) answer);
            } else if (answer instanceof String) {
                String s = (String) answer;
                send(ex, s.startsWith("<?xml") ? "text/xml; charset=UTF-8" : "text/html; charset=UTF-8",
                        s.getBytes(StandardCharsets.UTF_8));
            } else if (answer == null) {
                sendStatus(ex, 404, json(map("result", false, "result_code", "404", "result_msg", "Unknown address")));
            } else {
                send(ex, "application/json; charset=UTF-8", json(answer).getBytes(StandardCharsets.UTF_8));
            }
        } catch (RuntimeException e) {
            sendStatus(ex, 500, json(map("result", false, "result_code", "500", "result_msg", String.valueOf(e))));
        } finally {
            ex.close();
            synchronized (this) {
                open--;
                lastClosed = System.currentTimeMillis();
            }
        }
    }

    private Object route(Req r) {
        String path = r.path;
        if (path.startsWith("/apis/support/terms/"))
            return map("result", true, "result_code", "0", "content", data("terms_" + path.substring(20) + ".txt").trim());
        if (path.startsWith("/apis/support/type_info/"))
            return map("result", true, "result_code", "0", "type_list", typeList(path.substring(24)));
        if (path.startsWith("/apis/support/faq/"))
            return map("result", true, "result_code", "0", "board", board("faq.txt", path.substring(18)));
        switch (path) {
            case "/apis/user/ipCheck": return map("result", "false", "result_code", "0", "result_msg", "Not blocked");
            case "/apis/support/current_version": return map("result", true, "result_code", "0", "version", version);
            case "/apis/support/notice": return map("result", true, "result_code", "0", "board", board("notice.txt", null));
            case "/apis/support/inquire": return inquire(r);
            case "/apis/support/fortune": return fortune(r);
            case "/apis/support/payment_check":
                return map("result", false, "result_code", "1", "is_payment", false, "result_msg", "No purchase found");
            case "/apis/user/login_enter":
                return map("result", true, "result_code", "0", "ltoken", hex(16), "confirm_number", digits(4));
            case "/apis/user/easy_register": return register(r);
            case "/apis/user/login": return login(r);
            case "/apis/user/find_password": return findByEmail(r, "A new password has been sent to ");
            case "/apis/user/find_confirm_number": return findByEmail(r, "The confirm number has been sent to ");
            case "/apis/memo/popup_info": return map("result", false, "result_code", "0", "result_msg", "No popup");
            case "/apis/memo/popup":
                return "<html><head><meta charset=\"UTF-8\"><title>Ad</title></head><body><h1>Ad " + r.get("push_idx")
                        + "</h1><p>There is no ad to show here.</p></body></html>";
            case "/apis/memo/admemo": return map("result", "false", "result_msg", "No ad");
            case "/apis/memo/adlog": return map("result", true, "result_code", "0");
            case "/apis/memo/event":
                return "<html><head><meta charset=\"UTF-8\"><title>Events</title></head><body><h1>Events</h1>"
                        + "<p>There are no events right now.</p></body></html>";
            case "/smemo/smemocheck_410": return data("common_schedule.xml");
            case "/smemo/sync/server_time":
                return map("result_code", "0", "server_time", utc(), "data", map("server_time", utc()));
        }
        Account a = user(r);
        if (a == null) {
            if (!path.startsWith("/apis/") && !path.startsWith("/smemo/") && !path.equals("/ai/service"))
                return null;
            String code = path.equals("/smemo/sync/lock") || path.equals("/ai/service") ? "9" : "9999";
            return map("result", false, "result_code", code, "result_msg", "Unknown user or token");
        }
        switch (path) {
            case "/apis/user/info": return userInfo(a);
            case "/apis/user/logout":
                a.tokens.remove(authValue(r.auth, "access_token"));
                return ok("Signed out");
            case "/apis/user/leave":
                if (!a.password.equals(r.get("password"))) return fail("1", "The password is wrong");
                accounts.remove(a.userKey);
                return ok("Your account has been deleted");
            case "/apis/user/password_check":
                return a.password.equals(r.get("password")) ? ok("Password confirmed") : fail("1", "The password is wrong");
            case "/apis/user/info_modify/nickname":
                if (r.get("nickname").isEmpty()) return fail("1", "Enter a nickname");
                a.nickname = r.get("nickname");
                return ok("Nickname changed");
            case "/apis/user/info_modify/password":
                if (!a.password.equals(r.get("password"))) return fail("1", "The current password is wrong");
                if (r.get("password_new").isEmpty()) return fail("1", "Enter a new password");
                a.password = r.get("password_new");
                return ok("Password changed");
            case "/apis/user/info_modify/email":
                if (!r.get("email").contains("@")) return fail("1", "Enter a valid e-mail address");
                Account other = byEmail(r.get("email"));
                if (other != null && other != a) return fail("2", "This e-mail address is already in use");
                a.email = r.get("email");
                return ok("E-mail address changed");
            case "/apis/auth/mobile":
                a.mobileAuth = digits(6);
                return map("result", true, "result_code", "0", "result_msg", "An auth number has been sent", "auth_number", a.mobileAuth);
            case "/apis/auth/mobile_check":
                return r.get("auth_number").equals(a.mobileAuth) ? ok("Confirmed") : fail("1", "The auth number is wrong");
            case "/apis/auth/email_reauth": return ok("A confirmation mail has been sent to " + a.email);
            case "/apis/user/info_modify/mobile":
            case "/apis/user/modify_mobile":
                if (a.mobileAuth != null && !a.mobileAuth.equals(r.get("auth_number")))
                    return fail("1", "The auth number is wrong");
                a.mobile = r.get("mobile_number");
                a.mobileAuth = null;
                return ok("Mobile number changed");
            case "/apis/user/confirm_number/get":
                return map("result", true, "result_code", "1".equals(a.confirmSet) ? "0" : "10", "confirm_number", a.confirmNumber);
            case "/apis/user/confirm_number/set":
                a.confirmSet = "1";
                return map("result", true, "result_code", "0", "confirm_number", a.confirmNumber);
            case "/apis/user/notice_setup":
                a.noticeSetup = "N".equals(r.get("notice_setup")) ? "N" : "Y";
                return ok("Saved");
            case "/apis/user/getNotice_setup":
                return map("result", true, "result_code", "0", "notice_setup", a.noticeSetup);
            case "/apis/user/marketing_setup":
                a.marketingSetup = r.get("marketing_setup");
                return ok("Saved");
            case "/apis/user/push_update":
                a.pushToken = r.p.containsKey("push_token") ? r.get("push_token") : authValue(r.auth, "push_token");
                return ok("Saved");
            case "/apis/memo/time_setting":
                a.alertTimes.put(r.get("file_id"), r.get("alert_time"));
                return map("result", true, "result_code", "0");
            case "/ai/service": return sai(r);
        }
        return sync(a, r);
    }

    // ---------------------------------------------------------------- accounts

    private Account user(Req r) {
        String token = authValue(r.auth, "access_token");
        String key = r.get("user_key");
        Account a = null;
        if (!key.isEmpty()) {
            a = accounts.get(key);
        } else if (token != null) {
            for (Account each : accounts.values())
                if (each.tokens.contains(token)) a = each;
        }
        if (a != null && token != null && !token.isEmpty() && !a.tokens.contains(token))
            return null;
        return a;
    }

    private Account byEmail(String email) {
        for (Account a : accounts.values())
            if (a.email.equalsIgnoreCase(email)) return a;
        return null;
    }

    private Object register(Req r) {
        String email = r.get("email");
        if (!email.contains("@") || r.get("password").isEmpty())
            return map("result", false, "result_code", "1", "error_code", "1", "result_msg", "Enter an e-mail address and a password");
        if (byEmail(email) != null)
            return map("result", false, "result_code", "2", "error_code", "2", "result_msg", "This e-mail address is already in use");
        Account a = new Account();
        do a.userKey = hex(8); while (accounts.containsKey(a.userKey));
        a.email = email;
        a.password = r.get("password");
        a.nickname = email.substring(0, email.indexOf('@'));
        a.confirmNumber = r.get("confirm_number").isEmpty() ? digits(4) : r.get("confirm_number");
        a.confirmSet = r.get("confirm_number").isEmpty() ? "0" : "1";
        accounts.put(a.userKey, a);
        return map("result", true, "result_code", "0", "result_msg", "Welcome", "user_key", a.userKey);
    }

    private Object login(Req r) {
        Account a = byEmail(r.get("email"));
        if (a == null || !a.password.equals(r.get("password")))
            return map("result", "2", "result_code", "2", "result_msg", "The e-mail address or password is wrong");
        String token = hex(16);
        a.tokens.add(token);
        String push = authValue(r.auth, "push_token");
        if (push != null && !push.isEmpty() && !"null".equals(push)) a.pushToken = push;
        return map("result", "0", "result_code", "0", "result_msg", "OK", "access_token", token, "user_key", a.userKey,
                "email_auth_check", "Y", "is_payment", "false");
    }

    private Object userInfo(Account a) {
        return map("result", true, "result_code", "0", "is_payment", false, "post_upload", "true",
                "user_info", map("user_key", a.userKey, "email", a.email, "nickname", a.nickname, "mobile_number", a.mobile,
                        "expire_date", "", "notice_setup", a.noticeSetup, "marketing_setup", a.marketingSetup,
                        "confirm_number", a.confirmNumber),
                "product_info", map("period", "0", "product", "free"));
    }

    private Object findByEmail(Req r, String message) {
        Account a = byEmail(r.get("email"));
        return a == null ? fail("1", "No account uses this e-mail address") : ok(message + a.email);
    }

    private Object inquire(Req r) {
        Map<String, String> item = new LinkedHashMap<>();
        for (String k : new String[] {"type", "name", "email", "title", "content"}) item.put(k, r.get(k));
        inquiries.add(item);
        return ok("Thank you. Your inquiry has been received");
    }

    // ---------------------------------------------------------------- memo and folder sync

    private Object sync(Account a, Req r) {
        switch (r.path) {
            case "/smemo/sync/sync_check":
            case "/smemo/sync/sync_check_v2": {
                long memoSince = num(r.get("memo_sync_time")), scheSince = num(r.get("sche_sync_time"));
                boolean memo = "1".equals(r.get("memo_modify"));
                for (Memo m : a.memos.values()) memo |= Math.max(m.change, m.metaChange) > memoSince;
                for (Folder f : a.folders.values()) memo |= f.change > memoSince;
                boolean sche = false;
                for (Map<String, String> s : a.schedules.values()) sche |= num(s.get("change")) > scheSince;
                return map("result_code", "0", "data", map("server_time", utc(), "memo_code", memo ? "1" : "0",
                        "schedule_code", sche ? "1" : "0"));
            }
            case "/smemo/sync/lock": {
                String device = r.get("device_id");
                if ("1".equals(r.get("unlock"))) {
                    if (a.lockDevice == null || a.lockDevice.equals(device)) a.lockDevice = null;
                    return map("result_code", "0", "result_msg", "Unlocked");
                }
                if (a.lockDevice != null && !a.lockDevice.equals(device) && System.currentTimeMillis() < a.lockUntil)
                    return map("result_code", "1", "result_msg", "Another device is syncing");
                a.lockDevice = device;
                a.lockUntil = System.currentTimeMillis() + Math.max(1, num(r.get("set_time"))) * 60000L;
                return map("result_code", "0", "result_msg", "Locked");
            }
            case "/smemo/sync/send_list": return sendList(a, r);
            case "/smemo/sync/upload/folder": {
                Folder f = a.folders.computeIfAbsent(r.get("folder_id"), k -> new Folder());
                f.id = r.get("folder_id");
                f.data = r.get("folder_data");
                f.time = r.get("folder_time");
                f.deleted = false;
                f.change = round(a);
                return map("result_code", "0", "result_msg", "OK");
            }
            case "/smemo/sync/upload/memo":
            case "/smemo/sync_post/upload/memo":
            case "/smemo/sync/upload/history":
            case "/smemo/sync_post/upload/history": {
                byte[] body = r.files.get("SYNC_FILE");
                if (body == null && r.p.containsKey("file_data")) body = Base64.getUrlDecoder().decode(r.get("file_data").trim());
                if (body == null || r.get("file_id").isEmpty()) return map("result_code", "1", "result_msg", "No memo file");
                Memo m = new Memo();
                m.id = r.get("file_id");
                m.body = body;
                m.memoTime = r.get("memo_time");
                m.metaData = r.get("meta_data");
                m.metaTime = r.get("meta_time");
                m.memoType = r.get("memo_type");
                m.change = m.metaChange = round(a);
                if (r.path.endsWith("/history")) {
                    // The memo goes to history and is deleted, so other devices remove it too.
                    a.history.add(m);
                    Memo gone = a.memos.computeIfAbsent(m.id, k -> m);
                    gone.deleted = true;
                    gone.delTime = m.memoTime;
                    gone.change = gone.metaChange = m.change;
                } else {
                    a.memos.put(m.id, m);
                }
                return map("result_code", "0", "result_msg", "OK");
            }
            case "/smemo/sync/upload/meta": {
                Memo m = a.memos.get(r.get("file_id"));
                if (m == null || m.deleted) return map("result_code", "1", "result_msg", "No such memo");
                m.metaData = r.get("meta_data");
                m.metaTime = r.get("meta_time");
                m.metaChange = round(a);
                return map("result_code", "0", "result_msg", "OK");
            }
            case "/smemo/sync/download/folder": {
                Folder f = a.folders.get(r.get("folder_id"));
                if (f == null || f.deleted) return map("result_code", "1", "result_msg", "No such folder");
                return map("result_code", "0", "data", map("folder_id", f.id, "folder_data", f.data, "folder_time", f.time));
            }
            case "/smemo/sync/download/memo":
            case "/smemo/sync/download/meta": {
                Memo m = a.memos.get(r.get("file_id"));
                if (m == null || m.deleted) return map("result_code", "1", "result_msg", "No such memo");
                Map<String, Object> answer = map("result_code", "0", "data", map("file_id", m.id, "memo_time", m.memoTime,
                        "meta_data", m.metaData, "meta_time", m.metaTime, "memo_type", m.memoType));
                if (r.path.endsWith("/meta")) return answer;
                // 4-byte little-endian JSON length, the JSON, then the memo file as uploaded.
                byte[] head = json(answer).getBytes(StandardCharsets.UTF_8);
                ByteArrayOutputStream frame = new ByteArrayOutputStream();
                int n = head.length;
                frame.write(n & 0xff);
                frame.write((n >> 8) & 0xff);
                frame.write((n >> 16) & 0xff);
                frame.write((n >> 24) & 0xff);
                frame.write(head, 0, n);
                frame.write(m.body, 0, m.body.length);
                return frame.toByteArray();
            }
            case "/smemo/sync/delete/memo": {
                Memo m = a.memos.computeIfAbsent(r.get("file_id"), k -> new Memo());
                m.id = r.get("file_id");
                m.deleted = true;
                m.delTime = r.get("del_time");
                m.change = m.metaChange = round(a);
                return map("result_code", "0", "result_msg", "OK");
            }
            case "/smemo/sync/delete/folder": {
                Folder f = a.folders.computeIfAbsent(r.get("folder_id"), k -> new Folder());
                f.id = r.get("folder_id");
                f.deleted = true;
                f.delTime = r.get("del_time");
                f.change = round(a);
                return map("result_code", "0", "result_msg", "OK");
            }
            case "/smemo/sync/updated_schedule_list": {
                long since = num(r.get("sync_timestamp")), latest = since;
                List<Object> updated = new ArrayList<>();
                for (Map<String, String> s : a.schedules.values()) {
                    latest = Math.max(latest, num(s.get("change")));
                    if (num(s.get("change")) > since) {
                        Map<String, String> item = new LinkedHashMap<>(s);
                        item.remove("change");
                        updated.add(item);
                    }
                }
                return map("result_code", "0", "server_time", String.valueOf(stamp()), "server_sync_time", String.valueOf(latest),
                        "updated_list", updated);
            }
            case "/smemo/sync/update_schedule_v2": {
                Map<?, ?> lists = (Map<?, ?>) ((Map<?, ?>) Json.parse(r.get("update_list"))).get("sync_list");
                long change = num(r.get("sync_timestamp"));
                if (change <= 0) change = stamp();
                for (Object o : (List<?>) lists.get("update_list")) {
                    Map<?, ?> in = (Map<?, ?>) o;
                    Map<String, String> s = new LinkedHashMap<>();
                    for (String k : new String[] {"idx", "data", "message", "push_time", "reminder_time", "update_timestamp"})
                        s.put(k, in.get(k) == null ? "" : String.valueOf(in.get(k)));
                    s.put("del_date", "0");
                    s.put("change", String.valueOf(change));
                    a.schedules.put(s.get("idx"), s);
                }
                for (Object o : (List<?>) lists.get("delete_list")) {
                    Map<?, ?> in = (Map<?, ?>) o;
                    String idx = String.valueOf(in.get("idx"));
                    Map<String, String> s = a.schedules.computeIfAbsent(idx, k -> new LinkedHashMap<>(
                            map("idx", idx, "data", "", "message", "", "push_time", "0", "reminder_time", "0")));
                    s.put("update_timestamp", String.valueOf(in.get("update_timestamp")));
                    s.put("del_date", String.valueOf(stamp()));
                    s.put("change", String.valueOf(change));
                }
                return map("result_code", "0", "result_msg", "OK");
            }
        }
        return null;
    }

    /**
     * Compares the client's changed/deleted entries with what the server holds and answers one
     * action code (network/API_KEY) per memo and folder; the new sync_time stamps this round.
     */
    private Object sendList(Account a, Req r) {
        long since = num(r.get("sync_time"));
        a.round = stamp();
        Map<?, ?> list = (Map<?, ?>) Json.parse(r.p.containsKey("sync_list") ? r.get("sync_list") : "{}");
        List<Object> folderActions = new ArrayList<>(), memoActions = new ArrayList<>();
        Set<String> seen = new HashSet<>();
        for (Object o : list.get("folder_list") == null ? new ArrayList<>() : (List<?>) list.get("folder_list")) {
            Map<?, ?> in = (Map<?, ?>) o;
            String id = String.valueOf(in.get("folder_id"));
            seen.add(id);
            Folder f = a.folders.get(id);
            if (in.containsKey("del_time")) {
                if (f != null && !f.deleted) {
                    f.deleted = true;
                    f.delTime = String.valueOf(in.get("del_time"));
                    f.change = a.round;
                }
                folderActions.add(map("folder_id", id, "action_code", 6));
            } else {
                folderActions.add(map("folder_id", id, "action_code", 0));
            }
        }
        for (Folder f : a.folders.values())
            if (!seen.contains(f.id) && f.change > since)
                folderActions.add(map("folder_id", f.id, "action_code", f.deleted ? 5 : 3));
        seen.clear();
        for (Object o : list.get("memo_list") == null ? new ArrayList<>() : (List<?>) list.get("memo_list")) {
            Map<?, ?> in = (Map<?, ?>) o;
            String id = String.valueOf(in.get("file_id"));
            seen.add(id);
            Memo m = a.memos.get(id);
            int code;
            if (in.containsKey("del_time")) {
                if (m != null && !m.deleted) {
                    m.deleted = true;
                    m.delTime = String.valueOf(in.get("del_time"));
                    m.change = m.metaChange = a.round;
                }
                code = 6;
            } else if (m == null) {
                code = 0;
            } else if (m.deleted) {
                code = 2; // deleted elsewhere: the local copy goes to history and is removed
            } else if (!String.valueOf(in.get("memo_time")).equals(m.memoTime)) {
                code = 0;
            } else {
                code = 1;
            }
            memoActions.add(map("file_id", id, "action_code", code));
        }
        for (Memo m : a.memos.values()) {
            if (seen.contains(m.id) || Math.max(m.change, m.metaChange) <= since) continue;
            memoActions.add(map("file_id", m.id, "action_code", m.deleted ? 5 : m.change > since ? 3 : 4));
        }
        return map("result_code", "0", "data", map("sync_time", String.valueOf(a.round), "folder_list", folderActions,
                "memo_list", memoActions));
    }

    private long round(Account a) {
        return a.round != 0 ? a.round : stamp();
    }

    // ---------------------------------------------------------------- SAI, fortune, support data

    /**
     * A plain stand-in: decrypts the question with the app's own schedule key (BinaryParser, by
     * reflection, so it works wherever the app classes are loaded) and answers from it.
     */
    private Object sai(Req r) {
        try {
            Class<?> parser = Class.forName("com.evmevik.smemoFree.sync.BinaryParser");
            Method load = parser.getDeclaredMethod("ensureKeysLoaded");
            load.setAccessible(true);
            load.invoke(null);
            Method dec = parser.getMethod("decryptScheduleKeyBase64", String.class);
            Method enc = parser.getMethod("encryptScheduleKeyBase64String", byte[].class);
            String prompt = new String((byte[]) dec.invoke(null, r.get("prompt")));
            String content = new String((byte[]) dec.invoke(null, r.get("content")));
            String firstLine = content.trim().isEmpty() ? "" : content.trim().split("\n")[0];
            String answer = "You asked: " + prompt.trim() + ". "
                    + (content.trim().isEmpty() ? "No memo text was sent."
                    : "Your memo has " + content.trim().split("\\s+").length + " words and starts with \"" + firstLine + "\".");
            return map("result_code", "0", "result_msg", answer, "data", map("answer", enc.invoke(null, (Object) answer.getBytes())));
        } catch (ReflectiveOperationException | RuntimeException | LinkageError e) {
            return map("result_code", "1", "result_msg", "The assistant is not available: " + e);
        }
    }

    private Object fortune(Req r) {
        String birth = r.get("birth");
        if (!birth.matches("\\d{8}"))
            return "<html><body><p>Enter the birth date as yyyymmdd.</p></body></html>";
        int year = Integer.parseInt(birth.substring(0, 4)), month = Integer.parseInt(birth.substring(4, 6));
        int day = Integer.parseInt(birth.substring(6, 8)), sum = 0;
        for (char c : birth.toCharArray()) sum += c - '0';
        String[] animals = {"Monkey", "Rooster", "Dog", "Pig", "Rat", "Ox", "Tiger", "Rabbit", "Dragon", "Snake", "Horse", "Goat"};
        String[] colors = {"red", "orange", "yellow", "green", "blue", "indigo", "violet"};
        String[] days = {"a calm day: finish what you started.", "a good day to write down new ideas.",
                "a day to call an old friend.", "a day to tidy your notes and plans.", "a lucky day for small decisions."};
        String today = new SimpleDateFormat("yyyyMMdd").format(new Date());
        int seed = sum + Integer.parseInt(today.substring(6)) + ("2".equals(r.get("sex")) ? 1 : 0);
        String calendar = "LUNAR".equalsIgnoreCase(r.get("lunar")) ? "lunar" : "solar";
        return "<html><head><meta charset=\"UTF-8\"><title>Fortune</title></head><body><h1>Today's fortune</h1>"
                + "<p>Born " + year + "-" + birth.substring(4, 6) + "-" + birth.substring(6) + " (" + calendar + " calendar), "
                + ("2".equals(r.get("sex")) ? "female" : "male") + ", year of the " + animals[year % 12] + ".</p>"
                + "<p>Today is " + days[seed % days.length] + "</p>"
                + "<p>Lucky number: " + (sum % 9 + 1) + ". Lucky colour: " + colors[(month + day) % colors.length] + ".</p>"
                + "</body></html>";
    }

    private List<Object> typeList(String kind) {
        List<Object> out = new ArrayList<>();
        for (String[] f : lines(kind.equals("inquire") ? "inquire_types.txt" : "faq_types.txt"))
            out.add(map("key", f[0], "value", f[1]));
        return out;
    }

    /** Board entries (notice.txt: idx|type|title|content|regdt; faq.txt: key|idx|title|content|regdt). */
    private List<Object> board(String file, String key) {
        List<Object> out = new ArrayList<>();
        for (String[] f : lines(file)) {
            if (key != null && !f[0].equals(key)) continue;
            out.add(map("idx", f[key == null ? 0 : 1], "type", key == null ? f[1] : key, "title", f[2], "content", f[3],
                    "image_path", "", "regdt", f[4]));
        }
        return out;
    }

    private static List<String[]> lines(String file) {
        List<String[]> out = new ArrayList<>();
        for (String line : data(file).split("\n"))
            if (!line.trim().isEmpty() && !line.startsWith("#")) out.add(line.trim().split("\\|", -1));
        return out;
    }

    /** A file under stubs/server/data, found from the working directory or one of its parents. */
    static String data(String name) {
        String dir = System.getProperty("smemo.server.data");
        Path base = dir != null ? Paths.get(dir) : null;
        for (Path p = Paths.get("").toAbsolutePath(); base == null && p != null; p = p.getParent())
            if (Files.isDirectory(p.resolve("stubs/server/data"))) base = p.resolve("stubs/server/data");
        try {
            return new String(Files.readAllBytes(base.resolve(name)), StandardCharsets.UTF_8);
        } catch (IOException | RuntimeException e) {
            return "";
        }
    }

    // ---------------------------------------------------------------- HTTP plumbing

    private static Req read(HttpExchange ex) throws IOException {
        Req r = new Req();
        r.path = ex.getRequestURI().getPath();
        r.auth = ex.getRequestHeaders().getFirst("Authorization");
        form(ex.getRequestURI().getRawQuery(), r.p);
        byte[] body = readAll(ex.getRequestBody());
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.toLowerCase().startsWith("multipart/form-data")) {
            multipart(body, type, r);
        } else if (body.length > 0) {
            form(new String(body, StandardCharsets.UTF_8), r.p);
        }
        return r;
    }

    private static void form(String text, Map<String, String> into) {
        if (text == null) return;
        for (String pair : text.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            into.put(decode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : decode(pair.substring(eq + 1)));
        }
    }

    /** ServerUtility posts raw values, so text that does not decode is kept as sent. */
    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (IllegalArgumentException | IOException e) {
            return s;
        }
    }

    private static void multipart(byte[] body, String type, Req r) {
        String boundary = type.substring(type.indexOf("boundary=") + 9).split(";")[0].trim().replace("\"", "");
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
            int next = indexOf(body, delim, start);
            if (next < 0) break;
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (headEnd < 0 || headEnd > next) break;
            String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
            int end = next - 2 >= headEnd + 4 ? next - 2 : next; // drop the CRLF before the delimiter
            byte[] value = java.util.Arrays.copyOfRange(body, headEnd + 4, end);
            String name = attr(head, "name");
            if (name != null) {
                if (attr(head, "filename") != null) r.files.put(name, value);
                else r.p.put(name, new String(value, StandardCharsets.UTF_8));
            }
            pos = next;
        }
    }

    private static String attr(String head, String key) {
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("[;\\s]" + key + "=\"([^\"]*)\"").matcher(head);
        return m.find() ? m.group(1) : null;
    }

    private static int indexOf(byte[] data, byte[] find, int from) {
        outer:
        for (int i = from; i <= data.length - find.length; i++) {
            for (int j = 0; j < find.length; j++)
                if (data[i + j] != find[j]) continue outer;
            return i;
        }
        return -1;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    private static void send(HttpExchange ex, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(200, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    private static void sendStatus(HttpExchange ex, int status, String text) throws IOException {
        byte[] body = text.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        ex.sendResponseHeaders(status, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    /** A value from an Authorization header like device_token='d',access_token='a'. */
    static String authValue(String header, String key) {
        if (header == null) return null;
        for (String part : header.split(",")) {
            int eq = part.indexOf('=');
            if (eq > 0 && part.substring(0, eq).trim().equals(key))
                return part.substring(eq + 1).trim().replace("'", "");
        }
        return null;
    }

    // ---------------------------------------------------------------- small helpers

    private static Map<String, Object> ok(String msg) {
        return map("result", true, "result_code", "0", "result_msg", msg);
    }

    private static Map<String, Object> fail(String code, String msg) {
        return map("result", false, "result_code", code, "result_msg", msg);
    }

    @SuppressWarnings("unchecked")
    static <V> Map<String, V> map(Object... kv) {
        Map<String, V> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], (V) kv[i + 1]);
        return m;
    }

    private String hex(int bytes) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < bytes; i++) sb.append(String.format("%02x", random.nextInt(256)));
        return sb.toString();
    }

    private String digits(int n) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < n; i++) sb.append(random.nextInt(10));
        return sb.toString();
    }

    private static long num(String s) {
        try {
            return Long.parseLong(s.trim());
        } catch (RuntimeException e) {
            return 0;
        }
    }

    /** The app's clock format: UTC yyMMddHHmmssSSS. */
    private static String utc() {
        SimpleDateFormat f = new SimpleDateFormat("yyMMddHHmmssSSS");
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f.format(new Date());
    }

    /** A rising stamp in the app's format (UTC yyMMddHHmmssSSS + "0000"), never the same twice. */
    private long stamp() {
        lastStamp = Math.max(Long.parseLong(utc() + "0000"), lastStamp + 1);
        return lastStamp;
    }

    // ---------------------------------------------------------------- JSON

    static String json(Object o) {
        StringBuilder sb = new StringBuilder();
        Json.write(o, sb);
        return sb.toString();
    }

    /** Minimal JSON: writes Map/List/String/Number/Boolean/null; parses to the same. */
    static final class Json {
        private final String s;
        private int i;

        private Json(String s) { this.s = s; }

        static Object parse(String text) {
            return new Json(text).value();
        }

        static void write(Object o, StringBuilder sb) {
            if (o == null) {
                sb.append("null");
            } else if (o instanceof Map) {
                sb.append('{');
                boolean first = true;
                for (Map.Entry<?, ?> e : ((Map<?, ?>) o).entrySet()) {
                    if (!first) sb.append(',');
                    first = false;
                    write(String.valueOf(e.getKey()), sb);
                    sb.append(':');
                    write(e.getValue(), sb);
                }
                sb.append('}');
            } else if (o instanceof List) {
                sb.append('[');
                for (int k = 0; k < ((List<?>) o).size(); k++) {
                    if (k > 0) sb.append(',');
                    write(((List<?>) o).get(k), sb);
                }
                sb.append(']');
            } else if (o instanceof Number || o instanceof Boolean) {
                sb.append(o);
            } else {
                sb.append('"');
                for (char c : o.toString().toCharArray()) {
                    if (c == '"' || c == '\\') sb.append('\\').append(c);
                    else if (c < 0x20) sb.append(String.format("\\u%04x", (int) c));
                    else sb.append(c);
                }
                sb.append('"');
            }
        }

        private Object value() {
            skip();
            char c = s.charAt(i);
            if (c == '{') {
                Map<String, Object> m = new LinkedHashMap<>();
                i++;
                skip();
                if (s.charAt(i) == '}') { i++; return m; }
                while (true) {
                    skip();
                    String k = (String) value();
                    skip();
                    i++; // ':'
                    m.put(k, value());
                    skip();
                    if (s.charAt(i++) == '}') return m;
                }
            }
            if (c == '[') {
                List<Object> l = new ArrayList<>();
                i++;
                skip();
                if (s.charAt(i) == ']') { i++; return l; }
                while (true) {
                    l.add(value());
                    skip();
                    if (s.charAt(i++) == ']') return l;
                }
            }
            if (c == '"') {
                StringBuilder sb = new StringBuilder();
                for (i++; s.charAt(i) != '"'; i++) {
                    char ch = s.charAt(i);
                    if (ch == '\\') {
                        ch = s.charAt(++i);
                        if (ch == 'u') { sb.append((char) Integer.parseInt(s.substring(i + 1, i + 5), 16)); i += 4; continue; }
                        ch = ch == 'n' ? '\n' : ch == 't' ? '\t' : ch == 'r' ? '\r' : ch == 'b' ? '\b' : ch == 'f' ? '\f' : ch;
                    }
                    sb.append(ch);
                }
                i++;
                return sb.toString();
            }
            int start = i;
            while (i < s.length() && ",}] \t\r\n".indexOf(s.charAt(i)) < 0) i++;
            String word = s.substring(start, i);
            if (word.equals("true") || word.equals("false")) return Boolean.valueOf(word);
            if (word.equals("null")) return null;
            return word.contains(".") || word.contains("e") || word.contains("E") ? (Object) Double.valueOf(word) : (Object) Long.valueOf(word);
        }

        private void skip() {
            while (i < s.length() && Character.isWhitespace(s.charAt(i))) i++;
        }
    }
}
