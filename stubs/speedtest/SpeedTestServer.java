/*
 * Stand-in for the speed-test servers that SpeedTestFragment reaches (README): one server on this
 * machine, on ports 80 and 443 of the loopback address, that answers the ping with 200, serves a
 * download of 1 MB whose bytes are made at start, reads a whole upload and answers 200, and
 * answers anything else with 404. A hosts file points the code's host names here.
 *
 * Run: java stubs/speedtest/SpeedTestServer.java target/speedtest.p12
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.security.KeyStore;
import java.util.Random;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class SpeedTestServer {
    private static final char[] PASSWORD = "changeit".toCharArray();

    public static void main(String[] args) throws Exception {
        final byte[] download = new byte[1024 * 1024];
        new Random().nextBytes(download);
        HttpHandler handler = new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String request = exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath();
                exchange.getRequestBody().readAllBytes();
                if (request.equals("GET /files/sample.jpg")) {
                    exchange.sendResponseHeaders(200, download.length);
                    try (OutputStream body = exchange.getResponseBody()) {
                        body.write(download);
                    }
                } else {
                    boolean known = request.equals("GET /") || request.equals("POST /upload.php");
                    exchange.sendResponseHeaders(known ? 200 : 404, -1);
                }
                exchange.close();
            }
        };

        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(args.length > 0 ? args[0] : "target/speedtest.p12")) {
            keyStore.load(in, PASSWORD);
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, PASSWORD);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(keys.getKeyManagers(), null, null);

        InetAddress loopback = InetAddress.getLoopbackAddress();
        HttpsServer https = HttpsServer.create(new InetSocketAddress(loopback, 443), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        HttpServer http = HttpServer.create(new InetSocketAddress(loopback, 80), 0);
        for (HttpServer server : new HttpServer[]{https, http}) {
            server.createContext("/", handler);
            server.setExecutor(Executors.newCachedThreadPool());
            server.start();
        }
        System.out.println("Speed-test stand-in listening on " + loopback.getHostAddress() + ", ports 80 and 443");
    }
}
