/*
 * Exercises the vsphere, vrops and certificate routes against VCenterStandIn and VRopsStandIn
 * servers on free local ports. The class setup points the certificate provider at a new trust
 * store file in a temporary directory and logs in as admin. It then starts both servers with their
 * accounts and host or object lists, and trusts each server's certificate through the host route,
 * asserting 200 so that the tests can reach them. stop ends both servers. Tests remove what they
 * add, and several expect no vsphere or vrops configuration to exist when they start.
 */
package controllers;

import static controllers.TestApp.send;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;
import com.vmware.loginsight.api.providers.certificate.CertificateProvider;
import com.vmware.loginsight.cassandra.CassandraClient;
import com.vmware.loginsight.database.dao.RBACUserDAO;

import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.util.Base64;
import java.util.Set;
import java.util.UUID;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import play.libs.Json;
import stubs.VCenterStandIn;
import stubs.VRopsStandIn;

/**
 * vSphere and vROps integrations and the trusted certificates, over HTTP against stand-ins.
 */
public class IntegrationsTest {
    private static String session;
    private static VCenterStandIn vcenter;
    private static VRopsStandIn vrops;
    private static String vc;
    private static String ops;

    @BeforeClass
    public static void start() throws Exception {
        TestApp.serve();
        CertificateProvider.getInstance().setTrustStore(Files.createTempDirectory("trust").resolve("t.p12").toString(), "changeit");
        session = TestApp.sessionOf(TestApp.ADMIN, TestApp.ADMIN_PASSWORD);
        int vcPort = TestApp.freePort();
        int opsPort = TestApp.freePort();
        // Three hosts, the third marked disconnected. The v1 vsphere test expects two of them to
        // take forwarding and a warning for esx-3.
        vcenter = (VCenterStandIn) new VCenterStandIn("vcuser", "vcpass", "esx-1", "esx-2", "esx-3=disconnected").start(vcPort);
        // Four objects, with web-02 marked inactive. The object query expects web-01 and web-03 as
        // the active names containing web.
        vrops = (VRopsStandIn) new VRopsStandIn("opsuser", "opspass", "web-01", "web-02=inactive", "web-03", "db-01").start(opsPort);
        vc = "127.0.0.1:" + vcPort;
        ops = "127.0.0.1:" + opsPort;
        // Trusting both certificates here lets the tests below connect. A server whose certificate
        // was not accepted is answered 495, as the last test shows.
        assertEquals(200, accept(vcPort).statusCode());
        assertEquals(200, accept(opsPort).statusCode());
    }

    @AfterClass
    public static void stop() {
        vcenter.stop();
        vrops.stop();
    }

    private static HttpResponse<String> call(String method, String path, String body) throws Exception {
        return send(method, path, body, "Authorization", "Bearer " + session);
    }

    private static HttpResponse<String> accept(int port) throws Exception {
        return call("POST", "/api/v2/trusted-certificates/host", "{\"hostname\":\"127.0.0.1\",\"port\":" + port + "}");
    }

    private static String vsphere(String hostname, String password, boolean configure) {
        return Json.newObject().put("hostname", hostname).put("username", "vcuser").put("password", password)
                .put("collectEvents", true).put("configureNewEsxiHostsAutomatically", configure).toString();
    }

    private static String opsBody(String password) {
        return Json.newObject().put("hostname", ops).put("username", "opsuser").put("password", password).toString();
    }

    private static JsonNode json(HttpResponse<String> response) {
        return Json.parse(response.body());
    }

