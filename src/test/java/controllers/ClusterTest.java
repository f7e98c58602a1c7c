package controllers;

import static controllers.TestApp.send;
import static controllers.TestApp.sessionOf;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.vmware.loginsight.api.APIConfigManager;
import com.vmware.loginsight.api.providers.certificate.CertificateProvider;
import com.vmware.loginsight.commons.environment.FileManager;
import com.vmware.loginsight.commons.environment.IInstallationNames;
import com.vmware.loginsight.config.ApiServerConfig;
import com.vmware.loginsight.config.ConfigWriter;
import com.vmware.loginsight.config.DistributedConfig;
import com.vmware.loginsight.config.IConfigSectionHandler;
import com.vmware.loginsight.daemon.protocol.commands.ApplyMembershipRequest;

import java.io.File;
import java.lang.reflect.Field;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.util.Collections;
import java.util.List;

import org.apache.commons.codec.binary.Hex;
import org.apache.commons.lang3.SerializationUtils;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import play.libs.Json;
import stubs.DaemonStandIn;
import utils.validators.ScriptPackageValidator;

/**
 * Joining a second node (its own server process, daemon stand-in and configuration file, sharing
 * Cassandra), internal cluster actions and signed scripts, run here and forwarded over HTTPS.
 */
public class ClusterTest {
    /**
     * A single client serves every raw request in post, which need byte bodies and ports other
     * than TestApp's.
     */
    private static final HttpClient client = HttpClient.newHttpClient();
    /**
     * The temporary directory holds node 2's configuration, keystore and log, the signing key, and
     * one subdirectory per built script package.
     */
    private static Path dir;
    private static Process node2;
    private static int http2;
    private static int secure2;
    private static String admin;
    /** The shared server's sections this test changes, put back after it. */
    private static List<IConfigSectionHandler> masterConfig;
    /**
     * These are the trust store aliases before the tests; stopNode2 deletes any certificate not in
     * this list.
     */
    private static List<String> trustedBefore;

