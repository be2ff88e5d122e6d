// Stand-in for the software update server that settings.updateUrl / update_url points at
// (SoftwareUpdateBean / UpdateMessageSender / UpdateDownloaderBean of 001_spo and of 002_dc).
// GET <path>                 -> {"updates":[{"version":"<ver>","sha256":"<HEX>"}]} for each <ver>.tar.gz (station
//                               packages) or <ver>.tar (data-centre packages) in the folder's subfolder <path>
// GET <path>/download/<file>  -> that package file
// e.g. updates/spo/2.0.92.tar.gz for the station's default url http://127.0.0.1:8084/updates/spo
// Run: java stubs/UpdateServer.java [port, default 8084] [folder with the packages, default .]
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.util.HexFormat;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class UpdateServer {
    private static final String EXT = "\\.tar(\\.gz)?$";

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8084;
        Path dir = Paths.get(args.length > 1 ? args[1] : ".").toAbsolutePath();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> {
            try (exchange) {
                String path = exchange.getRequestURI().getPath().substring(1);
                int i = path.lastIndexOf("/download/");
                if (i >= 0) {
                    Path file = dir.resolve(path.substring(0, i)).resolve(path.substring(i + "/download/".length())).normalize();
                    if (!file.startsWith(dir) || !Files.isRegularFile(file)) {
                        exchange.sendResponseHeaders(404, -1);
                        return;
                    }
                    exchange.sendResponseHeaders(200, Files.size(file));
                    try (OutputStream out = exchange.getResponseBody()) {
                        Files.copy(file, out);
                    }
                } else {
                    Path folder = dir.resolve(path).normalize();
                    send(exchange, folder.startsWith(dir) && Files.isDirectory(folder) ? list(folder) : "{\"updates\":[]}");
                }
            } catch (Exception e) {
                System.err.println(e);
            }
        });
        server.start();
        System.out.println("Update server on 127.0.0.1:" + port + ", packages from " + dir);
    }

    private static String list(Path dir) throws IOException {
        try (Stream<Path> files = Files.list(dir)) {
            return files.filter(f -> f.getFileName().toString().matches(".*" + EXT)).sorted().map(f -> {
                String name = f.getFileName().toString();
                return "{\"version\":\"" + name.replaceFirst(EXT, "")
                        + "\",\"sha256\":\"" + sha256(f) + "\"}";
            }).collect(Collectors.joining(",", "{\"updates\":[", "]}"));
        }
    }

    private static String sha256(Path file) {
        try {
            return HexFormat.of().withUpperCase().formatHex(MessageDigest.getInstance("SHA-256").digest(Files.readAllBytes(file)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static void send(HttpExchange exchange, String json) throws IOException {
        byte[] body = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
