/*
 * Stand-in for the network light bridge device, written for this project's tests and runs.
 * The real bridge is a device this machine does not have; this plain HTTP server answers the
 * JSON REST calls that net.valvaren.philips.hue.* makes, in the shapes that code parses, and
 * keeps what it is sent (light state, names, groups, schedules, users, config) in memory.
 * It was written from the client's calls; it is not a copy of any real bridge's firmware.
 *
 * Run:  java -cp <classes>:<android-all.jar> bridge.BridgeStandIn [port [lights.json [address]]]
 *       (defaults 80, stubs/bridge/lights.json relative to the working directory, 127.0.0.1).
 * On its console, "link" or an empty line presses the link button; "quit" stops it.
 *
 * Behaviour worth knowing:
 *  - Every /api/{user}/... call from a user not in the whitelist gets error type 1.
 *  - POST /api answers error 101 until the link button is pressed, then for 30 s hands out a new
 *    random 32-hex username (or the "username" in the body, if given) and whitelists it.
 *  - PUT/POST/DELETE answer a JSON array with one success/error entry per changed item.
 *  - Light state: bri 0..255, hue 0..65535, sat 0..255 (else error 7); ct is clamped to
 *    153..500; a light that is (or is being switched) off answers error 201 for other state keys,
 *    as the device does. Group actions apply to the group and all its lights without that check.
 *  - A light search joins the "newlights" of the data file at once; /lights/new lists them.
 *  - Schedules are stored, listed and deleted, but not run; a name over 32 characters is
 *    refused (error 7), as the device does.
 */
