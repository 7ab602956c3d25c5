// Stand-in for the Modrinth and Hangar APIs that pkg talks to, which these machines can't reach:
// an HTTP server on loopback that answers the installers' requests from a folder laid out as
// <slug>/<game version>/<version>/<file>.jar (see the README). The newest version of a project is
// the most recently modified version folder.
package standin;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

public class Registry {
    private static final Gson GSON = new Gson();

    /** Arguments: the folder, and a port (any free one when left out). */
    public static void main(String[] args) throws IOException {
        HttpServer server = start(Path.of(args[0]), args.length > 1 ? Integer.parseInt(args[1]) : 0);
        System.out.println("Registry on http://127.0.0.1:" + server.getAddress().getPort());
    }

    public static HttpServer start(Path root, int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", exchange -> {
            try (exchange) {
                answer(root, exchange);
            } catch (Exception e) {
                e.printStackTrace();
                exchange.sendResponseHeaders(500, -1);
            }
        });
        server.start();
        return server;
    }

    /**
     * Modrinth: /modrinth/project/{slug}, /modrinth/project/{slug}/version?game_versions=[...];
     * Hangar: /hangar/projects/{slug}/latestrelease, /hangar/projects/{slug}/versions/{version}/PAPER/download;
     * both: /files/{path of a jar in the folder}.
     */
    private static void answer(Path root, HttpExchange exchange) throws IOException {
        String[] parts = exchange.getRequestURI().getPath().split("/");
        Path project = root.resolve(parts.length > 3 ? parts[3] : "");
        if (parts[1].equals("files")) {
            Path jar = root.resolve(exchange.getRequestURI().getPath().substring("/files/".length()));
            send(exchange, Files.isRegularFile(jar) ? Files.readAllBytes(jar) : null);
        } else if (parts.length < 4 || !Files.isDirectory(project)) {
            send(exchange, null);
        } else if (parts[1].equals("modrinth") && parts.length == 4) {
            List<String> gameVersions = list(project).map(dir -> dir.getFileName().toString()).toList();
            // Only slug and game_versions are sent here; Modrinth's project object carries many
            // more fields, such as id, title and versions.
            send(exchange, json(Map.of("slug", parts[3], "game_versions", gameVersions)));
        } else if (parts[1].equals("modrinth")) {
            // Without a query this answers 500; Modrinth then lists every version.
            String query = URLDecoder.decode(exchange.getRequestURI().getRawQuery(), StandardCharsets.UTF_8);
            String[] wanted = GSON.fromJson(query.replaceAll(".*game_versions=", ""), String[].class);
            String host = "http://" + exchange.getRequestHeaders().getFirst("Host") + "/files/";
            List<Map<String, Object>> versions = new ArrayList<>();
            for (Path version : versions(project, List.of(wanted))) {
                Path jar = jar(version);
                // Each version here has only version_number and files, and each file no hashes or
                // primary flag, unlike Modrinth.
                versions.add(Map.of("version_number", version.getFileName().toString(), "files", List.of(Map.of(
                    "filename", jar.getFileName().toString(),
                    "url", host + root.relativize(jar).toString().replace('\\', '/'),
                    "size", Files.size(jar)))));
            }
            send(exchange, json(versions));
        } else {
            List<Path> versions = versions(project, null);
            if (parts[4].equals("latestrelease")) {
                send(exchange, versions.isEmpty() ? null : versions.get(0).getFileName().toString().getBytes(StandardCharsets.UTF_8));
                return;
            }
            Path version = versions.stream().filter(dir -> dir.getFileName().toString().equals(parts[5])).findFirst().orElse(null);
            Path jar = version == null ? null : jar(version);
            if (jar != null) exchange.getResponseHeaders().add("x-bz-file-name", jar.getFileName().toString());
            send(exchange, jar == null ? null : Files.readAllBytes(jar));
        }
    }

    /** The project's version folders under the given game versions (all when null), newest first. */
    private static List<Path> versions(Path project, List<String> gameVersions) throws IOException {
        List<Path> versions = new ArrayList<>();
        for (Path gameVersion : list(project).toList()) {
            if (gameVersions == null || gameVersions.contains(gameVersion.getFileName().toString())) {
                versions.addAll(list(gameVersion).toList());
            }
        }
        // Modrinth sorts by publish date, not by any file time.
        versions.sort(Comparator.comparing((Path dir) -> dir.toFile().lastModified()).reversed());
        return versions;
    }

    private static Path jar(Path version) throws IOException {
        try (Stream<Path> entries = Files.list(version)) {
            return entries.filter(file -> file.toString().endsWith(".jar")).findFirst().orElse(null);
        }
    }

    private static Stream<Path> list(Path dir) throws IOException {
        try (Stream<Path> entries = Files.list(dir)) {
            return entries.toList().stream().filter(Files::isDirectory);
        }
    }

    private static byte[] json(Object value) {
        return GSON.toJson(value).getBytes(StandardCharsets.UTF_8);
    }

    /** 200 with the body, or 404 when there is none. */
    private static void send(HttpExchange exchange, byte[] body) throws IOException {
        exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
        if (body != null) exchange.getResponseBody().write(body);
    }
}
