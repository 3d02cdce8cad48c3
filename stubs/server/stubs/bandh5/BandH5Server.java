/*
 * Stand-in for the server the band module's H5 package comes from (a server that can't be had
 * here), one plain JDK HttpServer. It zips the pages in stubs/server/band-h5 (or the folder given)
 * when it starts and answers:
 *  - any path ending in update.json (GET or POST): {url, md5, build, version}, the zip's address
 *    on this server, its MD5 (lower-case hex) and the build and version its app.json names;
 *  - /band-h5.zip: the zip.
 * Point the wallet at it with -Dtl.band.h5.url=http://127.0.0.1:PORT/download/app/band/wallet/update.json
 */
package stubs.bandh5;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class BandH5Server {
    public static final int DEFAULT_PORT = 18085;

    private final HttpServer server;
    private final byte[] zip;
    private final JSONObject app;

    public static BandH5Server start(int port) {
        return start(port, new File("stubs/server/band-h5"));
    }

    public static BandH5Server start(int port, File pages) {
        try {
            return new BandH5Server(port, pages);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private BandH5Server(int port, File pages) throws Exception {
        app = new JSONObject(new String(Files.readAllBytes(new File(pages, "app.json").toPath()), StandardCharsets.UTF_8));
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(bytes)) {
            for (File f : pages.listFiles()) {
                out.putNextEntry(new ZipEntry(f.getName()));
                out.write(Files.readAllBytes(f.toPath()));
                out.closeEntry();
            }
        }
        zip = bytes.toByteArray();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        ex.getRequestBody().readAllBytes();
        if (path.endsWith("update.json")) {
            JSONObject answer = new JSONObject();
            try {
                answer.put("url", "http://127.0.0.1:" + port() + "/band-h5.zip");
                answer.put("md5", md5(zip));
                answer.put("build", app.optInt("build"));
                answer.put("version", app.optString("version"));
            } catch (Exception e) {
                throw new IOException(e);
            }
            send(ex, 200, "application/json", answer.toString().getBytes(StandardCharsets.UTF_8));
        } else if (path.equals("/band-h5.zip")) {
            send(ex, 200, "application/zip", zip);
        } else {
            send(ex, 404, "text/plain", new byte[0]);
        }
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    private static String md5(byte[] data) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }

    public static void main(String[] args) throws Exception {
        BandH5Server s = start(args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT);
        System.out.println("band H5 server on port " + s.port());
    }
}
