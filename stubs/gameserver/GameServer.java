// Stand-in for the game's server: one small HTTPS server on 127.0.0.1 that answers the SDK's endpoints
// in the {"result", "msg", "data"} envelope, with state kept in memory.
package gameserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.function.Function;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Usage: {@code java -cp <app classpath> gameserver.GameServer <port> <keystore.jks> <storepass>}
 * (optional {@code -Dgameserver.version=<version code>}: the newest version that check_version offers;
 * {@code -Dgameserver.thirdPayment=open}: isMobileOpen2 answers that third-party payment is open).
 * The SDK's hosts ({@code https://g<name>.} + SLD + {@code .com/}) all arrive here as
 * {@code /<sld>.com/<endpoint>}. One request is handled at a time; each prints one line.
 */
public final class GameServer {
    /** The fields shown in the log line, when sent. */
    private static final String[] LOGGED = {"loginName", "loginId", "uid", "userId", "packageVersion",
            "gameServerId", "serverId", "roleId", "roleName", "productId", "cpOrderId", "orderId", "retry",
            "achievementId", "token", "postId"};

    private final Passport passport = new Passport();
    private final Store store = new Store(passport);
    private final FbApps fbApps = new FbApps();
    private final Map<String, Function<Request, Reply>> endpoints = Map.ofEntries(
            Map.entry("install_info", passport::installInfo),
            Map.entry("check_version", passport::checkVersion),
            Map.entry("add_server", passport::addServer),
            Map.entry("register/sdk_register", passport::register),
            Map.entry("login/sdk_login", passport::accountLogin),
            Map.entry("direct_login", passport::directLogin),
            Map.entry("facebook/sdk_login", passport::facebookLogin),
            Map.entry("google/sdk_login", passport::googleLogin),
            Map.entry("twitter/sdk_login", passport::twitterLogin),
            Map.entry("migrate_code", passport::migrateCode),
            Map.entry("facebook/sdk_bind", passport::facebookBind),
            Map.entry("google/sdk_bind", passport::googleBind),
            Map.entry("twitter/sdk_bind", passport::twitterBind),
            Map.entry("isMobileOpen2", store::isMobileOpen),
            Map.entry("google_play/submit", store::submit),
            Map.entry("google_play/callback", store::deliver),
            Map.entry("common/time", fbApps::time),
            Map.entry("ingame/get_share_content", fbApps::shareContent),
            Map.entry("ingame/get_share_reward", fbApps::shareReward));

    public static void main(String[] args) throws Exception {
        int port = Integer.parseInt(args[0]);
        HttpsServer server = HttpsServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(sslContext(args[1], args[2].toCharArray())));
        server.createContext("/", new GameServer()::handle);
        server.setExecutor(Executors.newSingleThreadExecutor());
        server.start();
        System.out.println("game server: https://127.0.0.1:" + port + "/ newest version "
                + System.getProperty("gameserver.version", "(none)") + ", third-party payment "
                + System.getProperty("gameserver.thirdPayment", "closed"));
    }

    private static SSLContext sslContext(String keystore, char[] password) throws Exception {
        KeyStore keyStore = KeyStore.getInstance("JKS");
        try (InputStream in = new FileInputStream(keystore)) {
            keyStore.load(in, password);
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, password);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(keys.getKeyManagers(), null, null);
        return context;
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            Request request = new Request(exchange);
            String shareToken = request.endpoint.startsWith("share/") ? request.endpoint.substring(6) : null;
            FbApps.Share share = shareToken == null ? null : fbApps.share(shareToken);
            if (share != null) {
                System.out.println("game server: " + request.method + " " + request.endpoint + " -> picture");
                send(exchange, 200, share.pictureType, share.picture);
                return;
            }
            Function<Request, Reply> endpoint = endpoints.get(request.endpoint);
            Reply reply = endpoint != null ? endpoint.apply(request) : Reply.fail(Reply.E_PARAMS, "unknown endpoint");
            System.out.println("game server: " + request.method + " " + request.endpoint + fields(request)
                    + " -> " + reply.result + " " + reply.msg + (reply.note.isEmpty() ? "" : " [" + reply.note + "]"));
            send(exchange, endpoint != null ? 200 : 404, "application/json; charset=utf-8",
                    reply.toJson().getBytes(StandardCharsets.UTF_8));
        } catch (RuntimeException | IOException e) {
            System.out.println("game server: " + exchange.getRequestURI().getPath() + " failed: " + e);
            send(exchange, 500, "text/plain; charset=utf-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private static String fields(Request request) {
        StringBuilder text = new StringBuilder();
        for (String name : LOGGED) {
            if (request.params.containsKey(name)) {
                text.append(' ').append(name).append('=').append(request.params.get(name));
            }
        }
        return text.toString();
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
