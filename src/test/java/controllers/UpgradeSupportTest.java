/*
 * Covers upgrade status, EULA answers, version checks and support bundle streaming, partly over
 * HTTP to the shared server and partly through services reached with getInstance in the test
 * process. bootstrap stores a Bearer header for the admin that call attaches to every request,
 * returning the response unchecked. pak builds small tar archives in memory holding a manifest and
 * a EULA, which one test serves from a local HttpServer and also writes to a file to start
 * upgrades. State made directly through those services, such as a pending upgrade, is what the
 * HTTP endpoints then report.
 */
package controllers;

import static controllers.TestApp.send;
import static controllers.TestApp.sessionOf;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;
import com.sun.net.httpserver.HttpServer;
import com.vmware.loginsight.api.APIConfigManager;
import com.vmware.loginsight.api.providers.support.StreamBundleRequest;
import com.vmware.loginsight.api.providers.support.StreamingFileContext;
import com.vmware.loginsight.api.providers.support.StreamingFileManager;
import com.vmware.loginsight.api.providers.version.VersionProvider;
import com.vmware.loginsight.config.ApiServerConfig;
import com.vmware.loginsight.config.DistributedConfig;
import com.vmware.loginsight.database.dao.upgrade.UpgradeException;
import com.vmware.loginsight.rbac.RBACUser;
import com.vmware.loginsight.upgrade.PakUpgrade;
import com.vmware.loginsight.upgrade.UpgradeService;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.zip.GZIPInputStream;

import org.apache.commons.compress.archivers.tar.TarArchiveEntry;
import org.apache.commons.compress.archivers.tar.TarArchiveInputStream;
import org.apache.commons.compress.archivers.tar.TarArchiveOutputStream;
import org.junit.BeforeClass;
import org.junit.Test;

import play.libs.Json;
import play.mvc.Result;

/**
 * Upgrade and support bundle jobs, over HTTP against the real application.
 */
public class UpgradeSupportTest {
    /**
     * Bearer header for the bootstrapped admin, sent by call.
     */
    private static String auth;

    @BeforeClass
    public static void bootstrap() throws Exception {
        TestApp.serve();
        auth = "Bearer " + sessionOf(TestApp.ADMIN, TestApp.ADMIN_PASSWORD);
    }

    /**
     * No status is asserted here, so each test checks the code itself.
     */
    private static HttpResponse<String> call(String method, String path, String body) throws Exception {
        return send(method, path, body, "Authorization", auth);
    }

    @Test
    public void upgradeInitialisationIsRefusedWithoutALicence() throws Exception {
        // The request is refused for lack of a licence, and the exact message is checked.
        HttpResponse<String> refused = call("POST", "/api/v1/upgrades", "{\"pakUrl\":\"http://127.0.0.1:1/builds/next.pak\"}");
        assertEquals(400, refused.statusCode());
        assertEquals("The setup is not licensed for upgrade.", Json.parse(refused.body()).get("errorMessage").asText());
    }

