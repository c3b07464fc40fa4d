package standin;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsParameters;
import com.sun.net.httpserver.HttpsServer;

import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.asn1.x509.GeneralNames;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.x509.X509V3CertificateGenerator;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLParameters;
import javax.security.auth.x500.X500Principal;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in server, not the product's: one small program on 127.0.0.1 that plays the game server, the ad and
 * analytics servers and the Graph service for tests and the start command. Each area registers the routes that
 * need more than a store; every other call is a plain store: a write (POST/PUT/PATCH) keeps the request's body
 * under its path, a read (GET) returns what was written there (404 when nothing was), a DELETE removes it.
 * Nothing is canned: what comes back is computed from what was sent.
 * Two listeners serve the same routes and store: plain HTTP and HTTPS (TLS 1.2 with TLS_RSA_* suites unless
 * {@link #suites} names others, and a certificate for 127.0.0.1 made at start). The BKS
 * trust store at {@link #trustStore()} (password {@link #TRUST_STORE_PASSWORD}) holds exactly that leaf
 * certificate.
 */
public final class StandInServer {

    /** One request as the routes see it. */
    public static final class Request {
        public final String method;
        public final String path;
        public final Map<String, String> query;
        public final Map<String, List<String>> headers;
        public final String body;
        public final Matcher match;

        Request(String method, String path, Map<String, String> query, Map<String, List<String>> headers, String body, Matcher match) {
            this.method = method;
            this.path = path;
            this.query = query;
            this.headers = headers;
            this.body = body;
            this.match = match;
        }

        public String header(String name) {
            for (Map.Entry<String, List<String>> e : headers.entrySet()) {
                if (e.getKey() != null && e.getKey().equalsIgnoreCase(name) && !e.getValue().isEmpty()) {
                    return e.getValue().get(0);
                }
            }
            return null;
        }
    }

    /** One answer: status, content type, body and extra headers. */
    public static final class Reply {
        public final int status;
        public final String contentType;
        public final byte[] body;
        public final Map<String, String> headers = new TreeMap<>();

        public Reply(int status, String contentType, byte[] body) {
            this.status = status;
            this.contentType = contentType;
            this.body = body;
        }

        public static Reply json(int status, String json) {
            return new Reply(status, "application/json", json.getBytes(StandardCharsets.UTF_8));
        }

        public Reply header(String name, String value) {
            headers.put(name, value);
            return this;
        }
    }

    public interface Route {
        Reply handle(Request request) throws Exception;
    }

    private static final class Entry {
        final String method;
        final Pattern path;
        final Route route;

        Entry(String method, Pattern path, Route route) {
            this.method = method;
            this.path = path;
            this.route = route;
        }
    }

    private final Map<String, String> store = new ConcurrentHashMap<>();
    private final List<Entry> routes = new CopyOnWriteArrayList<>();
    private final List<String> served = new CopyOnWriteArrayList<>();
    private final AtomicInteger open = new AtomicInteger();
    private HttpServer http;
    private HttpsServer https;
    private Path trustStore;

    /** The password the game-server client opens its trust store with. */
    public static final String TRUST_STORE_PASSWORD = "KEYSTORE_PASSWORD";
    private static final String[] SUITES = {"TLS_RSA_WITH_AES_128_GCM_SHA256", "TLS_RSA_WITH_AES_256_GCM_SHA384",
            "TLS_RSA_WITH_AES_128_CBC_SHA"};
    private String[] suites = SUITES;

    /** Before start: the HTTPS listener offers these suites instead of the TLS_RSA_* ones. */
    public StandInServer suites(String... suites) {
        this.suites = suites;
        return this;
    }

    /** Adds a route for a method ("*" for any) and a whole-path regex; later routes are tried first. */
    public StandInServer route(String method, String pathRegex, Route route) {
        routes.add(0, new Entry(method, Pattern.compile(pathRegex), route));
        return this;
    }

    public Map<String, String> store() {
        return store;
    }

    /** "METHOD path" of each request answered so far, in the order the answers went out. */
    public List<String> served() {
        return served;
    }

    /** How many requests have come in and are not answered yet. */
    public int open() {
        return open.get();
    }

    /** Starts the plain-HTTP and the HTTPS listeners, each on a free port of 127.0.0.1. */
    public StandInServer start() throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", this::serve);
        http.setExecutor(Executors.newCachedThreadPool());
        http.start();
        try {
            https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            https.setHttpsConfigurator(new HttpsConfigurator(tls()) {
                @Override
                public void configure(HttpsParameters params) {
                    SSLParameters ssl = getSSLContext().getDefaultSSLParameters();
                    ssl.setProtocols(new String[] {"TLSv1.2"});
                    List<String> supported = Arrays.asList(getSSLContext().getSupportedSSLParameters().getCipherSuites());
                    ssl.setCipherSuites(Arrays.stream(suites).filter(supported::contains).toArray(String[]::new));
                    params.setSSLParameters(ssl);
                }
            });
        } catch (GeneralSecurityException e) {
            throw new IOException(e);
        }
        https.createContext("/", this::serve);
        https.setExecutor(Executors.newCachedThreadPool());
        https.start();
        return this;
    }

    /** A new RSA key and self-signed certificate for 127.0.0.1; the trust store gets the certificate. */
    private SSLContext tls() throws GeneralSecurityException, IOException {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        KeyPair pair = generator.generateKeyPair();
        X509V3CertificateGenerator certificates = new X509V3CertificateGenerator();
        X500Principal name = new X500Principal("CN=127.0.0.1");
        long now = System.currentTimeMillis();
        certificates.setSerialNumber(BigInteger.valueOf(now));
        certificates.setIssuerDN(name);
        certificates.setSubjectDN(name);
        certificates.setNotBefore(new Date(now - 86_400_000L));
        certificates.setNotAfter(new Date(now + 365 * 86_400_000L));
        certificates.setPublicKey(pair.getPublic());
        certificates.setSignatureAlgorithm("SHA256withRSA");
        // The client checks the name its address lookup gives for 127.0.0.1 (often "localhost") too.
        String lookedUp = InetAddress.getByName("127.0.0.1").getHostName();
        certificates.addExtension(Extension.subjectAlternativeName, false, new GeneralNames(new GeneralName[] {
                new GeneralName(GeneralName.iPAddress, "127.0.0.1"), new GeneralName(GeneralName.dNSName, lookedUp)}));
        X509Certificate certificate = certificates.generate(pair.getPrivate());

        KeyStore keys = KeyStore.getInstance("PKCS12");
        keys.load(null, null);
        char[] password = TRUST_STORE_PASSWORD.toCharArray();
        keys.setKeyEntry("server", pair.getPrivate(), password, new Certificate[] {certificate});
        KeyManagerFactory managers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        managers.init(keys, password);
        // The first TLS provider, as on the client: under Robolectric that is Conscrypt, beside which
        // the JDK's own TLS server does not start.
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(managers.getKeyManagers(), null, null);

        KeyStore trusted = KeyStore.getInstance("BKS", new BouncyCastleProvider());
        trusted.load(null, null);
        trusted.setCertificateEntry("server", certificate);
        trustStore = Files.createTempFile("standin-trust", ".bks");
        trustStore.toFile().deleteOnExit();
        try (OutputStream out = Files.newOutputStream(trustStore)) {
            trusted.store(out, password);
        }
        return context;
    }

    public void stop() {
        if (http != null) {
            http.stop(0);
        }
        if (https != null) {
            https.stop(0);
        }
    }

    /** http://127.0.0.1:port, no trailing slash. */
    public String httpBase() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    /** https://127.0.0.1:port, no trailing slash. */
    public String httpsBase() {
        return "https://127.0.0.1:" + https.getAddress().getPort();
    }

    /** The BKS file holding the HTTPS listener's certificate. */
    public Path trustStore() {
        return trustStore;
    }

    void serve(HttpExchange exchange) throws IOException {
        open.incrementAndGet();
        Reply reply;
        try {
            String path = exchange.getRequestURI().getRawPath();
            Request request = null;
            Route found = null;
            String body = read(exchange.getRequestBody());
            Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
            for (Entry e : routes) {
                Matcher m = e.path.matcher(path);
                if (("*".equals(e.method) || e.method.equals(exchange.getRequestMethod())) && m.matches()) {
                    found = e.route;
                    request = new Request(exchange.getRequestMethod(), path, query, exchange.getRequestHeaders(), body, m);
                    break;
                }
            }
            if (found == null) {
                found = this::plainStore;
                request = new Request(exchange.getRequestMethod(), path, query, exchange.getRequestHeaders(), body, null);
            }
            reply = found.handle(request);
        } catch (Exception e) {
            reply = Reply.json(500, "{\"error\":\"" + e.getClass().getSimpleName() + "\"}");
        }
        for (Map.Entry<String, String> h : reply.headers.entrySet()) {
            rawHeaders(exchange.getResponseHeaders()).put(h.getKey(), new ArrayList<>(List.of(h.getValue())));
        }
        if (reply.contentType != null) {
            exchange.getResponseHeaders().set("Content-Type", reply.contentType);
        }
        exchange.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(reply.body);
        }
        served.add(exchange.getRequestMethod() + " " + exchange.getRequestURI().getRawPath());
        open.decrementAndGet();
    }

    /**
     * The map under the JDK's Headers, so that a name goes out as written: Headers itself sends "Cache-control",
     * and the game-server client caches only under "Cache-Control". Needs
     * --add-opens jdk.httpserver/com.sun.net.httpserver=ALL-UNNAMED; without it the names go out as Headers has them.
     */
    @SuppressWarnings("unchecked")
    private static Map<String, List<String>> rawHeaders(Headers headers) {
        try {
            Field map = Headers.class.getDeclaredField("map");
            map.setAccessible(true);
            return (Map<String, List<String>>) map.get(headers);
        } catch (ReflectiveOperationException | RuntimeException e) {
            return headers;
        }
    }

    /** The plain store: write keeps the body under the path, read returns it, delete removes it. */
    public Reply plainStore(Request request) {
        switch (request.method) {
            case "GET": {
                String value = store.get(request.path);
                return value == null ? Reply.json(404, "{\"error_code\":\"NOT_FOUND\"}") : Reply.json(200, value);
            }
            case "DELETE": {
                String value = store.remove(request.path);
                return value == null ? Reply.json(404, "{\"error_code\":\"NOT_FOUND\"}") : Reply.json(200, value);
            }
            default: {
                String value = request.body.isEmpty() ? "{}" : request.body;
                store.put(request.path, value);
                return Reply.json(200, value);
            }
        }
    }

    static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toString(StandardCharsets.UTF_8);
    }

    static Map<String, String> parseQuery(String raw) {
        Map<String, String> query = new TreeMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                String key = eq < 0 ? pair : pair.substring(0, eq);
                String value = eq < 0 ? "" : pair.substring(eq + 1);
                query.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
            }
        }
        return query;
    }
}