    @Test
    public void vsphereV1ConfiguresTheHostsOfAVCenter() throws Exception {
        HttpResponse<String> added = call("POST", "/api/v1/vsphere", vsphere(vc, "vcpass", true));
        assertEquals(added.body(), 201, added.statusCode());
        // Adding with configure on reports 3 hosts found and 2 forwarding by udp, plus a warning
        // for esx-3, which is not connected.
        assertEquals("Successfully added new vCenter Server integration configuration.\n Info: Found 3 ESXi host(s). "
                + "2 ESXi host(s) forwarding logs to udp://127.0.0.1:514.\n Warning: esx-3: vCenter Server " + vc
                + " answered: Host esx-3 is not connected", added.body());
        JsonNode list = json(call("GET", "/api/v1/vsphere", null));
        assertEquals(1, list.size());
        assertFalse(list.get(0).has("password"));
        // Both the identifier and the hostname:port text in vc address this configuration in the
        // paths below.
        String id = list.get(0).get("identifier").asText();
        assertEquals("udp", json(call("GET", "/api/v1/vsphere/" + vc + "/hosts/esx-1", null)).get("protocol").asText());

        assertEquals(200, call("PUT", "/api/v1/vsphere/" + vc + "/hosts/esx-1", "{\"configure\":false}").statusCode());
        // The check reads the first host listed, so esx-1 must come first in that list.
        assertFalse(json(call("GET", "/api/v1/vsphere/" + id + "/hosts", null)).get(0).get("configure").asBoolean());
        // Configuring all hosts by tcp fails only for esx-3, which is the first multistatus entry,
        // and esx-2 then reports tcp.
        JsonNode all = json(call("PUT", "/api/v1/vsphere/" + id + "/hosts", "{\"configure\":true,\"protocol\":\"tcp\"}"));
        assertEquals("esx-3", all.get("multistatus").get(0).get("esxiHost").asText());
        assertEquals("tcp", json(call("GET", "/api/v1/vsphere/" + vc + "/hosts/esx-2", null)).get("protocol").asText());
        // The batch turns esx-1 off and names esx-9, which is unknown, so the answer is 207 with a
        // 404 entry first.
        HttpResponse<String> batch = call("PATCH", "/api/v2/vsphere/" + id + "/hosts/batch",
                "{\"hosts\":[{\"esxiHost\":\"esx-1\",\"configure\":false},{\"esxiHost\":\"esx-9\",\"configure\":true}]}");
        assertEquals(207, batch.statusCode());
        assertEquals(404, json(batch).get("multistatus").get(0).get("status").asInt());
        assertEquals(200, call("PUT", "/api/v1/vsphere/" + id, "{\"collectEvents\":false}").statusCode());
        assertFalse(json(call("GET", "/api/v1/vsphere/" + id, null)).get("collectEvents").asBoolean());

        // esx-1 is now off from the batch and esx-3 never took forwarding, so deleting the
        // configuration stops forwarding only on esx-2, reported as 1 host.
        HttpResponse<String> removed = call("DELETE", "/api/v1/vsphere/" + vc, null);
        assertTrue(json(removed).toString(), json(removed).toString().contains("1 ESXi host(s) stopped forwarding logs."));
        // After the delete, the hosts route lists all three hosts from the request body alone,
        // none of them configured.
        JsonNode hosts = json(call("POST", "/api/v2/vsphere/hosts", vsphere(vc, "vcpass", false)));
        assertEquals(3, hosts.size());
        hosts.forEach(host -> assertFalse(host.get("configure").asBoolean()));
        assertEquals(404, call("GET", "/api/v1/vsphere/" + id, null).statusCode());
    }

    @Test
    public void vsphereV2AddsAndUpdatesThenBatchDeletes() throws Exception {
        // Adds through localhost on the same port. showDetails makes the 201 answer include the 3
        // hosts, while the update, sent without it, omits them.
        HttpResponse<String> added = call("POST", "/api/v2/vsphere?showDetails=true", vsphere("localhost:" + vc.split(":")[1], "vcpass", false));
        assertEquals(201, added.statusCode());
        String id = json(added).get("identifier").asText();
        assertEquals(3, json(added).get("hosts").size());
        HttpResponse<String> updated = call("PUT", "/api/v2/vsphere/" + id, "{\"collectEvents\":false}");
        assertEquals(200, updated.statusCode());
        assertFalse(json(updated).has("hosts"));
        assertFalse(json(updated).get("collectEvents").asBoolean());
        // Deleting a known and an unknown identifier is answered 207 listing only unknown. The
        // known one is removed, so the v1 list is empty.
        HttpResponse<String> deleted = call("DELETE", "/api/v2/vsphere?ids=" + id + ",unknown", null);
        assertEquals(207, deleted.statusCode());
        assertEquals("unknown", json(deleted).get("multistatus").get(0).get("id").asText());
        assertEquals(0, json(call("GET", "/api/v1/vsphere", null)).size());
    }

