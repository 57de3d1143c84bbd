// Stand-in for the shop's API server and the push SDK's API server, which can't be had here.
package standin;

import app.crypto.Decryptor;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Loopback HTTP server. Push SDK API under /msg-api/ (form field d, encrypted as ApiClient
 * encrypts it; plain JSON answers with code "000" on success). Shop API under /api/ (answers
 * {"result":{"code","message","data"}} with code "0000" on success).
 */
public class StandInServer {

    /** The fixed key ApiClient encrypts d with. */
    static final String FIXED_KEY = "ENC_KEY_PLACEHOLDER";

    /** One registered device, as the SDK server keeps it. */
    public static class Device {
        public final String appUserId;
        public final String encKey;
        public volatile String uuid;
        public volatile String custId = "";
        public volatile String notiFlag = "Y";
        public volatile String mktFlag = "Y";
        public volatile String loginState = "N";
        public final List<JSONObject> reads = new CopyOnWriteArrayList<>();
        public final List<Object> clicks = new CopyOnWriteArrayList<>();
        public final List<JSONObject> logs = new CopyOnWriteArrayList<>();

        Device(String appUserId, String encKey) {
            this.appUserId = appUserId;
            this.encKey = encKey;
        }
    }

    /** One SDK call that decrypted: its name (e.g. "login.m") and its params. */
    public static class Call {
        public final String name;
        public final JSONObject params;

        Call(String name, JSONObject params) {
            this.name = name;
            this.params = params;
        }
    }

    private final HttpServer server;
    private final File uploadDir;
    private final Map<String, Device> devices = new ConcurrentHashMap<>();
    private final Map<String, String> userIdByUuid = new ConcurrentHashMap<>();
    private final List<Call> calls = new CopyOnWriteArrayList<>();
    private final List<File> uploads = new CopyOnWriteArrayList<>();
    private final SecureRandom random = new SecureRandom();
    private volatile String appVersion = "1.2.0";
    private volatile boolean refuseUploads;

    private StandInServer() throws IOException {
        uploadDir = Files.createTempDirectory("standin-uploads").toFile();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/msg-api/", this::handleSdk);
        server.createContext("/api/getAppVer", this::handleAppVer);
        server.createContext("/api/putUploadImage", this::handleUpload);
    }

    public static StandInServer start() throws IOException {
        StandInServer s = new StandInServer();
        s.server.start();
        return s;
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    // ---- state set up by tests, and what the server received ----

    /** Registers a device as deviceCert.m would have. */
    public Device addDevice(String appUserId, String encKey) {
        Device d = new Device(appUserId, encKey);
        devices.put(appUserId, d);
        return d;
    }

    public Device device(String appUserId) {
        return devices.get(appUserId);
    }

    /** Device registered for a uuid by deviceCert.m, or null. */
    public Device deviceByUuid(String uuid) {
        String id = userIdByUuid.get(uuid);
        return id == null ? null : devices.get(id);
    }

    public List<Call> calls() {
        return calls;
    }

    public List<File> uploads() {
        return uploads;
    }

    public void setAppVersion(String version) {
        appVersion = version;
    }

    /** From now on putUploadImage refuses each upload (result code 9999), or takes them again. */
    public void refuseUploads(boolean refuse) {
        refuseUploads = refuse;
    }

    // ---- push SDK API ----

    private void handleSdk(HttpExchange ex) throws IOException {
        if (!"POST".equals(ex.getRequestMethod())) {
            send(ex, 405, "");
            return;
        }
        String name = ex.getRequestURI().getPath().substring("/msg-api/".length());
        String d = parseForm(new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8)).get("d");
        JSONObject answer;
        try {
            answer = sdk(name, d);
        } catch (JSONException e) {
            answer = error("100", "bad request: " + e.getMessage());
        }
        send(ex, 200, answer.toString());
    }

    private synchronized JSONObject sdk(String name, String d) throws JSONException {
        if (d == null || d.isEmpty()) {
            return error("100", "no d");
        }
        String text = Decryptor.decrypt(d, FIXED_KEY);
        if (text == null) {
            return error("100", "d does not decrypt");
        }
        if ("deviceCert.m".equals(name)) {
            JSONObject params = new JSONObject(text);
            calls.add(new Call(name, params));
            return deviceCert(params);
        }

        JSONObject outer = new JSONObject(text);
        Device device = devices.get(outer.optString("id"));
        if (device == null) {
            return error("101", "unknown device");
        }
        String inner = Decryptor.decrypt(outer.optString("data"), device.encKey);
        if (inner == null) {
            return error("100", "data does not decrypt");
        }
        JSONObject params = new JSONObject(inner);
        calls.add(new Call(name, params));

        switch (name) {
            case "login.m":
                device.custId = params.getString("custId");
                device.loginState = "Y";
                return flags(device);
            case "logout.m":
                device.custId = "";
                device.loginState = "N";
                return flags(device);
            case "setConfig.m":
                String notiFlag = params.getString("notiFlag");
                String mktFlag = params.getString("mktFlag");
                device.notiFlag = notiFlag;
                device.mktFlag = mktFlag;
                device.loginState = params.optString("loginState", device.loginState);
                return flags(device);
            case "readMsg.m": {
                JSONArray reads = params.getJSONArray("reads");
                for (int i = 0; i < reads.length(); i++) {
                    Object o = reads.get(i);
                    if (!(o instanceof JSONObject) || !((JSONObject) o).has("msgId")) {
                        return error("104", "read entry " + i + " has no msgId");
                    }
                }
                for (int i = 0; i < reads.length(); i++) {
                    device.reads.add(reads.getJSONObject(i));
                }
                return ok();
            }
            case "clickMsg.m": {
                JSONArray clicks = params.getJSONArray("clicks");
                for (int i = 0; i < clicks.length(); i++) {
                    device.clicks.add(clicks.get(i));
                }
                return ok();
            }
            case "collectLog.m": {
                JSONArray logs = params.getJSONArray("logs");
                for (int i = 0; i < logs.length(); i++) {
                    device.logs.add(logs.getJSONObject(i));
                }
                return ok();
            }
            default:
                return error("103", "unknown api " + name);
        }
    }

