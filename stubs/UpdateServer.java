// Stand-in for the update API that UpdateChecker asks, which can't be reached from here; on the JDK's HTTP server:
//   java stubs/UpdateServer.java PORT APP_ID LATEST_CODE LATEST_NAME APK_URL [FORCE_BELOW [MESSAGE]]
// GET /api/app.php?action=check_update&app_id=..&version_code=.. offers LATEST_CODE to any code below it.

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public class UpdateServer {

    public static void main(String[] args) throws Exception {
        int latestCode = Integer.parseInt(args[2]);
        int forceBelow = args.length > 5 ? Integer.parseInt(args[5]) : Integer.MIN_VALUE;
        String config = ",\"config\":{\"apk_url\":" + quote(args[4]) + ",\"latest_version_name\":" + quote(args[3])
                + ",\"message\":" + quote(args.length > 6 ? args[6] : "") + "}}";

        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
        server.createContext("/api/app.php", exchange -> {
            Map<String, String> q = new HashMap<>();
            for (String pair : String.valueOf(exchange.getRequestURI().getQuery()).split("&")) {
                String[] kv = pair.split("=", 2);
                q.put(kv[0], kv.length > 1 ? kv[1] : "");
            }
            String code = q.getOrDefault("version_code", "");
            String error = !"check_update".equals(q.get("action")) ? "action"
                    : !args[1].equals(q.get("app_id")) ? "app_id"
                    : !code.matches("-?\\d{1,9}") ? "version_code" : null;
            String json = error != null ? "{\"ok\":false,\"error\":\"" + error + "\"}"
                    : "{\"ok\":true,\"update_available\":" + (Integer.parseInt(code) < latestCode)
                    + ",\"force\":" + (Integer.parseInt(code) < forceBelow) + config;
            byte[] body = json.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
    }

    /** A JSON string literal of s. */
    private static String quote(String s) {
        StringBuilder sb = new StringBuilder("\"");
        for (char c : s.toCharArray()) {
            sb.append(c == '"' || c == '\\' ? "\\" + c : c < 0x20 ? String.format("\\u%04x", (int) c) : String.valueOf(c));
        }
        return sb.append('"').toString();
    }
}