    @Test
    public void vropsV1StoresTheConfigurationAndListsObjects() throws Exception {
        // With no vrops configuration, GET answers 204 and the object query answers 422.
        assertEquals(204, call("GET", "/api/v1/vrops", null).statusCode());
        assertEquals(422, call("GET", "/api/v2/alerts/vrops-objects", null).statusCode());
        HttpResponse<String> added = call("POST", "/api/v1/vrops", opsBody("opspass"));
        assertEquals(201, added.statusCode());
        assertTrue(json(added).get("message").asText().contains("Warning: Alerts integration is disabled"));
        assertEquals(409, call("POST", "/api/v1/vrops", opsBody("opspass")).statusCode());
        assertEquals(200, call("PATCH", "/api/v1/vrops", "{\"enableAlertsIntegration\":true}").statusCode());
        // Enabling alerts integration is passed on to VRopsStandIn, whose adapter registered for
        // the loopback address records alertsIntegration true. DELETE later removes that adapter.
        assertEquals(true, vrops.adapter("127.0.0.1").get("alertsIntegration"));
        JsonNode stored = json(call("GET", "/api/v1/vrops", null));
        assertTrue(stored.get("enableAlertsIntegration").asBoolean());
        assertFalse(stored.has("password"));
        assertEquals(200, call("PUT", "/api/v1/vrops", opsBody("opspass")).statusCode());

        // WEB matches the lowercase names, so matching ignores case. activeOnly drops web-02,
        // leaving 2 matches, web-01 and web-03, and page 1 of size 1 is expected to hold web-03.
        JsonNode objects = json(call("GET", "/api/v2/alerts/vrops-objects?nameFilter=WEB&activeOnly=true&pageSize=1&pageNumber=1", null));
        assertEquals("web-03", objects.get("resources").get(0).get("name").asText());
        assertEquals(2, objects.get("pageInfo").get("totalCount").asInt());

        assertEquals(200, call("DELETE", "/api/v1/vrops", null).statusCode());
        assertEquals(null, vrops.adapter("127.0.0.1"));
        assertEquals(204, call("GET", "/api/v1/vrops", null).statusCode());
    }

    @Test
    public void vropsV2AnswersTheStoredConfiguration() throws Exception {
        HttpResponse<String> added = call("POST", "/api/v2/vrops?showDetails=true", opsBody("opspass"));
        assertEquals(201, added.statusCode());
        // showDetails adds an info text to the 201 answer. The PATCH answer, sent without it, has
        // none.
        assertTrue(json(added).get("info").asText().startsWith("Registered adapter instance"));
        HttpResponse<String> updated = call("PATCH", "/api/v2/vrops", "{\"enableAlertsIntegration\":true}");
        assertEquals(200, updated.statusCode());
        assertTrue(json(updated).get("enableAlertsIntegration").asBoolean());
        assertFalse(json(updated).has("info"));
        assertEquals(200, call("PUT", "/api/v2/vrops", opsBody("opspass")).statusCode());
        assertEquals(200, call("DELETE", "/api/v1/vrops", null).statusCode());
    }

