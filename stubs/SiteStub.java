// Stand-in for every site the providers ask (see stubs/hosts): an HTTPS server on 127.0.0.1:443 that answers
// GET https://HOST/PATH?QUERY with the file stubs/sites/HOST/PATH/QUERY (no /QUERY when there is none),
// and 404 where there is no such file. Its certificate for those hosts is in stubs/keystore.p12 (password
// changeit), which the client JVM also trusts (-Djavax.net.ssl.trustStore); it was made with
//   keytool -genkeypair -keystore stubs/keystore.p12 -storepass changeit -alias stub -keyalg RSA
//     -validity 36500 -dname CN=stub -ext SAN=dns:fmovies4u.com,dns:scrapers.example,... (every host in stubs/hosts)
// Run from the project root: java stubs/SiteStub.java (port 443 needs root); the tests start it themselves.
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class SiteStub {
    private static final Path SITES = Path.of("stubs", "sites");
    private static final char[] PASSWORD = "changeit".toCharArray();
    private static HttpsServer server;

    /** Starts the stand-in; it serves until the process is ended. */
    public static void main(String[] args) throws Exception {
        start();
        System.out.println("Site stand-in listening on 127.0.0.1:443");
    }

    /** Starts the stand-in once; later calls do nothing. */
    public static synchronized void start() throws Exception {
        if (server != null) {
            return;
        }
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(Path.of("stubs", "keystore.p12"))) {
            keyStore.load(in, PASSWORD);
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keyStore, PASSWORD);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(keyManagers.getKeyManagers(), null, null);

        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/", SiteStub::answer);
        server.start();
    }

    /** Answers a request with the data file of its host, path and query. */
    private static void answer(HttpExchange exchange) throws IOException {
        URI uri = exchange.getRequestURI();
        String host = exchange.getRequestHeaders().getFirst("Host").replaceFirst(":\\d+$", "");
        String query = uri.getRawQuery() == null ? "" : "/" + uri.getRawQuery();
        Path file = SITES.resolve(host + uri.getRawPath() + query);
        boolean found = Files.isRegularFile(file);
        byte[] body = found ? Files.readAllBytes(file) : ("No stand-in data: " + file).getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(found ? 200 : 404, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
