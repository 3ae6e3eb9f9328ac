// Stand-in for an ASP's site, which can't be had here: an HTTP endpoint on localhost that answers
// web auth's POST from the headers it gets. A token it knows gets the continue action with a
// Location naming the mdn it was sent; any other token gets invalidate-token.
package asp;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class AspSite {
    public final Set<String> knownTokens = new HashSet<String>();
    public final List<Map<String, List<String>>> requests = new ArrayList<Map<String, List<String>>>();
    public final List<String> paths = new ArrayList<String>();
    public final int port;
    private final HttpServer server;

    public AspSite(int port) throws IOException {
        this.port = port;
        server = HttpServer.create(new InetSocketAddress(java.net.InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", exchange -> {
            exchange.getRequestBody().readAllBytes();
            String mdn = exchange.getRequestHeaders().getFirst("x-vzw-sso-mdn");
            String sent = exchange.getRequestHeaders().getFirst("x-vzw-sso-tok");
            String token = sent == null ? null : new String(Base64.getMimeDecoder().decode(sent), StandardCharsets.UTF_8);
            synchronized (this) {
                requests.add(exchange.getRequestHeaders());
                paths.add(exchange.getRequestURI().toString());
            }
            if (token != null && knownTokens.contains(token)) {
                exchange.getResponseHeaders().add("x-vzw-action", "continue");
                exchange.getResponseHeaders().add("Location", "http://localhost:" + port + "/welcome?mdn=" + mdn);
            } else {
                exchange.getResponseHeaders().add("x-vzw-action", "invalidate-token");
            }
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        server.start();
    }

    /** The ACL's asp entry for this site, with a required url parameter fed from "item". */
    public String aclEntry(String aspId) {
        return "{\"aspId\":\"" + aspId + "\",\"timeout_ms\":5000,\"defaultTargetURL\":\"http://localhost:" + port
                + "/home\",\"aspAuthRequest\":{\"uri\":\"http://localhost:" + port + "/auth\",\"header\":[],\"cookie\":[],"
                + "\"urlParam\":[{\"name\":\"item\",\"souceName\":\"item\",\"required\":1}]}}";
    }

    public void stop() {
        server.stop(0);
    }
}
