/*
 * Exercises user, role, capability, data set and directory group administration through the HTTP
 * API of the shared server. bootstrap starts that server once through TestApp.serve and keeps an
 * admin session id; tests then send requests through call, which adds the bearer header, or admin,
 * which also asserts the status and parses the JSON answer. user and role create records as the
 * admin and return their ids, which later requests put into paths and bodies. The server and its
 * keyspace serve the whole run, so records from one test stay visible to the others, and most
 * listing checks look for a contained name rather than a whole list.
 */
package controllers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static controllers.TestApp.login;
import static controllers.TestApp.send;
import static controllers.TestApp.sessionOf;

import com.fasterxml.jackson.databind.JsonNode;
import com.vmware.loginsight.database.dao.RBACUserDAO;

import java.net.http.HttpResponse;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

import play.libs.Json;

/**
 * Users, user settings, roles, data sets and directory groups, over HTTP against the real application.
 */
public class RBACTest {
    /**
     * Session id of the bootstrapped admin, set once by bootstrap before any test runs and sent by
     * admin with every request.
     */
    private static String admin;

    /**
     * Runs once per class; serve starts the server only on its first call in the run, so later
     * classes reuse it and its admin account.
     */
    @BeforeClass
    public static void bootstrap() throws Exception {
        TestApp.serve();
        admin = sessionOf(TestApp.ADMIN, TestApp.ADMIN_PASSWORD);
    }

    /**
     * session is the raw id and the Bearer prefix is added here; the response comes back unchecked
     * so tests can assert refusals such as 401 or 403.
     */
    private static HttpResponse<String> call(String session, String method, String path, String body) throws Exception {
        return send(method, path, body, "Authorization", "Bearer " + session);
    }

    /** The JSON answer of an admin call, checking its status. */
    private static JsonNode admin(int status, String method, String path, String body) throws Exception {
        HttpResponse<String> response = call(admin, method, path, body);
        // The body is the failure message, so a wrong status shows what the server answered.
        assertEquals(response.body(), status, response.statusCode());
        // An empty body gives null rather than a parse error.
        return response.body().isEmpty() ? null : Json.parse(response.body());
    }

    /**
     * Creates a local user with a fixed password and an email built from the name, expecting 201,
     * and returns the new id. A null roleId still sends the field, as an empty array: user("sam",
     * null) posts roleIds as [].
     */
    private static String user(String name, String roleId) throws Exception {
        return admin(201, "POST", "/api/v1/users", "{\"userName\":\"" + name + "\",\"password\":\"Pass1234!\","
                + "\"email\":\"" + name + "@example.com\",\"roleIds\":[" + (roleId == null ? "" : "\"" + roleId + "\"") + "]}")
                .get("id").asText();
    }

    /**
     * Creates a role with only a name, expecting 201, and returns its id.
     */
    private static String role(String name) throws Exception {
        return admin(201, "POST", "/api/v1/roles", "{\"name\":\"" + name + "\"}").get("id").asText();
    }

    @Test
    public void usersAreCreatedListedUpdatedAndDeleted() throws Exception {
        // The role is given at creation so the detailed listing can be checked for its name.
        String roleId = role("Users job");
        String id = user("ursula", roleId);
        JsonNode listed = admin(200, "GET", "/api/v1/users?showDetails=true", null).get("users");
        assertTrue(listed.toString().contains("\"name\":\"Users job\""));
        // A directory user is made directly through the DAO rather than over HTTP, giving the type
        // filter below a non-local user to separate.
        new RBACUserDAO().getOrCreateDirectoryUser("ActiveDirectory", "erin@corp.example", List.of());
        String directory = admin(200, "GET", "/api/v1/users?type=ActiveDirectory", null).toString();
        String local = admin(200, "GET", "/api/v1/users?type=Local", null).toString();
        // Each type filter must include its own user and exclude the other kind.
        assertTrue(directory.contains("erin@corp.example") && !directory.contains("ursula"));
        assertTrue(local.contains("ursula") && !local.contains("erin@corp.example"));
        // With no type filter both kinds are listed.
        assertTrue(listed.toString().contains("ursula") && admin(200, "GET", "/api/v1/users", null).toString().contains("erin@"));
        assertEquals("ursula@example.com", admin(200, "GET", "/api/v1/users/" + id, null).get("email").asText());

        // roleIds in the PATCH replaces the list, so an empty array drops the role given at
        // creation, as the size check shows.
        JsonNode updated = admin(200, "PATCH", "/api/v1/users/" + id, "{\"email\":\"u@example.com\",\"roleIds\":[]}");
        assertEquals("u@example.com", updated.get("email").asText());
        assertEquals(0, updated.get("roleIds").size());
        // After the change the old password must give 401 and the new one 200, proving it reached
        // login.
        admin(200, "PATCH", "/api/v1/users/" + id + "/password", "{\"password\":\"Changed123!\"}");
        assertEquals(401, login("ursula", "Pass1234!").statusCode());
        assertEquals(200, login("ursula", "Changed123!").statusCode());
        // Deleting and then reading the same id must give 404.
        admin(200, "DELETE", "/api/v1/users/" + id, null);
        admin(404, "GET", "/api/v1/users/" + id, null);
    }

