// Stand-in for the remote hosts of the sticker catalogue (downloadinfo.json, the pack archives and
// covers it names) and of the house ads (ads.json and its images): a static file server on this
// machine's loopback address over a data folder (stubs/server-data). In a served .json file the
// text ${base} stands for this server's address (http://127.0.0.1:<port>/), since the real feeds
// name their hosts in full.
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class StandInServer {
    private final HttpServer server;
    private final File dataDir;

    private StandInServer(File dataDir, int port) throws IOException {
        this.dataDir = dataDir.getCanonicalFile();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::serve);
        server.start();
    }

    /** Serves dataDir on the given port, or on a free one when port is 0. */
    public static StandInServer start(File dataDir, int port) throws IOException {
        return new StandInServer(dataDir, port);
    }

    public static StandInServer start(File dataDir) throws IOException {
        return start(dataDir, 0);
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    /** The address files are served under, ending in "/". */
    public String getBaseUrl() {
        return "http://" + server.getAddress().getAddress().getHostAddress() + ":" + getPort() + "/";
    }

    public String url(String path) {
        return getBaseUrl() + path;
    }

    public void stop() {
        server.stop(0);
    }

    private void serve(HttpExchange exchange) throws IOException {
        File file = new File(dataDir, exchange.getRequestURI().getPath()).getCanonicalFile();
        byte[] body;
        int status;
        if (!exchange.getRequestMethod().equals("GET") || !file.isFile() || !file.getPath().startsWith(dataDir.getPath() + File.separator)) {
            status = 404;
            body = "Not found".getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "text/plain");
        } else {
            status = 200;
            body = Files.readAllBytes(file.toPath());
            String name = file.getName();
            if (name.endsWith(".json")) {
                body = new String(body, StandardCharsets.UTF_8).replace("${base}", getBaseUrl()).getBytes(StandardCharsets.UTF_8);
                exchange.getResponseHeaders().set("Content-Type", "application/json");
            } else if (name.endsWith(".png")) {
                exchange.getResponseHeaders().set("Content-Type", "image/png");
            } else {
                exchange.getResponseHeaders().set("Content-Type", "application/octet-stream");
            }
        }
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
