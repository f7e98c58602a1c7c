/*
 * Builds play.api.mvc.Call values for the v2 controllers, one class per controller, each method giving
 * the same HTTP method and URL as its twin in controllers.v2.javascript.JavaScriptReverseRoutes. Path
 * arguments are escaped by dynamicString; query arguments equal to their default are left out.
 */
import play.api.mvc.Call

package controllers.v2 {
  /**
   * The prefix is a by-name parameter, so it is read again each time a method builds a URL, and
   * any later change to it shows up in the next Call.
   */
  class ReverseVSphereController(_prefix: => String) {
    /**
     * Chooses the separator between prefix and route path. A prefix ending in "/" gets none, so
     * "/" gives "/api/v2/...", while "/app" gets one and gives "/app/api/v2/...", never "//" or
     * "/appapi". Every class in this package repeats this rule.
     */
    def _defaultPrefix: String = {
      if (_prefix.endsWith("/")) "" else "/"
    }

    /**
     * showDetails false is its default and is left out: queryString gets List(None) and returns an
     * empty string, so the URL is just "/api/v2/vsphere". With true it gets "?showDetails=true".
     */
    def addConfiguration(showDetails:Boolean = false): Call = {
      Call("POST", _prefix + { _defaultPrefix } + "api/v2/vsphere" + play.core.routing.queryString(List(if(showDetails == false) None else Some(implicitly[play.api.mvc.QueryStringBindable[Boolean]].unbind("showDetails", showDetails)))))
    }

    def updateConfiguration(vcHostname:String, showDetails:Boolean = false): Call = {
      // The hostname passes through PathBindable and then dynamicString, which percent-escapes it.
      // So "vc 1" becomes "vc%201", and with showDetails true the URL is
      // "/api/v2/vsphere/vc%201?showDetails=true".
      Call("PUT", _prefix + { _defaultPrefix } + "api/v2/vsphere/" + play.core.routing.dynamicString(implicitly[play.api.mvc.PathBindable[String]].unbind("vcHostname", vcHostname)) + play.core.routing.queryString(List(if(showDetails == false) None else Some(implicitly[play.api.mvc.QueryStringBindable[Boolean]].unbind("showDetails", showDetails)))))
    }
  }

  class ReverseVIDBConfigurationController(_prefix: => String) {
    def _defaultPrefix: String = {
      if (_prefix.endsWith("/")) "" else "/"
    }

    def getConfig(): Call = {
      // getConfig and config share the URL "api/v2/vidb" and differ only by GET versus POST, so
      // the verb is all that separates them.
      Call("GET", _prefix + { _defaultPrefix } + "api/v2/vidb")
    }

    def config(): Call = {
      Call("POST", _prefix + { _defaultPrefix } + "api/v2/vidb")
    }

    def testConnection(): Call = {
      Call("POST", _prefix + { _defaultPrefix } + "api/v2/vidb/test")
    }
  }

  class ReverseUserSettingsController(_prefix: => String) {
    def _defaultPrefix: String = {
      if (_prefix.endsWith("/")) "" else "/"
    }

    def getUserSettings(showDetails:Boolean = false): Call = {
      // The same default rule applies: only showDetails true adds "?showDetails=true" after
      // "api/v2/users/self/settings". updateUserSettings below builds the bare path with PATCH.
      Call("GET", _prefix + { _defaultPrefix } + "api/v2/users/self/settings" + play.core.routing.queryString(List(if(showDetails == false) None else Some(implicitly[play.api.mvc.QueryStringBindable[Boolean]].unbind("showDetails", showDetails)))))
    }

    def updateUserSettings(): Call = {
      Call("PATCH", _prefix + { _defaultPrefix } + "api/v2/users/self/settings")
    }
  }

  class ReverseScheduledReportsController(_prefix: => String) {
    def _defaultPrefix: String = {
      if (_prefix.endsWith("/")) "" else "/"
    }

    def deleteScheduledReport(id:String): Call = {
      // Escaping keeps a slash in the id inside one segment, so "r/1" gives
      // "/api/v2/reports/r%2F1" instead of two path segments.
      Call("DELETE", _prefix + { _defaultPrefix } + "api/v2/reports/" + play.core.routing.dynamicString(implicitly[play.api.mvc.PathBindable[String]].unbind("id", id)))
    }

    def testScheduledReport(): Call = {
      Call("POST", _prefix + { _defaultPrefix } + "api/v2/reports/test")
    }

    def batchSubscribe(): Call = {
      // The segment "batch-subscribe" is fixed text. editScheduledReport("batch-subscribe")
      // returns the same Call, with PATCH and "/api/v2/reports/batch-subscribe".
      Call("PATCH", _prefix + { _defaultPrefix } + "api/v2/reports/batch-subscribe")
    }

    def getSpecificScheduledReport(id:String, showDetails:Boolean = false): Call = {
      // The escaped id comes first and the optional query second. For example, ("7", true) gives
      // "/api/v2/reports/7?showDetails=true", and ("7", false) gives "/api/v2/reports/7".
      Call("GET", _prefix + { _defaultPrefix } + "api/v2/reports/" + play.core.routing.dynamicString(implicitly[play.api.mvc.PathBindable[String]].unbind("id", id)) + play.core.routing.queryString(List(if(showDetails == false) None else Some(implicitly[play.api.mvc.QueryStringBindable[Boolean]].unbind("showDetails", showDetails)))))
    }

    def editScheduledReport(id:String): Call = {
      Call("PATCH", _prefix + { _defaultPrefix } + "api/v2/reports/" + play.core.routing.dynamicString(implicitly[play.api.mvc.PathBindable[String]].unbind("id", id)))
    }

    def createScheduledReport(): Call = {
      Call("POST", _prefix + { _defaultPrefix } + "api/v2/reports")
    }

    def getScheduledReports(showDetails:Boolean = false): Call = {
      Call("GET", _prefix + { _defaultPrefix } + "api/v2/reports" + play.core.routing.queryString(List(if(showDetails == false) None else Some(implicitly[play.api.mvc.QueryStringBindable[Boolean]].unbind("showDetails", showDetails)))))
    }
  }

  class ReverseVRopsController(_prefix: => String) {
    def _defaultPrefix: String = {
      if (_prefix.endsWith("/")) "" else "/"
    }

    def addConfiguration(showDetails:Boolean = false): Call = {
      // addConfiguration, replaceConfiguration and updateConfiguration all build "api/v2/vrops"
      // with the same optional showDetails. They differ only by POST, PUT and PATCH.
      Call("POST", _prefix + { _defaultPrefix } + "api/v2/vrops" + play.core.routing.queryString(List(if(showDetails == false) None else Some(implicitly[play.api.mvc.QueryStringBindable[Boolean]].unbind("showDetails", showDetails)))))
    }

    def replaceConfiguration(showDetails:Boolean = false): Call = {
      Call("PUT", _prefix + { _defaultPrefix } + "api/v2/vrops" + play.core.routing.queryString(List(if(showDetails == false) None else Some(implicitly[play.api.mvc.QueryStringBindable[Boolean]].unbind("showDetails", showDetails)))))
    }

    def updateConfiguration(showDetails:Boolean = false): Call = {
      Call("PATCH", _prefix + { _defaultPrefix } + "api/v2/vrops" + play.core.routing.queryString(List(if(showDetails == false) None else Some(implicitly[play.api.mvc.QueryStringBindable[Boolean]].unbind("showDetails", showDetails)))))
    }
  }

  class ReverseTrustedCertificatesController(_prefix: => String) {
    def _defaultPrefix: String = {
      if (_prefix.endsWith("/")) "" else "/"
    }

    def trustCertificate(): Call = {
      // trustCertificate and acceptHostCertificate build paths under
      // "api/v2/trusted-certificates". The get and delete methods in this class build paths under
      // "api/v1/certificates".
      Call("POST", _prefix + { _defaultPrefix } + "api/v2/trusted-certificates")
    }

    def deleteTrustedCertificate(thumbprint:String): Call = {
      // A thumbprint with characters that are not allowed in a path segment is escaped by
      // dynamicString before it joins "api/v1/certificates/".
      Call("DELETE", _prefix + { _defaultPrefix } + "api/v1/certificates/" + play.core.routing.dynamicString(implicitly[play.api.mvc.PathBindable[String]].unbind("thumbprint", thumbprint)))
    }

    def getTrustedCertificate(thumbprint:String): Call = {
      Call("GET", _prefix + { _defaultPrefix } + "api/v1/certificates/" + play.core.routing.dynamicString(implicitly[play.api.mvc.PathBindable[String]].unbind("thumbprint", thumbprint)))
    }

    def getTrustedCertificates(): Call = {
      Call("GET", _prefix + { _defaultPrefix } + "api/v1/certificates")
    }

    def acceptHostCertificate(): Call = {
      Call("POST", _prefix + { _defaultPrefix } + "api/v2/trusted-certificates/host")
    }
  }

  class ReverseUsageReportsController(_prefix: => String) {
    def _defaultPrefix: String = {
      if (_prefix.endsWith("/")) "" else "/"
    }

    def getUsage(): Call = {
      Call("GET", _prefix + { _defaultPrefix } + "api/v2/usage-reports")
    }
  }

  class ReverseLIDeploymentController(_prefix: => String) {
    def _defaultPrefix: String = {
      if (_prefix.endsWith("/")) "" else "/"
    }

    def joinDeployment(): Call = {
      Call("POST", _prefix + { _defaultPrefix } + "api/v2/deployment/join")
    }

    def generateToken(): Call = {
      // generateToken uses GET, while the other four deployment routes use POST, each with its own
      // fixed path under "api/v2/deployment".
      Call("GET", _prefix + { _defaultPrefix } + "api/v2/deployment/token")
    }

    def waitUntilStarted(): Call = {
      Call("POST", _prefix + { _defaultPrefix } + "api/v2/deployment/waitUntilStarted")
    }

    def newDeployment(): Call = {
      Call("POST", _prefix + { _defaultPrefix } + "api/v2/deployment/new")
    }

    def approveDeployment(): Call = {
      Call("POST", _prefix + { _defaultPrefix } + "api/v2/deployment/approve")
    }
  }

  class ReverseAlertsController(_prefix: => String) {
    def _defaultPrefix: String = {
      if (_prefix.endsWith("/")) "" else "/"
    }

    def loadVropsObjects(nameFilter:String = null, activeOnly:Boolean = false, pageSize:java.lang.Integer = null, pageNumber:java.lang.Integer = null): Call = {
      // Each of the four query parameters is left out when it equals its default. nameFilter,
      // pageSize and pageNumber use null as their default, and activeOnly uses false. The page
      // values are boxed java.lang.Integer, so null means unset and stays apart from 0. The
      // parameters that remain are joined in the listed order, so (nameFilter = "x", pageSize =
      // 20) gives "?nameFilter=x&pageSize=20".
      Call("GET", _prefix + { _defaultPrefix } + "api/v2/alerts/vrops-objects" + play.core.routing.queryString(List(if(nameFilter == null) None else Some(implicitly[play.api.mvc.QueryStringBindable[String]].unbind("nameFilter", nameFilter)), if(activeOnly == false) None else Some(implicitly[play.api.mvc.QueryStringBindable[Boolean]].unbind("activeOnly", activeOnly)), if(pageSize == null) None else Some(implicitly[play.api.mvc.QueryStringBindable[java.lang.Integer]].unbind("pageSize", pageSize)), if(pageNumber == null) None else Some(implicitly[play.api.mvc.QueryStringBindable[java.lang.Integer]].unbind("pageNumber", pageNumber)))))
    }

    def sendTestAlert(): Call = {
      Call("POST", _prefix + { _defaultPrefix } + "api/v2/alerts/test-alert")
    }

    def createAlert(): Call = {
      Call("POST", _prefix + { _defaultPrefix } + "api/v2/alerts")
    }

    def deleteAlertHistoryRecord(alertId:String, recordTimestamp:Long): Call = {
      // This builds two path segments. alertId is escaped as a string, and recordTimestamp goes
      // through PathBindable[Long] to its decimal text, so ("a1", 42L) gives
      // "/api/v2/alerts/a1/history/42". getAlertHistoryRecord and updateAlertHistoryRecord build
      // the same URL with GET and PUT.
      Call("DELETE", _prefix + { _defaultPrefix } + "api/v2/alerts/" + play.core.routing.dynamicString(implicitly[play.api.mvc.PathBindable[String]].unbind("alertId", alertId)) + "/history/" + play.core.routing.dynamicString(implicitly[play.api.mvc.PathBindable[Long]].unbind("recordTimestamp", recordTimestamp)))
    }

    def batchSubscribe(): Call = {
      // "batch-subscribe" is fixed text here too, so updateAlert("batch-subscribe") gives the same
      // PATCH URL.
      Call("PATCH", _prefix + { _defaultPrefix } + "api/v2/alerts/batch-subscribe")
    }

    def updateAlert(alertId:String): Call = {
      Call("PATCH", _prefix + { _defaultPrefix } + "api/v2/alerts/" + play.core.routing.dynamicString(implicitly[play.api.mvc.PathBindable[String]].unbind("alertId", alertId)))
    }

    def getAlertHistoryRecord(alertId:String, recordTimestamp:Long): Call = {
      Call("GET", _prefix + { _defaultPrefix } + "api/v2/alerts/" + play.core.routing.dynamicString(implicitly[play.api.mvc.PathBindable[String]].unbind("alertId", alertId)) + "/history/" + play.core.routing.dynamicString(implicitly[play.api.mvc.PathBindable[Long]].unbind("recordTimestamp", recordTimestamp)))
    }

    def getAlerts(): Call = {
      Call("GET", _prefix + { _defaultPrefix } + "api/v2/alerts")
    }

    def getAlert(alertId:String): Call = {
      Call("GET", _prefix + { _defaultPrefix } + "api/v2/alerts/" + play.core.routing.dynamicString(implicitly[play.api.mvc.PathBindable[String]].unbind("alertId", alertId)))
    }

    def updateAlertHistoryRecord(alertId:String, recordTimestamp:Long): Call = {
      Call("PUT", _prefix + { _defaultPrefix } + "api/v2/alerts/" + play.core.routing.dynamicString(implicitly[play.api.mvc.PathBindable[String]].unbind("alertId", alertId)) + "/history/" + play.core.routing.dynamicString(implicitly[play.api.mvc.PathBindable[Long]].unbind("recordTimestamp", recordTimestamp)))
    }

    def getAlertHistoryRecords(alertId:String, limit:java.lang.Integer = null, fromTimestamp:Long = 0): Call = {
      // limit is left out when null, and fromTimestamp is left out when it is 0. So ("a1", 5, 0L)
      // gives "/api/v2/alerts/a1/history?limit=5", and passing 0 gives the same URL as passing
      // nothing. The path ends at "history" with no trailing slash, unlike the single-record
      // routes.
      Call("GET", _prefix + { _defaultPrefix } + "api/v2/alerts/" + play.core.routing.dynamicString(implicitly[play.api.mvc.PathBindable[String]].unbind("alertId", alertId)) + "/history" + play.core.routing.queryString(List(if(limit == null) None else Some(implicitly[play.api.mvc.QueryStringBindable[java.lang.Integer]].unbind("limit", limit)), if(fromTimestamp == 0) None else Some(implicitly[play.api.mvc.QueryStringBindable[Long]].unbind("fromTimestamp", fromTimestamp)))))
    }

    def deleteAlert(alertId:String): Call = {
      // DELETE on the same path that getAlert reads with GET and updateAlert changes with PATCH.
      Call("DELETE", _prefix + { _defaultPrefix } + "api/v2/alerts/" + play.core.routing.dynamicString(implicitly[play.api.mvc.PathBindable[String]].unbind("alertId", alertId)))
    }
  }

  class ReverseSystemAlertsController(_prefix: => String) {
    def _defaultPrefix: String = {
      if (_prefix.endsWith("/")) "" else "/"
    }

    def getSystemAlerts(): Call = {
      Call("GET", _prefix + { _defaultPrefix } + "api/v2/systemalerts")
    }

    def batchUpdate(): Call = {
      Call("PATCH", _prefix + { _defaultPrefix } + "api/v2/systemalerts/batch-update")
    }

    def getSpecificSystemAlert(alertid:String): Call = {
      // The path parameter is bound under the all-lowercase name "alertid", which differs from the
      // "alertId" used by the alert routes above.
      Call("GET", _prefix + { _defaultPrefix } + "api/v2/systemalerts/" + play.core.routing.dynamicString(implicitly[play.api.mvc.PathBindable[String]].unbind("alertid", alertid)))
    }

    def editSystemAlert(alertid:String): Call = {
      // editSystemAlert uses PUT on the same escaped path that getSpecificSystemAlert reads with
      // GET.
      Call("PUT", _prefix + { _defaultPrefix } + "api/v2/systemalerts/" + play.core.routing.dynamicString(implicitly[play.api.mvc.PathBindable[String]].unbind("alertid", alertid)))
    }
  }

}
