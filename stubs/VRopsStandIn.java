/*
 * Stands in for the operations manager the vROps integration talks to:
 * HTTPS and JSON, a login, a few resources (active or not) and the adapter instances of log
 * servers. Calls served: POST /api/auth/token, PUT and DELETE /api/adapters/{logServer}
 * {"alertsIntegration": bool}, GET /api/resources?name=&activeOnly=&page=&pageSize= (page from 0).
 */
package stubs;

import com.fasterxml.jackson.databind.JsonNode;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

public class VRopsStandIn extends HttpsStandIn {
    private final List<Map<String, Object>> resources = new ArrayList<>();
    /** Log server host to its adapter instance. */
    private final Map<String, Map<String, Object>> adapters = new LinkedHashMap<>();

    /** resources: names, a name ending in "=inactive" being an inactive resource. */
    public VRopsStandIn(String username, String password, String... resources) {
        super(username, password, "/api/auth/token");
        for (String spec : resources) {
            this.resources.add(Map.of("id", UUID.nameUUIDFromBytes(spec.getBytes()).toString(),
                    "name", spec.replace("=inactive", ""), "active", !spec.endsWith("=inactive")));
        }
    }

    /** Usage: VRopsStandIn PORT USER PASSWORD RESOURCE[=inactive]...; serves until killed. */
    public static void main(String[] args) throws Exception {
        new VRopsStandIn(args[1], args[2], List.of(args).subList(3, args.length).toArray(new String[0]))
                .start(Integer.parseInt(args[0]));
        System.out.println("Operations manager stand-in serving https://127.0.0.1:" + args[0]);
    }

    /** The adapter instance registered for the log server, or null. */
    public synchronized Map<String, Object> adapter(String logServer) {
        return adapters.get(logServer);
    }

    @Override
    protected synchronized Reply serve(String method, String path, Map<String, String> query, JsonNode body) {
        if (method.equals("GET") && path.equals("/api/resources")) {
            String name = query.getOrDefault("name", "").toLowerCase(Locale.ROOT);
            boolean activeOnly = Boolean.parseBoolean(query.get("activeOnly"));
            List<Map<String, Object>> found = new ArrayList<>();
            for (Map<String, Object> resource : resources) {
                if (resource.get("name").toString().toLowerCase(Locale.ROOT).contains(name)
                        && (!activeOnly || (Boolean) resource.get("active"))) {
                    found.add(resource);
                }
            }
            int pageSize = Integer.parseInt(query.getOrDefault("pageSize", "1000"));
            int page = Integer.parseInt(query.getOrDefault("page", "0"));
            int from = Math.min(found.size(), page * pageSize);
            return new Reply(200, Map.of("resources", found.subList(from, Math.min(found.size(), from + pageSize)),
                    "pageInfo", Map.of("page", page, "pageSize", pageSize, "totalCount", found.size())));
        }
        if (path.startsWith("/api/adapters/")) {
            String logServer = path.substring("/api/adapters/".length());
            if (method.equals("PUT")) {
                Map<String, Object> adapter = adapters.computeIfAbsent(logServer, host -> new LinkedHashMap<>(
                        Map.of("id", UUID.randomUUID().toString(), "logServer", host)));
                adapter.put("alertsIntegration", body.path("alertsIntegration").asBoolean());
                return new Reply(200, adapter);
            }
            if (method.equals("DELETE")) {
                return adapters.remove(logServer) == null ? error(404, "No adapter for " + logServer) : new Reply(204, null);
            }
        }
        return error(404, "No such call: " + method + " " + path);
    }
}
