/* Stand-in for the app's news server: one HTTP (port 80) and HTTPS (port 443) listener on this machine,
   which stubs/hosts names for every host the app requests; it answers each /ttapi/ endpoint the same on
   every host, the search screen's hot words, images (plain PNG placeholders) and web pages, from
   stubs/server/data.json (see NewsStore). */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONObject;

public final class NewsServer {
    /** Set once a server listens in this JVM, whichever class loader started it. */
    private static final String RUNNING = "stubserver.running";
    private static final int[] COLOURS = {0x8fb3d9, 0xe0a96d, 0x9ccb8a, 0xd98f8f, 0xb39ddb, 0x7fc8c8, 0xcfcf8a, 0xa8a8a8};
    private static final Pattern ARTICLE_PAGE = Pattern.compile("/web/a(\\d+)\\.html");

    private final Map<Integer, byte[]> placeholders = new ConcurrentHashMap<>();
    private final Set<String> refused = ConcurrentHashMap.newKeySet();
    private NewsStore store;

    private NewsServer() {
    }

    /**
     * Starts the server once per JVM (later calls return at once). Reads the data file named by the
     * system property stubserver.data (default stubs/server/data.json) and the key store named by
     * stubserver.keystore (default stubs/server/keystore.jks, password "changeit"), both relative to
     * the working directory. Its threads are daemons.
     */
    public static synchronized void start() {
        Properties props = System.getProperties();
        synchronized (props) {
            if (props.getProperty(RUNNING) != null) {
                return;
            }
            Exception[] failure = new Exception[1];
            // Started from a daemon thread, so the server's dispatcher threads are daemons too.
            Thread starter = new Thread(() -> {
                try {
                    new NewsServer().listen();
                } catch (Exception e) {
                    failure[0] = e;
                }
            }, "news-server-start");
            starter.setDaemon(true);
            starter.start();
            try {
                starter.join();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            if (failure[0] != null) {
                throw new IllegalStateException("news server did not start: " + failure[0], failure[0]);
            }
            props.setProperty(RUNNING, "true");
        }
    }

    public static void main(String[] args) throws InterruptedException {
        start();
        System.out.println("[NewsServer] listening on ports 80 and 443");
        Thread.currentThread().join();
    }

    /** The server's stored state (see NewsStore.state), read over HTTP so any class loader sees the same. */
    public static JSONObject state() {
        try (InputStream in = URI.create("http://localhost/stub/state").toURL().openStream()) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        } catch (Exception e) {
            throw new IllegalStateException("news server state unavailable", e);
        }
    }

    /** Answers the next call of this /ttapi/ endpoint with 503 and no data: the app's request fails as on a lost connection. */
    public static void refuseNext(String endpoint) {
        try (InputStream in = URI.create("http://localhost/stub/refuse?" + endpoint).toURL().openStream()) {
            in.readAllBytes();
        } catch (Exception e) {
            throw new IllegalStateException("news server unavailable", e);
        }
    }

    /** The last SMS code IdentifyingCode made for this number and Reg/ReSetPwd did not use yet, or null. */
    public static String lastCode(String mobile) {
        JSONObject codes = state().optJSONObject("codes");
        return codes == null || !codes.has(mobile) ? null : codes.optString(mobile);
    }

    private void listen() throws Exception {
        String dataFile = System.getProperty("stubserver.data", "stubs/server/data.json");
        store = new NewsStore(new JSONObject(Files.readString(Path.of(dataFile))));
        char[] password = "changeit".toCharArray();
        KeyStore keys = KeyStore.getInstance(new File(System.getProperty("stubserver.keystore",
                "stubs/server/keystore.jks")), password);
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, password);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(kmf.getKeyManagers(), null, null);

