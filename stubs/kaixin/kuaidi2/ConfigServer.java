/*
 * Stand-in for the remote config server at SubFragment.CSDNURL's host, which can't be had here:
 * a JDK HttpServer on 127.0.0.1 that answers /csdnurlthree.html with the config page file it is given
 * (the runs give stubs/csdnurlthree.html). Runs and tests reach it through the JVM's http.proxyHost /
 * http.proxyPort settings, so CSDNURL stays as it is.
 */
package kaixin.kuaidi2;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;

public class ConfigServer {

    public static HttpServer start(Path page) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/csdnurlthree.html", exchange -> {
            byte[] body = Files.readAllBytes(page);
            exchange.getResponseHeaders().set("Content-Type", "text/html; charset=UTF-8");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        return server;
    }
}
