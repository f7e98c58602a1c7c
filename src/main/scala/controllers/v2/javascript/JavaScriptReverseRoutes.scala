/*
 * Builds, per controller, the JavaScript source of client functions that turn arguments into an
 * HTTP method and URL for that controller's routes. Each Reverse class holds a by-name prefix.
 * Every route method reads the prefix, asks _defaultPrefix whether a slash is needed, and splices
 * both into a JavaScript string literal, followed by the route's fixed path. Path arguments pass
 * through the matching PathBindable's JavaScript unbinder and then encodeURIComponent. Optional
 * query arguments pass through the QueryStringBindable unbinder into Play's _qS helper. The
 * finished text is paired with the action's qualified name in a JavaScriptReverseRoute, for Play's
 * JavaScript reverse router to render.
 */
import play.api.routing.JavaScriptReverseRoute
import play.api.mvc.{ QueryStringBindable, PathBindable }
import play.core.routing.ReverseRouteContext


package controllers.v2.javascript {
  import ReverseRouteContext.empty

  /**
   * Because _prefix is by-name, every route access evaluates it again, twice per route: once for
   * the literal and once inside _defaultPrefix. A prefix that changes between accesses only
   * affects routes built afterwards.
   */
  class ReverseVSphereController(_prefix: => String) {

    /**
     * Returns the separator placed between prefix and path. With prefix "/" it yields "", so
     * addConfiguration's URL is "/api/v2/vsphere". With prefix "/app" it yields "/", giving
     * "/app/api/v2/vsphere". An empty prefix also yields "/", since "" does not end with a slash.
     */
    def _defaultPrefix: String = {
      if (_prefix.endsWith("/")) "" else "/"
    }

  
    /**
     * Being a def, each access rebuilds the route and its text. The JavaScript function takes one
     * optional showDetails argument. When that argument is null or undefined (the loose == null
     * test matches both), the array holds null in its place, so no showDetails pair is sent and
     * the POST goes to the bare path.
     */
    def addConfiguration: JavaScriptReverseRoute = JavaScriptReverseRoute(
      "controllers.v2.VSphereController.addConfiguration",
      """
        function(showDetails0) {
          return _wA({method:"POST", url:"""" + _prefix + { _defaultPrefix } + """" + "api/v2/vsphere" + _qS([(showDetails0 == null ? null : (""" + implicitly[QueryStringBindable[Boolean]].javascriptUnbind + """)("showDetails", showDetails0))])})
        }
      """
    )
  
    /**
     * The hostname goes through the String path unbinder, and whatever that returns is
     * percent-encoded. A result of "vc 1/a" therefore becomes "vc%201%2Fa" and stays a single
     * segment after "api/v2/vsphere/". showDetails is handled as in addConfiguration.
     */
    def updateConfiguration: JavaScriptReverseRoute = JavaScriptReverseRoute(
      "controllers.v2.VSphereController.updateConfiguration",
      """
        function(vcHostname0,showDetails1) {
        
          if (true) {
            return _wA({method:"PUT", url:"""" + _prefix + { _defaultPrefix } + """" + "api/v2/vsphere/" + encodeURIComponent((""" + implicitly[PathBindable[String]].javascriptUnbind + """)("vcHostname", vcHostname0)) + _qS([(showDetails1 == null ? null : (""" + implicitly[QueryStringBindable[Boolean]].javascriptUnbind + """)("showDetails", showDetails1))])})
          }
        
        }
      """
    )
  
  }

  /**
   * GET and POST share the one path "api/v2/vidb", so the method in the returned object is all
   * that tells getConfig and config apart.
   */
  class ReverseVIDBConfigurationController(_prefix: => String) {

    /**
     * Same slash rule as every class here; each class keeps its own copy, bound to its own prefix.
     */
    def _defaultPrefix: String = {
      if (_prefix.endsWith("/")) "" else "/"
    }

  
    /**
     * Takes no arguments, so once the prefix is known the URL is fixed: prefix "/" gives GET
     * "/api/v2/vidb".
     */
    def getConfig: JavaScriptReverseRoute = JavaScriptReverseRoute(
      "controllers.v2.VIDBConfigurationController.getConfig",
      """
        function() {
          return _wA({method:"GET", url:"""" + _prefix + { _defaultPrefix } + """" + "api/v2/vidb"})
        }
      """
    )
  
    def config: JavaScriptReverseRoute = JavaScriptReverseRoute(
      "controllers.v2.VIDBConfigurationController.config",
      """
        function() {
          return _wA({method:"POST", url:"""" + _prefix + { _defaultPrefix } + """" + "api/v2/vidb"})
        }
      """
    )
  
    /**
     * Targets the fixed "test" child of the same path, "/api/v2/vidb/test" under prefix "/".
     */
    def testConnection: JavaScriptReverseRoute = JavaScriptReverseRoute(
      "controllers.v2.VIDBConfigurationController.testConnection",
      """
        function() {
          return _wA({method:"POST", url:"""" + _prefix + { _defaultPrefix } + """" + "api/v2/vidb/test"})
        }
      """
    )
  
  }

  /**
   * Both routes address the fixed "self" segment, so no user identifier is ever passed in from the
   * client.
   */
  class ReverseUserSettingsController(_prefix: => String) {

    def _defaultPrefix: String = {
      if (_prefix.endsWith("/")) "" else "/"
    }

  
    /**
     * With showDetails0 = true, the query array holds one entry, built by the Boolean unbinder
     * from the key "showDetails" and that value. With no argument the array is [null], and the URL
     * is the bare settings path.
     */
    def getUserSettings: JavaScriptReverseRoute = JavaScriptReverseRoute(
      "controllers.v2.UserSettingsController.getUserSettings",
      """
        function(showDetails0) {
          return _wA({method:"GET", url:"""" + _prefix + { _defaultPrefix } + """" + "api/v2/users/self/settings" + _qS([(showDetails0 == null ? null : (""" + implicitly[QueryStringBindable[Boolean]].javascriptUnbind + """)("showDetails", showDetails0))])})
        }
      """
    )
  
    /**
     * Uses PATCH and takes no arguments; the function supplies only method and URL, never a body.
     */
    def updateUserSettings: JavaScriptReverseRoute = JavaScriptReverseRoute(
      "controllers.v2.UserSettingsController.updateUserSettings",
      """
        function() {
          return _wA({method:"PATCH", url:"""" + _prefix + { _defaultPrefix } + """" + "api/v2/users/self/settings"})
        }
      """
    )
  
  }

  /**
   * The routes share the "api/v2/reports" stem. Fixed children such as "test" and
   * "batch-subscribe" are literal paths, while the id routes append one encoded segment.
   */
  class ReverseScheduledReportsController(_prefix: => String) {

    def _defaultPrefix: String = {
      if (_prefix.endsWith("/")) "" else "/"
    }

  
    /**
     * The id passes through the String path unbinder and then encodeURIComponent. If the unbinder
     * returns it unchanged, an id of "a b" yields "/api/v2/reports/a%20b" under prefix "/".
     */
    def deleteScheduledReport: JavaScriptReverseRoute = JavaScriptReverseRoute(
      "controllers.v2.ScheduledReportsController.deleteScheduledReport",
      """
        function(id0) {
          return _wA({method:"DELETE", url:"""" + _prefix + { _defaultPrefix } + """" + "api/v2/reports/" + encodeURIComponent((""" + implicitly[PathBindable[String]].javascriptUnbind + """)("id", id0))})
        }
      """
    )
  
    def testScheduledReport: JavaScriptReverseRoute = JavaScriptReverseRoute(
      "controllers.v2.ScheduledReportsController.testScheduledReport",
      """
        function() {
          return _wA({method:"POST", url:"""" + _prefix + { _defaultPrefix } + """" + "api/v2/reports/test"})
        }
      """
    )
  
    /**
     * PATCH on the fixed "batch-subscribe" child; no arguments, so the URL depends on the prefix
     * alone.
     */
    def batchSubscribe: JavaScriptReverseRoute = JavaScriptReverseRoute(
      "controllers.v2.ScheduledReportsController.batchSubscribe",
      """
        function() {
          return _wA({method:"PATCH", url:"""" + _prefix + { _defaultPrefix } + """" + "api/v2/reports/batch-subscribe"})
        }
      """
    )
  
    /**
     * Combines both argument kinds. The id becomes an encoded path segment, and showDetails, if
     * given, follows as a query string. For example, id "r1" with true under prefix "/" gives
     * "/api/v2/reports/r1" plus "?" and the unbound pair.
     */
    def getSpecificScheduledReport: JavaScriptReverseRoute = JavaScriptReverseRoute(
      "controllers.v2.ScheduledReportsController.getSpecificScheduledReport",
      """
        function(id0,showDetails1) {
          return _wA({method:"GET", url:"""" + _prefix + { _defaultPrefix } + """" + "api/v2/reports/" + encodeURIComponent((""" + implicitly[PathBindable[String]].javascriptUnbind + """)("id", id0)) + _qS([(showDetails1 == null ? null : (""" + implicitly[QueryStringBindable[Boolean]].javascriptUnbind + """)("showDetails", showDetails1))])})
        }
      """
    )
  
    /**
     * PATCH on the same id URL that getSpecificScheduledReport reads and deleteScheduledReport
     * removes; it accepts no showDetails.
     */
    def editScheduledReport: JavaScriptReverseRoute = JavaScriptReverseRoute(
      "controllers.v2.ScheduledReportsController.editScheduledReport",
      """
        function(id0) {
          return _wA({method:"PATCH", url:"""" + _prefix + { _defaultPrefix } + """" + "api/v2/reports/" + encodeURIComponent((""" + implicitly[PathBindable[String]].javascriptUnbind + """)("id", id0))})
        }
      """
    )
  
    def createScheduledReport: JavaScriptReverseRoute = JavaScriptReverseRoute(
      "controllers.v2.ScheduledReportsController.createScheduledReport",
      """
        function() {
          return _wA({method:"POST", url:"""" + _prefix + { _defaultPrefix } + """" + "api/v2/reports"})
        }
      """
    )
  
    /**
     * GET on the collection path that createScheduledReport posts to; showDetails is optional, as
     * elsewhere.
     */
    def getScheduledReports: JavaScriptReverseRoute = JavaScriptReverseRoute(
      "controllers.v2.ScheduledReportsController.getScheduledReports",
      """
        function(showDetails0) {
          return _wA({method:"GET", url:"""" + _prefix + { _defaultPrefix } + """" + "api/v2/reports" + _qS([(showDetails0 == null ? null : (""" + implicitly[QueryStringBindable[Boolean]].javascriptUnbind + """)("showDetails", showDetails0))])})
        }
      """
    )
  
  }

  /**
   * All three routes use the one path "api/v2/vrops" with the same optional showDetails query.
   * POST, PUT and PATCH alone select addConfiguration, replaceConfiguration or
   * updateConfiguration.
   */
  class ReverseVRopsController(_prefix: => String) {

    def _defaultPrefix: String = {
      if (_prefix.endsWith("/")) "" else "/"
    }

  
    def addConfiguration: JavaScriptReverseRoute = JavaScriptReverseRoute(
      "controllers.v2.VRopsController.addConfiguration",
      """
        function(showDetails0) {
          return _wA({method:"POST", url:"""" + _prefix + { _defaultPrefix } + """" + "api/v2/vrops" + _qS([(showDetails0 == null ? null : (""" + implicitly[QueryStringBindable[Boolean]].javascriptUnbind + """)("showDetails", showDetails0))])})
        }
      """
    )
  
    def replaceConfiguration: JavaScriptReverseRoute = JavaScriptReverseRoute(
      "controllers.v2.VRopsController.replaceConfiguration",
      """
        function(showDetails0) {
          return _wA({method:"PUT", url:"""" + _prefix + { _defaultPrefix } + """" + "api/v2/vrops" + _qS([(showDetails0 == null ? null : (""" + implicitly[QueryStringBindable[Boolean]].javascriptUnbind + """)("showDetails", showDetails0))])})
        }
      """
    )
  
    def updateConfiguration: JavaScriptReverseRoute = JavaScriptReverseRoute(
      "controllers.v2.VRopsController.updateConfiguration",
      """
        function(showDetails0) {
          return _wA({method:"PATCH", url:"""" + _prefix + { _defaultPrefix } + """" + "api/v2/vrops" + _qS([(showDetails0 == null ? null : (""" + implicitly[QueryStringBindable[Boolean]].javascriptUnbind + """)("showDetails", showDetails0))])})
        }
      """
    )
  
  }

  /**
   * Mixes two path families. trustCertificate and acceptHostCertificate post under
   * "api/v2/trusted-certificates", while the lookup and delete routes build URLs under
   * "api/v1/certificates".
   */
  class ReverseTrustedCertificatesController(_prefix: => String) {

    def _defaultPrefix: String = {
      if (_prefix.endsWith("/")) "" else "/"
    }

  
    def trustCertificate: JavaScriptReverseRoute = JavaScriptReverseRoute(
      "controllers.v2.TrustedCertificatesController.trustCertificate",
      """
        function() {
          return _wA({method:"POST", url:"""" + _prefix + { _defaultPrefix } + """" + "api/v2/trusted-certificates"})
        }
      """
    )
  
    /**
     * The thumbprint is unbound and then encoded into one segment after "api/v1/certificates/". If
     * the unbinder passes "AB:CD" through unchanged, it is sent as "AB%3ACD", because
     * encodeURIComponent escapes colons.
     */
    def deleteTrustedCertificate: JavaScriptReverseRoute = JavaScriptReverseRoute(
      "controllers.v2.TrustedCertificatesController.deleteTrustedCertificate",
      """
        function(thumbprint0) {
        
          if (true) {
            return _wA({method:"DELETE", url:"""" + _prefix + { _defaultPrefix } + """" + "api/v1/certificates/" + encodeURIComponent((""" + implicitly[PathBindable[String]].javascriptUnbind + """)("thumbprint", thumbprint0))})
          }
        
        }
      """
    )
  
    /**
     * For a given thumbprint this builds the same URL as deleteTrustedCertificate, with GET in
     * place of DELETE.
     */
    def getTrustedCertificate: JavaScriptReverseRoute = JavaScriptReverseRoute(
      "controllers.v2.TrustedCertificatesController.getTrustedCertificate",
      """
        function(thumbprint0) {
        
          if (true) {
            return _wA({method:"GET", url:"""" + _prefix + { _defaultPrefix } + """" + "api/v1/certificates/" + encodeURIComponent((""" + implicitly[PathBindable[String]].javascriptUnbind + """)("thumbprint", thumbprint0))})
          }
        
        }
      """
    )
  
    /**
     * Lists from "api/v1/certificates" and takes no arguments.
     */
    def getTrustedCertificates: JavaScriptReverseRoute = JavaScriptReverseRoute(
      "controllers.v2.TrustedCertificatesController.getTrustedCertificates",
      """
        function() {
        
          if (true) {
            return _wA({method:"GET", url:"""" + _prefix + { _defaultPrefix } + """" + "api/v1/certificates"})
          }
        
        }
      """
    )
  
    /**
     * POST to the fixed "host" child of the v2 trusted-certificates path.
     */
    def acceptHostCertificate: JavaScriptReverseRoute = JavaScriptReverseRoute(
      "controllers.v2.TrustedCertificatesController.acceptHostCertificate",
      """
        function() {
          return _wA({method:"POST", url:"""" + _prefix + { _defaultPrefix } + """" + "api/v2/trusted-certificates/host"})
        }
      """
    )
  
  }

  /**
   * Holds a single argument-free route: GET "/api/v2/usage-reports" under prefix "/", or
   * "/app/api/v2/usage-reports" under "/app".
   */
  class ReverseUsageReportsController(_prefix: => String) {

    def _defaultPrefix: String = {
      if (_prefix.endsWith("/")) "" else "/"
    }

  
    def getUsage: JavaScriptReverseRoute = JavaScriptReverseRoute(
      "controllers.v2.UsageReportsController.getUsage",
      """
        function() {
          return _wA({method:"GET", url:"""" + _prefix + { _defaultPrefix } + """" + "api/v2/usage-reports"})
        }
      """
    )
  
  }

  /**
   * All routes sit under "api/v2/deployment". Only generateToken uses GET; the rest use POST. None
   * takes arguments, so their URLs depend on the prefix alone.
   */
  class ReverseLIDeploymentController(_prefix: => String) {

    def _defaultPrefix: String = {
      if (_prefix.endsWith("/")) "" else "/"
    }

  
    def joinDeployment: JavaScriptReverseRoute = JavaScriptReverseRoute(
      "controllers.v2.LIDeploymentController.joinDeployment",
      """
        function() {
          return _wA({method:"POST", url:"""" + _prefix + { _defaultPrefix } + """" + "api/v2/deployment/join"})
        }
      """
    )
  
    def generateToken: JavaScriptReverseRoute = JavaScriptReverseRoute(
      "controllers.v2.LIDeploymentController.generateToken",
      """
        function() {
          return _wA({method:"GET", url:"""" + _prefix + { _defaultPrefix } + """" + "api/v2/deployment/token"})
        }
      """
    )
  
    /**
     * The fixed segment "waitUntilStarted" keeps its capital letters; literal path text is never
     * encoded or case-folded.
     */
    def waitUntilStarted: JavaScriptReverseRoute = JavaScriptReverseRoute(
      "controllers.v2.LIDeploymentController.waitUntilStarted",
      """
        function() {
          return _wA({method:"POST", url:"""" + _prefix + { _defaultPrefix } + """" + "api/v2/deployment/waitUntilStarted"})
        }
      """
    )
  
    def newDeployment: JavaScriptReverseRoute = JavaScriptReverseRoute(
      "controllers.v2.LIDeploymentController.newDeployment",
      """
        function() {
          return _wA({method:"POST", url:"""" + _prefix + { _defaultPrefix } + """" + "api/v2/deployment/new"})
        }
      """
    )
  
    def approveDeployment: JavaScriptReverseRoute = JavaScriptReverseRoute(
      "controllers.v2.LIDeploymentController.approveDeployment",
      """
        function() {
          return _wA({method:"POST", url:"""" + _prefix + { _defaultPrefix } + """" + "api/v2/deployment/approve"})
        }
      """
    )
  
  }

  /**
   * The largest group, sharing "api/v2/alerts". Fixed children ("vrops-objects", "test-alert",
   * "batch-subscribe") sit beside the alertId segment, and history records add a second, numeric
   * segment after "/history/".
   */
  class ReverseAlertsController(_prefix: => String) {

    def _defaultPrefix: String = {
      if (_prefix.endsWith("/")) "" else "/"
    }

  
    /**
     * All four query arguments are optional and independent: each one left null or undefined
     * becomes null in the array. Calling it with only pageSize 50 therefore yields a query holding
     * just the pageSize pair. The page values use the java.lang.Integer binder, and pairs appear
     * in array order.
     */
    def loadVropsObjects: JavaScriptReverseRoute = JavaScriptReverseRoute(
      "controllers.v2.AlertsController.loadVropsObjects",
      """
        function(nameFilter0,activeOnly1,pageSize2,pageNumber3) {
          return _wA({method:"GET", url:"""" + _prefix + { _defaultPrefix } + """" + "api/v2/alerts/vrops-objects" + _qS([(nameFilter0 == null ? null : (""" + implicitly[QueryStringBindable[String]].javascriptUnbind + """)("nameFilter", nameFilter0)), (activeOnly1 == null ? null : (""" + implicitly[QueryStringBindable[Boolean]].javascriptUnbind + """)("activeOnly", activeOnly1)), (pageSize2 == null ? null : (""" + implicitly[QueryStringBindable[java.lang.Integer]].javascriptUnbind + """)("pageSize", pageSize2)), (pageNumber3 == null ? null : (""" + implicitly[QueryStringBindable[java.lang.Integer]].javascriptUnbind + """)("pageNumber", pageNumber3))])})
        }
      """
    )
  
    def sendTestAlert: JavaScriptReverseRoute = JavaScriptReverseRoute(
      "controllers.v2.AlertsController.sendTestAlert",
      """
        function() {
          return _wA({method:"POST", url:"""" + _prefix + { _defaultPrefix } + """" + "api/v2/alerts/test-alert"})
        }
      """
    )
  
    def createAlert: JavaScriptReverseRoute = JavaScriptReverseRoute(
      "controllers.v2.AlertsController.createAlert",
      """
        function() {
          return _wA({method:"POST", url:"""" + _prefix + { _defaultPrefix } + """" + "api/v2/alerts"})
        }
      """
    )
  
    /**
     * Builds two path segments: alertId goes through the String unbinder and recordTimestamp
     * through the Long one, each encoded separately. If both pass values through, "a1" and 1700
     * give "/api/v2/alerts/a1/history/1700" under prefix "/".
     */
    def deleteAlertHistoryRecord: JavaScriptReverseRoute = JavaScriptReverseRoute(
      "controllers.v2.AlertsController.deleteAlertHistoryRecord",
      """
        function(alertId0,recordTimestamp1) {
          return _wA({method:"DELETE", url:"""" + _prefix + { _defaultPrefix } + """" + "api/v2/alerts/" + encodeURIComponent((""" + implicitly[PathBindable[String]].javascriptUnbind + """)("alertId", alertId0)) + "/history/" + encodeURIComponent((""" + implicitly[PathBindable[Long]].javascriptUnbind + """)("recordTimestamp", recordTimestamp1))})
        }
      """
    )
  
    def batchSubscribe: JavaScriptReverseRoute = JavaScriptReverseRoute(
      "controllers.v2.AlertsController.batchSubscribe",
      """
        function() {
          return _wA({method:"PATCH", url:"""" + _prefix + { _defaultPrefix } + """" + "api/v2/alerts/batch-subscribe"})
        }
      """
    )
  
    /**
     * PATCH on one alert's URL; getAlert (GET) and deleteAlert (DELETE) use the same URL.
     */
    def updateAlert: JavaScriptReverseRoute = JavaScriptReverseRoute(
      "controllers.v2.AlertsController.updateAlert",
      """
        function(alertId0) {
          return _wA({method:"PATCH", url:"""" + _prefix + { _defaultPrefix } + """" + "api/v2/alerts/" + encodeURIComponent((""" + implicitly[PathBindable[String]].javascriptUnbind + """)("alertId", alertId0))})
        }
      """
    )
  
    /**
     * Reads a single history record. It has the same URL shape as deleteAlertHistoryRecord and
     * updateAlertHistoryRecord, separated only by method.
     */
    def getAlertHistoryRecord: JavaScriptReverseRoute = JavaScriptReverseRoute(
      "controllers.v2.AlertsController.getAlertHistoryRecord",
      """
        function(alertId0,recordTimestamp1) {
          return _wA({method:"GET", url:"""" + _prefix + { _defaultPrefix } + """" + "api/v2/alerts/" + encodeURIComponent((""" + implicitly[PathBindable[String]].javascriptUnbind + """)("alertId", alertId0)) + "/history/" + encodeURIComponent((""" + implicitly[PathBindable[Long]].javascriptUnbind + """)("recordTimestamp", recordTimestamp1))})
        }
      """
    )
  
    def getAlerts: JavaScriptReverseRoute = JavaScriptReverseRoute(
      "controllers.v2.AlertsController.getAlerts",
      """
        function() {
          return _wA({method:"GET", url:"""" + _prefix + { _defaultPrefix } + """" + "api/v2/alerts"})
        }
      """
    )
  
    def getAlert: JavaScriptReverseRoute = JavaScriptReverseRoute(
      "controllers.v2.AlertsController.getAlert",
      """
        function(alertId0) {
          return _wA({method:"GET", url:"""" + _prefix + { _defaultPrefix } + """" + "api/v2/alerts/" + encodeURIComponent((""" + implicitly[PathBindable[String]].javascriptUnbind + """)("alertId", alertId0))})
        }
      """
    )
  
    /**
     * Uses PUT on the two-segment history path, whereas updateAlert uses PATCH on the
     * single-segment one.
     */
    def updateAlertHistoryRecord: JavaScriptReverseRoute = JavaScriptReverseRoute(
      "controllers.v2.AlertsController.updateAlertHistoryRecord",
      """
        function(alertId0,recordTimestamp1) {
          return _wA({method:"PUT", url:"""" + _prefix + { _defaultPrefix } + """" + "api/v2/alerts/" + encodeURIComponent((""" + implicitly[PathBindable[String]].javascriptUnbind + """)("alertId", alertId0)) + "/history/" + encodeURIComponent((""" + implicitly[PathBindable[Long]].javascriptUnbind + """)("recordTimestamp", recordTimestamp1))})
        }
      """
    )
  
    /**
     * alertId is a path segment. limit (Integer) and fromTimestamp (Long) are optional query pairs
     * after "/history", with no trailing slash. Passing only fromTimestamp leaves limit as null in
     * the array, so just the one pair is sent.
     */
    def getAlertHistoryRecords: JavaScriptReverseRoute = JavaScriptReverseRoute(
      "controllers.v2.AlertsController.getAlertHistoryRecords",
      """
        function(alertId0,limit1,fromTimestamp2) {
          return _wA({method:"GET", url:"""" + _prefix + { _defaultPrefix } + """" + "api/v2/alerts/" + encodeURIComponent((""" + implicitly[PathBindable[String]].javascriptUnbind + """)("alertId", alertId0)) + "/history" + _qS([(limit1 == null ? null : (""" + implicitly[QueryStringBindable[java.lang.Integer]].javascriptUnbind + """)("limit", limit1)), (fromTimestamp2 == null ? null : (""" + implicitly[QueryStringBindable[Long]].javascriptUnbind + """)("fromTimestamp", fromTimestamp2))])})
        }
      """
    )
  
    /**
     * DELETE on the single-alert URL shared with getAlert and updateAlert.
     */
    def deleteAlert: JavaScriptReverseRoute = JavaScriptReverseRoute(
      "controllers.v2.AlertsController.deleteAlert",
      """
        function(alertId0) {
          return _wA({method:"DELETE", url:"""" + _prefix + { _defaultPrefix } + """" + "api/v2/alerts/" + encodeURIComponent((""" + implicitly[PathBindable[String]].javascriptUnbind + """)("alertId", alertId0))})
        }
      """
    )
  
  }

  /**
   * Paths use "systemalerts" as one word. The path key is the lower-case "alertid", which is the
   * name passed to the unbinder.
   */
  class ReverseSystemAlertsController(_prefix: => String) {

    def _defaultPrefix: String = {
      if (_prefix.endsWith("/")) "" else "/"
    }

  
    def getSystemAlerts: JavaScriptReverseRoute = JavaScriptReverseRoute(
      "controllers.v2.SystemAlertsController.getSystemAlerts",
      """
        function() {
          return _wA({method:"GET", url:"""" + _prefix + { _defaultPrefix } + """" + "api/v2/systemalerts"})
        }
      """
    )
  
    /**
     * "batch-update" is a fixed child segment sent with PATCH and no arguments.
     */
    def batchUpdate: JavaScriptReverseRoute = JavaScriptReverseRoute(
      "controllers.v2.SystemAlertsController.batchUpdate",
      """
        function() {
          return _wA({method:"PATCH", url:"""" + _prefix + { _defaultPrefix } + """" + "api/v2/systemalerts/batch-update"})
        }
      """
    )
  
    def getSpecificSystemAlert: JavaScriptReverseRoute = JavaScriptReverseRoute(
      "controllers.v2.SystemAlertsController.getSpecificSystemAlert",
      """
        function(alertid0) {
          return _wA({method:"GET", url:"""" + _prefix + { _defaultPrefix } + """" + "api/v2/systemalerts/" + encodeURIComponent((""" + implicitly[PathBindable[String]].javascriptUnbind + """)("alertid", alertid0))})
        }
      """
    )
  
    /**
     * PUT on the same alertid URL that getSpecificSystemAlert reads with GET.
     */
    def editSystemAlert: JavaScriptReverseRoute = JavaScriptReverseRoute(
      "controllers.v2.SystemAlertsController.editSystemAlert",
      """
        function(alertid0) {
          return _wA({method:"PUT", url:"""" + _prefix + { _defaultPrefix } + """" + "api/v2/systemalerts/" + encodeURIComponent((""" + implicitly[PathBindable[String]].javascriptUnbind + """)("alertid", alertid0))})
        }
      """
    )
  
  }

}
