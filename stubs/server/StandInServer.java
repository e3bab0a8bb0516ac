/*
 * Reads the address from the server_url string resource, binds a JDK HttpServer there once per
 * class loader, and answers each form post by rereading national-days.txt, so edits to that file
 * take effect on the next request.
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Year;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A STAND-IN for the app's own server, which can't be had. Plain Java for this machine only: it
 * listens at the server_url string resource and answers the app's form posts from
 * national-days.txt beside this file (paths are relative to the project root):
 * action=versioncheck gives the newest version code; action=updated_calendar2 gives the days of
 * calendarfor when they are newer than updated_time, else an info with nothing new.
 */
public class StandInServer {
    static final String DATA = "stubs/server/national-days.txt";
    static HttpServer server;

    // Safe to call more than once. A port already taken means another copy (e.g. one loaded by
    // another test class loader) already serves the same data.
    public static synchronized void start() throws IOException {
        if (server != null) return;
        String strings = new String(Files.readAllBytes(Paths.get("src/main/res/values/strings.xml")), StandardCharsets.UTF_8);
        Matcher m = Pattern.compile("\"server_url\">([^<]+)<").matcher(strings);
        m.find();
        URL url = new URL(m.group(1));
        try {
            server = HttpServer.create(new InetSocketAddress(url.getHost(), url.getPort()), 0);
        } catch (BindException e) {
            return;
        }
        server.createContext(url.getPath(), StandInServer::answer);
        server.start();
    }

    static void answer(HttpExchange exchange) throws IOException {
        Map<String, String> form = new HashMap<>();
        for (String pair : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
            String[] kv = pair.split("=", 2);
            if (kv.length == 2) form.put(URLDecoder.decode(kv[0], "UTF-8"), URLDecoder.decode(kv[1], "UTF-8"));
        }
        String version = null, time = null, calendar = form.get("calendarfor");
        Map<String, String> days = new LinkedHashMap<>();
        for (String line : Files.readAllLines(Paths.get(DATA), StandardCharsets.UTF_8)) {
            String[] f = line.split("\\|", 3);
            if (f[0].equals("version")) version = f[1];
            else if (f.length < 3 || !f[0].equals(calendar)) continue;
            else if (f[1].equals("updated")) time = f[2];
            else for (int y = Year.now().getValue(); y <= Year.now().getValue() + 1; y++) {
                days.merge(y + "-" + f[1], quote(f[2]), (a, b) -> a + "," + b);
            }
        }
        String reply = "{\"success\":0}";
        if ("versioncheck".equals(form.get("action"))) {
            reply = "{\"success\":1,\"info\":" + version + "}";
        } else if ("updated_calendar2".equals(form.get("action"))) {
            String info = "{}";
            String since = form.getOrDefault("updated_time", "");
            if (time != null && time.compareTo(since) > 0) {
                StringBuilder list = new StringBuilder();
                // Each day's value is a JSON array written as a string, as the app stores it.
                for (Map.Entry<String, String> day : days.entrySet()) {
                    list.append(list.length() > 0 ? "," : "").append(quote(day.getKey())).append(':')
                            .append(quote("[" + day.getValue() + "]"));
                }
                info = "{\"calendardays\":{" + list + "},\"updatedTime\":" + quote(time)
                        + ",\"updatedCalendar\":{\"calendar_for\":" + quote(calendar) + "}}";
            }
            reply = "{\"success\":1,\"info\":" + info + "}";
        }
        byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }

    static String quote(String s) {
        return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }
}
