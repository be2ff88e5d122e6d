// Stand-in for the software update server that the data centre's settings.update_url points at
// (SoftwareUpdateBean / UpdateMessageSender / UpdateDownloaderBean of 002_dc).
// GET <any path>                   -> {"updates":[{"version":"<ver>"}]} for each <ver>.tar in the folder
// GET <any path>/download/<ver>.tar -> the package file
// Run: java stubs/DcUpdateServer.java [port, default 8085] [folder with <ver>.tar packages, default .]
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class DcUpdateServer {
    private static final String EXT = ".tar";

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8085;
        Path dir = Path.of(args.length > 1 ? args[1] : ".").toAbsolutePath();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> {
            try (exchange; OutputStream out = exchange.getResponseBody()) {
                String path = exchange.getRequestURI().getPath();
                int i = path.lastIndexOf("/download/");
                if (i >= 0) {
                    Path file = dir.resolve(path.substring(i + "/download/".length())).normalize();
                    if (!file.startsWith(dir) || !Files.isRegularFile(file)) {
                        exchange.sendResponseHeaders(404, -1);
                        return;
                    }
                    exchange.sendResponseHeaders(200, Files.size(file));
                    Files.copy(file, out);
                } else {
                    byte[] body = list(dir).getBytes(StandardCharsets.UTF_8);
                    exchange.getResponseHeaders().set("Content-Type", "application/json");
                    exchange.sendResponseHeaders(200, body.length);
                    out.write(body);
                }
            } catch (Exception e) {
                System.err.println(e);
            }
        });
        server.start();
        System.out.println("DC update server on 127.0.0.1:" + port + ", packages from " + dir);
    }

    private static String list(Path dir) throws IOException {
        try (Stream<Path> files = Files.list(dir)) {
            return files.map(f -> f.getFileName().toString()).filter(n -> n.endsWith(EXT)).sorted()
                    .map(n -> "{\"version\":\"" + n.substring(0, n.length() - EXT.length()) + "\"}")
                    .collect(Collectors.joining(",", "{\"updates\":[", "]}"));
        }
    }
}