    @Test
    public void aUserReadsAndChangesTheirOwnSettings() throws Exception {
        // A user with no role still reaches the self settings endpoints with their own session.
        user("sam", null);
        String sam = sessionOf("sam", "Pass1234!");
        assertEquals("sam", Json.parse(call(sam, "GET", "/api/v2/users/self/settings", null).body()).get("userName").asText());
        // One PATCH changes both email and password; the new password is then proved by a
        // successful login.
        HttpResponse<String> changed = call(sam, "PATCH", "/api/v2/users/self/settings",
                "{\"email\":\"sam2@example.com\",\"password\":\"Sam2Pass!\"}");
        assertEquals("sam2@example.com", Json.parse(changed.body()).get("email").asText());
        assertEquals(200, login("sam", "Sam2Pass!").statusCode());
    }

    @Test
    public void aRoleGrantsItsCapabilitiesToItsUsers() throws Exception {
        String roleId = role("Auditors");
        String userId = user("rita", null);
        // Members are edited with an add array of user ids; the listing then holds this user
        // first.
        admin(200, "PATCH", "/api/v1/roles/" + roleId + "/users", "{\"add\":[\"" + userId + "\"]}");
        assertEquals(userId, admin(200, "GET", "/api/v1/roles/" + roleId + "/users", null).get("users").get(0).get("id").asText());
        String rita = sessionOf("rita", "Pass1234!");
        // Membership alone grants nothing yet: a role with no capability cannot even list roles.
        assertEquals(403, call(rita, "GET", "/api/v1/roles", null).statusCode());

        // PUT sets the capability list as a whole; ACCESS_CONTROL with VIEW lets the user read
        // roles but, as the next line shows, not create one.
        admin(200, "PUT", "/api/v1/roles/" + roleId + "/capabilities",
                "{\"capabilities\":[{\"permission\":\"ACCESS_CONTROL\",\"access\":\"VIEW\"}]}");
        assertEquals(200, call(rita, "GET", "/api/v1/roles", null).statusCode());
        assertEquals(403, call(rita, "POST", "/api/v1/roles", "{\"name\":\"x\"}").statusCode());
        // Starting from ACCESS_CONTROL VIEW, adding ACCESS_CONTROL EDIT and ALERTS VIEW and
        // removing EXPORT, which was never held, leaves two entries, so EDIT takes the place of
        // VIEW for the same permission instead of sitting beside it.
        JsonNode capabilities = admin(200, "PATCH", "/api/v1/roles/" + roleId + "/capabilities",
                "{\"add\":[{\"permission\":\"ACCESS_CONTROL\",\"access\":\"EDIT\"},{\"permission\":\"ALERTS\",\"access\":\"VIEW\"}],"
                + "\"remove\":[{\"permission\":\"EXPORT\"}]}").get("capabilities");
        assertEquals(2, capabilities.size());
        // With EDIT, creating a role now succeeds.
        assertEquals(201, call(rita, "POST", "/api/v1/roles", "{\"name\":\"Rita's\"}").statusCode());
        // Removal names only the permission, so ACCESS_CONTROL goes whatever its access and
        // reading roles is forbidden again.
        admin(200, "PATCH", "/api/v1/roles/" + roleId + "/capabilities", "{\"remove\":[{\"permission\":\"ACCESS_CONTROL\"}]}");
        assertEquals(403, call(rita, "GET", "/api/v1/roles", null).statusCode());

        // PATCH on the role itself answers the updated role.
        assertEquals("audit", admin(200, "PATCH", "/api/v1/roles/" + roleId, "{\"description\":\"audit\"}").get("description").asText());
        // Removing the only member empties the list; deleting the role then makes it answer 404.
        admin(200, "PATCH", "/api/v1/roles/" + roleId + "/users", "{\"remove\":[\"" + userId + "\"]}");
        assertEquals(0, admin(200, "GET", "/api/v1/roles/" + roleId + "/users", null).get("users").size());
        admin(200, "DELETE", "/api/v1/roles/" + roleId, null);
        admin(404, "GET", "/api/v1/roles/" + roleId, null);
    }

