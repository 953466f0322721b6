/*
 * Plumbing shared by the stand-ins for the VK API and for the app's content server (no outside
 * code of its own): a loopback HttpServer on a free port, reading a request's parameters (query,
 * url-encoded form, multipart form with file parts) and writing JSON, redirects, pages and files.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;

final class Http {

    interface Handler {
        void handle(Request request) throws Exception;
    }

    static final class Request {
        final HttpExchange exchange;
        final Map<String, String> params = new LinkedHashMap<>();
        /** File parts of a multipart body by field name, in the order sent. */
        final Map<String, byte[]> files = new LinkedHashMap<>();

        Request(HttpExchange exchange) {
            this.exchange = exchange;
        }

        String path() {
            return exchange.getRequestURI().getPath();
        }

        String get(String name) {
            String value = params.get(name);
            return value == null ? "" : value.trim();
        }

        /** The number in a parameter, def when it is absent; a value that is no number throws. */
        long number(String name, long def) {
            String value = get(name);
            return value.isEmpty() ? def : Long.parseLong(value);
        }
    }

    static HttpServer create() throws IOException {
        return HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
    }

    static String baseUrl(HttpServer server) {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    static void route(HttpServer server, String path, Handler handler) {
        server.createContext(path, exchange -> {
            try {
                Request request = new Request(exchange);
                parseForm(exchange.getRequestURI().getRawQuery(), request.params);
                if ("POST".equals(exchange.getRequestMethod())) readBody(request);
                handler.handle(request);
            } catch (Exception e) {
                e.printStackTrace();
                send(exchange, 500, "text/plain; charset=utf-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
            } finally {
                exchange.close();
            }
        });
    }

    static void parseForm(String form, Map<String, String> into) {
        if (form == null || form.isEmpty()) return;
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(name, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
    }

    private static void readBody(Request request) throws IOException {
        byte[] body = request.exchange.getRequestBody().readAllBytes();
        String type = request.exchange.getRequestHeaders().getFirst("Content-Type");
        if (type == null || !type.toLowerCase().startsWith("multipart/form-data")) {
            parseForm(new String(body, StandardCharsets.UTF_8), request.params);
            return;
        }
        String boundary = type.substring(type.indexOf("boundary=") + "boundary=".length()).replace("\"", "").trim();
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int at = indexOf(body, delimiter, 0);
        while (at >= 0) {
            int start = at + delimiter.length;
            // "--" after the delimiter closes the body.
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
            int next = indexOf(body, delimiter, start);
            if (next < 0) break;
            int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (headersEnd < 0 || headersEnd > next) break;
            String headers = new String(body, start, headersEnd - start, StandardCharsets.UTF_8);
            int dataStart = headersEnd + 4;
            int dataEnd = next - 2; // the CRLF before the next delimiter
            byte[] data = java.util.Arrays.copyOfRange(body, dataStart, Math.max(dataStart, dataEnd));
            String name = headerAttribute(headers, "name");
            if (name != null) {
                if (headerAttribute(headers, "filename") != null) request.files.put(name, data);
                else request.params.put(name, new String(data, StandardCharsets.UTF_8));
            }
            at = next;
        }
    }

    private static String headerAttribute(String headers, String attribute) {
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("[; ]" + attribute + "=\"([^\"]*)\"").matcher(headers);
        return m.find() ? m.group(1) : null;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) continue outer;
            }
            return i;
        }
        return -1;
    }

    static void json(Request request, Object body) throws IOException {
        send(request.exchange, 200, "application/json; charset=utf-8", body.toString().getBytes(StandardCharsets.UTF_8));
    }

    static void html(Request request, String page) throws IOException {
        send(request.exchange, 200, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
    }

    static void redirect(Request request, String location) throws IOException {
        request.exchange.getResponseHeaders().set("Location", location);
        request.exchange.sendResponseHeaders(302, -1);
    }

    static void notFound(Request request) throws IOException {
        send(request.exchange, 404, "text/plain; charset=utf-8", "not found".getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Serves /images/NAME from the seed's image folder and /uploads/NAME from what was uploaded.
     */
    static void file(Request request, Path imageDir, Map<String, byte[]> uploads) throws IOException {
        String path = request.path();
        String name = path.substring(path.lastIndexOf('/') + 1);
        byte[] data = null;
        if (path.startsWith("/uploads/")) {
            data = uploads.get(name);
        } else if (name.matches("[A-Za-z0-9_-][A-Za-z0-9._-]*") && Files.isRegularFile(imageDir.resolve(name))) {
            data = Files.readAllBytes(imageDir.resolve(name));
        }
        if (data == null) {
            notFound(request);
            return;
        }
        send(request.exchange, 200, "image/" + imageType(data), data);
    }

    /** "png", "gif" or "jpeg" from the file's first bytes. */
    static String imageType(byte[] data) {
        if (data.length > 3 && data[0] == (byte) 0x89 && data[1] == 'P') return "png";
        if (data.length > 3 && data[0] == 'G' && data[1] == 'I' && data[2] == 'F') return "gif";
        return "jpeg";
    }

    /** Width and height read from a PNG, GIF or JPEG header; zeros when they cannot be read. */
    static int[] imageSize(byte[] d) {
        String type = imageType(d);
        if (type.equals("png") && d.length >= 24) {
            return new int[] {u16(d, 16) << 16 | u16(d, 18), u16(d, 20) << 16 | u16(d, 22)};
        }
        if (type.equals("gif") && d.length >= 10) {
            return new int[] {(d[6] & 0xff) | (d[7] & 0xff) << 8, (d[8] & 0xff) | (d[9] & 0xff) << 8};
        }
        // JPEG: walk the segments to a start-of-frame marker (C0..CF but C4, C8, CC).
        int i = 2;
        while (i + 9 < d.length && (d[i] & 0xff) == 0xff) {
            int marker = d[i + 1] & 0xff;
            if (marker >= 0xc0 && marker <= 0xcf && marker != 0xc4 && marker != 0xc8 && marker != 0xcc) {
                return new int[] {u16(d, i + 7), u16(d, i + 5)};
            }
            i += 2 + u16(d, i + 2);
        }
        return new int[] {0, 0};
    }

    private static int u16(byte[] d, int i) {
        return (d[i] & 0xff) << 8 | (d[i + 1] & 0xff);
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length != 0) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
    }
}
