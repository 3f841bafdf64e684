/*
 * Stand-in for the Facebook Graph API, which can't be reached here: an HTTP server on
 * 127.0.0.1 serving the JSON files of a folder; a token hashed from the app's id and secret.
 * Args: folder port (0: a free one).
 */
package stubs;

import com.sun.net.httpserver.HttpServer;
import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;

public class GraphStandIn {

    public static void main(String[] args) throws Exception {
        start(args[0], Integer.parseInt(args[1]));
    }

    public static HttpServer start(String folder, int port) throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", ex -> {
            String query = "&" + ex.getRequestURI().getQuery();
            String path = ex.getRequestURI().getPath().replaceFirst("/.*?/", "");
            File file = new File(folder, path + ".json");
            boolean token = query.contains("&access_token=");
            int code = path.equals("oauth/access_token") || token && file.isFile() ? 200 : token ? 404 : 400;
            String body = code != 200 ? "{\"error\":{\"message\":\"HTTP " + code + "\",\"type\":\"OAuthException\",\"code\":" + code + "}}"
                    : file.isFile() ? Files.readString(file.toPath()) : "{\"access_token\":\"" + query.hashCode() + "\"}";
            byte[] bytes = body.getBytes("UTF-8");
            ex.sendResponseHeaders(code, bytes.length);
            ex.getResponseBody().write(bytes);
            ex.close();
        });
        server.start();
        return server;
    }
}
