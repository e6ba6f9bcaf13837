/*
 * StubServer: a stand-in for the product's own backend server, which can't be had here. It lets
 * the app and its tests talk to a real HTTP server on this machine. It runs on the JDK's built-in
 * HTTP server: every action is a POST (form fields or multipart) to /app/<action>.do and answers
 * a JSON object whose int "flag" is 0 on success (otherwise flag != 0 and a Chinese "msg").
 * State is loaded at start from a JSON data file (stubs/server-data.json) and then lives only in
 * memory. SMS codes can't be texted here: each one is printed to System.out ("SMS to <phone>:
 * <code>") and kept for lastCodeSentTo(phone). GET /images/<name> serves uploaded pictures,
 * GET /files/<name> serves the update package.
 *
 * Start: java -cp <android-all jar (for org.json)>:<classes> stubserver.StubServer [host port dataFile]
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StubServer {

    /** Flag for a missing or malformed request field (kept apart from flags that carry meaning). */
    static final int BAD_PARAM = 99;
    static final long CODE_TTL_MS = 10 * 60 * 1000L;
    static final int[] ID_WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};

    private final String host;
    private final File uploadDir;
    private final File packageFile;
    private final HttpServer server;
    private final ExecutorService pool;
    private final SecureRandom random = new SecureRandom();

    private final List<JSONObject> users, bikes, alarmMsgs, reports, stations, servicePoints, upvotes;
    private final List<String> unboundDevices = new ArrayList<String>();
    private final JSONObject service, latest;
    private final Map<String, String[]> codes = new HashMap<String, String[]>(); // phone#type -> {code, sentAt}
    private final Map<String, String> lastCodes = new HashMap<String, String>();
    private final Set<String> online = new HashSet<String>();
    private int fileSeq;

    /** A failed reply: flag and msg. */
    static class Fail extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int flag;
        Fail(int flag, String msg) { super(msg); this.flag = flag; }
    }

    /** The fields of one request: form (or multipart text) fields and raw multipart parts. */
    static class Req {
        final Map<String, String> f = new HashMap<String, String>();
        final Map<String, byte[]> parts = new HashMap<String, byte[]>();
    }

    private StubServer(String host, int port, File dataFile, File uploadDir) throws Exception {
        this.host = host;
        this.uploadDir = uploadDir;
        uploadDir.mkdirs();
        JSONObject d = new JSONObject(new String(readAll(new FileInputStream(dataFile)), StandardCharsets.UTF_8));
        long now = System.currentTimeMillis();
        users = list(d, "users", now);
        bikes = list(d, "bikes", now);
        alarmMsgs = list(d, "alarmMessages", now);
        reports = list(d, "lostReports", now);
        stations = list(d, "policeStations", now);
        servicePoints = list(d, "servicePoints", now);
        upvotes = list(d, "upvotes", now);
        for (JSONObject b : bikes) {
            JSONArray ps = b.optJSONArray("positions");
            if (ps == null) b.put("positions", ps = new JSONArray());
            for (int i = 0; i < ps.length(); i++) {
                JSONObject p = ps.getJSONObject(i);
                p.put("posdate", now - p.optLong("minutesAgo") * 60000L);
            }
        }
        for (JSONObject r : reports) r.put("lastUpdateTime", now - r.optLong("updatedMinutesAgo") * 60000L);
        JSONArray devs = d.optJSONArray("unboundDevices");
        for (int i = 0; devs != null && i < devs.length(); i++) unboundDevices.add(devs.getString(i));
        service = d.getJSONObject("service");
        latest = d.getJSONObject("latestVersion");
        packageFile = new File(dataFile.getAbsoluteFile().getParentFile(), latest.getString("file"));

        server = HttpServer.create(new InetSocketAddress(host, port), 0);
        pool = Executors.newCachedThreadPool();
        server.setExecutor(pool);
        server.createContext("/", ex -> {
            try {
                handle(ex);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                ex.close();
            }
        });
        server.start();
    }

    /** Items of a top-level array; "minutesAgo" becomes "time" (ms) counted back from now. */
    private static List<JSONObject> list(JSONObject d, String key, long now) throws Exception {
        List<JSONObject> out = new ArrayList<JSONObject>();
        JSONArray a = d.optJSONArray(key);
        for (int i = 0; a != null && i < a.length(); i++) {
            JSONObject o = a.getJSONObject(i);
            if (o.has("minutesAgo")) o.put("time", now - o.optLong("minutesAgo") * 60000L);
            out.add(o);
        }
        return out;
    }

    // ------------------------------------------------------------------ public API

    /** Starts the stand-in on host:port (port 0 = a free port). */
    public static StubServer start(String host, int port, File dataFile, File uploadDir) {
        try {
            return new StubServer(host, port, dataFile, uploadDir);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (Exception e) {
            throw new IllegalStateException("cannot start the stand-in server: " + e, e);
        }
    }

    public int getPort() { return server.getAddress().getPort(); }

    /** The app's HOME_PAGE; actions are served at homePage() + action + ".do". */
    public String homePage() { return "http://" + host + ":" + getPort() + "/app/"; }

    /** The app's IMAGE_PATH; picUrl values are relative to it. */
    public String imagePath() { return "http://" + host + ":" + getPort() + "/images/"; }

    public void stop() {
        server.stop(0);
        pool.shutdownNow();
    }

    /** The SMS outbox: the last code "texted" to this number (any type), or null. */
    public synchronized String lastCodeSentTo(String phone) { return lastCodes.get(phone); }

    public static void main(String[] args) {
        String host = args.length > 0 ? args[0] : "127.0.0.1";
        int port = args.length > 1 ? Integer.parseInt(args[1]) : 8080;
        File data = new File(args.length > 2 ? args[2] : "stubs/server-data.json");
        StubServer s = start(host, port, data, new File("target/stub-uploads"));
        System.out.println("Stand-in server started. HOME_PAGE=" + s.homePage() + " IMAGE_PATH=" + s.imagePath());
    }

    // ------------------------------------------------------------------ HTTP

    private void handle(HttpExchange ex) throws Exception {
        String path = ex.getRequestURI().getPath();
        if (path.startsWith("/app/") && path.endsWith(".do")) {
            String action = path.substring(5, path.length() - 3);
            JSONObject reply;
            try {
                Req r = parse(ex);
                synchronized (this) {
                    reply = dispatch(action, r);
                }
            } catch (Fail f) {
                reply = new JSONObject().put("flag", f.flag).put("msg", f.getMessage());
            } catch (Exception e) {
                e.printStackTrace();
                reply = new JSONObject().put("flag", 1).put("msg", "服务器内部错误");
            }
            System.out.println(ex.getRequestMethod() + " " + path + " -> flag " + reply.optInt("flag"));
            send(ex, 200, "application/json;charset=UTF-8", reply.toString().getBytes(StandardCharsets.UTF_8));
        } else if (path.startsWith("/images/")) {
            sendFile(ex, safeFile(uploadDir, path.substring(8)), "image/jpeg");
        } else if (path.startsWith("/files/") && path.substring(7).equals(packageFile.getName())) {
            sendFile(ex, packageFile, "application/vnd.android.package-archive");
        } else {
            send(ex, 404, "text/plain;charset=UTF-8", "not found".getBytes(StandardCharsets.UTF_8));
        }
    }

    private static File safeFile(File dir, String name) {
        return name.isEmpty() || name.contains("/") || name.contains("\\") || name.startsWith(".") ? null : new File(dir, name);
    }

    private static void sendFile(HttpExchange ex, File f, String type) throws IOException {
        if (f == null || !f.isFile()) {
            send(ex, 404, "text/plain;charset=UTF-8", "not found".getBytes(StandardCharsets.UTF_8));
        } else {
            if (f.getName().endsWith(".png")) type = "image/png";
            send(ex, 200, type, readAll(new FileInputStream(f)));
        }
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length);
        OutputStream os = ex.getResponseBody();
        os.write(body);
        os.close();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
            return out.toByteArray();
        } finally {
            in.close();
        }
    }

    private static Req parse(HttpExchange ex) throws IOException {
        Req r = new Req();
        String query = ex.getRequestURI().getRawQuery();
        if (query != null) parseForm(query, r.f);
        byte[] body = readAll(ex.getRequestBody());
        String ct = ex.getRequestHeaders().getFirst("Content-Type");
        if (ct != null && ct.toLowerCase().startsWith("multipart/")) {
            Matcher m = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(ct);
            if (!m.find()) throw new Fail(BAD_PARAM, "上传格式错误");
            parseMultipart(body, m.group(1).trim(), r);
        } else {
            parseForm(new String(body, StandardCharsets.UTF_8), r.f);
        }
        return r;
    }

    private static void parseForm(String s, Map<String, String> f) throws IOException {
        for (String kv : s.split("&")) {
            if (kv.isEmpty()) continue;
            int i = kv.indexOf('=');
            String k = i < 0 ? kv : kv.substring(0, i), v = i < 0 ? "" : kv.substring(i + 1);
            f.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
        }
    }

    private static void parseMultipart(byte[] body, String boundary, Req r) {
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] blank = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        Pattern namePat = Pattern.compile("name=\"([^\"]*)\"");
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
            if (start + 1 < body.length && body[start] == '\r' && body[start + 1] == '\n') start += 2;
            int next = indexOf(body, delim, start);
            if (next < 0) break;
            int end = next >= 2 && body[next - 2] == '\r' && body[next - 1] == '\n' ? next - 2 : next;
            int hdrEnd = indexOf(body, blank, start);
            if (hdrEnd >= 0 && hdrEnd + 4 <= end) {
                Matcher m = namePat.matcher(new String(body, start, hdrEnd - start, StandardCharsets.UTF_8));
                if (m.find()) {
                    byte[] content = Arrays.copyOfRange(body, hdrEnd + 4, end);
                    r.parts.put(m.group(1), content);
                    r.f.put(m.group(1), new String(content, StandardCharsets.UTF_8));
                }
            }
            pos = next;
        }
    }

    private static int indexOf(byte[] a, byte[] b, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= a.length - b.length; i++) {
            for (int j = 0; j < b.length; j++) if (a[i + j] != b[j]) continue outer;
            return i;
        }
        return -1;
    }

    // ------------------------------------------------------------------ helpers

    private static String req(Req r, String k) {
        String v = r.f.get(k);
        if (v == null || v.trim().isEmpty()) throw new Fail(BAD_PARAM, "缺少参数：" + k);
        return v.trim();
    }

    private static String opt(Req r, String k) {
        String v = r.f.get(k);
        return v == null ? "" : v.trim();
    }

    private static long num(Req r, String k) {
        try {
            return Long.parseLong(req(r, k));
        } catch (NumberFormatException e) {
            throw new Fail(BAD_PARAM, "参数格式错误：" + k);
        }
    }

    private static int flag01(Req r, String k) {
        String v = req(r, k);
        if (!v.equals("0") && !v.equals("1")) throw new Fail(BAD_PARAM, "参数格式错误：" + k);
        return Integer.parseInt(v);
    }

    private static JSONObject ok(String msg) throws Exception {
        JSONObject o = new JSONObject().put("flag", 0);
        return msg.isEmpty() ? o : o.put("msg", msg);
    }

    private JSONObject user(String loginId) {
        for (JSONObject u : users) if (u.optString("loginId").equals(loginId)) return u;
        return null;
    }

    private JSONObject userReq(Req r) {
        JSONObject u = user(req(r, "loginId"));
        if (u == null) throw new Fail(1, "用户不存在");
        return u;
    }

    /** The bike named by "bid"; when "loginId" is sent too, the bike must be that user's. */
    private JSONObject bike(Req r) {
        String bid = req(r, "bid"), loginId = opt(r, "loginId");
        for (JSONObject b : bikes) {
            if (!b.optString("bid").equals(bid)) continue;
            if (!loginId.isEmpty() && !loginId.equals(b.optString("loginId"))) throw new Fail(1, "该车辆不属于当前用户");
            return b;
        }
        throw new Fail(1, "车辆不存在");
    }

    private List<JSONObject> bikesOf(String loginId) {
        List<JSONObject> out = new ArrayList<JSONObject>();
        for (JSONObject b : bikes) if (b.optString("loginId").equals(loginId)) out.add(b);
        return out;
    }

    private JSONObject station(String district, String name) {
        for (JSONObject s : stations) {
            if (s.optString("district").equals(district) && (name == null || s.optString("name").equals(name))) return s;
        }
        return null;
    }

    private JSONObject reportOf(String bid) {
        for (JSONObject r : reports) if (r.optString("bid").equals(bid)) return r;
        return null;
    }

    private static List<JSONObject> newestFirst(List<JSONObject> l) {
        Collections.sort(l, new Comparator<JSONObject>() {
            public int compare(JSONObject a, JSONObject b) { return Long.compare(b.optLong("time"), a.optLong("time")); }
        });
        return l;
    }

    /** True when code is the live code sent to phone for type; consume removes it. */
    private boolean checkCode(String phone, String type, String code, boolean consume) {
        String[] c = codes.get(phone + "#" + type);
        boolean good = c != null && c[0].equals(code) && System.currentTimeMillis() - Long.parseLong(c[1]) <= CODE_TTL_MS;
        if (good && consume) codes.remove(phone + "#" + type);
        return good;
    }

    /** ID-card number: 17 digits and an ISO 7064 MOD 11-2 check character. */
    static boolean validIdCard(String id) {
        if (!id.matches("\\d{17}[0-9Xx]")) return false;
        int sum = 0;
        for (int i = 0; i < 17; i++) sum += (id.charAt(i) - '0') * ID_WEIGHTS[i];
        return "10X98765432".charAt(sum % 11) == Character.toUpperCase(id.charAt(17));
    }

    /** Compares dotted version numbers ("1.0.2" < "1.1"); a part's leading digits count. */
    static int compareVersions(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int c = Long.compare(lead(i < x.length ? x[i] : ""), lead(i < y.length ? y[i] : ""));
            if (c != 0) return c;
        }
        return 0;
    }

    private static long lead(String s) {
        Matcher m = Pattern.compile("^\\d{1,18}").matcher(s.trim());
        return m.find() ? Long.parseLong(m.group()) : 0;
    }

    /** Saves an uploaded picture under a fresh name in the upload dir and returns the name. */
    private String savePicture(String prefix, byte[] data) throws IOException {
        if (data == null || data.length == 0) throw new Fail(BAD_PARAM, "缺少图片");
        boolean png = data.length > 3 && data[0] == (byte) 0x89 && data[1] == 'P' && data[2] == 'N' && data[3] == 'G';
        String name = prefix + "_" + System.currentTimeMillis() + "_" + (++fileSeq) + (png ? ".png" : ".jpg");
        FileOutputStream out = new FileOutputStream(new File(uploadDir, name));
        try {
            out.write(data);
        } finally {
            out.close();
        }
        return name;
    }

    private String newBid() {
        long max = 100000;
        for (JSONObject b : bikes) {
            try {
                max = Math.max(max, Long.parseLong(b.optString("bid")));
            } catch (NumberFormatException ignored) {
            }
        }
        return String.valueOf(max + 1);
    }

    // ------------------------------------------------------------------ actions

    private JSONObject dispatch(String action, Req r) throws Exception {
        long now = System.currentTimeMillis();
        switch (action) {
        case "login": {
            String id = req(r, "loginId"), pwd = req(r, "loginPwd");
            JSONObject u = user(id);
            if (u == null) throw new Fail(1, "用户不存在");
            if (!u.optBoolean("activated")) throw new Fail(2, "账号尚未激活，请先激活");
            if (!pwd.equals(u.optString("password"))) throw new Fail(3, "密码错误");
            u.put("device", opt(r, "devide")).put("registrationId", opt(r, "registrationId"));
            online.add(id);
            JSONArray list = new JSONArray();
            for (JSONObject b : bikesOf(id)) list.put(new JSONObject().put("bid", b.optString("bid")));
            return ok("登录成功").put("bidlist", list);
        }
        case "logout": {
            online.remove(userReq(r).optString("loginId"));
            return ok("已退出登录");
        }
        case "checkVersion": {
            String v = req(r, "vesionid"), newest = latest.optString("id");
            if (compareVersions(v, newest) >= 0) return ok("当前已是最新版本");
            return new JSONObject().put("flag", 1).put("msg", "发现新版本" + newest)
                    .put("isForcedToUpload", latest.optString("forced", "0")).put("newVersionId", newest)
                    .put("versionInfo", latest.optString("info")).put("versionSize", latest.optString("size"))
                    .put("newVersionUrl", "http://" + host + ":" + getPort() + "/files/" + packageFile.getName());
        }
        case "getVerifyCode": {
            String id = req(r, "loginId"), type = req(r, "type");
            if (!id.matches("1\\d{10}")) throw new Fail(1, "手机号码格式不正确");
            if (!type.equals("0") && !type.equals("1")) throw new Fail(BAD_PARAM, "参数格式错误：type");
            String code = String.format("%06d", random.nextInt(1000000));
            codes.put(id + "#" + type, new String[] {code, String.valueOf(now)});
            lastCodes.put(id, code);
            System.out.println("SMS to " + id + ": " + code);
            return ok("验证码已发送");
        }
        case "verifyPhoneNum": {
            String id = req(r, "loginId"), code = req(r, "verifyCode"), type = req(r, "type");
            if (!type.equals("0") && !type.equals("1")) throw new Fail(BAD_PARAM, "参数格式错误：type");
            if (!checkCode(id, type, code, false)) throw new Fail(type.equals("0") ? 3 : 4, "验证码错误");
            JSONObject u = user(id);
            if (type.equals("1")) {
                if (u == null) throw new Fail(3, "该手机号未注册");
                return ok("验证成功");
            }
            if (u == null) return ok("该手机号尚未登记，请联系客服");
            if (!u.optBoolean("activated")) throw new Fail(1, "该手机号尚未激活");
            throw new Fail(2, "该手机号已激活");
        }
        case "setPwd": {
            JSONObject u = userReq(r);
            String pwd = req(r, "loginPwd"), code = opt(r, "verificationCode");
            if (!code.isEmpty() && !checkCode(u.optString("loginId"), "1", code, true)) throw new Fail(2, "验证码错误或已过期");
            u.put("password", pwd).put("activated", true);
            return ok("密码设置成功");
        }
        case "verifyIDCardNum": {
            if (!validIdCard(req(r, "cardId"))) throw new Fail(1, "身份证号码不正确");
            return ok("身份证号码正确");
        }
        case "verifyDevSimNum": {
            String sim = req(r, "simId");
            if (unboundDevices.contains(sim)) return ok("设备可用");
            for (JSONObject b : bikes) if (b.optString("simId").equals(sim)) throw new Fail(2, "该设备已被绑定");
            throw new Fail(1, "设备号不存在");
        }
        case "uploadIdcardPic": {
            req(r, "loginId");
            return ok("上传成功").put("picName", savePicture("idcard", r.parts.get("idcardPic")));
        }
        case "uploadEbicyclePic": {
            req(r, "loginId");
            JSONObject b = opt(r, "bid").isEmpty() ? null : bike(r);
            String name = savePicture("ebicycle", r.parts.get("ebicyclePic"));
            if (b != null) b.put("picUrl", name);
            return ok("上传成功").put("picUrl", name);
        }
        case "register": {
            String id = req(r, "loginId"), idc = req(r, "idcardNum"), sim = req(r, "simId");
            String[] must = {"name", "province", "city", "district", "detailAdress", "brand", "frameId", "pwd"};
            for (String k : must) req(r, k);
            if (!id.matches("1\\d{10}")) throw new Fail(1, "手机号码格式不正确");
            if (user(id) != null) throw new Fail(2, "该手机号已注册");
            if (!validIdCard(idc)) throw new Fail(3, "身份证号码不正确");
            if (!unboundDevices.contains(sim)) {
                for (JSONObject b : bikes) if (b.optString("simId").equals(sim)) throw new Fail(4, "该设备已被绑定");
                throw new Fail(4, "设备号不存在");
            }
            for (String k : new String[] {"idcardPic", "ebicyclePic"}) {
                File f = safeFile(uploadDir, opt(r, k));
                if (!opt(r, k).isEmpty() && (f == null || !f.isFile())) throw new Fail(5, "照片未上传：" + k);
            }
            if (codes.containsKey(id + "#0") && !checkCode(id, "0", opt(r, "verifyCode"), true)) throw new Fail(6, "验证码错误");
            users.add(new JSONObject().put("loginId", id).put("password", req(r, "pwd")).put("activated", true)
                    .put("name", req(r, "name")).put("idCard", idc).put("idcardPic", opt(r, "idcardPic"))
                    .put("province", req(r, "province")).put("city", req(r, "city")).put("district", req(r, "district"))
                    .put("street", opt(r, "street")).put("detailAdress", req(r, "detailAdress")));
            String bid = newBid();
            bikes.add(new JSONObject().put("bid", bid).put("loginId", id).put("simId", sim).put("brand", req(r, "brand"))
                    .put("plateNum", "").put("frameId", req(r, "frameId")).put("color", "").put("brandType", "")
                    .put("picUrl", opt(r, "ebicyclePic")).put("buyTime", opt(r, "buyTime")).put("status", "1")
                    .put("alarm", new JSONObject().put("status", "1").put("abnormalStatus", 0).put("lowPowerStatus", 0)
                            .put("cutStatus", 0).put("elecFenceStatus", 0))
                    .put("privacy", new JSONObject().put("rtFlag", 1).put("anchorFlag", 1).put("trackFlag", 1))
                    .put("positions", new JSONArray()));
            unboundDevices.remove(sim);
            return ok("注册成功").put("bid", bid);
        }
        case "getUserInfo": {
            JSONObject u = userReq(r);
            return ok("").put("cusName", u.optString("name")).put("idCard", u.optString("idCard"))
                    .put("cusMobile", u.optString("loginId")).put("province", u.optString("province"))
                    .put("city", u.optString("city")).put("district", u.optString("district"))
                    .put("street", u.optString("street")).put("detailAdress", u.optString("detailAdress"));
        }
        case "setUserInfo": {
            JSONObject u = userReq(r);
            u.put("province", req(r, "province")).put("city", req(r, "city")).put("district", req(r, "district"))
                    .put("street", opt(r, "street")).put("detailAdress", opt(r, "detailAdress"));
            return ok("修改成功");
        }
        case "resetPwd": {
            JSONObject u = userReq(r);
            String oldPwd = req(r, "oldPwd"), newPwd = req(r, "newPwd");
            if (!oldPwd.equals(u.optString("password"))) throw new Fail(2, "原密码错误");
            u.put("password", newPwd);
            return ok("密码修改成功");
        }
        case "getOfficialCSInfo":
            return ok("").put("telephone", service.optString("telephone")).put("serviceTime", service.optString("serviceTime"));
        case "getLocalCSInfo": {
            String prov = opt(r, "province"), city = opt(r, "city"), dist = req(r, "district");
            JSONArray list = new JSONArray();
            for (JSONObject s : servicePoints) {
                if (s.optString("district").equals(dist) && (prov.isEmpty() || s.optString("province").equals(prov))
                        && (city.isEmpty() || s.optString("city").equals(city))) {
                    list.put(new JSONObject().put("name", s.optString("name")).put("adress", s.optString("adress"))
                            .put("phone", s.optString("phone")));
                }
            }
            return ok("").put("serviceLists", list);
        }
        case "getEbicycleInfo": {
            JSONArray list = new JSONArray();
            for (JSONObject b : bikesOf(userReq(r).optString("loginId"))) {
                JSONObject o = new JSONObject();
                for (String k : new String[] {"brand", "bid", "plateNum", "frameId", "simId", "color", "brandType", "picUrl", "status"}) {
                    o.put(k, b.optString(k));
                }
                list.put(o);
            }
            return ok("").put("bicycleLists", list);
        }
        case "getPrivacyGuardConfig": {
            JSONObject p = bike(r).getJSONObject("privacy");
            return ok("").put("rtFlag", p.optInt("rtFlag")).put("anchorFlag", p.optInt("anchorFlag")).put("trackFlag", p.optInt("trackFlag"));
        }
        case "setPrivacyGuardConfig": {
            JSONObject b = bike(r);
            b.put("privacy", new JSONObject().put("rtFlag", flag01(r, "rtFlag")).put("anchorFlag", flag01(r, "anchorFlag"))
                    .put("trackFlag", flag01(r, "trackFlag")));
            return ok("设置成功");
        }
        case "getRTPosition": {
            JSONArray ps = bike(r).getJSONArray("positions");
            JSONObject best = null;
            for (int i = 0; i < ps.length(); i++) {
                JSONObject p = ps.getJSONObject(i);
                if (p.optLong("posdate") <= now && (best == null || p.optLong("posdate") > best.optLong("posdate"))) best = p;
            }
            if (best == null) throw new Fail(1, "暂无定位信息");
            return ok("").put("lon", best.optDouble("lon")).put("lat", best.optDouble("lat"))
                    .put("gpsFlag", best.optInt("gpsflag")).put("posdate", best.optLong("posdate"));
        }
        case "getHistoryPositions": {
            JSONObject b = bike(r);
            long start = num(r, "startTime"), end = num(r, "endTime");
            if (start > end) throw new Fail(BAD_PARAM, "开始时间不能晚于结束时间");
            List<JSONObject> found = new ArrayList<JSONObject>();
            JSONArray ps = b.getJSONArray("positions");
            for (int i = 0; i < ps.length(); i++) {
                JSONObject p = ps.getJSONObject(i);
                if (p.optLong("posdate") >= start && p.optLong("posdate") <= end) found.add(p);
            }
            Collections.sort(found, new Comparator<JSONObject>() {
                public int compare(JSONObject x, JSONObject y) { return Long.compare(x.optLong("posdate"), y.optLong("posdate")); }
            });
            JSONArray list = new JSONArray();
            for (JSONObject p : found) {
                list.put(new JSONObject().put("gpsflag", p.optInt("gpsflag")).put("lat", p.optDouble("lat"))
                        .put("lon", p.optDouble("lon")).put("posdate", p.optLong("posdate")));
            }
            return ok("").put("positions", list);
        }
        case "getAlarmConfig":
            return ok("").put("status", bike(r).getJSONObject("alarm").optString("status"));
        case "setAlarmConfig": {
            JSONObject b = bike(r);
            int status = flag01(r, "status");
            b.getJSONObject("alarm").put("status", String.valueOf(status));
            return ok(status == 0 ? "设防成功" : "撤防成功");
        }
        case "getAlarmStatus": {
            JSONObject a = bike(r).getJSONObject("alarm");
            return ok("").put("abnormalStatus", a.optInt("abnormalStatus")).put("lowPowerStatus", a.optInt("lowPowerStatus"))
                    .put("cutStatus", a.optInt("cutStatus")).put("elecFenceStatus", a.optInt("elecFenceStatus"));
        }
        case "getAlarmMsgs": {
            String id = userReq(r).optString("loginId");
            Set<String> mine = new HashSet<String>();
            for (JSONObject b : bikesOf(id)) mine.add(b.optString("bid"));
            JSONArray list = new JSONArray();
            for (JSONObject m : newestFirst(new ArrayList<JSONObject>(alarmMsgs))) {
                if (!mine.contains(m.optString("bid"))) continue;
                list.put(new JSONObject().put("msgId", m.optString("msgId")).put("loginId", id).put("bid", m.optString("bid"))
                        .put("msg", m.optString("msg")).put("type", m.optInt("type")).put("time", m.optLong("time")));
            }
            return ok("").put("list", list);
        }
        case "reportLost": {
            JSONObject u = userReq(r), b = bike(r);
            String phone = req(r, "phoneNumber"), district = req(r, "district");
            long time = num(r, "time");
            JSONObject st = station(district, null);
            if (st == null) throw new Fail(2, "该区域暂无受理派出所");
            JSONObject old = reportOf(b.optString("bid"));
            if (old != null && !"5".equals(old.optString("reportStatus"))) throw new Fail(3, "该车辆已报案，正在处理中");
            reports.remove(old);
            reports.add(new JSONObject().put("bid", b.optString("bid")).put("loginId", u.optString("loginId"))
                    .put("phoneNumber", phone).put("reportStatus", "1").put("time", time).put("lastUpdateTime", now)
                    .put("count", 0).put("province", opt(r, "province")).put("city", opt(r, "city")).put("district", district)
                    .put("street", opt(r, "street")).put("detailAdress", opt(r, "detailAdress"))
                    .put("content", opt(r, "content")).put("psbName", st.optString("name")).put("upvoted", false));
            return ok("报案成功，已转" + st.optString("name") + "受理");
        }
        case "getLostReport": {
            JSONObject rep = reportOf(bike(r).optString("bid"));
            if (rep == null) throw new Fail(1, "暂无报案信息");
            JSONObject st = station(rep.optString("district"), rep.optString("psbName"));
            JSONObject o = ok("").put("reportStatus", rep.optString("reportStatus")).put("count", rep.optInt("count"))
                    .put("isUpvoted", rep.optBoolean("upvoted") ? "1" : "0").put("lastUpdateTime", rep.optLong("lastUpdateTime"))
                    .put("psbName", rep.optString("psbName"));
            for (String k : new String[] {"province", "city", "district", "street", "detailAdress"}) o.put(k, rep.optString(k));
            if (st != null) {
                o.put("psbDistrict", st.optString("district")).put("psbAddress", st.optString("address"))
                        .put("psbTelephone", st.optString("telephone")).put("psbContact", st.optString("contact"));
            }
            return o;
        }
        case "getUpvoteNum": {
            String district = req(r, "district"), name = req(r, "psbName");
            int count = 0;
            for (JSONObject v : upvotes) if (v.optString("district").equals(district) && v.optString("psbName").equals(name)) count++;
            return ok("").put("count", count);
        }
        case "postUpvote": {
            JSONObject u = userReq(r);
            String id = u.optString("loginId"), district = req(r, "district"), name = req(r, "psbName"), bid = opt(r, "bid");
            JSONObject st = station(district, name);
            if (st == null) throw new Fail(2, "派出所不存在");
            if (!bid.isEmpty()) {
                bike(r);
                JSONObject rep = reportOf(bid);
                if (rep != null && rep.optBoolean("upvoted") && rep.optString("district").equals(district)
                        && rep.optString("psbName").equals(name)) throw new Fail(3, "您已经点过赞了");
            }
            upvotes.add(new JSONObject().put("loginId", id).put("bid", bid).put("province", opt(r, "province"))
                    .put("city", opt(r, "city")).put("district", district).put("psbName", name)
                    .put("comment", opt(r, "comment")).put("time", now));
            for (JSONObject rep : reports) {
                if (rep.optString("loginId").equals(id) && (bid.isEmpty() || rep.optString("bid").equals(bid))
                        && rep.optString("district").equals(district) && rep.optString("psbName").equals(name)) {
                    rep.put("upvoted", true);
                }
            }
            return ok("点赞成功");
        }
        case "getNewestUpvote": {
            if (upvotes.isEmpty()) throw new Fail(1, "暂无点赞记录");
            JSONObject v = newestFirst(new ArrayList<JSONObject>(upvotes)).get(0);
            return ok("").put("time", v.optLong("time")).put("bid", v.optString("bid")).put("phoneNumber", v.optString("loginId"))
                    .put("psbDistrict", v.optString("district")).put("comment", v.optString("comment")).put("psbName", v.optString("psbName"));
        }
        case "getMyUpvotes": {
            String id = userReq(r).optString("loginId");
            JSONArray list = new JSONArray();
            for (JSONObject v : newestFirst(new ArrayList<JSONObject>(upvotes))) {
                if (!v.optString("loginId").equals(id)) continue;
                list.put(new JSONObject().put("time", v.optLong("time")).put("bid", v.optString("bid"))
                        .put("psbDistrict", v.optString("district")).put("psbName", v.optString("psbName"))
                        .put("comment", v.optString("comment")));
            }
            return ok("").put("commentsLog", list);
        }
        default:
            throw new Fail(1, "未知的接口：" + action);
        }
    }
}