    private JSONObject deviceCert(JSONObject params) throws JSONException {
        String uuid = params.optString("uuid");
        if (uuid.isEmpty()) {
            return error("100", "no uuid");
        }
        Device device = deviceByUuid(uuid);
        if (device == null) {
            byte[] key = new byte[16];
            random.nextBytes(key);
            StringBuilder hex = new StringBuilder();
            for (byte b : key) {
                hex.append(String.format("%02x", b));
            }
            device = addDevice(UUID.randomUUID().toString(), hex.toString());
            device.uuid = uuid;
            userIdByUuid.put(uuid, device.appUserId);
        }

        JSONObject answer = flags(device);
        answer.put("appUserId", device.appUserId);
        answer.put("encKey", device.encKey);
        answer.put("collectApiLogFlag", "Y");
        answer.put("collectPrivateLogFlag", "Y");
        answer.put("privateFlag", "Y");
        answer.put("privateProtocol", "T");
        // The licence is refused, always.
        answer.put("license", "E");
        return answer;
    }

    private JSONObject flags(Device device) throws JSONException {
        JSONObject answer = ok();
        answer.put("notiFlag", device.notiFlag);
        answer.put("mktFlag", device.mktFlag);
        return answer;
    }

    private static JSONObject ok() throws JSONException {
        return error("000", "success");
    }

    private static JSONObject error(String code, String msg) {
        JSONObject answer = new JSONObject();
        try {
            answer.put("code", code);
            answer.put("msg", msg);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return answer;
    }

    // ---- shop API ----

    private void handleAppVer(HttpExchange ex) throws IOException {
        readAll(ex.getRequestBody());
        if (!"POST".equals(ex.getRequestMethod())) {
            send(ex, 405, "");
            return;
        }
        try {
            JSONObject data = new JSONObject();
            data.put("version", appVersion);
            send(ex, 200, shopResult("0000", "success", data).toString());
        } catch (JSONException e) {
            send(ex, 500, e.toString());
        }
    }

    private void handleUpload(HttpExchange ex) throws IOException {
        byte[] body = readAll(ex.getRequestBody());
        if (!"POST".equals(ex.getRequestMethod())) {
            send(ex, 405, "");
            return;
        }
        try {
            File stored = refuseUploads ? null : storeFilePart(body);
            JSONObject answer;
            if (refuseUploads) {
                answer = shopResult("9999", "upload refused", null);
            } else if (stored == null) {
                answer = shopResult("9999", "no file part", null);
            } else {
                JSONObject data = new JSONObject();
                data.put("path", stored.getAbsolutePath());
                answer = shopResult("0000", "success", data);
            }
            send(ex, 200, answer.toString());
        } catch (JSONException e) {
            send(ex, 500, e.toString());
        }
    }

    private static JSONObject shopResult(String code, String message, JSONObject data) throws JSONException {
        JSONObject result = new JSONObject();
        result.put("code", code);
        result.put("message", message);
        if (data != null) {
            result.put("data", data);
        }
        return new JSONObject().put("result", result);
    }

    private static final Pattern NAME = Pattern.compile("\\bname=\"([^\"]*)\"");
    private static final Pattern FILENAME = Pattern.compile("\\bfilename=\"([^\"]*)\"");

    /**
     * Reads a multipart/form-data body (its first line is the boundary) and stores the part named
     * "file" in the upload folder. Null when there is no such part.
     */
    private synchronized File storeFilePart(byte[] body) throws IOException {
        byte[] crlf = "\r\n".getBytes(StandardCharsets.ISO_8859_1);
        int eol = indexOf(body, crlf, 0);
        if (eol <= 0) {
            return null;
        }
        byte[] delim = ("\r\n" + new String(body, 0, eol, StandardCharsets.ISO_8859_1)).getBytes(StandardCharsets.ISO_8859_1);
        byte[] headerEnd = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        int pos = eol + 2;
        while (true) {
            int headersEnd = indexOf(body, headerEnd, pos);
            if (headersEnd < 0) {
                return null;
            }
            String headers = new String(body, pos, headersEnd - pos, StandardCharsets.UTF_8);
            int start = headersEnd + 4;
            int end = indexOf(body, delim, start);
            if (end < 0) {
                return null;
            }
            Matcher name = NAME.matcher(headers);
            if (name.find() && "file".equals(name.group(1))) {
                Matcher fn = FILENAME.matcher(headers);
                String fileName = fn.find() ? new File(fn.group(1)).getName() : "";
                File out = new File(uploadDir, (uploads.size() + 1) + "-" + (fileName.isEmpty() ? "upload" : fileName));
                try (OutputStream os = Files.newOutputStream(out.toPath())) {
                    os.write(body, start, end - start);
                }
                uploads.add(out);
                return out;
            }
            pos = end + delim.length;
            if (pos + 2 > body.length || (body[pos] == '-' && body[pos + 1] == '-')) {
                return null;
            }
            pos += 2;
        }
    }

    // ---- plumbing ----

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    private static Map<String, String> parseForm(String body) {
        Map<String, String> form = new HashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return form;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        return out.toByteArray();
    }

    private static void send(HttpExchange ex, int status, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(bytes);
        }
        ex.close();
    }
}
