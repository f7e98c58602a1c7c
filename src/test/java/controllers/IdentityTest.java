/*
 * Exercises authentication providers and two settings through the application. An UnboundID
 * in-memory directory on an ephemeral loopback port answers the ad routes, IdentityStandIn on a
 * free port answers the vidm and vidb routes, and a temporary directory receives the salt minion
 * configuration. The class setup starts these servers, records their ports and logs in as admin.
 * call sends every request with that bearer token, and ad and identity build bodies that point at
 * the recorded ports.
 */
package controllers;

import static controllers.TestApp.send;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;
import com.unboundid.ldap.listener.InMemoryDirectoryServer;
import com.unboundid.ldap.listener.InMemoryDirectoryServerConfig;
import com.unboundid.ldap.listener.InMemoryListenerConfig;
import com.vmware.loginsight.api.providers.salt.SaltMinionProvider;

import java.net.InetAddress;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.BeforeClass;
import org.junit.Test;

import play.libs.Json;
import stubs.IdentityStandIn;

/**
 * Active Directory (UnboundID's in-memory directory), VIDM and VIDB (the identity stand-in), the
 * salt minion and phone home, over HTTP against the real application.
 */
public class IdentityTest {
    private static String admin;
    private static int ldapPort;
    private static int identityPort;

    @BeforeClass
    public static void start() throws Exception {
        TestApp.serve();
        admin = "Bearer " + TestApp.sessionOf(TestApp.ADMIN, TestApp.ADMIN_PASSWORD);
        InMemoryDirectoryServerConfig config = new InMemoryDirectoryServerConfig("dc=corp,dc=example");
        // With no schema, the directory accepts attributes such as sAMAccountName and memberOf on
        // plain person entries without defining them.
        config.setSchema(null);
        config.setListenerConfigs(InMemoryListenerConfig.createLDAPConfig("ldap", InetAddress.getLoopbackAddress(), 0, null));
        InMemoryDirectoryServer ldap = new InMemoryDirectoryServer(config);
        ldap.add("dn: dc=corp,dc=example", "objectClass: domain", "dc: corp");
        ldap.add("dn: cn=binder,dc=corp,dc=example", "objectClass: person", "cn: binder", "sn: b", "userPassword: Bind123!");
        // alice logs in by her sAMAccountName, and her memberOf value names the Auditors group
        // that the ad test maps to a role.
        ldap.add("dn: cn=Alice Doe,dc=corp,dc=example", "objectClass: person", "cn: Alice Doe", "sn: Doe",
                "sAMAccountName: alice", "userPassword: Alice123!", "memberOf: cn=Auditors,dc=corp,dc=example");
        ldap.startListening();
        ldapPort = ldap.getListenPort();
        identityPort = TestApp.freePort();
        // Started with tenant acme, the li-client client id and a secret. identity bodies with
        // another tenant or secret are what the failure cases send.
        IdentityStandIn.start(identityPort, "acme", "li-client", "s3cret");
    }

    private static HttpResponse<String> call(String method, String path, String body) throws Exception {
        return send(method, path, body, "Authorization", admin);
    }

    private static String ad(String password) {
        // Binds as cn=binder with the given password, so passing a wrong one makes the directory
        // bind fail.
        return "{\"enableAD\":true,\"domain\":\"corp.example\",\"username\":\"cn=binder,dc=corp,dc=example\",\"password\":\""
                + password + "\",\"servers\":[\"127.0.0.1\"],\"port\":" + ldapPort + "}";
    }

    private static String identity(String tenant, String secret) {
        return "{\"enabled\":true,\"hostname\":\"http://127.0.0.1\",\"port\":" + identityPort + ",\"tenant\":\"" + tenant
                + "\",\"username\":\"li-client\",\"password\":\"" + secret + "\"}";
    }

    private static String errorOf(HttpResponse<String> result) {
        return Json.parse(result.body()).get("errorMessage").asText();
    }

    @Test
    public void activeDirectoryIsTestedSavedAndSignsItsUsersIn() throws Exception {
        assertEquals(200, call("POST", "/api/v1/ad/test", ad("Bind123!")).statusCode());
        assertEquals(200, call("POST", "/api/v1/ad", ad("Bind123!")).statusCode());
        JsonNode stored = Json.parse(call("GET", "/api/v1/ad", null).body());
        assertEquals("corp.example", stored.get("domain").asText());
        assertFalse(stored.has("password"));

        // Creates a role that may only view authentication configuration and maps the directory
        // group Auditors to it. alice, a member of that group, can then log in with provider
        // ActiveDirectory and read the ad configuration, but saving it is refused with 403.
        String roleId = Json.parse(call("POST", "/api/v1/roles", "{\"name\":\"AD auditors\"}").body()).get("id").asText();
        call("PUT", "/api/v1/roles/" + roleId + "/capabilities",
                "{\"capabilities\":[{\"permission\":\"AUTHENTICATION_CONFIG\",\"access\":\"VIEW\"}]}");
        assertEquals(201, call("POST", "/api/v1/user-groups", "{\"provider\":\"ActiveDirectory\",\"domain\":\"corp.example\","
                + "\"name\":\"Auditors\",\"roleIds\":[\"" + roleId + "\"]}").statusCode());
        HttpResponse<String> login = send("POST", "/api/v1/sessions", "{\"username\":\"alice\",\"password\":\"Alice123!\",\"provider\":\"ActiveDirectory\"}");
        assertEquals(200, login.statusCode());
        String session = "Bearer " + Json.parse(login.body()).get("sessionId").asText();
        assertEquals(200, send("GET", "/api/v1/ad", null, "Authorization", session).statusCode());
        assertEquals(403, send("POST", "/api/v1/ad", ad("Bind123!"), "Authorization", session).statusCode());
        assertEquals(401, send("POST", "/api/v1/sessions", "{\"username\":\"alice\",\"password\":\"wrong\",\"provider\":\"ActiveDirectory\"}").statusCode());
        call("DELETE", "/api/v1/user-groups/ActiveDirectory/corp.example/Auditors", null); // the groups are shared with RBACTest
    }