package bridge;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.CountDownLatch;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class BridgeStandIn {
    public static final String DEFAULT_ADDRESS = "127.0.0.1";
    public static final int DEFAULT_PORT = 80;
    public static final String DEFAULT_DATA_FILE = "stubs/bridge/lights.json";
    static final long LINK_BUTTON_MS = 30_000;

    private final String address;
    private final int port;
    private HttpServer server;

    private final Map<String, JSONObject> lights = new LinkedHashMap<>();
    private final List<JSONObject> notJoined = new ArrayList<>();
    private final Map<String, JSONObject> foundByLastScan = new LinkedHashMap<>();
    private String lastScan = "none";
    private final Map<String, JSONObject> groups = new LinkedHashMap<>();
    private final Map<String, JSONObject> schedules = new LinkedHashMap<>();
    private final Map<String, JSONObject> whitelist = new LinkedHashMap<>();
    private final JSONObject settings;
    private int nextLightId = 1, nextGroupId = 1, nextScheduleId = 1;
    private long linkButtonUntil;
    private final SecureRandom random = new SecureRandom();

    /** 127.0.0.1:80 with the default data file. */
    public BridgeStandIn() throws IOException {
        this(DEFAULT_ADDRESS, DEFAULT_PORT);
    }

    /** The given address and port (0 = any free port) with the default data file. */
    public BridgeStandIn(String address, int port) throws IOException {
        this(address, port, DEFAULT_DATA_FILE);
    }

    /**
     * dataFile: {"lights":[{"name":..,"state":{..}},..],"newlights":[{"name":..},..]}; missing
     * light fields get defaults.
     */
    public BridgeStandIn(String address, int port, String dataFile) throws IOException {
        this.address = address;
        this.port = port;
        Path file = Paths.get(dataFile);
        if (!Files.isRegularFile(file)) {
            throw new IOException("data file not found: " + file.toAbsolutePath()
                    + " (run from the project directory or give the file)");
        }
        try {
            JSONObject data = new JSONObject(new String(Files.readAllBytes(file), StandardCharsets.UTF_8));
            JSONArray given = data.optJSONArray("lights");
            for (int i = 0; given != null && i < given.length(); i++) {
                lights.put(String.valueOf(nextLightId++), makeLight(given.getJSONObject(i)));
            }
            JSONArray waiting = data.optJSONArray("newlights");
            for (int i = 0; waiting != null && i < waiting.length(); i++) {
                notJoined.add(makeLight(waiting.getJSONObject(i)));
            }
            // Name, software and API versions, MAC and network settings are fixed values here,
            // while a real bridge reports its own.
            settings = new JSONObject()
                    .put("name", "Light bridge stand-in")
                    .put("swversion", "01003542")
                    .put("apiversion", "1.0.0")
                    .put("mac", "00:17:88:00:00:01")
                    .put("netmask", "255.255.255.0")
                    .put("gateway", "0.0.0.0")
                    .put("dhcp", true)
                    .put("proxyaddress", "none")
                    .put("proxyport", 0)
                    .put("timezone", "UTC")
                    .put("swupdate", new JSONObject().put("updatestate", 2)
                            .put("url", "").put("text", "New bridge software is available.")
                            .put("notify", true));
        } catch (JSONException e) {
            throw new IOException("bad data file " + file + ": " + e.getMessage(), e);
        }
    }

    // ---------------------------------------------------------------- life cycle and test API

    public synchronized void start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(address, port), 0);
        server.createContext("/", this::exchange);
        server.start();
        log("listening on http://" + address + ":" + getPort() + "/api, " + lights.size()
                + " lights, " + notJoined.size() + " waiting to be found");
    }

    /** Not synchronized: stopping waits for the request in progress, which needs the lock. */
    public void stop() {
        HttpServer running;
        synchronized (this) {
            running = server;
            server = null;
        }
        if (running != null) {
            running.stop(0);
            log("stopped");
        }
    }

    /** The port it listens on (useful after starting on port 0). */
    public synchronized int getPort() {
        return server != null ? server.getAddress().getPort() : port;
    }

    /** Like pressing the button on the device: pairing is open for the next 30 seconds. */
    public synchronized void pressLinkButton() {
        linkButtonUntil = System.currentTimeMillis() + LINK_BUTTON_MS;
        log("link button pressed; pairing open for " + LINK_BUTTON_MS / 1000 + " s");
    }

    /** Whitelists a user directly, as if it had paired earlier. */
    public synchronized void addUser(String username) {
        try {
            // A real bridge only whitelists a new user through POST /api while its link button is
            // pressed; this skips the button entirely.
            whitelistUser(username, "test");
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    public synchronized List<String> getUsers() {
        return new ArrayList<>(whitelist.keySet());
    }

    /** A copy of the light's "state" object, or null if there is no such light. */
    public synchronized JSONObject getLightState(String id) {
        JSONObject light = lights.get(id);
        try {
            return light == null ? null : new JSONObject(light.getJSONObject("state").toString());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    public synchronized int getLightCount() {
        return lights.size();
    }

    public synchronized int getGroupCount() {
        return groups.size();
    }

    public synchronized int getScheduleCount() {
        return schedules.size();
    }

    /** The configuration's swupdate "updatestate": 2 = update available, 3 = update started. */
    public synchronized int getUpdateState() {
        return settings.optJSONObject("swupdate").optInt("updatestate");
    }

    // ---------------------------------------------------------------- HTTP

    private void exchange(HttpExchange ex) throws IOException {
        try {
            String method = ex.getRequestMethod().toUpperCase();
            String path = ex.getRequestURI().getPath();
            String body;
            try (InputStream in = ex.getRequestBody()) {
                body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
            int status = 200;
            String reply;
            if (!path.equals("/api") && !path.startsWith("/api/")) {
                status = 404;
                reply = notAvailable(path);
            } else {
                try {
                    reply = handle(method, path, body);
                } catch (JSONException | RuntimeException e) {
                    reply = error(901, path, "internal error, " + e);
                }
            }
            log(method + " " + path + (body.isEmpty() ? "" : " " + body) + " -> " + shorten(reply));
            byte[] out = reply.getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            ex.sendResponseHeaders(status, out.length);
            try (OutputStream os = ex.getResponseBody()) {
                os.write(out);
            }
        } finally {
            ex.close();
        }
    }

    private synchronized String handle(String method, String path, String body) throws JSONException {
        List<String> p = new ArrayList<>();
        for (String s : path.split("/")) {
            if (!s.isEmpty()) p.add(s);
        }
        if (p.size() == 1) { // /api
            return method.equals("POST") ? pair(body) : notAllowed(method, "/");
        }
        String user = p.get(1);
        if (!whitelist.containsKey(user)) {
            return error(1, "/", "unauthorized user");
        }
        whitelist.get(user).put("last use date", now());
        List<String> r = p.subList(2, p.size());
        if (r.isEmpty()) {
            if (!method.equals("GET")) return notAllowed(method, "/");
            return new JSONObject().put("lights", collection(lights)).put("groups", collection(groups))
                    .put("config", config()).put("schedules", collection(schedules)).toString();
        }
        switch (r.get(0)) {
            case "lights": return lightsCall(method, r, body);
            case "groups": return groupsCall(method, r, body);
            case "schedules": return schedulesCall(method, r, body);
            case "config": return configCall(method, r, body);
            default: return error(3, "/" + String.join("/", r), "resource, /" + String.join("/", r) + ", not available");
        }
    }

    // ---------------------------------------------------------------- pairing

    private String pair(String body) throws JSONException {
        JSONObject b = parse(body);
        if (b == null) return error(2, "/", "body contains invalid json");
        if (!(b.opt("devicetype") instanceof String)) {
            return error(5, "/", "invalid/missing parameters in body");
        }
        if (System.currentTimeMillis() > linkButtonUntil) {
            return error(101, "", "link button not pressed");
        }
        String user = b.optString("username");
        if (user.length() < 10 || user.length() > 40 || whitelist.containsKey(user)) {
            byte[] bytes = new byte[16];
            random.nextBytes(bytes);
            StringBuilder sb = new StringBuilder();
            for (byte x : bytes) sb.append(String.format("%02x", x));
            user = sb.toString();
        }
        whitelistUser(user, b.getString("devicetype"));
        log("paired new user " + user + " (" + b.getString("devicetype") + ")");
        return success(new JSONObject().put("username", user));
    }

    private void whitelistUser(String user, String name) throws JSONException {
        String now = now();
        whitelist.put(user, new JSONObject().put("name", name).put("create date", now).put("last use date", now));
    }

    // ---------------------------------------------------------------- lights

    private String lightsCall(String method, List<String> r, String body) throws JSONException {
        if (r.size() == 1) {
            if (method.equals("GET")) return collection(lights).toString();
            if (method.equals("POST")) return search();
            return notAllowed(method, "/lights");
        }
        String id = r.get(1);
        if (r.size() == 2 && id.equals("new")) {
            if (!method.equals("GET")) return notAllowed(method, "/lights/new");
            JSONObject result = new JSONObject().put("lastscan", lastScan);
            for (Map.Entry<String, JSONObject> e : foundByLastScan.entrySet()) {
                result.put(e.getKey(), new JSONObject().put("name", e.getValue().getString("name")));
            }
            return result.toString();
        }
        String where = "/lights/" + id;
        JSONObject light = lights.get(id);
        if (light == null || r.size() > 3 || (r.size() == 3 && !r.get(2).equals("state"))) {
            return notAvailable("/" + String.join("/", r));
        }
        if (r.size() == 3) {
            if (!method.equals("PUT")) return notAllowed(method, where + "/state");
            JSONObject b = parse(body);
            if (b == null) return error(2, where + "/state", "body contains invalid json");
            return applyState(light.getJSONObject("state"), b, where + "/state", true).toString();
        }
        switch (method) {
            case "GET":
                return light.toString();
            case "PUT": {
                JSONObject b = parse(body);
                if (b == null) return error(2, where, "body contains invalid json");
                return rename(light, b, where);
            }
            case "DELETE":
                lights.remove(id);
                foundByLastScan.remove(id);
                for (JSONObject g : groups.values()) {
                    JSONArray kept = new JSONArray();
                    JSONArray was = g.getJSONArray("lights");
                    for (int i = 0; i < was.length(); i++) {
                        if (!was.getString(i).equals(id)) kept.put(was.getString(i));
                    }
                    g.put("lights", kept);
                }
                return new JSONArray().put(new JSONObject().put("success", where + " deleted")).toString();
            default:
                return notAllowed(method, where);
        }
    }

    private String search() throws JSONException {
        foundByLastScan.clear();
        for (JSONObject light : notJoined) {
            String id = String.valueOf(nextLightId++);
            lights.put(id, light);
            foundByLastScan.put(id, light);
            log("search found light " + id + " (" + light.getString("name") + ")");
        }
        notJoined.clear();
        // The scan ends within the call, so lastscan gets a finish time at once; a real bridge
        // reports "active" while it searches.
        lastScan = utc(new Date());
        return success(new JSONObject().put("/lights", "Searching for new devices"));
    }

    /**
     * Applies a light state body to state, answering one entry per key. checkOff: keys other than
     * "on" fail with 201 while the light is (or is being switched) off.
     */
    private JSONArray applyState(JSONObject state, JSONObject b, String where, boolean checkOff)
            throws JSONException {
        JSONArray reply = new JSONArray();
        boolean on = b.opt("on") instanceof Boolean ? b.getBoolean("on") : state.optBoolean("on");
        for (Iterator<String> it = b.keys(); it.hasNext();) {
            String key = it.next();
            Object v = b.get(key);
            String at = where + "/" + key;
            Object set = null;
            String mode = null;
            switch (key) {
                case "on": set = v instanceof Boolean ? v : null; break;
                case "bri": set = intIn(v, 0, 255); break;
                case "hue": set = intIn(v, 0, 65535); mode = "hs"; break;
                case "sat": set = intIn(v, 0, 255); mode = "hs"; break;
                case "ct":
                    set = intIn(v, Integer.MIN_VALUE, Integer.MAX_VALUE);
                    if (set != null) set = Math.max(153, Math.min(500, (Integer) set));
                    mode = "ct";
                    break;
                case "xy":
                    if (v instanceof JSONArray && ((JSONArray) v).length() == 2) {
                        double x = ((JSONArray) v).optDouble(0, -1), y = ((JSONArray) v).optDouble(1, -1);
                        if (x >= 0 && x <= 1 && y >= 0 && y <= 1) set = new JSONArray().put(x).put(y);
                    }
                    mode = "xy";
                    break;
                case "alert": set = v.equals("none") || v.equals("select") || v.equals("lselect") ? v : null; break;
                case "effect": set = v.equals("none") || v.equals("colorloop") ? v : null; break;
                case "transitiontime":
                    // transitiontime is checked and answered as set but never used: every state
                    // change here takes effect at once, where a real bridge fades over that many
                    // tenths of a second.
                    if (intIn(v, 0, 65535) == null) break;
                    reply.put(new JSONObject().put("success", new JSONObject().put(at, v)));
                    continue;
                default:
                    reply.put(errorEntry(6, at, "parameter, " + key + ", not available"));
                    continue;
            }
            if (set == null) {
                reply.put(errorEntry(7, at, "invalid value, " + v + ", for parameter, " + key));
            } else if (checkOff && !on && !key.equals("on")) {
                reply.put(errorEntry(201, at, "parameter, " + key + ", is not modifiable. Device is set to off."));
            } else {
                state.put(key, set);
                if (mode != null && state.has("colormode")) state.put("colormode", mode);
                reply.put(new JSONObject().put("success", new JSONObject().put(at, set)));
            }
        }
        return reply;
    }

    private String rename(JSONObject item, JSONObject b, String where) throws JSONException {
        Object name = b.opt("name");
        if (name == null) return error(5, where, "invalid/missing parameters in body");
        if (!(name instanceof String) || ((String) name).isEmpty() || ((String) name).length() > 32) {
            return error(7, where + "/name", "invalid value, " + name + ", for parameter, name");
        }
        item.put("name", name);
        return success(new JSONObject().put(where + "/name", name));
    }

    // ---------------------------------------------------------------- groups

    private String groupsCall(String method, List<String> r, String body) throws JSONException {
        if (r.size() == 1) {
            if (method.equals("GET")) return collection(groups).toString();
            if (!method.equals("POST")) return notAllowed(method, "/groups");
            JSONObject b = parse(body);
            if (b == null) return error(2, "/groups", "body contains invalid json");
            if (!(b.opt("lights") instanceof JSONArray)) {
                return error(5, "/groups", "invalid/missing parameters in body");
            }
            JSONArray ids = checkLights(b.getJSONArray("lights"));
            if (ids == null) return error(7, "/groups/lights", "invalid value, " + b.get("lights") + ", for parameter, lights");
            String id = String.valueOf(nextGroupId++);
            JSONObject action = new JSONObject().put("on", false).put("bri", 0).put("hue", 0).put("sat", 0)
                    .put("ct", 153).put("xy", new JSONArray().put(0.0).put(0.0)).put("effect", "none")
                    .put("colormode", "hs");
            if (ids.length() > 0) {
                JSONObject first = lights.get(ids.getString(0)).getJSONObject("state");
                for (String k : new String[] {"on", "bri", "hue", "sat", "ct", "xy", "effect", "colormode"}) {
                    if (first.has(k)) action.put(k, first.get(k));
                }
            }
            String name = b.optString("name", "");
            groups.put(id, new JSONObject().put("name", name.isEmpty() ? "Group " + id : name)
                    .put("lights", ids).put("action", action));
            return success(new JSONObject().put("id", id));
        }
        String id = r.get(1);
        String where = "/groups/" + id;
        JSONObject group = groups.get(id);
        if (group == null || r.size() > 3 || (r.size() == 3 && !r.get(2).equals("action"))) {
            return notAvailable("/" + String.join("/", r));
        }
        if (r.size() == 3) {
            if (!method.equals("PUT")) return notAllowed(method, where + "/action");
            JSONObject b = parse(body);
            if (b == null) return error(2, where + "/action", "body contains invalid json");
            JSONArray members = group.getJSONArray("lights");
            for (int i = 0; i < members.length(); i++) {
                JSONObject light = lights.get(members.getString(i));
                if (light != null) applyState(light.getJSONObject("state"), b, "", false);
            }
            return applyState(group.getJSONObject("action"), b, where + "/action", false).toString();
        }
        switch (method) {
            case "GET":
                return group.toString();
            case "PUT": {
                JSONObject b = parse(body);
                if (b == null) return error(2, where, "body contains invalid json");
                if (!b.has("lights")) return rename(group, b, where);
                JSONArray reply = new JSONArray();
                JSONArray ids = b.opt("lights") instanceof JSONArray ? checkLights(b.getJSONArray("lights")) : null;
                if (ids == null) {
                    reply.put(errorEntry(7, where + "/lights", "invalid value, " + b.get("lights") + ", for parameter, lights"));
                } else {
                    group.put("lights", ids);
                    reply.put(new JSONObject().put("success", new JSONObject().put(where + "/lights", ids)));
                }
                if (b.has("name")) reply.put(new JSONArray(rename(group, b, where)).get(0));
                return reply.toString();
            }
            case "DELETE":
                groups.remove(id);
                return new JSONArray().put(new JSONObject().put("success", where + " deleted")).toString();
            default:
                return notAllowed(method, where);
        }
    }

    /** The ids as strings, or null if one is not a known light. */
    private JSONArray checkLights(JSONArray given) throws JSONException {
        JSONArray ids = new JSONArray();
        for (int i = 0; i < given.length(); i++) {
            String lightId = given.getString(i);
            if (!lights.containsKey(lightId)) return null;
            ids.put(lightId);
        }
        return ids;
    }

    // ---------------------------------------------------------------- schedules

    private String schedulesCall(String method, List<String> r, String body) throws JSONException {
        if (r.size() == 1) {
            if (method.equals("GET")) return collection(schedules).toString();
            if (!method.equals("POST")) return notAllowed(method, "/schedules");
            JSONObject b = parse(body);
            if (b == null) return error(2, "/schedules", "body contains invalid json");
            if (!(b.opt("command") instanceof JSONObject) || !(b.opt("time") instanceof String)) {
                return error(5, "/schedules", "invalid/missing parameters in body");
            }
            if (b.optString("name").length() > 32) return error(7, "/schedules/name", "invalid value, " + b.get("name") + ", for parameter, name");
            String id = String.valueOf(nextScheduleId++);
            schedules.put(id, new JSONObject().put("name", b.optString("name", "schedule"))
                    .put("description", b.optString("description", "")).put("command", b.get("command"))
                    .put("time", b.get("time")));
            return success(new JSONObject().put("id", id));
        }
        String id = r.get(1);
        String where = "/schedules/" + id;
        JSONObject schedule = schedules.get(id);
        if (schedule == null || r.size() > 2) return notAvailable("/" + String.join("/", r));
        switch (method) {
            case "GET":
                return schedule.toString();
            case "PUT": {
                JSONObject b = parse(body);
                if (b == null) return error(2, where, "body contains invalid json");
                JSONArray reply = new JSONArray();
                for (Iterator<String> it = b.keys(); it.hasNext();) {
                    String key = it.next();
                    if (schedule.has(key)) {
                        schedule.put(key, b.get(key));
                        reply.put(new JSONObject().put("success", new JSONObject().put(where + "/" + key, b.get(key))));
                    } else {
                        reply.put(errorEntry(6, where + "/" + key, "parameter, " + key + ", not available"));
                    }
                }
                return reply.toString();
            }
            case "DELETE":
                schedules.remove(id);
                return new JSONArray().put(new JSONObject().put("success", where + " deleted")).toString();
            default:
                return notAllowed(method, where);
        }
    }

    // ---------------------------------------------------------------- config

    private String configCall(String method, List<String> r, String body) throws JSONException {
        if (r.size() == 3 && r.get(1).equals("whitelist")) {
            String where = "/config/whitelist/" + r.get(2);
            if (!method.equals("DELETE")) return notAllowed(method, where);
            if (whitelist.remove(r.get(2)) == null) return notAvailable(where);
            return new JSONArray().put(new JSONObject().put("success", where + " deleted")).toString();
        }
        if (r.size() != 1) return notAvailable("/" + String.join("/", r));
        if (method.equals("GET")) return config().toString();
        if (!method.equals("PUT")) return notAllowed(method, "/config");
        JSONObject b = parse(body);
        if (b == null) return error(2, "/config", "body contains invalid json");
        JSONArray reply = new JSONArray();
        for (Iterator<String> it = b.keys(); it.hasNext();) {
            String key = it.next();
            Object v = b.get(key);
            if (key.equals("linkbutton") && v instanceof Boolean) {
                if ((Boolean) v) pressLinkButton();
                reply.put(new JSONObject().put("success", new JSONObject().put("/config/linkbutton", v)));
            } else if (key.equals("swupdate") && v instanceof JSONObject) {
                JSONObject target = settings.getJSONObject("swupdate");
                for (Iterator<String> sub = ((JSONObject) v).keys(); sub.hasNext();) {
                    String k = sub.next();
                    setSetting(target, k, ((JSONObject) v).get(k), "/config/swupdate/" + k, reply);
                }
            } else {
                setSetting(settings, key, v, "/config/" + key, reply);
            }
        }
        return reply.toString();
    }

    private void setSetting(JSONObject target, String key, Object v, String at, JSONArray reply) throws JSONException {
        Object old = target.opt(key);
        if (old == null || old instanceof JSONObject) {
            reply.put(errorEntry(6, at, "parameter, " + key + ", not available"));
        } else if ((old instanceof Number) != (v instanceof Number) || (old instanceof String) != (v instanceof String)
                || (old instanceof Boolean) != (v instanceof Boolean)) {
            reply.put(errorEntry(7, at, "invalid value, " + v + ", for parameter, " + key));
        } else {
            target.put(key, v);
            reply.put(new JSONObject().put("success", new JSONObject().put(at, v)));
        }
    }

    private JSONObject config() throws JSONException {
        JSONObject c = new JSONObject(settings.toString());
        Date now = new Date();
        c.put("UTC", utc(now));
        c.put("localtime", new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").format(now));
        c.put("ipaddress", address);
        c.put("linkbutton", System.currentTimeMillis() <= linkButtonUntil);
        JSONObject wl = new JSONObject();
        for (Map.Entry<String, JSONObject> e : whitelist.entrySet()) wl.put(e.getKey(), e.getValue());
        c.put("whitelist", wl);
        return c;
    }

    // ---------------------------------------------------------------- helpers

    private JSONObject makeLight(JSONObject given) throws JSONException {
        // Every light gets these same defaults unless the data file gives them. reachable stays
        // true because nothing here changes it, whereas a real bridge sets it false for a lamp it
        // cannot reach.
        JSONObject state = new JSONObject().put("on", false).put("bri", 254).put("hue", 14922).put("sat", 144)
                .put("xy", new JSONArray().put(0.4595).put(0.4105)).put("ct", 369).put("alert", "none")
                .put("effect", "none").put("colormode", "ct").put("reachable", true);
        JSONObject s = given.optJSONObject("state");
        for (Iterator<String> it = s == null ? new JSONObject().keys() : s.keys(); it.hasNext();) {
            String k = it.next();
            state.put(k, s.get(k));
        }
        JSONObject points = new JSONObject();
        for (int i = 1; i <= 8; i++) points.put(String.valueOf(i), "none");
        return new JSONObject().put("state", state)
                .put("type", given.optString("type", "Extended color light"))
                .put("name", given.optString("name", "Light"))
                .put("modelid", given.optString("modelid", "LCT001"))
                .put("swversion", given.optString("swversion", "66009461"))
                .put("pointsymbol", points);
    }

    private static JSONObject collection(Map<String, JSONObject> items) throws JSONException {
        JSONObject o = new JSONObject();
        for (Map.Entry<String, JSONObject> e : items.entrySet()) o.put(e.getKey(), e.getValue());
        return o;
    }

    private static Integer intIn(Object v, int min, int max) {
        if (!(v instanceof Integer || v instanceof Long)) return null;
        long n = ((Number) v).longValue();
        return n >= min && n <= max ? (int) n : null;
    }

    private static JSONObject parse(String body) {
        try {
            return new JSONObject(body);
        } catch (JSONException e) {
            return null;
        }
    }

    private static String success(JSONObject what) throws JSONException {
        return new JSONArray().put(new JSONObject().put("success", what)).toString();
    }

    private static JSONObject errorEntry(int type, String address, String description) throws JSONException {
        return new JSONObject().put("error", new JSONObject().put("type", type).put("address", address)
                .put("description", description));
    }

    private static String error(int type, String address, String description) {
        try {
            return new JSONArray().put(errorEntry(type, address, description)).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String notAvailable(String where) {
        return error(3, where, "resource, " + where + ", not available");
    }

    private static String notAllowed(String method, String where) {
        return error(4, where, "method, " + method + ", not available for resource, " + where);
    }

    private static String utc(Date date) {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f.format(date);
    }

    private static String now() {
        return utc(new Date());
    }

    private static String shorten(String s) {
        return s.length() <= 200 ? s : s.substring(0, 200) + "...";
    }

    private static void log(String line) {
        System.out.println("[bridge] " + line);
    }

    // ---------------------------------------------------------------- command line

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        String data = args.length > 1 ? args[1] : DEFAULT_DATA_FILE;
        String address = args.length > 2 ? args[2] : DEFAULT_ADDRESS;
        BridgeStandIn bridge = new BridgeStandIn(address, port, data);
        bridge.start();
        Runtime.getRuntime().addShutdownHook(new Thread(bridge::stop));
        log("type 'link' or press Enter to press the link button, 'quit' to stop");
        BufferedReader console = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while ((line = console.readLine()) != null) {
            line = line.trim();
            if (line.isEmpty() || line.equalsIgnoreCase("link")) {
                bridge.pressLinkButton();
            } else if (line.equalsIgnoreCase("quit") || line.equalsIgnoreCase("exit")) {
                bridge.stop();
                return;
            } else {
                log("unknown command '" + line + "'; use 'link' (or Enter) or 'quit'");
            }
        }
        new CountDownLatch(1).await(); // console closed: keep serving until the process is stopped
    }
}
