/*
 * Stand-in for the merchants' H5 pages the wallet's web containers load (MerchantWebActivity and the other
 * "allinpaywallet" containers; servers that can't be had here): one plain JDK HttpServer that serves the pages of
 * stubs/server/h5 (or the folder given) as they are (a name without an extension as HTML, as the pages the app
 * opens by a path such as /mobileWeb/Home/index). It also takes the invoice pictures (ImageUploader's
 * multipart POST to /invoice/upload: answers "data=" and {"returnValue":{"pictureUrl": name}}) and serves them back
 * under /invoice/pic/name. Point the app at it with -Dtl.h5.url=http://127.0.0.1:PORT
 */
package stubs.h5;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class H5Server {
    public static final int DEFAULT_PORT = 18083;

    private final HttpServer server;
    /** name -> the pictures uploaded */
    public final Map<String, byte[]> pictures = new ConcurrentHashMap<>();

    public static H5Server start(int port) {
        return start(port, new File("stubs/server/h5"));
    }

    public static H5Server start(int port, File pages) {
        try {
            return new H5Server(port, pages);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private H5Server(int port, File pages) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        server.createContext("/", exchange -> {
            File file = new File(pages, exchange.getRequestURI().getPath()).getCanonicalFile();
            boolean found = file.isFile() && file.getPath().startsWith(pages.getCanonicalPath());
            byte[] body = found ? Files.readAllBytes(file.toPath()) : new byte[0];
            exchange.getResponseHeaders().set("Content-Type", file.getName().endsWith(".html") || !file.getName().contains(".") ? "text/html; charset=utf-8"
                    : "application/octet-stream");
            exchange.sendResponseHeaders(found ? 200 : 404, found ? body.length : -1);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.createContext("/invoice/upload", exchange -> {
            byte[] body = exchange.getRequestBody().readAllBytes();
            String type = exchange.getRequestHeaders().getFirst("Content-Type");
            byte[] file = type == null || !type.contains("boundary=") ? null : filePart(body, type.substring(type.indexOf("boundary=") + 9));
            String name = "P" + System.nanoTime() + ".jpg";
            if (file != null) pictures.put(name, file);
            byte[] answer = (file == null ? "data={\"returnValue\":null,\"message\":\"no picture\"}"
                    : "data={\"returnValue\":{\"pictureUrl\":\"" + name + "\"}}").getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(file == null ? 400 : 200, answer.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(answer);
            }
        });
        server.createContext("/invoice/pic/", exchange -> {
            byte[] picture = pictures.get(exchange.getRequestURI().getPath().substring("/invoice/pic/".length()));
            exchange.sendResponseHeaders(picture == null ? 404 : 200, picture == null ? -1 : picture.length);
            try (OutputStream out = exchange.getResponseBody()) {
                if (picture != null) out.write(picture);
            }
        });
        server.start();
    }

    /** The content of the multipart body's part that carries a file name. */
    private static byte[] filePart(byte[] body, String boundary) {
        String text = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : text.split("--" + boundary.replace("\"", ""))) {
            int head = part.indexOf("\r\n\r\n");
            if (head > 0 && part.substring(0, head).contains("filename=")) {
                String content = part.substring(head + 4);
                if (content.endsWith("\r\n")) content = content.substring(0, content.length() - 2);
                return content.getBytes(StandardCharsets.ISO_8859_1);
            }
        }
        return null;
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** The address of a page (a path under the pages folder, "/mall.html"). */
    public String url(String path) {
        return "http://127.0.0.1:" + port() + path;
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws InterruptedException {
        H5Server s = start(args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT);
        System.out.println("h5 pages stand-in: " + s.url("/") + "  app setting: -Dtl.h5.url=http://127.0.0.1:" + s.port());
        Thread.currentThread().join();
    }
}