        // Another loopback address (with a hosts file pointing there) lets two test runs share a machine.
        InetAddress loopback = InetAddress.getByName(System.getProperty("stubserver.address", "127.0.0.1"));
        HttpServer http = HttpServer.create(new InetSocketAddress(loopback, 80), 50);
        HttpsServer https = HttpsServer.create(new InetSocketAddress(loopback, 443), 50);
        https.setHttpsConfigurator(new HttpsConfigurator(tls));
        ExecutorService pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "news-server");
            t.setDaemon(true);
            return t;
        });
        for (HttpServer server : List.of(http, https)) {
            server.createContext("/", this::handle);
            server.setExecutor(pool);
            server.start();
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if (path.startsWith("/img/") || path.startsWith("/avatar/")) {
                byte[] upload;
                synchronized (store) {
                    upload = store.upload(path);
                }
                send(ex, 200, path.endsWith(".jpg") && upload != null ? "image/jpeg" : "image/png",
                        upload != null ? upload : placeholder(path));
            } else if (path.equals("/stub/refuse")) {
                refused.add(ex.getRequestURI().getQuery());
                send(ex, 200, "text/plain", new byte[0]);
            } else if (path.startsWith("/web/")) {
                send(ex, 200, "text/html; charset=utf-8", page(path).getBytes(StandardCharsets.UTF_8));
            } else {
                Map<String, String> params = new HashMap<>();
                form(ex.getRequestURI().getRawQuery(), params);
                byte[] file = body(ex, params);
                String name = path.startsWith("/ttapi/") ? path.substring(7).replaceAll("/+$", "")
                        : path.endsWith("/getthread.aspx") ? "getthread" : "";
                if (refused.remove(name)) {
                    send(ex, 503, "application/json; charset=utf-8", new byte[0]);
                    return;
                }
                JSONObject answer;
                synchronized (store) {
                    answer = path.equals("/stub/state") ? store.state() : store.answer(name, params, file);
                }
                send(ex, answer == null ? 404 : 200, "application/json; charset=utf-8",
                        (answer == null ? NewsStore.error("接口不存在") : answer).toString().getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "application/json; charset=utf-8",
                    "{\"ok\":\"false\",\"msg\":\"服务器错误\"}".getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    /** Adds the body's fields to params (JSON, form or multipart body); answers a multipart file's bytes. */
    private static byte[] body(HttpExchange ex, Map<String, String> params) throws Exception {
        byte[] body = ex.getRequestBody().readAllBytes();
        String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        if (body.length == 0) {
            return null;
        } else if (type.contains("json")) {
            JSONObject json = new JSONObject(new String(body, StandardCharsets.UTF_8));
            for (java.util.Iterator<String> keys = json.keys(); keys.hasNext(); ) {
                String key = keys.next();
                params.put(key, json.get(key).toString());
            }
        } else if (type.contains("multipart/form-data")) {
            return multipart(body, type.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1"), params);
        } else {
            form(new String(body, StandardCharsets.UTF_8), params);
        }
        return null;
    }

    private static byte[] multipart(byte[] body, String boundary, Map<String, String> params) {
        byte[] file = null;
        // ISO-8859-1 maps each byte to one char and back, so the file's bytes survive the split.
        for (String part : new String(body, StandardCharsets.ISO_8859_1).split(Pattern.quote("--" + boundary))) {
            int headerEnd = part.indexOf("\r\n\r\n");
            if (headerEnd < 0) {
                continue;
            }
            String headers = part.substring(0, headerEnd);
            String content = part.substring(headerEnd + 4);
            content = content.endsWith("\r\n") ? content.substring(0, content.length() - 2) : content;
            byte[] bytes = content.getBytes(StandardCharsets.ISO_8859_1);
            Matcher name = Pattern.compile("[; ]name=\"([^\"]*)\"").matcher(headers);
            Matcher fileName = Pattern.compile("filename=\"([^\"]*)\"").matcher(headers);
            if (fileName.find()) {
                file = bytes;
                params.put("filename", fileName.group(1));
            } else if (name.find()) {
                params.put(name.group(1), new String(bytes, StandardCharsets.UTF_8));
            }
        }
        return file;
    }

    private static void form(String text, Map<String, String> params) {
        if (text == null) {
            return;
        }
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(pair.substring(0, eq), decode(pair.substring(eq + 1)));
            }
        }
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return s;
        }
    }

    /** A 320x200 PNG of one plain colour, picked by the path so that different images differ. */
    private byte[] placeholder(String path) {
        int colour = COLOURS[Math.floorMod(path.hashCode(), COLOURS.length)];
        return placeholders.computeIfAbsent(colour, c -> {
            BufferedImage image = new BufferedImage(320, 200, BufferedImage.TYPE_INT_RGB);
            for (int y = 0; y < image.getHeight(); y++) {
                for (int x = 0; x < image.getWidth(); x++) {
                    image.setRGB(x, y, c);
                }
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try {
                ImageIO.write(image, "png", out);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            return out.toByteArray();
        });
    }

    /** An article's web page (/web/a<Id>.html, its OriginalUrl) or a plain page for any other /web/ address. */
    private String page(String path) throws Exception {
        Matcher m = ARTICLE_PAGE.matcher(path);
        JSONObject detail = null;
        String title;
        synchronized (store) {
            detail = m.matches() ? store.answer("Detailed", Map.of("id", m.group(1)), null).optJSONObject("article_info") : null;
            title = detail != null ? detail.optString("Title") : store.webTitle(NewsStore.HOST + path);
        }
        title = title != null ? title : path.substring(path.lastIndexOf('/') + 1);
        String body = detail != null ? detail.optString("OriginalContent") : "<p>" + title + "</p>";
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h1>"
                + title + "</h1>" + body + "</body></html>";
    }

    private static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) {
            ex.getResponseBody().write(bytes);
        }
    }
}
