/*
 * Stand-in for the app's content web server (outside the app): answers GET and POST on
 * 127.0.0.1:18080 with the files of a folder (stubs/content: the initial site as script files, and
 * the HTML pages the app opens in a browser). A request "path?query" gets the file named so if
 * there is one, else the path's file; path parameters (";name=value") name no file.
 * Under /online/ it is also the server end of a chip-to-server session (see the FSC stand-in):
 * a request without a body asks the client for values (X-Operation: 1); a request with values
 * ends the session, naming the page the query parameter "next" gives, with the values as its query.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ContentServer implements AutoCloseable {
    public static final int PORT = 18080;

    /** "METHOD path" of every request, in order. */
    public final List<String> requests = new CopyOnWriteArrayList<>();
    private final HttpServer server;
    private final File folder;

    public ContentServer(File folder) throws IOException {
        this.folder = folder;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
        server.createContext("/", this::files);
        server.createContext("/online/", this::online);
        server.start();
    }

    /** Serves stubs/content (relative to the working directory, the project's root). */
    public static ContentServer start() throws IOException {
        return new ContentServer(new File("stubs/content"));
    }

    private void files(HttpExchange ex) throws IOException {
        requests.add(ex.getRequestMethod() + " " + ex.getRequestURI().getPath());
        ex.getRequestBody().readAllBytes();
        String path = ex.getRequestURI().getPath().replaceAll(";[^/]*", ""); // path parameters name no file
        String query = ex.getRequestURI().getRawQuery();
        File f = new File(folder, path + "?" + query);
        if (query == null || !f.isFile()) {
            f = new File(folder, path);
        }
        boolean ok = (ex.getRequestMethod().equals("GET") || ex.getRequestMethod().equals("POST"))
                && f.isFile() && f.getCanonicalPath().startsWith(folder.getCanonicalPath());
        reply(ex, ok ? 200 : 404, ok ? Files.readAllBytes(f.toPath()) : new byte[0]);
    }

    private void online(HttpExchange ex) throws IOException {
        requests.add(ex.getRequestMethod() + " " + ex.getRequestURI().getPath());
        String values = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String next = null;
        String query = ex.getRequestURI().getRawQuery();
        for (String p : query == null ? new String[0] : query.split("&")) {
            if (p.startsWith("next=")) next = URLDecoder.decode(p.substring(5), "UTF-8");
        }
        if (next == null) {
            reply(ex, 400, new byte[0]);
        } else if (values.isEmpty()) {
            ex.getResponseHeaders().add("X-Operation", "1");
            reply(ex, 200, new byte[0]);
        } else {
            ex.getResponseHeaders().add("Location", next + (next.contains("?") ? "&" : "?") + values);
            reply(ex, 200, new byte[0]);
        }
    }

    private static void reply(HttpExchange ex, int status, byte[] body) throws IOException {
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    @Override
    public void close() {
        server.stop(0);
    }
}