    /** Behind the licence: a downloaded pak's EULA, then node statuses and the EULA answer over HTTP. */
    @Test
    public void aPakRecordsAPendingUpgradeWhoseNodesReportAndWhoseEulaIsAnswered() throws Exception {
        // The first daemon's token, expected back as both the master token and the first node's
        // token.
        String token = APIConfigManager.getInstance().getConfiguration(DistributedConfig.class).getDaemons().get(0).getToken();
        // Port 0 lets the system choose; the /builds/ handler answers every path under it with the
        // same pak bytes.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        byte[] pak = pak("99.1.0");
        server.createContext("/builds/", exchange -> {
            exchange.sendResponseHeaders(200, pak.length);
            exchange.getResponseBody().write(pak);
            exchange.close();
        });
        server.start();
        String name = "test-" + UUID.randomUUID() + ".pak";
        PakUpgrade upgrade = new PakUpgrade(name, false);
        // The server is stopped in finally so a failed download does not leave it running.
        try {
            upgrade.downloadPak(APIConfigManager.getInstance().getConfiguration(DistributedConfig.class),
                    "http://127.0.0.1:" + server.getAddress().getPort() + "/builds/" + name);
        } finally {
            server.stop(0);
        }
        // Initialising through the service records the pending upgrade and returns the EULA from
        // the pak, "Terms of 99.1.0".
        PakUpgrade.PakEula eula = UpgradeService.getInstance().initializeUpgrade(upgrade);
        assertEquals("Terms of 99.1.0", eula.getEula());

        JsonNode status = Json.parse(call("GET", "/api/v1/upgrades/99.1.0", null).body()).get("status");
        assertEquals("Pending", status.get("clusterStatus").asText());
        assertEquals(token, status.get("masterToken").asText());
        assertEquals(token, status.get("nodeStatuses").get(0).get("token").asText());
        // A status for node-2 is accepted and read back as a JSON string, while an unknown node
        // answers 404.
        assertEquals(200, call("PUT", "/api/v1/upgrades/99.1.0/nodes/node-2", "{\"status\":\"Cancelled\",\"message\":\"disk full\"}").statusCode());
        assertEquals("\"Cancelled\"", call("GET", "/api/v1/upgrades/99.1.0/nodes/node-2", null).body());
        assertEquals(404, call("GET", "/api/v1/upgrades/99.1.0/nodes/unknown", null).statusCode());

        // Declining the EULA cancels the whole upgrade; accepting afterwards answers 403 with
        // state CANCELLED.
        HttpResponse<String> declined = call("PUT", "/api/v1/upgrades/99.1.0/eula", "{\"accepted\":false}");
        assertEquals("Cancelled", Json.parse(declined.body()).get("status").get("clusterStatus").asText());
        HttpResponse<String> notPending = call("PUT", "/api/v1/upgrades/99.1.0/eula", "{\"accepted\":true}");
        assertEquals(403, notPending.statusCode());
        assertEquals("CANCELLED", Json.parse(notPending.body()).get("errorDetails").get("state").asText());

        // A 0.1 pak is written under /tmp with the same name; with false as PakUpgrade's second
        // argument initialising throws UpgradeException, with true it succeeds.
        Files.write(Paths.get("/tmp", name), pak("0.1"));
        assertThrows(UpgradeException.class, () -> UpgradeService.getInstance().initializeUpgrade(new PakUpgrade(name, false)));
        UpgradeService.getInstance().initializeUpgrade(new PakUpgrade(name, true));
        // Accepting the 0.1 EULA succeeds once; a second acceptance answers 500.
        assertEquals(200, call("PUT", "/api/v1/upgrades/0.1/eula", "{\"accepted\":true}").statusCode());
        assertEquals(500, call("PUT", "/api/v1/upgrades/0.1/eula", "{\"accepted\":true}").statusCode());
        Files.delete(Paths.get("/tmp", name));
    }

    @Test
    public void versionsAreThoseOfThisBuildAndOnlyThatVersionVerifies() throws Exception {
        // The running build's version, read directly, must match both the cluster and local
        // endpoints, and only it verifies; 99.1.0 answers 500.
        String version = VersionProvider.getInstance().getVersion().getVersion();
        assertEquals(version, Json.parse(call("GET", "/api/v1/upgrades", null).body()).get("fullVersion").asText());
        assertEquals(version, Json.parse(call("GET", "/api/v1/upgrades/local", null).body()).get("fullVersion").asText());
        assertEquals(200, call("GET", "/api/v1/upgrades/" + version + "/verified", null).statusCode());
        assertEquals(500, call("GET", "/api/v1/upgrades/99.1.0/verified", null).statusCode());
    }

