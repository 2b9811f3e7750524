package backend;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.HexFormat;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the SDK's backend (ApiClient's base URL), a sign-in service that can't be had here:
 * a plain server on this machine. sso/getcode issues a new emailed code for a pending login,
 * sso/link trades the current code for tokens, wallet/sync keeps the wallets of a signed-in user.
 * The code a user would read in the email is read from {@link #codeFor}; the host app's earlier
 * login step is {@link #beginLogin}.
 */
public final class BackendServer {
    static final long CODE_LIFETIME_MILLIS = 5 * 60 * 1000;
    static final long TOKEN_LIFETIME_SECONDS = 60 * 60;

    private final HttpServer server;
    private final Gson gson = new Gson();
    private final SecureRandom random = new SecureRandom();
    private final Map<String, Login> logins = new ConcurrentHashMap<>();
    private final Map<String, String> sessions = new ConcurrentHashMap<>();
    private final Map<String, String> wallets = new ConcurrentHashMap<>();

    private static final class Login {
        final String login;
        volatile String code;
        volatile long expireAt;

        Login(String login) {
            this.login = login;
        }
    }

    private BackendServer(HttpServer server) {
        this.server = server;
        server.createContext("/metaone/sso/getcode", this::getCode);
        server.createContext("/metaone/sso/link", this::link);
        server.createContext("/metaone/wallet/sync", this::syncWallets);
        server.start();
    }

    /**
     * Listens on the loopback address, on a free port.
     */
    public static BackendServer start() throws IOException {
        return new BackendServer(HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0));
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/metaone/";
    }

    public void stop() {
        server.stop(0);
    }

    /**
     * Starts a sign-in for the login, in place of any earlier one, and emails it a code; gives the
     * token that the code is for.
     */
    public String beginLogin(String login) {
        logins.values().removeIf(l -> l.login.equals(login));
        String token = HexFormat.of().formatHex(randomBytes(16));
        Login pending = new Login(login);
        issueCode(pending);
        logins.put(token, pending);
        return token;
    }

    public String codeFor(String login) {
        Login pending = pendingFor(login);
        return pending == null ? null : pending.code;
    }

    public long codeExpiryFor(String login) {
        Login pending = pendingFor(login);
        return pending == null ? 0 : pending.expireAt;
    }

    private Login pendingFor(String login) {
        return logins.values().stream().filter(l -> l.login.equals(login)).findFirst().orElse(null);
    }

    /**
     * The wallets last synced by the user who signed in with the login, as JSON, or null.
     */
    public String walletsOf(String login) {
        return wallets.get(login);
    }

    private void issueCode(Login pending) {
        pending.code = String.format("%06d", random.nextInt(1_000_000));
        pending.expireAt = System.currentTimeMillis() + CODE_LIFETIME_MILLIS;
    }

    private void getCode(HttpExchange exchange) throws IOException {
        String login = read(exchange).get("login").getAsString();
        Login pending = pendingFor(login);
        if (pending == null) {
            error(exchange, 404, "sso.login.unknown", "No sign-in is pending for this login");
            return;
        }
        issueCode(pending);
        JsonObject body = new JsonObject();
        body.addProperty("expireAt", pending.expireAt);
        send(exchange, 200, body);
    }

    private void link(HttpExchange exchange) throws IOException {
        JsonObject request = read(exchange);
        Login pending = logins.get(request.get("token").getAsString());
        if (pending == null) {
            error(exchange, 401, "sso.token.invalid", "The sign-in has expired, please sign in again");
        } else if (System.currentTimeMillis() > pending.expireAt) {
            error(exchange, 400, "sso.code.expired", "The code has expired, please request a new one");
        } else if (!pending.code.equals(request.get("code").getAsString())) {
            error(exchange, 400, "sso.code.invalid", "The code is incorrect");
        } else {
            String accessToken = HexFormat.of().formatHex(randomBytes(24));
            sessions.put(accessToken, pending.login);
            JsonObject body = new JsonObject();
            body.addProperty("accessToken", accessToken);
            body.addProperty("expireAt", System.currentTimeMillis() / 1000 + TOKEN_LIFETIME_SECONDS);
            body.addProperty("idToken", HexFormat.of().formatHex(randomBytes(16)));
            body.addProperty("refreshToken", HexFormat.of().formatHex(randomBytes(24)));
            send(exchange, 200, body);
        }
    }

    private void syncWallets(HttpExchange exchange) throws IOException {
        String authorization = exchange.getRequestHeaders().getFirst("Authorization");
        String login = authorization != null && authorization.startsWith("Bearer ")
                ? sessions.get(authorization.substring(7)) : null;
        if (login == null) {
            error(exchange, 401, "auth.unauthorized", "Not signed in");
            return;
        }
        wallets.put(login, gson.toJson(read(exchange).get("data")));
        JsonObject body = new JsonObject();
        body.addProperty("responseCode", "0");
        send(exchange, 200, body);
    }

    private byte[] randomBytes(int size) {
        byte[] bytes = new byte[size];
        random.nextBytes(bytes);
        return bytes;
    }

    private JsonObject read(HttpExchange exchange) throws IOException {
        try (InputStreamReader reader = new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8)) {
            JsonObject body = gson.fromJson(reader, JsonObject.class);
            return body == null ? new JsonObject() : body;
        }
    }

    /**
     * The error body has the form that the SDK's ErrorResponse reads.
     */
    private void error(HttpExchange exchange, int status, String responseCode, String message) throws IOException {
        JsonObject body = new JsonObject();
        body.addProperty("code", String.valueOf(status));
        body.addProperty("responseCode", responseCode);
        body.addProperty("errorType", "sso");
        body.addProperty("error", message);
        send(exchange, status, body);
    }

    private void send(HttpExchange exchange, int status, JsonObject body) throws IOException {
        byte[] bytes = gson.toJson(body).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
