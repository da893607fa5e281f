// Stand-in for the hospital's news server, which can't be had here: GET /news?last_news_id=N&auth_key=K
// answers the news file's items with id > N (401 for another key), GET /images/NAME stubs/images/NAME.
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import org.json.JSONArray;
import org.json.JSONException;

public class NewsServer {
    public final List<String> requests = new CopyOnWriteArrayList<>();
    final HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);

    public NewsServer(File newsFile, String authKey) throws IOException {
        server.createContext("/news", ex -> {
            String query = ex.getRequestURI().getQuery();
            requests.add(query);
            if (!authKey.equals(param(query, "auth_key"))) {
                send(ex, 401, "refused".getBytes());
                return;
            }
            JSONArray news = new JSONArray();
            try {
                JSONArray all = new JSONArray(new String(Files.readAllBytes(newsFile.toPath()), "UTF-8"));
                for (int i = 0; i < all.length(); i++) {
                    if (all.getJSONObject(i).getInt("id") > Integer.parseInt(param(query, "last_news_id"))) news.put(all.get(i));
                }
            } catch (JSONException e) {
                throw new IOException(e);
            }
            send(ex, 200, news.toString().getBytes("UTF-8"));
        });
        server.createContext("/images/", ex -> send(ex, 200,
                Files.readAllBytes(new File("stubs/images", ex.getRequestURI().getPath().substring(8)).toPath())));
        server.start();
    }

    public String url() {
        return "http://localhost:" + server.getAddress().getPort() + "/";
    }

    static String param(String query, String name) {
        return query.replaceAll("(^|.*&)" + name + "=([^&]*).*", "$2");
    }

    static void send(HttpExchange ex, int code, byte[] body) throws IOException {
        ex.sendResponseHeaders(code, body.length);
        ex.getResponseBody().write(body);
        ex.close();
    }
}
