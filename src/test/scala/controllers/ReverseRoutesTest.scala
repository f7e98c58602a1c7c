/*
 * Checks that reverse routers give the expected HTTP method and URL by comparing each Call with
 * literal strings. The tests cover joining a prefix with and without a trailing slash, path
 * escaping, and leaving out query parameters that equal their defaults, for v1, agent and v2
 * routers.
 */
package controllers

import java.util.UUID

import org.junit.Assert.assertEquals
import org.junit.Test
import play.api.mvc.Call

class ReverseRoutesTest {

  private def check(call: Call, method: String, url: String): Unit = {
    // The method is compared first, so a wrong verb fails before the URL is checked.
    assertEquals(method, call.method)
    assertEquals(url, call.url)
  }

  @Test
  def v1AndAgentRoutersBuildPathsAndOmitDefaultQueries(): Unit = {
    val users = new ReverseUsersController("/")
    val id = UUID.fromString("00000000-0000-0000-0000-000000000001")
    check(users.updatePassword(id), "PATCH", s"/api/v1/users/$id/password")
    check(users.getAll("local", showDetails = false), "GET", "/api/v1/users?type=local")
    check(new agents.ReverseAgentsController("/app").deleteAgentsGroup("ops", "ns"), "DELETE", "/app/api/v1/agent/groups/ns/ops")
    // The test expects an empty namespace to drop its segment, so the URL ends at "/groups/ops".
    check(new agents.ReverseAgentsController("/app").deleteAgentsGroup("ops", ""), "DELETE", "/app/api/v1/agent/groups/ops")
  }

  @Test
  def v2RoutersMirrorTheJavaScriptRoutes(): Unit = {
    // This also checks that the "/" default prefix adds no extra slash.
    check(v2.routes.VSphereController.updateConfiguration("vc 1", showDetails = true), "PUT", "/api/v2/vsphere/vc%201?showDetails=true")
    check(v2.routes.AlertsController.getAlertHistoryRecords("a1", 5, 0L), "GET", "/api/v2/alerts/a1/history?limit=5")
    check(v2.routes.TrustedCertificatesController.getTrustedCertificates(), "GET", "/api/v1/certificates")
    check(v2.routes.ScheduledReportsController.deleteScheduledReport("r/1"), "DELETE", "/api/v2/reports/r%2F1")
  }
}