    @Test
    public void aBundleHoldsTheConfigurationWithItsSecretsMasked() throws Exception {
        // The manifest names come back as raw JSON text.
        assertEquals("[\"config\",\"logs\"]", call("GET", "/api/v1/appliance/vm-support-bundles/manifests", null).body());
        // The join token is read so the bundle can be checked for its absence.
        String joinToken = Json.parse(call("GET", "/api/v2/deployment/token", null).body()).get("token").asText();
        // A separate client reads the bundle as a stream; serve only returns the port, since the
        // server is already up.
        HttpResponse<InputStream> bundle = HttpClient.newHttpClient().send(HttpRequest.newBuilder(
                URI.create("http://localhost:" + TestApp.serve() + "/api/v1/appliance/vm-support-bundles"))
                .POST(HttpRequest.BodyPublishers.noBody()).header("Authorization", auth).build(), HttpResponse.BodyHandlers.ofInputStream());
        assertEquals(200, bundle.statusCode());
        // The regex keeps only the quoted file name from Content-Disposition.
        String fileName = bundle.headers().firstValue("Content-Disposition").get().replaceAll(".*filename=\"(.*)\"", "$1");
        Map<String, String> entries = new HashMap<>();
        // The body is a gzip-compressed tar; each entry's text is stored under its name.
        try (TarArchiveInputStream tar = new TarArchiveInputStream(new GZIPInputStream(bundle.body()))) {
            for (TarArchiveEntry entry = tar.getNextTarEntry(); entry != null; entry = tar.getNextTarEntry()) {
                entries.put(entry.getName(), new String(tar.readAllBytes(), StandardCharsets.UTF_8));
            }
        }
        // config/config.xml must show the session secret and join token as six asterisks and
        // contain neither real value.
        String config = entries.get("config/config.xml");
        assertTrue(config.contains("\"sessionSecret\":\"******\""));
        assertFalse(config.contains(APIConfigManager.getInstance().getConfiguration(ApiServerConfig.class).getSessionSecret()));
        assertTrue(config.contains("\"joinToken\":\"******\"") && !config.contains(joinToken));
        // After the stream has been read to its end, deleting by its file name answers 404.
        assertEquals(404, call("DELETE", "/api/v1/appliance/vm-support-bundles/" + fileName, null).statusCode());
    }

    @Test
    public void aRunningBundleIsStoppedByItsFileNameAndBadRequestsAreRefused() throws Exception {
        // Each suffix gets a fresh bundle, so both the .tgz and .tar.gz forms of the name must
        // stop a running one.
        for (String suffix : List.of(".tgz", ".tar.gz")) {
            CompletableFuture<Result> future = new CompletableFuture<>();
            // The stream is started directly with a new admin RBACUser; the future completes with
            // the result whose headers carry the file name.
            StreamingFileManager.getInstance().startStream(new StreamingFileContext(future, new StreamBundleRequest(),
                    new RBACUser(UUID.randomUUID(), "admin", null, List.of())));
            // The regex strips the header to the name without .tgz and the suffix is appended: for
            // x.tgz and .tar.gz the path ends in x.tar.gz.
            String fileName = future.get().headers().get("Content-Disposition").replaceAll(".*filename=\"(.*)\\.tgz\"", "$1") + suffix;
            // The first delete stops the running bundle; the second finds none and answers 404.
            assertEquals(200, call("DELETE", "/api/v1/appliance/vm-support-bundles/" + fileName, null).statusCode());
            assertEquals(404, call("DELETE", "/api/v1/appliance/vm-support-bundles/" + fileName, null).statusCode());
        }
        // An unknown manifest name is a 400 field error.
        HttpResponse<String> bad = call("POST", "/api/v1/appliance/vm-support-bundles", "{\"manifests\":[\"config\",\"bogus\"]}");
        assertEquals(400, bad.statusCode());
        assertEquals("FIELD_ERROR", Json.parse(bad.body()).get("errorCode").asText());
    }

    /** A pak: a tar with manifest.json naming the version and the EULA entry. */
    private static byte[] pak(String version) throws Exception {
        // Each entry's size is set before its content is written, as the tar format needs.
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (TarArchiveOutputStream tar = new TarArchiveOutputStream(out)) {
            // The manifest names EULA.txt as the eula entry, whose text embeds the version, so
            // pak("99.1.0") yields "Terms of 99.1.0".
            for (String[] file : List.of(new String[] {"manifest.json", "{\"version\":\"" + version + "\",\"eula\":\"EULA.txt\"}"},
                    new String[] {"EULA.txt", "Terms of " + version})) {
                byte[] content = file[1].getBytes(StandardCharsets.UTF_8);
                TarArchiveEntry entry = new TarArchiveEntry(file[0]);
                entry.setSize(content.length);
                tar.putArchiveEntry(entry);
                tar.write(content);
                tar.closeArchiveEntry();
            }
        }
        // The tar is not gzip-compressed; the bytes are taken after try-with-resources closes the
        // stream, which writes the archive's end.
        return out.toByteArray();
    }
}
