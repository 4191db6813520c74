// Stand-in for the game's server, on loopback at the port that WEB_URL names; not the real server.
// cdn.php: the game's URL; cdn_jm.php: checks a token that the SDK stand-in issued; order.php: a new order id.
package gameserver;

import com.private_gamesdk_2026.SdkHemaSecureProxy;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public class GameServer {

    private static int orders = 0;

    public static HttpServer start(String webUrl) throws IOException {
        URI uri = URI.create(webUrl.trim());
        final String base = "http://" + uri.getHost() + ":" + uri.getPort();
        HttpServer server = HttpServer.create(new InetSocketAddress(uri.getHost(), uri.getPort()), 0);
        server.createContext("/", exchange -> {
            Map<String, String> query = new HashMap<>();
            String raw = exchange.getRequestURI().getQuery();
            for (String pair : raw == null ? new String[0] : raw.split("&")) {
                String[] kv = pair.split("=", 2);
                query.put(kv[0], kv.length > 1 ? kv[1] : "");
            }
            switch (exchange.getRequestURI().getPath()) {
                case "/cdn.php":
                    answer(exchange, 200, "{\"url\":\"" + base + "/game.html\"}");
                    break;
                case "/game.html":
                    answer(exchange, 200, "<html><body>game</body></html>");
                    break;
                case "/cdn_jm.php":
                    String account = SdkHemaSecureProxy.accountOf(query.get("token"));
                    answer(exchange, 200, account == null ? "{\"code\":1,\"msg\":\"invalid token\"}"
                            : "{\"code\":0,\"data\":{\"sub_account_id\":\"sub_" + account + "\"}}");
                    break;
                case "/order.php":
                    answer(exchange, 200, "{\"id\":\"order" + (++orders) + "\"}");
                    break;
                default:
                    answer(exchange, 404, "");
            }
        });
        server.start();
        return server;
    }

    public static void answer(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
