// Stand-in for GitHub's contents API on this machine: GET and PUT of
// /repos/OWNER/REPO/contents/PATH, files kept under FOLDER/OWNER/REPO/BRANCH/PATH.
package standin;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Base64;
import java.util.HexFormat;

public class GitHub {
    /** java standin.GitHub PORT TOKEN FOLDER */
    public static void main(String[] args) throws IOException {
        start(Integer.parseInt(args[0]), args[1], new File(args[2]));
    }

    /** Serves on 127.0.0.1; port 0 takes a free one. */
    public static HttpServer start(int port, String token, File folder) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/repos/", exchange -> {
            try {
                handle(exchange, token, folder);
            } catch (Exception e) {
                reply(exchange, 500, "{}");
            }
        });
        server.start();
        return server;
    }

    private static void handle(HttpExchange exchange, String token, File folder) throws Exception {
        // "", repos, OWNER, REPO, contents, PATH
        String[] parts = exchange.getRequestURI().getPath().split("/", 6);
        String query = exchange.getRequestURI().getQuery();
        if (!("token " + token).equals(exchange.getRequestHeaders().getFirst("Authorization"))) {
            reply(exchange, 401, "{}");
        } else if (exchange.getRequestMethod().equals("GET")) {
            // With no ref this reads branch main, whereas GitHub falls back to the repository's
            // default branch.
            File file = file(folder, parts, query != null && query.startsWith("ref=") ? query.substring(4) : "main");
            if (file.exists()) {
                // The sha is a plain SHA-1 of the file bytes, unlike GitHub's git blob hash, and
                // the reply carries nothing but it.
                reply(exchange, 200, "{\"sha\":\"" + sha(file) + "\"}");
            } else {
                reply(exchange, 404, "{}");
            }
        } else {
            // Any method but GET is handled here as the contents PUT.
            JsonObject body = JsonParser.parseReader(
                    new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8)).getAsJsonObject();
            File file = file(folder, parts, body.has("branch") ? body.get("branch").getAsString() : "main");
            String sha = body.has("sha") ? body.get("sha").getAsString() : null;
            int code = !file.exists() ? 201 : sha == null ? 422 : sha.equals(sha(file)) ? 200 : 409;
            if (code < 300) {
                file.getParentFile().mkdirs();
                Files.write(file.toPath(), Base64.getDecoder().decode(body.get("content").getAsString()));
            }
            reply(exchange, code, "{}");
        }
    }

    private static File file(File folder, String[] parts, String branch) {
        return new File(folder, parts[2] + "/" + parts[3] + "/" + branch + "/" + parts[5]);
    }

    private static String sha(File file) throws IOException, NoSuchAlgorithmException {
        return HexFormat.of().formatHex(MessageDigest.getInstance("SHA-1").digest(Files.readAllBytes(file.toPath())));
    }

    private static void reply(HttpExchange exchange, int code, String json) throws IOException {
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(code, bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }
}