    @BeforeClass
    public static void startNodes() throws Exception {
        TestApp.serve();
        admin = "Bearer " + sessionOf(TestApp.ADMIN, TestApp.ADMIN_PASSWORD);
        // This captures the sections before the join adds a daemon and before the test rewrites
        // serverSecurePort, so stopNode2 can put them back.
        masterConfig = List.of(APIConfigManager.getInstance().getConfiguration(DistributedConfig.class),
                APIConfigManager.getInstance().getApiConfig());
        trustedBefore = Collections.list(CertificateProvider.getInstance().loadTrustStore().aliases());
        dir = Files.createTempDirectory("cluster-test");
        http2 = TestApp.freePort();
        secure2 = TestApp.freePort();
        int daemon2 = TestApp.freePort();
        Path config2 = dir.resolve("config2.xml");
        // Node 2's configuration sets only its secure port, so the two nodes do not contend for
        // the same one.
        Files.writeString(config2, "<config><ApiServerConfig>{\"serverSecurePort\":" + secure2 + "}</ApiServerConfig></config>");
        DaemonStandIn.start(config2.toString(), daemon2);
        // KEYSPACE is read by reflection, so node 2 uses the same Cassandra keyspace and sees the
        // same users and data.
        Field keyspace = TestApp.class.getDeclaredField("KEYSPACE");
        keyspace.setAccessible(true);
        // This uses the same Java and classpath as this JVM. The installation directory is the
        // parent of the package verification key, so node 2 checks scripts against the key
        // scriptPackage writes. pidfile.path is /dev/null, and output goes to node2.log in dir.
        node2 = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(), "-Xmx256m",
                "-cp", System.getProperty("java.class.path"), "-Dloginsight.config.file=" + config2,
                "-Dloginsight.daemon.port=" + daemon2, "-Dloginsight.cassandra.keyspace=" + keyspace.get(null),
                "-Dloginsight.installation.dir=" + new File(packageKey()).getParent(),
                "-Dloginsight.https.keystore=" + dir.resolve("keystore2.p12"), "-Dhttp.port=" + http2,
                "-Dplay.http.secret.key=cluster-test-secret-of-32-chars-or-more", "-Dpidfile.path=/dev/null",
                "play.core.server.ProdServerStart").redirectErrorStream(true).redirectOutput(dir.resolve("node2.log").toFile()).start();
        // This waits up to 120 × 500 ms = 60 s. An IOException means nothing is listening yet, and
        // any HTTP answer ends the wait. If the node never starts, the loop just ends and the
        // tests fail later.
        for (int i = 0; i < 120; i++) {
            try {
                post(http2, "/api/v2/deployment/waitUntilStarted", new byte[0], null);
                break;
            } catch (java.io.IOException e) {
                Thread.sleep(500);
            }
        }
    }

    @AfterClass
    public static void stopNode2() throws Exception {
        if (node2 != null) {
            node2.destroy();
        }
        APIController.setConfig(masterConfig);
        // This removes certificates trusted during the tests, such as node 2's certificate added
        // by the trusted-certificates call.
        for (String thumbprint : Collections.list(CertificateProvider.getInstance().loadTrustStore().aliases())) {
            if (!trustedBefore.contains(thumbprint)) {
                send("DELETE", "/api/v1/certificates/" + thumbprint, null, "Authorization", admin);
            }
        }
    }

    @Test
    public void aNodeJoinsWithTheTokenAndRunsScriptsForwardedToIt() throws Exception {
        // %s takes the token. TestApp.serve() returns this server's HTTP port, which node 2
        // contacts as master.
        String join = "{\"masterHost\":\"127.0.0.1\",\"masterPort\":" + TestApp.serve() + ",\"token\":\"%s\"}";
        // A wrong token is refused with 400 before node 2 joins.
        HttpResponse<byte[]> wrong = post(http2, "/api/v2/deployment/join", String.format(join, "wrong").getBytes(), admin);
        assertEquals(400, wrong.statusCode());

        HttpResponse<String> token = send("GET", "/api/v2/deployment/token", null, "Authorization", admin);
        assertEquals(200, token.statusCode());
        String joinToken = Json.parse(token.body()).get("token").asText();
        // This is the same join through the v1 path, now with the token the master issued.
        HttpResponse<byte[]> joined = post(http2, "/api/v1/deployment/join", String.format(join, joinToken).getBytes(), admin);
        assertEquals(new String(joined.body()), 200, joined.statusCode());
        JsonNode deploy = Json.parse(joined.body());
        // nodeToken identifies node 2 and is used later as the target of a forwarded script.
        assertEquals(2, deploy.get("nodeCount").asInt());
        String token2 = deploy.get("nodeToken").asText();
        // The master's own distributed configuration now lists both daemons.
        assertEquals(2, APIConfigManager.getInstance().getConfiguration(DistributedConfig.class).getDaemons().size());

        // Node 2 now seals sessions with the cluster's secret: its session is good on the master.
        HttpResponse<byte[]> login2 = post(http2, "/api/v1/sessions",
                "{\"username\":\"admin\",\"password\":\"Secret123!\",\"provider\":\"Local\"}".getBytes(), null);
        String session2 = "Bearer " + Json.parse(login2.body()).get("sessionId").asText();
        assertEquals(200, send("GET", "/api/v1/version", null, "Authorization", session2).statusCode());

        // The master forwards to node 2's secure port, trusting its certificate.
        ObjectNode api = ConfigWriter.SECTION_MAPPER.valueToTree(APIConfigManager.getInstance().getApiConfig());
        APIController.setConfig(ConfigWriter.SECTION_MAPPER.treeToValue(api.put("serverSecurePort", secure2), ApiServerConfig.class));
        // This fetches and trusts the certificate that node 2 presents on its secure port.
        assertEquals(200, send("POST", "/api/v2/trusted-certificates/host", "{\"hostname\":\"127.0.0.1\",\"port\":" + secure2
                + ",\"certificateProvider\":\"cluster\"}", "Authorization", admin).statusCode());
        byte[] script = scriptPackage(false);
        // The driver prints the greeting argument without its "greeting=" prefix, then its
        // parent's pid. "hi <this JVM's pid>" shows that the master runs the script from inside
        // this process.
        JsonNode local = Json.parse(post(TestApp.serve(), "/api/v1/scripts/nodes/local?greeting=hi", script, admin).body());
        assertEquals(0, local.get("exitCode").asInt());
        assertEquals("hi " + ProcessHandle.current().pid() + "\n", local.get("stdOut").asText());
        // The node token as path segment makes the master forward the package to node 2.
        HttpResponse<byte[]> forwarded = post(TestApp.serve(), "/api/v1/scripts/nodes/" + token2 + "?timeout=30", script, admin);
        assertEquals(new String(forwarded.body()), 200, forwarded.statusCode());
        // The output starts with a lone space because no greeting is passed. The pid is node 2's,
        // so the script ran under the child process.
        assertEquals(" " + node2.pid() + "\n", Json.parse(forwarded.body()).get("stdOut").asText());
    }

    @Test
    public void anAlteredScriptPackageIsRefused() throws Exception {
        // The manifest was changed after signing, so the signature check fails before anything
        // runs.
        HttpResponse<byte[]> altered = post(TestApp.serve(), "/api/v1/scripts/nodes/local", scriptPackage(true), admin);
        assertEquals(400, altered.statusCode());
        assertEquals("Invalid signature.", Json.parse(altered.body()).get("errorMessage").asText());
    }

    @Test
    public void internalActionsCheckAndRestartTheNode() throws Exception {
        String check = "{\"action\":\"check_node\"}";
        JsonNode before = Json.parse(send("POST", "/api/v1/internal/cluster/action", check, "Authorization", admin).body());
        assertEquals("RUNNING", before.get("status").asText());
        // The upper-case "RESTART" is accepted alongside the lower-case "check_node".
        assertEquals(200, send("POST", "/api/v1/internal/cluster/action", "{\"action\":\"RESTART\"}", "Authorization", admin).statusCode());
        JsonNode after = Json.parse(send("POST", "/api/v1/internal/cluster/action", check, "Authorization", admin).body());
        // A later servicesStartedAt shows that the restart really restarted the services.
        assertTrue(after.get("servicesStartedAt").asLong() > before.get("servicesStartedAt").asLong());

        HttpResponse<String> bad = send("POST", "/api/v1/internal/cluster/action", "{\"action\":\"reboot\"}", "Authorization", admin);
        assertEquals(400, bad.statusCode());
        assertTrue(bad.body().contains("Unsupported action: reboot"));
    }

    @Test
    public void aLegacyJoinIsRefusedWithoutToken() throws Exception {
        // This is a Java-serialized membership request with no token, sent without a session.
        ApplyMembershipRequest apply = new ApplyMembershipRequest().setHost("127.0.0.1").setPort(1).setApiPort(1);
        HttpResponse<byte[]> refused = post(TestApp.serve(), "/api/v2/internal/cluster/applyMembership", SerializationUtils.serialize(apply), null);
        assertEquals(400, refused.statusCode());
        assertEquals("The token is required.", new String(refused.body()));
    }

    private static HttpResponse<byte[]> post(int port, String path, byte[] body, String authorization) throws Exception {
        // The Content-Type is always application/octet-stream, even for JSON bodies; the
        // Authorization header is added only when one is given.
        HttpRequest.Builder request = HttpRequest.newBuilder(URI.create("http://127.0.0.1:" + port + path))
                .POST(HttpRequest.BodyPublishers.ofByteArray(body)).header("Content-Type", "application/octet-stream");
        if (authorization != null) {
            request.header("Authorization", authorization);
        }
        return client.send(request.build(), HttpResponse.BodyHandlers.ofByteArray());
    }

    private static String packageKey() {
        // This is the path inside the installation where the server looks for the public key that
        // verifies script packages.
        return FileManager.getUnsafeLocationInApplication(IInstallationNames.PACKAGE_VERIFICATION_KEY);
    }

    /** A script package signed with a key whose public half the server verifies with. */
    private static byte[] scriptPackage(boolean altered) throws Exception {
        // Each call gets its own directory, so the plain and altered packages do not overwrite
        // each other.
        Path pkg = Files.createTempDirectory(dir, "script");
        Path signingKey = dir.resolve("signing.pem");
        // The RSA key pair is made once per run. Its public half goes to packageKey, whose
        // directory may not exist yet, and both nodes share it through the installation directory.
        if (!Files.exists(signingKey)) {
            Files.createDirectories(Path.of(packageKey()).getParent());
            run(dir, "openssl", "genpkey", "-algorithm", "RSA", "-out", signingKey.toString());
            run(dir, "openssl", "pkey", "-in", signingKey.toString(), "-pubout", "-out", packageKey());
        }
        Path driver = Files.writeString(pkg.resolve("driver"), "#!/bin/sh\necho \"${1#greeting=} $PPID\"\n");
        driver.toFile().setExecutable(true);
        // The manifest lists the driver's SHA-1 hex digest under CHECKSUMS, so changing the driver
        // after this would break the checksum.
        String sha1 = Hex.encodeHexString(MessageDigest.getInstance("SHA-1").digest(Files.readAllBytes(driver)));
        String manifestName = constant("MANIFEST_FILE_NAME");
        Path manifest = Files.writeString(pkg.resolve(manifestName),
                "{\"NAME\":\"greet\",\"CHECKSUMS\":[{\"FILE_NAME\":\"driver\",\"CHECKSUM\":\"" + sha1 + "\"}]}");
        // openssl signs the manifest's SHA-1 digest with the private key. The raw signature is
        // hex-encoded into the certificate file in "SHA1(name)= hex" form.
        run(pkg, "openssl", "dgst", "-sha1", "-sign", signingKey.toString(), "-out", "signature", manifestName);
        String signature = Hex.encodeHexString(Files.readAllBytes(pkg.resolve("signature")));
        Files.writeString(pkg.resolve(constant("CERT_FILE")), "SHA1(" + manifestName + ")= " + signature + "\n");
        // The change happens after signing, so the certificate no longer matches the manifest.
        if (altered) {
            Files.writeString(manifest, Files.readString(manifest).replace("greet", "other"));
        }
        run(pkg, "tar", "czf", "package.tgz", "driver", manifestName, constant("CERT_FILE"));
        return Files.readAllBytes(pkg.resolve("package.tgz"));
    }

    /**
     * This reads a private static String of ScriptPackageValidator, so the package's file names
     * always match the ones the validator expects.
     */
    private static String constant(String name) throws Exception {
        Field field = ScriptPackageValidator.class.getDeclaredField(name);
        field.setAccessible(true);
        return (String) field.get(null);
    }

    private static void run(Path workDir, String... command) throws Exception {
        // Standard error is merged and all output discarded; the assertion message is the command,
        // and any non-zero exit fails the test.
        assertEquals(List.of(command).toString(), 0, new ProcessBuilder(command).directory(workDir.toFile())
                .redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start().waitFor());
    }
}