    @Test
    public void failuresTellTheReason() throws Exception {
        HttpResponse<String> wrong = call("POST", "/api/v1/vsphere/testconnection", vsphere(vc, "bad", false));
        assertEquals(400, wrong.statusCode());
        assertTrue(json(wrong).get("errorMessage").asText().endsWith("Invalid user name or password"));
        assertEquals(400, call("POST", "/api/v1/vrops/testconnection", opsBody("bad")).statusCode());
        // Nothing serves this free port, so the test connection is answered 502, unlike the 400
        // given for wrong credentials.
        assertEquals(502, call("POST", "/api/v1/vsphere/testconnection", vsphere("127.0.0.1:" + TestApp.freePort(), "vcpass", false)).statusCode());
        assertEquals(404, call("PUT", "/api/v1/vsphere/unknown", "{}").statusCode());
        // PATCH is 404 when no vrops configuration exists, so the other vrops tests must already
        // have deleted theirs.
        assertEquals(404, call("PATCH", "/api/v1/vrops", "{}").statusCode());
    }

    @Test
    public void anUntrustedCertificateIsRefusedUntilAccepted() throws Exception {
        int port = TestApp.freePort();
        // A second server on a new port, whose certificate this class has not accepted.
        VCenterStandIn other = (VCenterStandIn) new VCenterStandIn("vcuser", "vcpass", "esx-1").start(port);
        try {
            String test = vsphere("127.0.0.1:" + port, "vcpass", false);
            UUID viewerRole = UUID.randomUUID();
            // The role is written directly to the roles table with only CERTIFICATES:VIEW.
            // certviewer may therefore see certificates, but its request to trust a host is
            // refused with 403.
            CassandraClient.execute("INSERT INTO roles (id, name, super_admin, capabilities) VALUES (?, ?, ?, ?)", viewerRole,
                    "Certificate viewer", false, Set.of("CERTIFICATES:VIEW"));
            new RBACUserDAO().createUser("certviewer", "Viewer123!", "cv@example.com", Set.of(viewerRole));
            assertEquals(403, send("POST", "/api/v2/trusted-certificates/host", "{\"hostname\":\"127.0.0.1\",\"port\":" + port + "}",
                    "Authorization", "Bearer " + TestApp.sessionOf("certviewer", "Viewer123!")).statusCode());
            HttpResponse<String> refused = call("POST", "/api/v1/vsphere/testconnection", test);
            // The untrusted server is answered 495 with its certificate's thumbprint in
            // errorDetails, and the certificate routes below use that thumbprint.
            assertEquals(495, refused.statusCode());
            String thumbprint = json(refused).get("errorDetails").get("thumbprint").asText();
            assertEquals(200, accept(port).statusCode());
            assertEquals("Test Successful.\n Info: Found 1 ESXi host(s).",
                    json(call("POST", "/api/v1/vsphere/testconnection", test)).get("successMessage").asText());
            assertEquals("CN=localhost", json(call("GET", "/api/v1/certificates/" + thumbprint, null)).get("subject").asText());
            // Three certificates are expected: the two accepted in start plus this one.
            assertEquals(3, json(call("GET", "/api/v1/certificates", null)).size());

            assertEquals(200, call("DELETE", "/api/v1/certificates/" + thumbprint, null).statusCode());
            assertEquals(495, call("POST", "/api/v1/vsphere/testconnection", test).statusCode());
            // Fetches the server certificate directly and wraps its MIME base64 DER encoding in
            // PEM markers. Uploading it trusts the server again under the same thumbprint, which
            // is why the later DELETE of that thumbprint succeeds.
            String pem = "-----BEGIN CERTIFICATE-----\n" + Base64.getMimeEncoder().encodeToString(
                    CertificateProvider.getInstance().fetchServerCertificate("127.0.0.1", port).getEncoded())
                    + "\n-----END CERTIFICATE-----\n";
            assertEquals(200, call("POST", "/api/v2/trusted-certificates", Json.newObject().put("certificate", pem).toString()).statusCode());
            assertEquals(200, call("POST", "/api/v1/vsphere/testconnection", test).statusCode());
            assertEquals(200, call("DELETE", "/api/v1/certificates/" + thumbprint, null).statusCode());
            assertEquals(404, call("GET", "/api/v1/certificates/" + thumbprint, null).statusCode());
            assertEquals(400, call("POST", "/api/v2/trusted-certificates", "{\"certificate\":\"garbage\"}").statusCode());
        } finally {
            other.stop();
        }
    }
}
