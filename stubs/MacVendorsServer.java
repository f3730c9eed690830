// Stand-in for https://api.macvendors.com, the MAC vendor service that the editors' MAC field start
// icon asks (SendMACaddress in AddWolItemsActivity and WidgetConfigureActivity); the real service
// cannot be reached here. An HTTPS server on 127.0.0.1:443 that answers GET /<mac> with the vendor
// of the MAC's first six hex digits, looked up in Debian's IEEE registry /usr/share/ieee-data/oui.txt
// (package ieee-data), or 404 Not Found when the registry has no such prefix.
// Its certificate (api.macvendors.com) is in stubs/macvendors.p12 (password changeit), which the
// app's JVM trusts (-Djavax.net.ssl.trustStore); stubs/hosts sends api.macvendors.com to 127.0.0.1
// (-Djdk.net.hosts.file). Both are set in the pom's surefire argLine. The tests start it in-process;
// standalone, from the project root and as root (port 443): java stubs/MacVendorsServer.java
package stubs;

import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class MacVendorsServer {
    static final String REGISTRY = "/usr/share/ieee-data/oui.txt";
    static final String KEYSTORE = "stubs/macvendors.p12";
    static final char[] PASSWORD = "changeit".toCharArray();

    private MacVendorsServer() {
    }

    public static void main(String[] args) throws Exception {
        start();
        System.out.println("MacVendorsServer: https://api.macvendors.com/<mac> answered on 127.0.0.1:443");
    }

    /** Starts the server; stop it with stop(0). */
    public static HttpsServer start() throws IOException, GeneralSecurityException {
        Map<String, String> vendors = readRegistry();
        HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
        // Every request is answered however often it comes, while the public service limits the
        // request rate and answers 429 Too Many Requests beyond it.
        server.createContext("/", exchange -> {
            String hex = exchange.getRequestURI().getPath().replaceAll("[^0-9A-Za-z]", "").toUpperCase(Locale.ROOT);
            String vendor = hex.length() < 6 ? null : vendors.get(hex.substring(0, 6));
            byte[] body = (vendor != null ? vendor : "Not Found").getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
            exchange.sendResponseHeaders(vendor != null ? 200 : 404, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        return server;
    }

    /** Prefix (six hex digits) to organization, from the registry's "XX-XX-XX   (hex)   Name" lines. */
    static Map<String, String> readRegistry() throws IOException {
        Map<String, String> vendors = new HashMap<>();
        for (String line : Files.readAllLines(Paths.get(REGISTRY), StandardCharsets.UTF_8)) {
            int hex = line.indexOf("(hex)");
            if (hex > 0) {
                vendors.put(line.substring(0, hex).trim().replace("-", "").toUpperCase(Locale.ROOT),
                        line.substring(hex + 5).trim());
            }
        }
        return vendors;
    }

    static SSLContext sslContext() throws IOException, GeneralSecurityException {
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(Paths.get(KEYSTORE))) {
            keyStore.load(in, PASSWORD);
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, PASSWORD);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(keys.getKeyManagers(), null, null);
        return ssl;
    }
}