    @Test
    public void vidmIsTestedConfiguredAndReportsItsState() throws Exception {
        assertEquals(200, call("POST", "/api/v1/vidm/test", identity("acme", "s3cret")).statusCode());
        assertEquals(200, call("POST", "/api/v1/vidm/config", identity("acme", "s3cret")).statusCode());
        JsonNode stored = Json.parse(call("GET", "/api/v1/vidm", null).body());
        assertEquals("acme", stored.get("tenant").asText());
        assertFalse(stored.has("password"));
        assertEquals("CONNECTED", Json.parse(call("GET", "/api/v1/vidm/status", null).body()).get("state").asText());
        assertEquals("CONNECTED", Json.parse(call("GET", "/api/v1/vidm/state", null).body()).get("state").asText());
    }

    @Test
    public void vidbTestAnswersTheServersStatusAndConfigureAnswersTheStoredConfiguration() throws Exception {
        // vidb is sent an empty secret. The test route answers 200 for tenant acme and 404 for
        // tenant other, and the POST answer must equal what GET returns afterwards.
        assertEquals(200, call("POST", "/api/v2/vidb/test", identity("acme", "")).statusCode());
        assertEquals(404, call("POST", "/api/v2/vidb/test", identity("other", "")).statusCode());
        JsonNode stored = Json.parse(call("POST", "/api/v2/vidb", identity("acme", "")).body());
        assertEquals(identityPort, stored.get("port").asInt());
        assertEquals(stored, Json.parse(call("GET", "/api/v2/vidb", null).body()));
    }

    @Test
    public void saltMinionConfigurationIsWrittenReadBackAndDeletedWithARestartEach() throws Exception {
        Path dir = Files.createTempDirectory("salt");
        // Points the provider at a temporary directory and a restart command that appends one line
        // to a restarts file per run, so the line count tells how many restarts happened.
        SaltMinionProvider.getInstance().setSettings(dir.toString(), "echo restarted >> " + dir.resolve("restarts"));
        JsonNode written = Json.parse(call("POST", "/api/v2/salt", "{\"master\":\"salt.example\",\"minionId\":\"li-1\"}").body());
        assertEquals("salt.example", written.get("master").asText());
        assertEquals("master: salt.example\nid: li-1\n", Files.readString(dir.resolve("loginsight.conf")));
        assertEquals(written, Json.parse(call("GET", "/api/v2/salt", null).body()));
        // A master value with an embedded newline would add its own id line to the file, so it is
        // refused with 400.
        assertEquals(400, call("POST", "/api/v2/salt", "{\"master\":\"x\\nid: other\"}").statusCode());
        assertEquals(200, call("DELETE", "/api/v2/salt", null).statusCode());
        assertEquals(404, call("DELETE", "/api/v2/salt", null).statusCode());
        // Two restarts: one after the write and one after the first DELETE. The refused POST and
        // the second DELETE, answered 404, add none.
        assertEquals(2, Files.readAllLines(dir.resolve("restarts")).size());
    }

    @Test
    public void phoneHomeSettingIsKept() throws Exception {
        // Expects ceip on at first. This test leaves it off, and an empty body is refused with
        // 400.
        assertTrue(Json.parse(call("GET", "/api/v1/ceip", null).body()).get("enabled").asBoolean());
        assertEquals(200, call("PUT", "/api/v1/ceip", "{\"enabled\":false}").statusCode());
        assertFalse(Json.parse(call("GET", "/api/v1/ceip", null).body()).get("enabled").asBoolean());
        assertEquals(400, call("PUT", "/api/v1/ceip", "{}").statusCode());
    }

    @Test
    public void badBindWrongSecretAndMissingFieldsAnswerTheReason() throws Exception {
        HttpResponse<String> badBind = call("POST", "/api/v1/ad/test", ad("wrong"));
        assertEquals(400, badBind.statusCode());
        // The directory refuses the bind with the wrong password, and that reason reaches
        // errorMessage.
        assertTrue(errorOf(badBind), errorOf(badBind).contains("Unable to bind to the directory"));
        HttpResponse<String> wrongSecret = call("POST", "/api/v1/vidm/test", identity("acme", "wrong"));
        assertEquals(400, wrongSecret.statusCode());
        // A wrong client secret is answered 400, with the identity server's invalid_client error
        // in the message.
        assertTrue(errorOf(wrongSecret), errorOf(wrongSecret).contains("invalid_client"));
        assertEquals("hostname is required.", errorOf(call("POST", "/api/v2/vidb/test", "{\"tenant\":\"acme\"}")));
    }
}
