// Stand-in for the gallery server that R.string.mpict_url names, on this machine:
// java stubs/server/GalleryServer.java [port]   (default 18080; the app's URL is http://localhost:18080/mpict)
// POST /mpict/Uploads keeps a posted picture and its fields in memory; GET /mpict is the gallery
// page; the page's deleteGallery(id) removes a picture through POST /mpict/Delete?id=N.
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

public class GalleryServer {
    /** Kept pictures by id: each the posted fields, with the picture's bytes under "upfile". */
    private static final Map<Integer, Map<String, byte[]>> pictures = new TreeMap<>();
    private static int nextId = 1;

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 18080;
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/mpict", GalleryServer::handle);
        server.start();
        System.out.println("gallery at http://localhost:" + port + "/mpict");
    }

    private static synchronized void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String method = ex.getRequestMethod();
        if (method.equals("POST") && path.equals("/mpict/Uploads")) {
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            Map<String, byte[]> fields = parseMultipart(ex.getRequestBody().readAllBytes(),
                    type.substring(type.indexOf("boundary=") + 9));
            if (!fields.containsKey("upfile")) {
                send(ex, 400, "text/plain", "no upfile".getBytes(StandardCharsets.UTF_8));
                return;
            }
            pictures.put(nextId++, fields);
            send(ex, 200, "text/plain", "OK".getBytes(StandardCharsets.UTF_8));
        } else if (method.equals("POST") && path.equals("/mpict/Delete")) {
            String query = ex.getRequestURI().getQuery();
            pictures.remove(Integer.valueOf(query.substring(query.indexOf("id=") + 3)));
            send(ex, 200, "text/plain", "OK".getBytes(StandardCharsets.UTF_8));
        } else if (path.startsWith("/mpict/pict/")) {
            Map<String, byte[]> p = pictures.get(Integer.valueOf(path.substring(12)));
            if (p == null) {
                send(ex, 404, "text/plain", new byte[0]);
            } else {
                send(ex, 200, "image/png", p.get("upfile"));
            }
        } else if (path.equals("/mpict") || path.equals("/mpict/")) {
            send(ex, 200, "text/html; charset=utf-8", page().getBytes(StandardCharsets.UTF_8));
        } else {
            send(ex, 404, "text/plain", new byte[0]);
        }
    }

    private static String page() {
        StringBuilder sb = new StringBuilder("<!DOCTYPE html><html><head><meta charset='utf-8'>"
                + "<title>Gallery</title><script>function deleteGallery(id){"
                + "fetch('/mpict/Delete?id='+encodeURIComponent(id),{method:'POST'})"
                + ".then(function(){location.reload();});}</script></head><body><h1>Gallery</h1>");
        for (Map.Entry<Integer, Map<String, byte[]>> e : pictures.entrySet()) {
            int id = e.getKey();
            sb.append("<div><img width='240' src='/mpict/pict/").append(id).append("'><p><b>")
              .append(field(e.getValue(), "name")).append("</b> ")
              .append(field(e.getValue(), "comment")).append("</p><a href='batu://").append(id)
              .append("'>Delete</a> <a href='#' data-package='").append(field(e.getValue(), "packageName"))
              .append("' onclick='Android.linkGooglePlay(this.dataset.package);return false;'>Get the app</a></div>");
        }
        return sb.append("</body></html>").toString();
    }

    /** A field's text, escaped for HTML. */
    private static String field(Map<String, byte[]> fields, String name) {
        byte[] value = fields.get(name);
        StringBuilder sb = new StringBuilder();
        for (char c : (value == null ? "" : new String(value, StandardCharsets.UTF_8)).toCharArray()) {
            sb.append(Character.isLetterOrDigit(c) || c == ' ' || c == '.' ? String.valueOf(c) : "&#" + (int) c + ";");
        }
        return sb.toString();
    }

    private static Map<String, byte[]> parseMultipart(byte[] body, String boundary) {
        Map<String, byte[]> fields = new HashMap<>();
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int start = indexOf(body, delimiter, 0);
        while (start >= 0) {
            int headersStart = start + delimiter.length + 2;
            int next = indexOf(body, delimiter, headersStart);
            if (next < 0) {
                break;
            }
            byte[] separator = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
            int headersEnd = indexOf(body, separator, headersStart);
            String headers = new String(body, headersStart, headersEnd - headersStart, StandardCharsets.UTF_8);
            int nameAt = headers.indexOf("name=\"") + 6;
            String name = headers.substring(nameAt, headers.indexOf('"', nameAt));
            int valueStart = headersEnd + 4;
            ByteArrayOutputStream value = new ByteArrayOutputStream();
            value.write(body, valueStart, next - 2 - valueStart);
            fields.put(name, value.toByteArray());
            start = next;
        }
        return fields;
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

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }
}
