// Stand-in for the app's backend: the replacement server. HTTPS on 127.0.0.1, routes /ttgif/... to the
// store, /sns/oauth2/access_token to the WeChat OAuth stand-in and /media/... to the media folder.
package stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.Provider;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class ReplacementServer {
    private final HttpsServer server;
    private final ExecutorService executor = Executors.newFixedThreadPool(8);
    private final File mediaDir;
    private final boolean ownMediaDir;
    private final Store store;
    /** Every API request as it arrived (Host header, path, content type, JSON fields), for tests. */
    public final List<JSONObject> requests = Collections.synchronizedList(new ArrayList<JSONObject>());

    /**
     * Starts on 127.0.0.1:port (0 = any free port). Catalogue folder: system property
     * gifgif.server.catalogue, else stubs/server/catalogue; keystore: gifgif.server.keystore, else
     * target/tls/server.p12, password gifgif.server.storepass, else changeit; media folder:
     * gifgif.server.media, else a temporary folder removed on stop.
     */
    public static ReplacementServer start(int port) throws IOException {
        String media = System.getProperty("gifgif.server.media");
        return start(port, new File(System.getProperty("gifgif.server.catalogue", "stubs/server/catalogue")),
                new File(System.getProperty("gifgif.server.keystore", "target/tls/server.p12")),
                System.getProperty("gifgif.server.storepass", "changeit"), media == null ? null : new File(media));
    }

    /** mediaDir null = a temporary folder. Media URLs start with system property gifgif.server.publicBase, else https://localhost:port. */
    public static ReplacementServer start(int port, File catalogue, File keystore, String storepass, File mediaDir) throws IOException {
        return new ReplacementServer(port, catalogue, keystore, storepass, mediaDir);
    }

    private ReplacementServer(int port, File catalogue, File keystore, String storepass, File mediaDir) throws IOException {
        this.ownMediaDir = mediaDir == null;
        this.mediaDir = ownMediaDir ? Files.createTempDirectory("gifgif-media").toFile() : mediaDir;
        this.mediaDir.mkdirs();
        server = HttpsServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        try {
            server.setHttpsConfigurator(new HttpsConfigurator(sslContext(keystore, storepass)));
            store = new Store(this.mediaDir, System.getProperty("gifgif.server.publicBase", "https://" + host()));
            Catalogue.load(catalogue, this.mediaDir, store);
        } catch (IOException | GeneralSecurityException | RuntimeException e) {
            stop();
            throw e instanceof IOException ? (IOException) e : new IOException(e);
        }
        server.createContext("/", this::handle);
        server.setExecutor(executor);
        server.start();
    }

    /** Conscrypt's TLS where Conscrypt is on the class path (in-process under Robolectric), else the JDK's. */
    private static SSLContext sslContext(File keystore, String storepass) throws IOException, GeneralSecurityException {
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keystore)) {
            keys.load(in, storepass.toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, storepass.toCharArray());
        SSLContext context;
        try {
            context = SSLContext.getInstance("TLS", (Provider) Class.forName("org.conscrypt.Conscrypt").getMethod("newProvider").invoke(null));
        } catch (ReflectiveOperationException e) {
            context = SSLContext.getInstance("TLS");
        }
        context.init(kmf.getKeyManagers(), null, null);
        return context;
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** "localhost:" + port, the value for the app's gifgif.api.host setting. */
    public String host() {
        return "localhost:" + port();
    }

    public Store store() {
        return store;
    }

    public File mediaDir() {
        return mediaDir;
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
        if (ownMediaDir) {
            try (Stream<Path> files = Files.walk(mediaDir.toPath())) {
                files.sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
            } catch (IOException ignored) {
                // a leftover temporary folder is harmless
            }
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if (path.startsWith("/media/")) {
                File file = new File(mediaDir, path.substring(7));
                boolean ok = path.indexOf('/', 7) < 0 && !path.startsWith("/media/.") && file.isFile();
                send(ex, ok ? 200 : 404, ok ? MediaFiles.contentType(file.getName()) : "text/plain",
                        ok ? Files.readAllBytes(file.toPath()) : "not found".getBytes(StandardCharsets.UTF_8));
                return;
            }
            String endpoint = path.startsWith("/ttgif/") ? path.substring(7).replaceAll("/+$", "")
                    : path.equals("/sns/oauth2/access_token") ? path.substring(1) : "";
            JSONObject reply;
            try {
                byte[] body = readAll(ex.getRequestBody());
                String type = ex.getRequestHeaders().getFirst("Content-Type");
                Map<String, byte[]> parts = type != null && type.startsWith("multipart/") ? multipart(body, type) : null;
                JSONObject q = parseJson(parts == null ? body : parts.get("json"));
                for (Map.Entry<String, byte[]> part : parts == null ? new HashMap<String, byte[]>().entrySet() : parts.entrySet()) {
                    if (!part.getKey().equals("json") && !part.getKey().equals("img")) {
                        q.put(part.getKey(), new String(part.getValue(), StandardCharsets.UTF_8));
                    }
                }
                addQuery(q, ex.getRequestURI().getRawQuery());
                requests.add(Store.obj("host", ex.getRequestHeaders().getFirst("Host"), "path", path, "type", type, "body", q));
                reply = store.handle(endpoint, q, parts == null ? null : parts.get("img"));
            } catch (Store.ApiError e) {
                reply = error(e.code, e.getMessage());
            } catch (RuntimeException e) {
                e.printStackTrace();
                reply = error(Store.ERR_BAD_REQUEST, "bad request: " + e);
            }
            send(ex, reply == null ? 404 : 200, "application/json; charset=utf-8",
                    JSON.toJSONString(reply == null ? error(404, "no such endpoint: " + path) : reply,
                            SerializerFeature.DisableCircularReferenceDetect).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private static JSONObject error(int code, String message) {
        return Store.obj("errcode", code, "ret", code, "errorMsg", message);
    }

    private static void send(HttpExchange ex, int status, String type, byte[] data) throws IOException {
        boolean head = ex.getRequestMethod().equals("HEAD");
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, head || data.length == 0 ? -1 : data.length);
        if (!head) {
            ex.getResponseBody().write(data);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    /** The body as a JSON object whatever the content type; empty = {}. */
    private static JSONObject parseJson(byte[] body) {
        String text = body == null ? "" : new String(body, StandardCharsets.UTF_8).trim();
        JSONObject q = text.isEmpty() ? new JSONObject() : JSON.parseObject(text);
        return q == null ? new JSONObject() : q;
    }

    /** Query parameters fill keys the body lacks (the WeChat stand-in is a GET with ?code=...). */
    private static void addQuery(JSONObject q, String query) {
        for (String pair : query == null ? new String[0] : query.split("&")) {
            String[] kv = pair.split("=", 2);
            try {
                if (!kv[0].isEmpty() && !q.containsKey(kv[0])) {
                    q.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
                }
            } catch (java.io.UnsupportedEncodingException impossible) {
                throw new IllegalStateException(impossible);
            }
        }
    }

    /** multipart/form-data parts by name. */
    private static Map<String, byte[]> multipart(byte[] body, String contentType) {
        Map<String, byte[]> parts = new HashMap<>();
        Matcher boundary = Pattern.compile("boundary=\"?([^\";]+)").matcher(contentType);
        if (!boundary.find()) {
            return parts;
        }
        byte[] delimiter = ("--" + boundary.group(1)).getBytes(StandardCharsets.ISO_8859_1);
        byte[] headEnd = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        Pattern name = Pattern.compile("(?i)[; ]name=\"([^\"]*)\"");
        for (int at = indexOf(body, delimiter, 0); at >= 0; ) {
            int start = at + delimiter.length;
            int head = indexOf(body, headEnd, start), next = indexOf(body, delimiter, start);
            if (head < 0 || next < 0 || head > next) {
                break;
            }
            Matcher m = name.matcher(new String(body, start, head - start, StandardCharsets.UTF_8));
            if (m.find()) {
                parts.put(m.group(1), Arrays.copyOfRange(body, head + 4, Math.max(head + 4, next - 2)));
            }
            at = next;
        }
        return parts;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    /** Standalone: java stubserver.ReplacementServer [port, default 8443]; runs until killed. */
    public static void main(String[] args) throws Exception {
        ReplacementServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8443);
        Runtime.getRuntime().addShutdownHook(new Thread(server::stop));
        System.out.println("replacement server at https://" + server.host() + "/ (media in " + server.mediaDir() + ")");
        Thread.currentThread().join();
    }
}
