// Stand-in for the BaaS that env_baas names (LeanCloud-style REST storage), to try MyFish on this
// machine. GET /1.1/classes/<Class> answers {"results":[...]} with the rows of stubs/baas/<Class>.json,
// read on every request, to the app id/key pairs of the app's strings.xml; any other pair gets 401,
// a class without a file 404. Listens on env_baas's port. Run from the project root:
//   java stubs/baas/BaasServer.java
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BaasServer {

    private static final String CLASSES = "/1.1/classes/";

    public static void main(String[] args) throws IOException {
        Map<String, String> strings = new HashMap<>();
        Matcher m = Pattern.compile("<string name=\"(\\w+)\">([^<]*)</string>")
                .matcher(Files.readString(Path.of("src/main/res/values/strings.xml")));
        while (m.find()) {
            strings.put(m.group(1), m.group(2));
        }
        int port = URI.create(strings.get("env_baas")).getPort();
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext(CLASSES, exchange -> {
            String id = exchange.getRequestHeaders().getFirst(strings.get("X_LC_Id"));
            String key = exchange.getRequestHeaders().getFirst(strings.get("X_LC_Key"));
            boolean known = false;
            for (int i = 0; strings.containsKey("baas_id_" + i); i++) {
                known |= strings.get("baas_id_" + i).equals(id) && strings.get("baas_key_" + i).equals(key);
            }
            // Only the path is read and any method is answered. Query parameters such as where,
            // order or limit, which LeanCloud's REST API applies, are ignored, and a POST gets the
            // stored rows instead of creating an object.
            String name = exchange.getRequestURI().getPath().substring(CLASSES.length());
            Path rows = Path.of("stubs/baas", name + ".json");
            int status = 200;
            String body;
            if (!known) {
                status = 401;
                body = "{\"code\":401,\"error\":\"Unauthorized.\"}";
            } else if (!name.matches("\\w+") || !Files.isRegularFile(rows)) {
                status = 404;
                body = "{\"code\":101,\"error\":\"Class or object doesn't exist.\"}";
            } else {
                body = "{\"results\":" + Files.readString(rows) + "}";
            }
            System.out.println(exchange.getRequestMethod() + " " + exchange.getRequestURI() + " " + id + " -> " + status);
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            exchange.sendResponseHeaders(status, bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        server.start();
        System.out.println("BaaS stand-in on http://localhost:" + port + CLASSES);
    }
}
