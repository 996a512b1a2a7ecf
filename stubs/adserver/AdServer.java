/*
 * Stand-in for the P3Ads ad server, an outside ad service that is not rebuilt here. It answers the
 * protocol that the library speaks (handshake, get_popup, get_more_games, dismiss_popup,
 * more_games_touch, and plain GETs of pictures) from its settings and the data file ads.txt beside
 * it, listens on this machine only, and prints one line for each call it answers.
 *
 * Start from the project's root: java stubs/adserver/AdServer.java
 * Settings (system properties, with the defaults that match src/main/assets/config.txt):
 *   -Dport=18741 -Dsignature=sandbox-signature -Dshared_token=sandbox-shared-token
 *   -Dpopup_interval=60 (seconds) -Ddir=stubs/adserver (where ads.txt and pics/ are)
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AdServer {
    static final int PORT = Integer.getInteger("port", 18741);
    static final String SIGNATURE = System.getProperty("signature", "sandbox-signature");
    static final String SHARED_TOKEN = System.getProperty("shared_token", "sandbox-shared-token");
    static final int POPUP_INTERVAL = Integer.getInteger("popup_interval", 60);
    static final Path DIR = Path.of(System.getProperty("dir", "stubs/adserver"));

    static final List<String[]> campaigns = new ArrayList<>();
    static final List<String[]> games = new ArrayList<>();
    static final Map<String, String> sessions = new ConcurrentHashMap<>(); // request token -> uid
    static final AtomicInteger nextUid = new AtomicInteger(1);
    static final AtomicInteger nextCampaign = new AtomicInteger(0);

    public static void main(String[] args) throws IOException {
        for (String line : Files.readAllLines(DIR.resolve("ads.txt"))) {
            String[] f = line.split("\t");
            if (f[0].equals("campaign")) {
                campaigns.add(f);
            } else if (f[0].equals("game")) {
                games.add(f);
            }
        }
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), PORT), 0);
        server.createContext("/", AdServer::handle);
        server.start();
        log("listening on http://127.0.0.1:" + PORT + "/ with popup_interval " + POPUP_INTERVAL);
    }

    static synchronized void log(String line) {
        System.out.println(line);
        System.out.flush();
    }

    static void handle(HttpExchange ex) throws IOException {
        try {
            if (ex.getRequestMethod().equals("GET")) {
                picture(ex);
                return;
            }
            Map<String, String> form = fields(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8),
                    Pattern.compile("([^&=]+)=([^&]*)"));
            String reply = answer(form, "http://" + ex.getRequestHeaders().getFirst("Host") + "/pics/");
            send(ex, 200, "application/json", reply.getBytes(StandardCharsets.UTF_8));
        } catch (RuntimeException e) {
            log("error " + e);
            send(ex, 500, "text/plain", new byte[0]);
        }
    }

    static void picture(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        Path file = DIR.resolve("pics").resolve(path.substring(path.lastIndexOf('/') + 1));
        boolean found = path.startsWith("/pics/") && Files.isRegularFile(file);
        log("GET " + path + " " + (found ? 200 : 404));
        if (found) {
            send(ex, 200, "image/png", Files.readAllBytes(file));
        } else {
            send(ex, 404, "text/plain", new byte[0]);
        }
    }

    static String answer(Map<String, String> form, String pics) {
        String method = String.valueOf(form.get("method"));
        if (!SIGNATURE.equals(form.get("signature")) || !SHARED_TOKEN.equals(form.get("shared_token"))) {
            log(method + " refused: unknown signature or shared token");
            return error(1, "unknown signature or shared token");
        }
        if (method.equals("handshake")) {
            String uid = String.valueOf(nextUid.getAndIncrement());
            String token = UUID.randomUUID().toString();
            sessions.put(token, uid);
            log("handshake uid=" + uid + " device " + form.get("params"));
            return "{\"error_code\":-1,\"error_message\":\"\",\"request_token\":" + quote(token)
                    + ",\"user_id\":" + quote(uid) + ",\"popup_interval\":" + POPUP_INTERVAL + "}";
        }
        String uid = form.get("uid");
        if (uid == null || !uid.equals(sessions.get(form.get("request_token")))) {
            log(method + " refused: unknown request token");
            return error(2, "unknown request token");
        }
        Map<String, String> params = fields(String.valueOf(form.get("params")),
                Pattern.compile("\"(\\w+)\":\"?([^,\"}]*)"));
        switch (method) {
        case "get_popup":
            String[] c = campaigns.get(nextCampaign.getAndIncrement() % campaigns.size());
            log("get_popup uid=" + uid + " campaign_id=" + c[1]);
            return "{\"error_code\":-1,\"error_message\":\"\",\"campaign_id\":" + c[1] + ",\"data\":{\"popup_portrait_str\":"
                    + quote(pics + c[2]) + ",\"popup_landscape_str\":" + quote(pics + c[3]) + ",\"link_str\":" + quote(c[4]) + "}}";
        case "get_more_games":
            StringBuilder list = new StringBuilder();
            for (String[] g : games) {
                list.append(list.length() == 0 ? "" : ",").append("{\"id_int\":").append(g[1]).append(",\"banner_str\":")
                        .append(quote(pics + g[2])).append(",\"link_str\":").append(quote(g[3])).append("}");
            }
            log("get_more_games uid=" + uid + " games=" + games.size());
            return "{\"error_code\":-1,\"error_message\":\"\",\"data\":[" + list + "]}";
        case "dismiss_popup":
            log("dismiss_popup uid=" + uid + " touched=" + params.get("touched") + " campaign_id=" + params.get("campaign_id")
                    + " orientation=" + params.get("orientation") + " display_time=" + params.get("display_time"));
            return error(-1, "");
        case "more_games_touch":
            log("more_games_touch uid=" + uid + " banner_id=" + params.get("banner_id"));
            return error(-1, "");
        default:
            log(method + " refused: unknown method");
            return error(3, "unknown method " + method);
        }
    }

    /** The name and value pairs that a pattern finds in a text, each URL-decoded. */
    static Map<String, String> fields(String text, Pattern pair) {
        Map<String, String> result = new HashMap<>();
        Matcher m = pair.matcher(text);
        while (m.find()) {
            result.put(URLDecoder.decode(m.group(1), StandardCharsets.UTF_8), URLDecoder.decode(m.group(2), StandardCharsets.UTF_8));
        }
        return result;
    }

    static String error(int code, String message) {
        return "{\"error_code\":" + code + ",\"error_message\":" + quote(message) + "}";
    }

    static String quote(String s) {
        return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }
}
