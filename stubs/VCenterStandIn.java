/*
 * Stands in for a vCenter Server (the virtualization manager the vSphere integration talks to):
 * HTTPS and JSON, a login, and a few ESXi hosts whose syslog target it stores. A disconnected host
 * refuses a new target. Calls served: POST /api/session, GET /api/hosts,
 * PUT /api/hosts/{name}/syslog {"target": "udp://host:514" or "" to remove}.
 */
package stubs;

import com.fasterxml.jackson.databind.JsonNode;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class VCenterStandIn extends HttpsStandIn {
    /** Host name to its state: connected and syslog target. */
    private final Map<String, Map<String, Object>> hosts = new LinkedHashMap<>();

    /** hosts: names, a name ending in "=disconnected" being a disconnected host. */
    public VCenterStandIn(String username, String password, String... hosts) {
        super(username, password, "/api/session");
        for (String spec : hosts) {
            String name = spec.replace("=disconnected", "");
            Map<String, Object> host = new LinkedHashMap<>();
            host.put("name", name);
            host.put("connected", !spec.endsWith("=disconnected"));
            host.put("syslogTarget", "");
            this.hosts.put(name, host);
        }
    }

    /** Usage: VCenterStandIn PORT USER PASSWORD HOST[=disconnected]...; serves until killed. */
    public static void main(String[] args) throws Exception {
        new VCenterStandIn(args[1], args[2], List.of(args).subList(3, args.length).toArray(new String[0]))
                .start(Integer.parseInt(args[0]));
        System.out.println("vCenter Server stand-in serving https://127.0.0.1:" + args[0]);
    }

    @Override
    protected synchronized Reply serve(String method, String path, Map<String, String> query, JsonNode body) {
        if (method.equals("GET") && path.equals("/api/hosts")) {
            return new Reply(200, new ArrayList<>(hosts.values()));
        }
        String[] parts = path.split("/");
        if (method.equals("PUT") && parts.length == 5 && parts[2].equals("hosts") && parts[4].equals("syslog")) {
            Map<String, Object> host = hosts.get(parts[3]);
            if (host == null) {
                return error(404, "No host " + parts[3]);
            }
            if (!(Boolean) host.get("connected")) {
                return error(409, "Host " + parts[3] + " is not connected");
            }
            host.put("syslogTarget", body.path("target").asText());
            return new Reply(200, host);
        }
        return error(404, "No such call: " + method + " " + path);
    }
}
