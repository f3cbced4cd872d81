/*
 * Stand-in for the app's web API (videosapi.php) and the video files it names, which cannot be
 * had here. It answers POST /videosapi.php with the installation videos found in FOLDER/info and
 * the FAQ videos found in FOLDER/faq, and serves those files.
 *
 * Run: java stubs/VideoServer.java PORT FOLDER   (PORT 0 takes a free port; the port in use is
 * printed as the first line)
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;

public class VideoServer {

    public static void main(String[] args) throws IOException {
        File folder = new File(args[1]);
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
        server.createContext("/videosapi.php", exchange -> {
            String base = "http://" + exchange.getRequestHeaders().getFirst("Host") + "/";
            String json = "{\"info_videos\":" + videos(new File(folder, "info"), base + "info/")
                    + ",\"faq_videos\":" + videos(new File(folder, "faq"), base + "faq/") + "}";
            send(exchange, 200, json.getBytes(StandardCharsets.UTF_8), "application/json");
        });
        server.createContext("/", exchange -> {
            String[] parts = exchange.getRequestURI().getRawPath().split("/");
            File file = parts.length == 3 && (parts[1].equals("info") || parts[1].equals("faq"))
                    ? new File(new File(folder, parts[1]), URLDecoder.decode(parts[2], "UTF-8")) : null;
            if (file == null || !file.isFile()) {
                send(exchange, 404, new byte[0], "text/plain");
            } else {
                send(exchange, 200, Files.readAllBytes(file.toPath()), "application/octet-stream");
            }
        });
        server.start();
        System.out.println(server.getAddress().getPort());
    }

    /** One entry a video file (.mp4) in dir, with its title, URL, thumbnail URL and time. */
    static String videos(File dir, String url) throws IOException {
        File[] files = dir.listFiles((d, name) -> name.endsWith(".mp4"));
        if (files == null) {
            files = new File[0];
        }
        Arrays.sort(files);
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        StringBuilder json = new StringBuilder("[");
        for (File file : files) {
            String title = file.getName().substring(0, file.getName().length() - 4);
            String thumb = null;
            for (String ext : new String[]{".jpg", ".png"}) {
                if (thumb == null && new File(dir, title + ext).isFile()) {
                    thumb = "\"" + url + encode(title + ext) + "\"";
                }
            }
            json.append(json.length() > 1 ? "," : "")
                    .append("{\"title\":\"").append(title.replace("\\", "\\\\").replace("\"", "\\\""))
                    .append("\",\"path\":\"").append(url).append(encode(file.getName()))
                    .append("\",\"thumb\":").append(thumb)
                    .append(",\"updated_time\":\"").append(format.format(new Date(file.lastModified())))
                    .append("\"}");
        }
        return json.append("]").toString();
    }

    static String encode(String name) throws IOException {
        return URLEncoder.encode(name, "UTF-8").replace("+", "%20");
    }

    static void send(HttpExchange exchange, int status, byte[] body, String type) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