    @Test
    public void dataSetsAreKeptAndHeldByRoles() throws Exception {
        String body = "{\"name\":\"web\",\"description\":\"web servers\","
                + "\"filters\":[{\"field\":\"hostname\",\"operator\":\"CONTAINS\",\"values\":[\"web\"]}]}";
        // Creating a data set answers 201 with its id.
        String id = admin(201, "POST", "/api/v1/datasets", body).get("id").asText();
        // A PATCH naming only the description keeps the filters, so the first filter still holds
        // its single value.
        JsonNode updated = admin(200, "PATCH", "/api/v1/datasets/" + id, "{\"description\":\"web only\"}");
        assertEquals("[\"web\"]", updated.get("filters").get(0).get("values").toString());
        assertEquals("web only", admin(200, "GET", "/api/v1/datasets/" + id, null).get("description").asText());

        String roleId = role("Web team");
        // PUT assigns data sets by id; the PATCH removal answers the role's remaining data sets,
        // which is then none.
        admin(200, "PUT", "/api/v1/roles/" + roleId + "/datasets", "{\"dataSetIds\":[\"" + id + "\"]}");
        assertEquals(0, admin(200, "PATCH", "/api/v1/roles/" + roleId + "/datasets", "{\"remove\":[\"" + id + "\"]}")
                .get("dataSets").size());
        // Adding through PATCH restores the link, read back by the data set's name.
        admin(200, "PATCH", "/api/v1/roles/" + roleId + "/datasets", "{\"add\":[\"" + id + "\"]}");
        assertEquals("web", admin(200, "GET", "/api/v1/roles/" + roleId + "/datasets", null).get("dataSets").get(0).get("name").asText());
        // Deleting the data set also drops it from the role that held it, so the role's dataSetIds
        // come back empty.
        admin(200, "DELETE", "/api/v1/datasets/" + id, null);
        admin(404, "GET", "/api/v1/datasets/" + id, null);
        assertEquals(0, admin(200, "GET", "/api/v1/roles/" + roleId, null).get("dataSetIds").size());
    }

    @Test
    public void directoryGroupsHoldRoles() throws Exception {
        String roleId = role("Directory ops");
        // A group is created from provider, domain and name and is then addressed by those three
        // as path segments.
        admin(201, "POST", "/api/v1/user-groups", "{\"provider\":\"ActiveDirectory\",\"domain\":\"corp.example\",\"name\":\"ops\"}");
        String path = "/api/v1/user-groups/ActiveDirectory/corp.example/ops";
        // The body asks for a new name, yet the answer still says ops while roleIds is applied, as
        // the next read shows.
        JsonNode updated = admin(200, "PATCH", path, "{\"name\":\"other\",\"roleIds\":[\"" + roleId + "\"]}");
        assertEquals("ops", updated.get("name").asText());
        assertEquals(roleId, admin(200, "GET", path, null).get("roleIds").get(0).asText());
        // Listing by provider finds exactly one group under ActiveDirectory and none under the
        // other provider.
        assertEquals(1, admin(200, "GET", "/api/v1/user-groups/ActiveDirectory", null).get("userGroups").size());
        assertEquals(0, admin(200, "GET", "/api/v1/user-groups/VIDM", null).get("userGroups").size());
        // The unfiltered listing holds the domain as well.
        assertTrue(admin(200, "GET", "/api/v1/user-groups", null).toString().contains("corp.example"));
        admin(200, "DELETE", path, null);
        admin(404, "GET", path, null);
    }

    @Test
    public void unknownIdsTakenNamesUnknownCapabilitiesAndMissingFieldsAreRefused() throws Exception {
        // A random UUID with a leading slash so it can be appended to collection paths; it matches
        // no stored record.
        String unknown = "/" + java.util.UUID.randomUUID();
        // Each unknown target answers 404, whatever the body; the group path names an unknown
        // provider, domain and name.
        admin(404, "PATCH", "/api/v1/users" + unknown + "/password", "{\"password\":\"x\"}");
        admin(404, "PATCH", "/api/v1/roles" + unknown + "/capabilities", "{\"add\":[]}");
        admin(404, "DELETE", "/api/v1/datasets" + unknown, null);
        admin(404, "PATCH", "/api/v1/user-groups/AD/x/y", "{}");
        // An unknown role id inside an otherwise valid user is also 404; substring(1) drops the
        // slash.
        admin(404, "POST", "/api/v1/users", "{\"userName\":\"nobody\",\"password\":\"x\",\"roleIds\":[\"" + unknown.substring(1) + "\"]}");

        user("taken", null);
        // A second user with the same userName conflicts with 409.
        admin(409, "POST", "/api/v1/users", "{\"userName\":\"taken\",\"password\":\"Other123!\"}");
        String roleId = role("Strict");
        // An unknown permission name is a 400 field error.
        JsonNode unknownCapability = admin(400, "PUT", "/api/v1/roles/" + roleId + "/capabilities",
                "{\"capabilities\":[{\"permission\":\"EVERYTHING\",\"access\":\"EDIT\"}]}");
        assertEquals("FIELD_ERROR", unknownCapability.get("errorCode").asText());
        // A user without a password is refused, and errorDetails names the missing field.
        assertEquals("password", admin(400, "POST", "/api/v1/users", "{\"userName\":\"nopass\"}").get("errorDetails").get("field").asText());
        // A filter with a field but no operator or values is refused.
        admin(400, "POST", "/api/v1/datasets", "{\"name\":\"x\",\"filters\":[{\"field\":\"hostname\"}]}");
        // A group without a domain is refused.
        admin(400, "POST", "/api/v1/user-groups", "{\"provider\":\"ActiveDirectory\",\"name\":\"ops\"}");
    }
}
