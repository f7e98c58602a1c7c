/*
 * Builds play.api.mvc.Call values, each an HTTP method plus a URL string, for the application's
 * REST endpoints, with one class per controller so callers can obtain a route's URL without
 * writing it out. Each class takes a by-name prefix. Every method joins that prefix, a slash if
 * the prefix lacks a trailing one, the fixed route path, any path arguments escaped by
 * dynamicString, and a query string from play.core.routing.queryString. Query parameters with
 * defaults are left out when they equal their default, so only non-default values reach the URL,
 * and queryString yields an empty string when every entry is None. No state is kept between calls.
 */
import play.api.mvc.Call

package controllers {

  /**
   * Builds Calls for api/v1/log-filter: GET and POST on the collection, a POST to the literal
   * batch sub-path, and GET, PATCH and DELETE on one entry by id. Because _prefix is by-name, it
   * is evaluated anew on every reference, twice per method (once in _defaultPrefix and once in the
   * concatenation), so each call sees the current prefix without rebuilding the object.
   */
  class ReverseLogFilterController(_prefix: => String) {
    // Adds a slash between the prefix and the route path unless the prefix already ends with one
    def _defaultPrefix: String = {
      // Worked example: prefix "/" gives "" and thus "/api/v1/log-filter", while prefix "/app"
      // gives "/" and thus "/app/api/v1/log-filter". An empty prefix also gets "/", so the URL
      // stays rooted. Every class below repeats this same rule.
      if (_prefix.endsWith("/")) "" else "/"
    }

  
    /**
     * PathBindable[String].unbind passes the id through unchanged, and dynamicString then
     * percent-encodes it as a single path segment. So id "a b" gives ".../log-filter/a%20b", and a
     * slash inside an id becomes "%2F" instead of starting a new segment. delete and getById build
     * the same URL with DELETE and GET.
     */
    def edit(id:String): Call = {
      Call("PATCH", _prefix + { _defaultPrefix } + "api/v1/log-filter/" + play.core.routing.dynamicString(implicitly[play.api.mvc.PathBindable[String]].unbind("id", id)))
    }
  
    /**
     * Only the literal "batch" segment and the POST method set this apart from the id routes;
     * getById("batch") produces the same path, but with GET.
     */
    def addBatch(): Call = {
      Call("POST", _prefix + { _defaultPrefix } + "api/v1/log-filter/batch")
    }
  
    def getAll(): Call = {
      Call("GET", _prefix + { _defaultPrefix } + "api/v1/log-filter")
    }
  
    def delete(id:String): Call = {
      Call("DELETE", _prefix + { _defaultPrefix } + "api/v1/log-filter/" + play.core.routing.dynamicString(implicitly[play.api.mvc.PathBindable[String]].unbind("id", id)))
    }
  
    def getById(id:String): Call = {
      Call("GET", _prefix + { _defaultPrefix } + "api/v1/log-filter/" + play.core.routing.dynamicString(implicitly[play.api.mvc.PathBindable[String]].unbind("id", id)))
    }
  
    def add(): Call = {
      Call("POST", _prefix + { _defaultPrefix } + "api/v1/log-filter")
    }
  
  }

  /**
   * Two Calls on the single path api/v1/certificate, told apart only by method: GET from
   * getCertificate and POST from addCertificate. Neither takes arguments, so each URL depends only
   * on the prefix.
   */
  class ReverseCertificateController(_prefix: => String) {
    // Adds a slash between the prefix and the route path unless the prefix already ends with one
    def _defaultPrefix: String = {
      if (_prefix.endsWith("/")) "" else "/"
    }

  
    def getCertificate(): Call = {
      Call("GET", _prefix + { _defaultPrefix } + "api/v1/certificate")
    }
  
    def addCertificate(): Call = {
      Call("POST", _prefix + { _defaultPrefix } + "api/v1/certificate")
    }
  
  }

  /**
   * Builds Calls for the vsphere routes. These mix api/v1 paths keyed by vcHostname with api/v2
   * paths keyed by UUID or ids, so the version segment has to be kept per method when editing.
   * Host routes nest a second escaped segment, esxiHost, under /hosts/.
   */
  class ReverseVSphereController(_prefix: => String) {
    // Adds a slash between the prefix and the route path unless the prefix already ends with one
    def _defaultPrefix: String = {
      if (_prefix.endsWith("/")) "" else "/"
    }

  
    /**
     * Uses the api/v2 tree and places the escaped UUID between "vsphere/" and "/hosts/batch". UUID
     * here is a plain String, not java.util.UUID, so any text is accepted and is only
     * percent-encoded.
     */
    def batchHostConfiguration(UUID:String): Call = {
      Call("PATCH", _prefix + { _defaultPrefix } + "api/v2/vsphere/" + play.core.routing.dynamicString(implicitly[play.api.mvc.PathBindable[String]].unbind("UUID", UUID)) + "/hosts/batch")
    }
  
    /**
     * The two escaped segments go in order, vcHostname then esxiHost. With prefix "/" and values
     * "vc1" and "h1", the URL is "/api/v1/vsphere/vc1/hosts/h1"; getHost builds the same URL with
     * GET.
     */
    def updateHost(vcHostname:String, esxiHost:String): Call = {
      Call("PUT", _prefix + { _defaultPrefix } + "api/v1/vsphere/" + play.core.routing.dynamicString(implicitly[play.api.mvc.PathBindable[String]].unbind("vcHostname", vcHostname)) + "/hosts/" + play.core.routing.dynamicString(implicitly[play.api.mvc.PathBindable[String]].unbind("esxiHost", esxiHost)))
    }
  
    def getConfigurations(): Call = {
      Call("GET", _prefix + { _defaultPrefix } + "api/v1/vsphere")
    }
  
    def getHosts(vcHostname:String): Call = {
      Call("GET", _prefix + { _defaultPrefix } + "api/v1/vsphere/" + play.core.routing.dynamicString(implicitly[play.api.mvc.PathBindable[String]].unbind("vcHostname", vcHostname)) + "/hosts")
    }
  
    def getConfiguration(vcHostname:String): Call = {
      Call("GET", _prefix + { _defaultPrefix } + "api/v1/vsphere/" + play.core.routing.dynamicString(implicitly[play.api.mvc.PathBindable[String]].unbind("vcHostname", vcHostname)))
    }
  
    /**
     * The flag is sent only when false, because true is its default. ("vc1", true) gives
     * "/api/v1/vsphere/vc1" with no query string, and ("vc1", false) gives
     * "/api/v1/vsphere/vc1?removeEsxiHostsConfiguration=false". Passing true explicitly cannot be
     * told apart from omitting it.
     */
    def deleteConfiguration(vcHostname:String, removeEsxiHostsConfiguration:Boolean = true): Call = {
      Call("DELETE", _prefix + { _defaultPrefix } + "api/v1/vsphere/" + play.core.routing.dynamicString(implicitly[play.api.mvc.PathBindable[String]].unbind("vcHostname", vcHostname)) + play.core.routing.queryString(List(if(removeEsxiHostsConfiguration == true) None else Some(implicitly[play.api.mvc.QueryStringBindable[Boolean]].unbind("removeEsxiHostsConfiguration", removeEsxiHostsConfiguration)))))
    }
  
    def updateHosts(vcHostname:String): Call = {
      Call("PUT", _prefix + { _defaultPrefix } + "api/v1/vsphere/" + play.core.routing.dynamicString(implicitly[play.api.mvc.PathBindable[String]].unbind("vcHostname", vcHostname)) + "/hosts")
    }
  
    /**
     * ids is always written because its list entry is Some in every case, so an empty ids still
     * yields "?ids=". The flag follows only when false. "x" with the default gives
     * "/api/v2/vsphere?ids=x", and ("x", false) gives
     * "/api/v2/vsphere?ids=x&removeEsxiHostsConfiguration=false", in list order.
     */
    def batchDeleteConfiguration(ids:String, removeEsxiHostsConfiguration:Boolean = true): Call = {
      Call("DELETE", _prefix + { _defaultPrefix } + "api/v2/vsphere" + play.core.routing.queryString(List(Some(implicitly[play.api.mvc.QueryStringBindable[String]].unbind("ids", ids)), if(removeEsxiHostsConfiguration == true) None else Some(implicitly[play.api.mvc.QueryStringBindable[Boolean]].unbind("removeEsxiHostsConfiguration", removeEsxiHostsConfiguration)))))
    }
  
    def testVsphereConnection(): Call = {
      Call("POST", _prefix + { _defaultPrefix } + "api/v1/vsphere/testconnection")
    }
  
    def addConfiguration(): Call = {
      Call("POST", _prefix + { _defaultPrefix } + "api/v1/vsphere")
    }
  
    def getHost(vcHostname:String, esxiHost:String): Call = {
      Call("GET", _prefix + { _defaultPrefix } + "api/v1/vsphere/" + play.core.routing.dynamicString(implicitly[play.api.mvc.PathBindable[String]].unbind("vcHostname", vcHostname)) + "/hosts/" + play.core.routing.dynamicString(implicitly[play.api.mvc.PathBindable[String]].unbind("esxiHost", esxiHost)))
    }
  
    def updateConfiguration(vcHostname:String): Call = {
      Call("PUT", _prefix + { _defaultPrefix } + "api/v1/vsphere/" + play.core.routing.dynamicString(implicitly[play.api.mvc.PathBindable[String]].unbind("vcHostname", vcHostname)))
    }
  
    /**
     * A POST to the fixed path api/v2/vsphere/hosts. Unlike getHosts, this URL carries no
     * vcHostname segment.
     */
    def getHostsForNewVC(): Call = {
      Call("POST", _prefix + { _defaultPrefix } + "api/v2/vsphere/hosts")
    }
  
  }

  /**
   * Builds Calls for the webhook routes under api/v1/notification/webhook, plus one route on
   * api/v2. webhookId is escaped as one segment. updateWebhook (PUT with an id) and updateConfig
   * (PUT without one) differ only by that segment.
   */
  class ReverseNotificationWebhookConfigController(_prefix: => String) {
    // Adds a slash between the prefix and the route path unless the prefix already ends with one
    def _defaultPrefix: String = {
      if (_prefix.endsWith("/")) "" else "/"
    }

  
    def updateWebhook(webhookId:String): Call = {
      Call("PUT", _prefix + { _defaultPrefix } + "api/v1/notification/webhook/" + play.core.routing.dynamicString(implicitly[play.api.mvc.PathBindable[String]].unbind("webhookId", webhookId)))
    }
  
    def getWebhookConfig(webhookId:String): Call = {
      Call("GET", _prefix + { _defaultPrefix } + "api/v1/notification/webhook/" + play.core.routing.dynamicString(implicitly[play.api.mvc.PathBindable[String]].unbind("webhookId", webhookId)))
    }
  
    /**
     * The only method of this class on the api/v2 tree; "test-ui" is a literal segment.
     */
    def sendTestAlertUI(): Call = {
      Call("POST", _prefix + { _defaultPrefix } + "api/v2/notification/webhook/test-ui")
    }
  
    def getAllConfigs(): Call = {
      Call("GET", _prefix + { _defaultPrefix } + "api/v1/notification/webhook")
    }
  
    def sendTestAlert(): Call = {
      Call("POST", _prefix + { _defaultPrefix } + "api/v1/notification/webhook/test-alert")
    }
  
    /**
     * The escaped webhookId sits between the base path and "/alerts": "w1" gives
     * "/api/v1/notification/webhook/w1/alerts".
     */
    def getWebhookAlerts(webhookId:String): Call = {
      Call("GET", _prefix + { _defaultPrefix } + "api/v1/notification/webhook/" + play.core.routing.dynamicString(implicitly[play.api.mvc.PathBindable[String]].unbind("webhookId", webhookId)) + "/alerts")
    }
  
    /**
     * force defaults to false and is written only when true. ("w1") gives ".../webhook/w1", and
     * ("w1", true) gives ".../webhook/w1?force=true". Passing false explicitly yields the same URL
     * as omitting it.
     */
    def deleteWebhook(webhookId:String, force:Boolean = false): Call = {
      Call("DELETE", _prefix + { _defaultPrefix } + "api/v1/notification/webhook/" + play.core.routing.dynamicString(implicitly[play.api.mvc.PathBindable[String]].unbind("webhookId", webhookId)) + play.core.routing.queryString(List(if(force == false) None else Some(implicitly[play.api.mvc.QueryStringBindable[Boolean]].unbind("force", force)))))
    }
  
    def createConfig(): Call = {
      Call("POST", _prefix + { _defaultPrefix } + "api/v1/notification/webhook")
    }
  
    def updateConfig(): Call = {
      Call("PUT", _prefix + { _defaultPrefix } + "api/v1/notification/webhook")
    }
  
  }

  /**
   * Two settings, each at its own fixed path under api/v1/ui, read with GET and written with PUT.
   * No method takes arguments.
   */
  class ReverseUiConfigController(_prefix: => String) {
    // Adds a slash between the prefix and the route path unless the prefix already ends with one
    def _defaultPrefix: String = {
      if (_prefix.endsWith("/")) "" else "/"
    }

  
    def getBrowserSessionConfig(): Call = {
      Call("GET", _prefix + { _defaultPrefix } + "api/v1/ui/browser-session")
    }
  
    def updateBrowserSessionConfig(): Call = {
      Call("PUT", _prefix + { _defaultPrefix } + "api/v1/ui/browser-session")
    }
  
    def getLanguageConfig(): Call = {
      Call("GET", _prefix + { _defaultPrefix } + "api/v1/ui/language")
    }
  
    def updateLanguageConfig(): Call = {
      Call("PUT", _prefix + { _defaultPrefix } + "api/v1/ui/language")
    }
  
  }

  /**
   * A GET/PUT pair on one fixed path under api/v1/notification/config; the URL depends only on the
   * prefix.
   */
  class ReverseRetentionThresholdController(_prefix: => String) {
    // Adds a slash between the prefix and the route path unless the prefix already ends with one
    def _defaultPrefix: String = {
      if (_prefix.endsWith("/")) "" else "/"
    }

  
    def getConfig(): Call = {
      Call("GET", _prefix + { _defaultPrefix } + "api/v1/notification/config/retention-threshold")
    }
  
    def updateConfig(): Call = {
      Call("PUT", _prefix + { _defaultPrefix } + "api/v1/notification/config/retention-threshold")
    }
  
  }

  /**
   * Builds Calls for api/v2/proxies: list and create on the collection, a literal "test"
   * sub-route, and get, PATCH and DELETE by escaped id. get("test") gives the same path as test(),
   * but with GET instead of POST.
   */
  class ReverseProxyController(_prefix: => String) {
    // Adds a slash between the prefix and the route path unless the prefix already ends with one
    def _defaultPrefix: String = {
      if (_prefix.endsWith("/")) "" else "/"
    }

  
    /**
     * force is appended only when true. ("p1") gives "/api/v2/proxies/p1", and ("p1", true) gives
     * "/api/v2/proxies/p1?force=true".
     */
    def delete(id:String, force:Boolean = false): Call = {
      Call("DELETE", _prefix + { _defaultPrefix } + "api/v2/proxies/" + play.core.routing.dynamicString(implicitly[play.api.mvc.PathBindable[String]].unbind("id", id)) + play.core.routing.queryString(List(if(force == false) None else Some(implicitly[play.api.mvc.QueryStringBindable[Boolean]].unbind("force", force)))))
    }
  
    def edit(id:String): Call = {
      Call("PATCH", _prefix + { _defaultPrefix } + "api/v2/proxies/" + play.core.routing.dynamicString(implicitly[play.api.mvc.PathBindable[String]].unbind("id", id)))
    }
  
    def getAll(): Call = {
      Call("GET", _prefix + { _defaultPrefix } + "api/v2/proxies")
    }
  
    def add(): Call = {
      Call("POST", _prefix + { _defaultPrefix } + "api/v2/proxies")
    }
  
    def test(): Call = {
      Call("POST", _prefix + { _defaultPrefix } + "api/v2/proxies/test")
    }
  
    def get(id:String): Call = {
      Call("GET", _prefix + { _defaultPrefix } + "api/v2/proxies/" + play.core.routing.dynamicString(implicitly[play.api.mvc.PathBindable[String]].unbind("id", id)))
    }
  
  }

  /**
   * Entries are addressed by shortName, escaped as one segment. getAllSharedDashboardUrls uses the
   * literal "all" segment, so getSharedDashboardUrl("all") yields the same GET URL.
   */
  class ReverseSharedDashboardUrlController(_prefix: => String) {
    // Adds a slash between the prefix and the route path unless the prefix already ends with one
    def _defaultPrefix: String = {
      if (_prefix.endsWith("/")) "" else "/"
    }

  
    def getSharedDashboardUrls(): Call = {
      Call("GET", _prefix + { _defaultPrefix } + "api/v1/shared-dashboard-url")
    }
  
    def updateSharedDashboardUrl(shortName:String): Call = {
      Call("PATCH", _prefix + { _defaultPrefix } + "api/v1/shared-dashboard-url/" + play.core.routing.dynamicString(implicitly[play.api.mvc.PathBindable[String]].unbind("shortName", shortName)))
    }
  
    def deleteSharedDashboardUrl(shortName:String): Call = {
      Call("DELETE", _prefix + { _defaultPrefix } + "api/v1/shared-dashboard-url/" + play.core.routing.dynamicString(implicitly[play.api.mvc.PathBindable[String]].unbind("shortName", shortName)))
    }
  
    def createSharedDashboardUrl(): Call = {
      Call("POST", _prefix + { _defaultPrefix } + "api/v1/shared-dashboard-url")
    }
  
    def getAllSharedDashboardUrls(): Call = {
      Call("GET", _prefix + { _defaultPrefix } + "api/v1/shared-dashboard-url/all")
    }
  
    def getSharedDashboardUrl(shortName:String): Call = {
      Call("GET", _prefix + { _defaultPrefix } + "api/v1/shared-dashboard-url/" + play.core.routing.dynamicString(implicitly[play.api.mvc.PathBindable[String]].unbind("shortName", shortName)))
    }
  
  }

  /**
   * Routes under api/v1/upgrades are keyed by a version string and, for node status, by a node
   * string, each escaped on its own. The method named version takes no argument and is separate
   * from the version parameter of the other methods.
   */
  class ReverseUpgradeController(_prefix: => String) {
    // Adds a slash between the prefix and the route path unless the prefix already ends with one
    def _defaultPrefix: String = {
      if (_prefix.endsWith("/")) "" else "/"
    }

  
    /**
     * Dots are legal in a path segment and pass through encoding unchanged, so version "1.2"
     * yields "/api/v1/upgrades/1.2/eula".
     */
    def acceptEula(version:String): Call = {
      Call("PUT", _prefix + { _defaultPrefix } + "api/v1/upgrades/" + play.core.routing.dynamicString(implicitly[play.api.mvc.PathBindable[String]].unbind("version", version)) + "/eula")
    }
  
    def verify(version:String): Call = {
      Call("GET", _prefix + { _defaultPrefix } + "api/v1/upgrades/" + play.core.routing.dynamicString(implicitly[play.api.mvc.PathBindable[String]].unbind("version", version)) + "/verified")
    }
  
    def version(): Call = {
      Call("GET", _prefix + { _defaultPrefix } + "api/v1/upgrades")
    }
  
    /**
     * This PUT and the GET from getNodeStatus share the URL ".../upgrades/{version}/nodes/{node}".
     * Each segment is escaped separately, so a node value containing "/" becomes "%2F" and stays
     * within one segment.
     */
    def setNodeStatus(version:String, node:String): Call = {
      Call("PUT", _prefix + { _defaultPrefix } + "api/v1/upgrades/" + play.core.routing.dynamicString(implicitly[play.api.mvc.PathBindable[String]].unbind("version", version)) + "/nodes/" + play.core.routing.dynamicString(implicitly[play.api.mvc.PathBindable[String]].unbind("node", node)))
    }
  
    def localVersion(): Call = {
      Call("GET", _prefix + { _defaultPrefix } + "api/v1/upgrades/local")
    }
  
    def getNodeStatus(version:String, node:String): Call = {
      Call("GET", _prefix + { _defaultPrefix } + "api/v1/upgrades/" + play.core.routing.dynamicString(implicitly[play.api.mvc.PathBindable[String]].unbind("version", version)) + "/nodes/" + play.core.routing.dynamicString(implicitly[play.api.mvc.PathBindable[String]].unbind("node", node)))
    }
  
    def getUpgradeStatus(version:String): Call = {
      Call("GET", _prefix + { _defaultPrefix } + "api/v1/upgrades/" + play.core.routing.dynamicString(implicitly[play.api.mvc.PathBindable[String]].unbind("version", version)))
    }
  
    def initializeUpgrade(): Call = {
      Call("POST", _prefix + { _defaultPrefix } + "api/v1/upgrades")
    }
  
  }

  /**
   * Content packs are addressed by contentPackNamespace. getAllContentPackDashboardsMetadata uses
   * the literal "dashboards" segment directly under contentpack, while the dashboards of one pack
   * hang below its namespace.
   */
  class ReverseContentPackController(_prefix: => String) {
    // Adds a slash between the prefix and the route path unless the prefix already ends with one
    def _defaultPrefix: String = {
      if (_prefix.endsWith("/")) "" else "/"
    }

  
    def getContentPacksMetadata(): Call = {
      Call("GET", _prefix + { _defaultPrefix } + "api/v1/content/contentpack")
    }
  
    def getContentPack(contentPackNamespace:String): Call = {
      Call("GET", _prefix + { _defaultPrefix } + "api/v1/content/contentpack/" + play.core.routing.dynamicString(implicitly[play.api.mvc.PathBindable[String]].unbind("contentPackNamespace", contentPackNamespace)))
    }
  
    def getContentPackDashboardsMetadata(contentPackNamespace:String): Call = {
      Call("GET", _prefix + { _defaultPrefix } + "api/v1/content/contentpack/" + play.core.routing.dynamicString(implicitly[play.api.mvc.PathBindable[String]].unbind("contentPackNamespace", contentPackNamespace)) + "/dashboards")
    }
  
    /**
     * overwrite appears only when true: the default gives "/api/v1/content/contentpack", and true
     * gives "/api/v1/content/contentpack?overwrite=true". There is no path segment, so the query
     * string attaches directly to "contentpack".
     */
    def installContentPack(overwrite:Boolean = false): Call = {
      Call("POST", _prefix + { _defaultPrefix } + "api/v1/content/contentpack" + play.core.routing.queryString(List(if(overwrite == false) None else Some(implicitly[play.api.mvc.QueryStringBindable[Boolean]].unbind("overwrite", overwrite)))))
    }
  
    def deleteContentPack(contentPackNamespace:String): Call = {
      Call("DELETE", _prefix + { _defaultPrefix } + "api/v1/content/contentpack/" + play.core.routing.dynamicString(implicitly[play.api.mvc.PathBindable[String]].unbind("contentPackNamespace", contentPackNamespace)))
    }
  
    def getAllContentPackDashboardsMetadata(): Call = {
      Call("GET", _prefix + { _defaultPrefix } + "api/v1/content/contentpack/dashboards")
    }
  
  }

  /**
   * Three argument-free GET routes under api/v1/diag; the summary route sits below results.
   */
  class ReverseInProductionChecksAPIController(_prefix: => String) {
    // Adds a slash between the prefix and the route path unless the prefix already ends with one
    def _defaultPrefix: String = {
      if (_prefix.endsWith("/")) "" else "/"
    }

  
    def getChecks(): Call = {
      Call("GET", _prefix + { _defaultPrefix } + "api/v1/diag/checks")
    }
  
    def getCheckResults(): Call = {
      Call("GET", _prefix + { _defaultPrefix } + "api/v1/diag/results")
    }
  
    def getSimpleSummary(): Call = {
      Call("GET", _prefix + { _defaultPrefix } + "api/v1/diag/results/summary")
    }
  
  }

  /**
   * GET, POST and DELETE on the one fixed path api/v2/salt, selected only by method.
   */
  class ReverseSaltMinionController(_prefix: => String) {
    // Adds a slash between the prefix and the route path unless the prefix already ends with one
    def _defaultPrefix: String = {
      if (_prefix.endsWith("/")) "" else "/"
    }

  
    def getSaltConfig(): Call = {
      Call("GET", _prefix + { _defaultPrefix } + "api/v2/salt")
    }
  
    def configure(): Call = {
      Call("POST", _prefix + { _defaultPrefix } + "api/v2/salt")
    }
  
    def deleteSaltConfig(): Call = {
      Call("DELETE", _prefix + { _defaultPrefix } + "api/v2/salt")
    }
  
  }

  /**
   * Export and import share api/v1/config/data; GET comes from exportConfig and POST from
   * importConfig, so the method string is the only difference.
   */
  class ReverseConfigDataController(_prefix: => String) {
    // Adds a slash between the prefix and the route path unless the prefix already ends with one
    def _defaultPrefix: String = {
      if (_prefix.endsWith("/")) "" else "/"
    }

  
    def exportConfig(): Call = {
      Call("GET", _prefix + { _defaultPrefix } + "api/v1/config/data")
    }
  
    def importConfig(): Call = {
      Call("POST", _prefix + { _defaultPrefix } + "api/v1/config/data")
    }
  
  }

  /**
   * Session routes: authenticate (POST) and statusDeprecated (GET) share api/v1/sessions, status
   * uses the "/current" sub-path, and authenticateTtl posts to a separate name, sessions-ttl, on
   * the api/v2 tree. getProviders uses api/v1/auth-providers.
   */
  class ReverseAuthenticationController(_prefix: => String) {
    // Adds a slash between the prefix and the route path unless the prefix already ends with one
    def _defaultPrefix: String = {
      if (_prefix.endsWith("/")) "" else "/"
    }

  
    def authenticate(): Call = {
      Call("POST", _prefix + { _defaultPrefix } + "api/v1/sessions")
    }
  
    def statusDeprecated(): Call = {
      Call("GET", _prefix + { _defaultPrefix } + "api/v1/sessions")
    }
  
    def authenticateTtl(): Call = {
      Call("POST", _prefix + { _defaultPrefix } + "api/v2/sessions-ttl")
    }
  
    def status(): Call = {
      Call("GET", _prefix + { _defaultPrefix } + "api/v1/sessions/current")
    }
  
    def getProviders(): Call = {
      Call("GET", _prefix + { _defaultPrefix } + "api/v1/auth-providers")
    }
  
  }

  /**
   * Builds Calls for inventory settings, sources and items. The plural "items/{clientId}" covers
   * all items of a client, while the singular "item/{clientId}/{sourceId}" addresses one item. The
   * updates here use POST rather than PUT or PATCH.
   */
  class ReverseInventoryController(_prefix: => String) {
    // Adds a slash between the prefix and the route path unless the prefix already ends with one
    def _defaultPrefix: String = {
      if (_prefix.endsWith("/")) "" else "/"
    }

  
    def getSettings(): Call = {
      Call("GET", _prefix + { _defaultPrefix } + "api/v1/inventory/settings")
    }
  
    def changeSettings(): Call = {
      Call("POST", _prefix + { _defaultPrefix } + "api/v1/inventory/settings")
    }
  
    def newSource(): Call = {
      Call("POST", _prefix + { _defaultPrefix } + "api/v1/inventory/source")
    }
  
    /**
     * clientId is escaped as one segment: "c1" gives "/api/v1/inventory/items/c1".
     */
    def getClientItems(clientId:String): Call = {
      Call("GET", _prefix + { _defaultPrefix } + "api/v1/inventory/items/" + play.core.routing.dynamicString(implicitly[play.api.mvc.PathBindable[String]].unbind("clientId", clientId)))
    }
  
    def getSource(sourceId:String): Call = {
      Call("GET", _prefix + { _defaultPrefix } + "api/v1/inventory/source/" + play.core.routing.dynamicString(implicitly[play.api.mvc.PathBindable[String]].unbind("sourceId", sourceId)))
    }
  
    /**
     * Same URL as getSource and removeSource; POST, GET and DELETE tell the three apart.
     */
    def updateSource(sourceId:String): Call = {
      Call("POST", _prefix + { _defaultPrefix } + "api/v1/inventory/source/" + play.core.routing.dynamicString(implicitly[play.api.mvc.PathBindable[String]].unbind("sourceId", sourceId)))
    }
  
    /**
     * The two ids are escaped separately and joined by a literal "/": ("c1", "s1") gives
     * "/api/v1/inventory/item/c1/s1". removeClientItem and updateClientItem build the same URL
     * with DELETE and POST.
     */
    def getClientItem(clientId:String, sourceId:String): Call = {
      Call("GET", _prefix + { _defaultPrefix } + "api/v1/inventory/item/" + play.core.routing.dynamicString(implicitly[play.api.mvc.PathBindable[String]].unbind("clientId", clientId)) + "/" + play.core.routing.dynamicString(implicitly[play.api.mvc.PathBindable[String]].unbind("sourceId", sourceId)))
    }
  
    def removeClientItem(clientId:String, sourceId:String): Call = {
      Call("DELETE", _prefix + { _defaultPrefix } + "api/v1/inventory/item/" + play.core.routing.dynamicString(implicitly[play.api.mvc.PathBindable[String]].unbind("clientId", clientId)) + "/" + play.core.routing.dynamicString(implicitly[play.api.mvc.PathBindable[String]].unbind("sourceId", sourceId)))
    }
  
    /**
     * The hostname is escaped as one segment; dots and hyphens pass through, so "db-1.local" is
     * appended unchanged.
     */
    def lookupHostname(hostname:String): Call = {
      Call("GET", _prefix + { _defaultPrefix } + "api/v1/inventory/lookup/" + play.core.routing.dynamicString(implicitly[play.api.mvc.PathBindable[String]].unbind("hostname", hostname)))
    }
  
    def updateClientItem(clientId:String, sourceId:String): Call = {
      Call("POST", _prefix + { _defaultPrefix } + "api/v1/inventory/item/" + play.core.routing.dynamicString(implicitly[play.api.mvc.PathBindable[String]].unbind("clientId", clientId)) + "/" + play.core.routing.dynamicString(implicitly[play.api.mvc.PathBindable[String]].unbind("sourceId", sourceId)))
    }
  
    def removeSource(sourceId:String): Call = {
      Call("DELETE", _prefix + { _defaultPrefix } + "api/v1/inventory/source/" + play.core.routing.dynamicString(implicitly[play.api.mvc.PathBindable[String]].unbind("sourceId", sourceId)))
    }
  
    def getClients(): Call = {
      Call("GET", _prefix + { _defaultPrefix } + "api/v1/inventory/clients")
    }
  
    def getSources(): Call = {
      Call("GET", _prefix + { _defaultPrefix } + "api/v1/inventory/sources")
    }
  
  }

  /**
   * All routes are on api/v2/vcfadmin. The two inventory GETs take optional filters in the query
   * string, and the three POSTs take no arguments.
   */
  class ReverseVCEventsController(_prefix: => String) {
    // Adds a slash between the prefix and the route path unless the prefix already ends with one
    def _defaultPrefix: String = {
      if (_prefix.endsWith("/")) "" else "/"
    }

  
    /**
     * startTime and endTime use 0 as the "not set" value and are left out when zero, so 0 itself
     * is never sent. (1000, 0) gives "...inventory?startTime=1000", and (0, 2000) gives
     * "...inventory?endTime=2000". When both are set, startTime comes first.
     */
    def getVMotionEventsInventory(startTime:Long = 0L, endTime:Long = 0L): Call = {
      Call("GET", _prefix + { _defaultPrefix } + "api/v2/vcfadmin/vmotion-events/inventory" + play.core.routing.queryString(List(if(startTime == 0L) None else Some(implicitly[play.api.mvc.QueryStringBindable[Long]].unbind("startTime", startTime)), if(endTime == 0L) None else Some(implicitly[play.api.mvc.QueryStringBindable[Long]].unbind("endTime", endTime)))))
    }
  
    /**
     * The same zero rule applies to both times, and categorizedEventsOnly is written only when
     * true. With all three set, for example (10, 20, true), the query is
     * "?startTime=10&endTime=20&categorizedEventsOnly=true", in list order.
     */
    def getVCEventsInventory(startTime:Long = 0L, endTime:Long = 0L, categorizedEventsOnly:Boolean = false): Call = {
      Call("GET", _prefix + { _defaultPrefix } + "api/v2/vcfadmin/vcevents/inventory" + play.core.routing.queryString(List(if(startTime == 0L) None else Some(implicitly[play.api.mvc.QueryStringBindable[Long]].unbind("startTime", startTime)), if(endTime == 0L) None else Some(implicitly[play.api.mvc.QueryStringBindable[Long]].unbind("endTime", endTime)), if(categorizedEventsOnly == false) None else Some(implicitly[play.api.mvc.QueryStringBindable[Boolean]].unbind("categorizedEventsOnly", categorizedEventsOnly)))))
    }
  
    def getVCEventsAsLogs(): Call = {
      Call("POST", _prefix + { _defaultPrefix } + "api/v2/vcfadmin/vcevents")
    }
  
    def getVMotionDetails(): Call = {
      Call("POST", _prefix + { _defaultPrefix } + "api/v2/vcfadmin/vmotion-events/detail")
    }
  
    def getVMotionEventsAsLogs(): Call = {
      Call("POST", _prefix + { _defaultPrefix } + "api/v2/vcfadmin/vmotion-events")
    }
  
  }

  /**
   * Two families of routes: nodes keyed by id and vips keyed by uuid, both plain Strings. Several
   * methods share a URL and differ only by method: getNode, performAction (PATCH) and removeNode
   * (DELETE) on the node URL, and getVip, editVip (PUT) and deleteVip on the vip URL.
   */
  class ReverseClusterController(_prefix: => String) {
    // Adds a slash between the prefix and the route path unless the prefix already ends with one
    def _defaultPrefix: String = {
      if (_prefix.endsWith("/")) "" else "/"
    }

  
    def addVip(): Call = {
      Call("POST", _prefix + { _defaultPrefix } + "api/v1/cluster/vips")
    }
  
    def getVip(uuid:String): Call = {
      Call("GET", _prefix + { _defaultPrefix } + "api/v1/cluster/vips/" + play.core.routing.dynamicString(implicitly[play.api.mvc.PathBindable[String]].unbind("uuid", uuid)))
    }
  
    /**
     * POSTs to ".../nodes/{id}/maintenance"; stopMaintenance sends DELETE to the same URL, so the
     * two differ only in method.
     */
    def startMaintenance(id:String): Call = {
      Call("POST", _prefix + { _defaultPrefix } + "api/v1/cluster/nodes/" + play.core.routing.dynamicString(implicitly[play.api.mvc.PathBindable[String]].unbind("id", id)) + "/maintenance")
    }
  
    def stopMaintenance(id:String): Call = {
      Call("DELETE", _prefix + { _defaultPrefix } + "api/v1/cluster/nodes/" + play.core.routing.dynamicString(implicitly[play.api.mvc.PathBindable[String]].unbind("id", id)) + "/maintenance")
    }
  
    def getNode(id:String): Call = {
      Call("GET", _prefix + { _defaultPrefix } + "api/v1/cluster/nodes/" + play.core.routing.dynamicString(implicitly[play.api.mvc.PathBindable[String]].unbind("id", id)))
    }
  
    def getNodesList(): Call = {
      Call("GET", _prefix + { _defaultPrefix } + "api/v1/cluster/nodes")
    }
  
    def editVip(uuid:String): Call = {
      Call("PUT", _prefix + { _defaultPrefix } + "api/v1/cluster/vips/" + play.core.routing.dynamicString(implicitly[play.api.mvc.PathBindable[String]].unbind("uuid", uuid)))
    }
  
    def deleteVip(uuid:String): Call = {
      Call("DELETE", _prefix + { _defaultPrefix } + "api/v1/cluster/vips/" + play.core.routing.dynamicString(implicitly[play.api.mvc.PathBindable[String]].unbind("uuid", uuid)))
    }
  
    def getVips(): Call = {
      Call("GET", _prefix + { _defaultPrefix } + "api/v1/cluster/vips")
    }
  
    def performAction(id:String): Call = {
      Call("PATCH", _prefix + { _defaultPrefix } + "api/v1/cluster/nodes/" + play.core.routing.dynamicString(implicitly[play.api.mvc.PathBindable[String]].unbind("id", id)))
    }
  
    def removeNode(id:String): Call = {
      Call("DELETE", _prefix + { _defaultPrefix } + "api/v1/cluster/nodes/" + play.core.routing.dynamicString(implicitly[play.api.mvc.PathBindable[String]].unbind("id", id)))
    }
  
    /**
     * The uuid follows a literal "usage" segment, so this URL sits beside getVip's
     * ".../vips/{uuid}", not under it.
     */
    def getVipDependencies(uuid:String): Call = {
      Call("GET", _prefix + { _defaultPrefix } + "api/v1/cluster/vips/usage/" + play.core.routing.dynamicString(implicitly[play.api.mvc.PathBindable[String]].unbind("uuid", uuid)))
    }
  
  }

  /**
   * GET, PUT and DELETE on api/v1/dod. None takes arguments, so each URL depends only on the
   * prefix.
   */
  class ReverseDodConsentController(_prefix: => String) {
    // Adds a slash between the prefix and the route path unless the prefix already ends with one
    def _defaultPrefix: String = {
      if (_prefix.endsWith("/")) "" else "/"
    }

  
    def getConfig(): Call = {
      Call("GET", _prefix + { _defaultPrefix } + "api/v1/dod")
    }
  
    def updateConfig(): Call = {
      Call("PUT", _prefix + { _defaultPrefix } + "api/v1/dod")
    }
  
    def clearConfig(): Call = {
      Call("DELETE", _prefix + { _defaultPrefix } + "api/v1/dod")
    }
  
  }

  /**
   * Both methods target api/v1/config and add at most one Boolean query flag, each omitted when it
   * equals its own default.
   */
  class ReverseConfigController(_prefix: => String) {
    // Adds a slash between the prefix and the route path unless the prefix already ends with one
    def _defaultPrefix: String = {
      if (_prefix.endsWith("/")) "" else "/"
    }

  
    /**
     * validate defaults to true, so it is written only when false: setConfig() gives
     * "/api/v1/config", and setConfig(false) gives "/api/v1/config?validate=false".
     */
    def setConfig(validate:Boolean = true): Call = {
      Call("PUT", _prefix + { _defaultPrefix } + "api/v1/config" + play.core.routing.queryString(List(if(validate == true) None else Some(implicitly[play.api.mvc.QueryStringBindable[Boolean]].unbind("validate", validate)))))
    }
  
    /**
     * The opposite case to setConfig: defaults is written only when true, giving
     * "/api/v1/config?defaults=true".
     */
    def getConfig(defaults:Boolean = false): Call = {
      Call("GET", _prefix + { _defaultPrefix } + "api/v1/config" + play.core.routing.queryString(List(if(defaults == false) None else Some(implicitly[play.api.mvc.QueryStringBindable[Boolean]].unbind("defaults", defaults)))))
    }
  
  }

  /**
   * A GET/PUT pair on the fixed path api/v1/ceip.
   */
  class ReversePhoneHomeController(_prefix: => String) {
    // Adds a slash between the prefix and the route path unless the prefix already ends with one
    def _defaultPrefix: String = {
      if (_prefix.endsWith("/")) "" else "/"
    }

  
    def getConfig(): Call = {
      Call("GET", _prefix + { _defaultPrefix } + "api/v1/ceip")
    }
  
    def updateConfig(): Call = {
      Call("PUT", _prefix + { _defaultPrefix } + "api/v1/ceip")
    }
  
  }

  /**
   * Builds Calls for snapshot routes in two forms: the literal "self" user under
   * api/v1/users/self/snapshots, and an explicit userId. Ids are java.util.UUID values unbound by
   * their toString form, so only parsed UUIDs can be passed, and their hex digits and hyphens pass
   * through encoding unchanged.
   */
  class ReverseSnapshotsController(_prefix: => String) {
    // Adds a slash between the prefix and the route path unless the prefix already ends with one
    def _defaultPrefix: String = {
      if (_prefix.endsWith("/")) "" else "/"
    }

  
    def updateSnapshot(snapshotId:java.util.UUID): Call = {
      Call("PATCH", _prefix + { _defaultPrefix } + "api/v1/users/self/snapshots/" + play.core.routing.dynamicString(implicitly[play.api.mvc.PathBindable[java.util.UUID]].unbind("snapshotId", snapshotId)))
    }
  
    def createSnapshotForUser(userId:java.util.UUID): Call = {
      Call("POST", _prefix + { _defaultPrefix } + "api/v1/users/" + play.core.routing.dynamicString(implicitly[play.api.mvc.PathBindable[java.util.UUID]].unbind("userId", userId)) + "/snapshots")
    }
  
    /**
     * Segments go in order, userId then snapshotId, and end in "/position". This is a PUT on that
     * URL, whereas updateSnapshotForUser sends PATCH to the URL without "/position".
     */
    def updateSnapshotPositionForUser(userId:java.util.UUID, snapshotId:java.util.UUID): Call = {
      Call("PUT", _prefix + { _defaultPrefix } + "api/v1/users/" + play.core.routing.dynamicString(implicitly[play.api.mvc.PathBindable[java.util.UUID]].unbind("userId", userId)) + "/snapshots/" + play.core.routing.dynamicString(implicitly[play.api.mvc.PathBindable[java.util.UUID]].unbind("snapshotId", snapshotId)) + "/position")
    }
  
    def getSnapshots(): Call = {
      Call("GET", _prefix + { _defaultPrefix } + "api/v1/users/self/snapshots")
    }
  
    def createSnapshot(): Call = {
      Call("POST", _prefix + { _defaultPrefix } + "api/v1/users/self/snapshots")
    }
  
    def deleteSnapshot(snapshotId:java.util.UUID): Call = {
      Call("DELETE", _prefix + { _defaultPrefix } + "api/v1/users/self/snapshots/" + play.core.routing.dynamicString(implicitly[play.api.mvc.PathBindable[java.util.UUID]].unbind("snapshotId", snapshotId)))
    }
  
    def getSnapshotsForUser(userId:java.util.UUID): Call = {
      Call("GET", _prefix + { _defaultPrefix } + "api/v1/users/" + play.core.routing.dynamicString(implicitly[play.api.mvc.PathBindable[java.util.UUID]].unbind("userId", userId)) + "/snapshots")
    }
  
    def updateSnapshotForUser(userId:java.util.UUID, snapshotId:java.util.UUID): Call = {
      Call("PATCH", _prefix + { _defaultPrefix } + "api/v1/users/" + play.core.routing.dynamicString(implicitly[play.api.mvc.PathBindable[java.util.UUID]].unbind("userId", userId)) + "/snapshots/" + play.core.routing.dynamicString(implicitly[play.api.mvc.PathBindable[java.util.UUID]].unbind("snapshotId", snapshotId)))
    }
  
    /**
     * DELETE on the same collection URL that getSnapshots (GET) and createSnapshot (POST) use.
     */
    def deleteAllSnapshots(): Call = {
      Call("DELETE", _prefix + { _defaultPrefix } + "api/v1/users/self/snapshots")
    }
  
    def deleteAllSnapshotsForUser(userId:java.util.UUID): Call = {
      Call("DELETE", _prefix + { _defaultPrefix } + "api/v1/users/" + play.core.routing.dynamicString(implicitly[play.api.mvc.PathBindable[java.util.UUID]].unbind("userId", userId)) + "/snapshots")
    }
  
    def updateSnapshotPosition(snapshotId:java.util.UUID): Call = {
      Call("PUT", _prefix + { _defaultPrefix } + "api/v1/users/self/snapshots/" + play.core.routing.dynamicString(implicitly[play.api.mvc.PathBindable[java.util.UUID]].unbind("snapshotId", snapshotId)) + "/position")
    }
  
    def deleteSnapshotForUser(userId:java.util.UUID, snapshotId:java.util.UUID): Call = {
      Call("DELETE", _prefix + { _defaultPrefix } + "api/v1/users/" + play.core.routing.dynamicString(implicitly[play.api.mvc.PathBindable[java.util.UUID]].unbind("userId", userId)) + "/snapshots/" + play.core.routing.dynamicString(implicitly[play.api.mvc.PathBindable[java.util.UUID]].unbind("snapshotId", snapshotId)))
    }
  
  }

  /**
   * Forwarder routes sit mostly under api/v1/log-forwarder keyed by id, with resetStats on api/v2.
   * replace (PUT) and edit (PATCH) share the id URL.
   */
  class ReverseEventForwarderController(_prefix: => String) {
    // Adds a slash between the prefix and the route path unless the prefix already ends with one
    def _defaultPrefix: String = {
      if (_prefix.endsWith("/")) "" else "/"
    }

  
    def resetStats(): Call = {
      Call("PATCH", _prefix + { _defaultPrefix } + "api/v2/log-forwarder/reset/stats")
    }
  
    def testConnection(): Call = {
      Call("POST", _prefix + { _defaultPrefix } + "api/v1/log-forwarder/testconnection")
    }
  
    /**
     * showDetails is written only when true: "/api/v1/log-forwarder?showDetails=true". The default
     * adds no "?" at all.
     */
    def getAll(showDetails:Boolean = false): Call = {
      Call("GET", _prefix + { _defaultPrefix } + "api/v1/log-forwarder" + play.core.routing.queryString(List(if(showDetails == false) None else Some(implicitly[play.api.mvc.QueryStringBindable[Boolean]].unbind("showDetails", showDetails)))))
    }
  
    def edit(id:String): Call = {
      Call("PATCH", _prefix + { _defaultPrefix } + "api/v1/log-forwarder/" + play.core.routing.dynamicString(implicitly[play.api.mvc.PathBindable[String]].unbind("id", id)))
    }
  
    def addBatch(): Call = {
      Call("POST", _prefix + { _defaultPrefix } + "api/v1/log-forwarder/batch")
    }
  
    /**
     * The escaped id comes first, then the optional flag: ("f1", true) gives
     * "/api/v1/log-forwarder/f1?showDetails=true", and ("f1") gives "/api/v1/log-forwarder/f1".
     */
    def getById(id:String, showDetails:Boolean = false): Call = {
      Call("GET", _prefix + { _defaultPrefix } + "api/v1/log-forwarder/" + play.core.routing.dynamicString(implicitly[play.api.mvc.PathBindable[String]].unbind("id", id)) + play.core.routing.queryString(List(if(showDetails == false) None else Some(implicitly[play.api.mvc.QueryStringBindable[Boolean]].unbind("showDetails", showDetails)))))
    }
  
    def replace(id:String): Call = {
      Call("PUT", _prefix + { _defaultPrefix } + "api/v1/log-forwarder/" + play.core.routing.dynamicString(implicitly[play.api.mvc.PathBindable[String]].unbind("id", id)))
    }
  
    def delete(id:String): Call = {
      Call("DELETE", _prefix + { _defaultPrefix } + "api/v1/log-forwarder/" + play.core.routing.dynamicString(implicitly[play.api.mvc.PathBindable[String]].unbind("id", id)))
    }
  
    def add(): Call = {
      Call("POST", _prefix + { _defaultPrefix } + "api/v1/log-forwarder")
    }
  
  }

  /**
   * Role routes are keyed by a java.util.UUID roleId, with capabilities, datasets and users
   * sub-resources below each role. Capabilities and datasets each offer GET, PATCH and PUT on the
   * same URL, chosen by method; users offers GET and PATCH.
   */
  class ReverseRolesController(_prefix: => String) {
    // Adds a slash between the prefix and the route path unless the prefix already ends with one
    def _defaultPrefix: String = {
      if (_prefix.endsWith("/")) "" else "/"
    }

  
    def getCapabilities(roleId:java.util.UUID): Call = {
      Call("GET", _prefix + { _defaultPrefix } + "api/v1/roles/" + play.core.routing.dynamicString(implicitly[play.api.mvc.PathBindable[java.util.UUID]].unbind("roleId", roleId)) + "/capabilities")
    }
  
    def updateCapabilities(roleId:java.util.UUID): Call = {
      Call("PATCH", _prefix + { _defaultPrefix } + "api/v1/roles/" + play.core.routing.dynamicString(implicitly[play.api.mvc.PathBindable[java.util.UUID]].unbind("roleId", roleId)) + "/capabilities")
    }
  
    def deleteRole(roleId:java.util.UUID): Call = {
      Call("DELETE", _prefix + { _defaultPrefix } + "api/v1/roles/" + play.core.routing.dynamicString(implicitly[play.api.mvc.PathBindable[java.util.UUID]].unbind("roleId", roleId)))
    }
  
    def getRole(roleId:java.util.UUID): Call = {
      Call("GET", _prefix + { _defaultPrefix } + "api/v1/roles/" + play.core.routing.dynamicString(implicitly[play.api.mvc.PathBindable[java.util.UUID]].unbind("roleId", roleId)))
    }
  
    def updateRole(roleId:java.util.UUID): Call = {
      Call("PATCH", _prefix + { _defaultPrefix } + "api/v1/roles/" + play.core.routing.dynamicString(implicitly[play.api.mvc.PathBindable[java.util.UUID]].unbind("roleId", roleId)))
    }
  
    def setCapabilities(roleId:java.util.UUID): Call = {
      Call("PUT", _prefix + { _defaultPrefix } + "api/v1/roles/" + play.core.routing.dynamicString(implicitly[play.api.mvc.PathBindable[java.util.UUID]].unbind("roleId", roleId)) + "/capabilities")
    }
  
    def getAll(): Call = {
      Call("GET", _prefix + { _defaultPrefix } + "api/v1/roles")
    }
  
    def getUsers(roleId:java.util.UUID): Call = {
      Call("GET", _prefix + { _defaultPrefix } + "api/v1/roles/" + play.core.routing.dynamicString(implicitly[play.api.mvc.PathBindable[java.util.UUID]].unbind("roleId", roleId)) + "/users")
    }
  
    def createRole(): Call = {
      Call("POST", _prefix + { _defaultPrefix } + "api/v1/roles")
    }
  
    def getDataSets(roleId:java.util.UUID): Call = {
      Call("GET", _prefix + { _defaultPrefix } + "api/v1/roles/" + play.core.routing.dynamicString(implicitly[play.api.mvc.PathBindable[java.util.UUID]].unbind("roleId", roleId)) + "/datasets")
    }
  
    def updateDataSets(roleId:java.util.UUID): Call = {
      Call("PATCH", _prefix + { _defaultPrefix } + "api/v1/roles/" + play.core.routing.dynamicString(implicitly[play.api.mvc.PathBindable[java.util.UUID]].unbind("roleId", roleId)) + "/datasets")
    }
  
    def setDataSets(roleId:java.util.UUID): Call = {
      Call("PUT", _prefix + { _defaultPrefix } + "api/v1/roles/" + play.core.routing.dynamicString(implicitly[play.api.mvc.PathBindable[java.util.UUID]].unbind("roleId", roleId)) + "/datasets")
    }
  
    def updateUsers(roleId:java.util.UUID): Call = {
      Call("PATCH", _prefix + { _defaultPrefix } + "api/v1/roles/" + play.core.routing.dynamicString(implicitly[play.api.mvc.PathBindable[java.util.UUID]].unbind("roleId", roleId)) + "/users")
    }
  
  }

  /**
   * Routes under api/v1/content/sharedcontent. The pack itself is selected by a namespace query
   * parameter, while extracted fields and dashboards use path ids.
   */
  class ReverseSharedContentController(_prefix: => String) {
    // Adds a slash between the prefix and the route path unless the prefix already ends with one
    def _defaultPrefix: String = {
      if (_prefix.endsWith("/")) "" else "/"
    }

  
    def getSharedExtractedFieldsMetadata(): Call = {
      Call("GET", _prefix + { _defaultPrefix } + "api/v1/content/sharedcontent/extractedfield")
    }
  
    /**
     * force is appended only when true: ("e1", true) gives ".../extractedfield/e1?force=true".
     */
    def deleteSharedExtractedField(extractedFieldId:String, force:Boolean = false): Call = {
      Call("DELETE", _prefix + { _defaultPrefix } + "api/v1/content/sharedcontent/extractedfield/" + play.core.routing.dynamicString(implicitly[play.api.mvc.PathBindable[String]].unbind("extractedFieldId", extractedFieldId)) + play.core.routing.queryString(List(if(force == false) None else Some(implicitly[play.api.mvc.QueryStringBindable[Boolean]].unbind("force", force)))))
    }
  
    /**
     * namespace has no default and its list entry is always Some, so it is always written, even
     * when empty, as "?namespace=". "ns" gives "/api/v1/content/sharedcontent?namespace=ns".
     */
    def getSharedUserContentPack(namespace:String): Call = {
      Call("GET", _prefix + { _defaultPrefix } + "api/v1/content/sharedcontent" + play.core.routing.queryString(List(Some(implicitly[play.api.mvc.QueryStringBindable[String]].unbind("namespace", namespace)))))
    }
  
    def getSharedDashboardsMetadata(): Call = {
      Call("GET", _prefix + { _defaultPrefix } + "api/v1/content/sharedcontent/dashboard")
    }
  
    def importSharedContent(): Call = {
      Call("POST", _prefix + { _defaultPrefix } + "api/v1/content/sharedcontent")
    }
  
    def deleteSharedDashboard(dashboardId:String): Call = {
      Call("DELETE", _prefix + { _defaultPrefix } + "api/v1/content/sharedcontent/dashboard/" + play.core.routing.dynamicString(implicitly[play.api.mvc.PathBindable[String]].unbind("dashboardId", dashboardId)))
    }
  
  }

  /**
   * User routes keyed by a java.util.UUID userId. getAll filters by an optional type and
   * showDetails in the query string.
   */
  class ReverseUsersController(_prefix: => String) {
    // Adds a slash between the prefix and the route path unless the prefix already ends with one
    def _defaultPrefix: String = {
      if (_prefix.endsWith("/")) "" else "/"
    }

  
    def updatePassword(userId:java.util.UUID): Call = {
      Call("PATCH", _prefix + { _defaultPrefix } + "api/v1/users/" + play.core.routing.dynamicString(implicitly[play.api.mvc.PathBindable[java.util.UUID]].unbind("userId", userId)) + "/password")
    }
  
    def deleteUser(userId:java.util.UUID): Call = {
      Call("DELETE", _prefix + { _defaultPrefix } + "api/v1/users/" + play.core.routing.dynamicString(implicitly[play.api.mvc.PathBindable[java.util.UUID]].unbind("userId", userId)))
    }
  
    // _pf_escape_type is bound to the "type" query parameter
    def getAll(_pf_escape_type:String = "", showDetails:Boolean = false): Call = {
      // An empty string means no type filter and is left out, and showDetails is left out when
      // false. ("local", true) gives "/api/v1/users?type=local&showDetails=true", and ("", true)
      // gives "/api/v1/users?showDetails=true".
      Call("GET", _prefix + { _defaultPrefix } + "api/v1/users" + play.core.routing.queryString(List(if(_pf_escape_type == "") None else Some(implicitly[play.api.mvc.QueryStringBindable[String]].unbind("type", _pf_escape_type)), if(showDetails == false) None else Some(implicitly[play.api.mvc.QueryStringBindable[Boolean]].unbind("showDetails", showDetails)))))
    }
  
    def createUser(): Call = {
      Call("POST", _prefix + { _defaultPrefix } + "api/v1/users")
    }
  
    def updateUser(userId:java.util.UUID): Call = {
      Call("PATCH", _prefix + { _defaultPrefix } + "api/v1/users/" + play.core.routing.dynamicString(implicitly[play.api.mvc.PathBindable[java.util.UUID]].unbind("userId", userId)))
    }
  
    /**
     * The UUID segment is followed by showDetails only when true:
     * "/api/v1/users/{userId}?showDetails=true".
     */
    def getUser(userId:java.util.UUID, showDetails:Boolean = false): Call = {
      Call("GET", _prefix + { _defaultPrefix } + "api/v1/users/" + play.core.routing.dynamicString(implicitly[play.api.mvc.PathBindable[java.util.UUID]].unbind("userId", userId)) + play.core.routing.queryString(List(if(showDetails == false) None else Some(implicitly[play.api.mvc.QueryStringBindable[Boolean]].unbind("showDetails", showDetails)))))
    }
  
  }

  /**
   * Same shape as the log-filter routes, under api/v1/log-mask: GET and POST on the collection, a
   * batch POST, and GET, PATCH and DELETE by escaped id.
   */
  class ReverseLogMaskController(_prefix: => String) {
    // Adds a slash between the prefix and the route path unless the prefix already ends with one
    def _defaultPrefix: String = {
      if (_prefix.endsWith("/")) "" else "/"
    }

  
    def edit(id:String): Call = {
      Call("PATCH", _prefix + { _defaultPrefix } + "api/v1/log-mask/" + play.core.routing.dynamicString(implicitly[play.api.mvc.PathBindable[String]].unbind("id", id)))
    }
  
    def addBatch(): Call = {
      Call("POST", _prefix + { _defaultPrefix } + "api/v1/log-mask/batch")
    }
  
    def getAll(): Call = {
      Call("GET", _prefix + { _defaultPrefix } + "api/v1/log-mask")
    }
  
    def delete(id:String): Call = {
      Call("DELETE", _prefix + { _defaultPrefix } + "api/v1/log-mask/" + play.core.routing.dynamicString(implicitly[play.api.mvc.PathBindable[String]].unbind("id", id)))
    }
  
    def getById(id:String): Call = {
      Call("GET", _prefix + { _defaultPrefix } + "api/v1/log-mask/" + play.core.routing.dynamicString(implicitly[play.api.mvc.PathBindable[String]].unbind("id", id)))
    }
  
    def add(): Call = {
      Call("POST", _prefix + { _defaultPrefix } + "api/v1/log-mask")
    }
  
  }

  /**
   * GET and POST on api/v1/ad, plus a POST to the literal "test" sub-path; none takes arguments.
   */
  class ReverseADConfigurationController(_prefix: => String) {
    // Adds a slash between the prefix and the route path unless the prefix already ends with one
    def _defaultPrefix: String = {
      if (_prefix.endsWith("/")) "" else "/"
    }

  
    def getAD(): Call = {
      Call("GET", _prefix + { _defaultPrefix } + "api/v1/ad")
    }
  
    def configAD(): Call = {
      Call("POST", _prefix + { _defaultPrefix } + "api/v1/ad")
    }
  
    def testAD(): Call = {
      Call("POST", _prefix + { _defaultPrefix } + "api/v1/ad/test")
    }
  
  }

  /**
   * Collection routes on api/v2/cloud-forwarders: GET and POST on the collection, and GET, PATCH
   * (update) and DELETE by escaped id.
   */
  class ReverseCloudForwardersController(_prefix: => String) {
    // Adds a slash between the prefix and the route path unless the prefix already ends with one
    def _defaultPrefix: String = {
      if (_prefix.endsWith("/")) "" else "/"
    }

  
    def getAll(): Call = {
      Call("GET", _prefix + { _defaultPrefix } + "api/v2/cloud-forwarders")
    }
  
    def delete(id:String): Call = {
      Call("DELETE", _prefix + { _defaultPrefix } + "api/v2/cloud-forwarders/" + play.core.routing.dynamicString(implicitly[play.api.mvc.PathBindable[String]].unbind("id", id)))
    }
  
    def update(id:String): Call = {
      Call("PATCH", _prefix + { _defaultPrefix } + "api/v2/cloud-forwarders/" + play.core.routing.dynamicString(implicitly[play.api.mvc.PathBindable[String]].unbind("id", id)))
    }
  
    def create(): Call = {
      Call("POST", _prefix + { _defaultPrefix } + "api/v2/cloud-forwarders")
    }
  
    def get(id:String): Call = {
      Call("GET", _prefix + { _defaultPrefix } + "api/v2/cloud-forwarders/" + play.core.routing.dynamicString(implicitly[play.api.mvc.PathBindable[String]].unbind("id", id)))
    }
  
  }

  /**
   * A single PUT to the fixed path api/v1/ssl/force.
   */
  class ReverseSslController(_prefix: => String) {
    // Adds a slash between the prefix and the route path unless the prefix already ends with one
    def _defaultPrefix: String = {
      if (_prefix.endsWith("/")) "" else "/"
    }

  
    def setSslOnly(): Call = {
      Call("PUT", _prefix + { _defaultPrefix } + "api/v1/ssl/force")
    }
  
  }

  /**
   * A single GET to the fixed path api/v1/fields.
   */
  class ReverseFieldsController(_prefix: => String) {
    // Adds a slash between the prefix and the route path unless the prefix already ends with one
    def _defaultPrefix: String = {
      if (_prefix.endsWith("/")) "" else "/"
    }

  
    def list(): Call = {
      Call("GET", _prefix + { _defaultPrefix } + "api/v1/fields")
    }
  
  }

  /**
   * Builds OPTIONS Calls for preflight requests. This is the only class whose route path is
   * supplied by the caller rather than fixed here.
   */
  class ReverseCORSController(_prefix: => String) {
    // Adds a slash between the prefix and the route path unless the prefix already ends with one
    def _defaultPrefix: String = {
      if (_prefix.endsWith("/")) "" else "/"
    }

  
    // The whole path is appended as given, without escaping
    def preflight(path:String): Call = {
      // No "api/v1" segment is added, so the caller passes the full route path: with prefix "/"
      // and path "api/v1/fields" the URL is "/api/v1/fields". A path that begins with "/" yields a
      // double slash, such as "//x" for prefix "/".
      Call("OPTIONS", _prefix + { _defaultPrefix } + implicitly[play.api.mvc.PathBindable[String]].unbind("path", path))
    }
  
  }

  /**
   * Channel settings are read with GET and written with PUT at api/v1/notification/channels. The
   * methods suffixed Deprecated do the same on api/v1/notifications.
   */
  class ReverseNotificationsController(_prefix: => String) {
    // Adds a slash between the prefix and the route path unless the prefix already ends with one
    def _defaultPrefix: String = {
      if (_prefix.endsWith("/")) "" else "/"
    }

  
    def getConfig(): Call = {
      Call("GET", _prefix + { _defaultPrefix } + "api/v1/notification/channels")
    }
  
    def updateConfig(): Call = {
      Call("PUT", _prefix + { _defaultPrefix } + "api/v1/notification/channels")
    }
  
    def getConfigDeprecated(): Call = {
      Call("GET", _prefix + { _defaultPrefix } + "api/v1/notifications")
    }
  
    def updateConfigDeprecated(): Call = {
      Call("PUT", _prefix + { _defaultPrefix } + "api/v1/notifications")
    }
  
  }

  /**
   * Four methods on the one URL api/v1/watermark, differing only in method: GET, POST, PUT and
   * DELETE.
   */
  class ReverseWatermarkController(_prefix: => String) {
    // Adds a slash between the prefix and the route path unless the prefix already ends with one
    def _defaultPrefix: String = {
      if (_prefix.endsWith("/")) "" else "/"
    }

  
    def getWatermark(): Call = {
      Call("GET", _prefix + { _defaultPrefix } + "api/v1/watermark")
    }
  
    def setWatermark(): Call = {
      Call("POST", _prefix + { _defaultPrefix } + "api/v1/watermark")
    }
  
    def updateWatermark(): Call = {
      Call("PUT", _prefix + { _defaultPrefix } + "api/v1/watermark")
    }
  
    def deleteWatermark(): Call = {
      Call("DELETE", _prefix + { _defaultPrefix } + "api/v1/watermark")
    }
  
  }

  /**
   * Limits are listed at api/v2/limits and addressed by name, which is escaped as one segment;
   * edit uses PATCH.
   */
  class ReverseLimitsController(_prefix: => String) {
    // Adds a slash between the prefix and the route path unless the prefix already ends with one
    def _defaultPrefix: String = {
      if (_prefix.endsWith("/")) "" else "/"
    }

  
    def getAll(): Call = {
      Call("GET", _prefix + { _defaultPrefix } + "api/v2/limits")
    }
  
    def getConfigByName(name:String): Call = {
      Call("GET", _prefix + { _defaultPrefix } + "api/v2/limits/" + play.core.routing.dynamicString(implicitly[play.api.mvc.PathBindable[String]].unbind("name", name)))
    }
  
    def edit(name:String): Call = {
      Call("PATCH", _prefix + { _defaultPrefix } + "api/v2/limits/" + play.core.routing.dynamicString(implicitly[play.api.mvc.PathBindable[String]].unbind("name", name)))
    }
  
  }

  /**
   * Stats are addressed by three escaped segments, statGroup, statType and statName, interleaved
   * with the literals "groups", "types" and "names".
   */
  class ReverseStatsController(_prefix: => String) {
    // Adds a slash between the prefix and the route path unless the prefix already ends with one
    def _defaultPrefix: String = {
      if (_prefix.endsWith("/")) "" else "/"
    }

  
    /**
     * ("g", "t", "n") gives "/api/v1/stats/groups/g/types/t/names/n". getIndividualClusterStats
     * builds the same URL with GET.
     */
    def updateCounter(statGroup:String, statType:String, statName:String): Call = {
      Call("PATCH", _prefix + { _defaultPrefix } + "api/v1/stats/groups/" + play.core.routing.dynamicString(implicitly[play.api.mvc.PathBindable[String]].unbind("statGroup", statGroup)) + "/types/" + play.core.routing.dynamicString(implicitly[play.api.mvc.PathBindable[String]].unbind("statType", statType)) + "/names/" + play.core.routing.dynamicString(implicitly[play.api.mvc.PathBindable[String]].unbind("statName", statName)))
    }
  
    def getIndividualClusterStats(statGroup:String, statType:String, statName:String): Call = {
      Call("GET", _prefix + { _defaultPrefix } + "api/v1/stats/groups/" + play.core.routing.dynamicString(implicitly[play.api.mvc.PathBindable[String]].unbind("statGroup", statGroup)) + "/types/" + play.core.routing.dynamicString(implicitly[play.api.mvc.PathBindable[String]].unbind("statType", statType)) + "/names/" + play.core.routing.dynamicString(implicitly[play.api.mvc.PathBindable[String]].unbind("statName", statName)))
    }
  
    /**
     * Same three segments as updateCounter, with "/events" appended and POST instead of PATCH.
     */
    def updateMeterOrHistogram(statGroup:String, statType:String, statName:String): Call = {
      Call("POST", _prefix + { _defaultPrefix } + "api/v1/stats/groups/" + play.core.routing.dynamicString(implicitly[play.api.mvc.PathBindable[String]].unbind("statGroup", statGroup)) + "/types/" + play.core.routing.dynamicString(implicitly[play.api.mvc.PathBindable[String]].unbind("statType", statType)) + "/names/" + play.core.routing.dynamicString(implicitly[play.api.mvc.PathBindable[String]].unbind("statName", statName)) + "/events")
    }
  
  }

  /**
   * A single GET to the fixed path api/v2/targets.
   */
  class ReverseTargetsController(_prefix: => String) {
    // Adds a slash between the prefix and the route path unless the prefix already ends with one
    def _defaultPrefix: String = {
      if (_prefix.endsWith("/")) "" else "/"
    }

  
    def getTargets(): Call = {
      Call("GET", _prefix + { _defaultPrefix } + "api/v2/targets")
    }
  
  }

  /**
   * Script-execution POSTs under api/v1/scripts/nodes: cluster-wide on the collection, on "local",
   * or on an escaped nodeId. Each takes a timeout that is sent only when it is not 60.
   */
  class ReverseScriptsController(_prefix: => String) {
    // Adds a slash between the prefix and the route path unless the prefix already ends with one
    def _defaultPrefix: String = {
      if (_prefix.endsWith("/")) "" else "/"
    }

  
    /**
     * The query key here is nodeTimeout, not timeout: (120) gives
     * "/api/v1/scripts/nodes?nodeTimeout=120", and (60) gives no query string.
     */
    def executeScriptClusterWide(nodeTimeout:Long = 60L): Call = {
      Call("POST", _prefix + { _defaultPrefix } + "api/v1/scripts/nodes" + play.core.routing.queryString(List(if(nodeTimeout == 60L) None else Some(implicitly[play.api.mvc.QueryStringBindable[Long]].unbind("nodeTimeout", nodeTimeout)))))
    }
  
    /**
     * Uses the key timeout and the literal "local" segment; executeScriptOnNode("local") builds
     * the same path.
     */
    def executeScript(timeout:Long = 60L): Call = {
      Call("POST", _prefix + { _defaultPrefix } + "api/v1/scripts/nodes/local" + play.core.routing.queryString(List(if(timeout == 60L) None else Some(implicitly[play.api.mvc.QueryStringBindable[Long]].unbind("timeout", timeout)))))
    }
  
    /**
     * ("n1", 30) gives "/api/v1/scripts/nodes/n1?timeout=30", and ("n1") gives
     * "/api/v1/scripts/nodes/n1".
     */
    def executeScriptOnNode(nodeId:String, timeout:Long = 60L): Call = {
      Call("POST", _prefix + { _defaultPrefix } + "api/v1/scripts/nodes/" + play.core.routing.dynamicString(implicitly[play.api.mvc.PathBindable[String]].unbind("nodeId", nodeId)) + play.core.routing.queryString(List(if(timeout == 60L) None else Some(implicitly[play.api.mvc.QueryStringBindable[Long]].unbind("timeout", timeout)))))
    }
  
  }

  /**
   * A GET/PUT pair on the fixed path api/v1/fips.
   */
  class ReverseFipsController(_prefix: => String) {
    // Adds a slash between the prefix and the route path unless the prefix already ends with one
    def _defaultPrefix: String = {
      if (_prefix.endsWith("/")) "" else "/"
    }

  
    def getFipsMode(): Call = {
      Call("GET", _prefix + { _defaultPrefix } + "api/v1/fips")
    }
  
    def changeFipsMode(): Call = {
      Call("PUT", _prefix + { _defaultPrefix } + "api/v1/fips")
    }
  
  }

  /**
   * Six argument-free Calls on api/v1/vrops: GET, POST, PUT, PATCH and DELETE on the base path,
   * plus a POST to testconnection. replaceConfiguration (PUT) and updateConfiguration (PATCH)
   * share the URL.
   */
  class ReverseVRopsController(_prefix: => String) {
    // Adds a slash between the prefix and the route path unless the prefix already ends with one
    def _defaultPrefix: String = {
      if (_prefix.endsWith("/")) "" else "/"
    }

  
    def testConnection(): Call = {
      Call("POST", _prefix + { _defaultPrefix } + "api/v1/vrops/testconnection")
    }
  
    def getConfiguration(): Call = {
      Call("GET", _prefix + { _defaultPrefix } + "api/v1/vrops")
    }
  
    def deleteConfiguration(): Call = {
      Call("DELETE", _prefix + { _defaultPrefix } + "api/v1/vrops")
    }
  
    def updateConfiguration(): Call = {
      Call("PATCH", _prefix + { _defaultPrefix } + "api/v1/vrops")
    }
  
    def replaceConfiguration(): Call = {
      Call("PUT", _prefix + { _defaultPrefix } + "api/v1/vrops")
    }
  
    def addConfiguration(): Call = {
      Call("POST", _prefix + { _defaultPrefix } + "api/v1/vrops")
    }
  
  }

  /**
   * Routes under api/v1/content/usercontent. Bookmarked queries, extracted fields and dashboards
   * are addressed by path ids, and the pack by the query parameters namespace and an optional
   * userId.
   */
  class ReverseUserContentController(_prefix: => String) {
    // Adds a slash between the prefix and the route path unless the prefix already ends with one
    def _defaultPrefix: String = {
      if (_prefix.endsWith("/")) "" else "/"
    }

  
    def getUserBookmarkedQueriesMetadata(): Call = {
      Call("GET", _prefix + { _defaultPrefix } + "api/v1/content/usercontent/bookmarkedquery")
    }
  
    def getUserExtractedFieldsMetadata(): Call = {
      Call("GET", _prefix + { _defaultPrefix } + "api/v1/content/usercontent/extractedfield")
    }
  
    /**
     * force is appended only when true: ("e1", true) gives
     * ".../usercontent/extractedfield/e1?force=true".
     */
    def deleteUserExtractedField(extractedFieldId:String, force:Boolean = false): Call = {
      Call("DELETE", _prefix + { _defaultPrefix } + "api/v1/content/usercontent/extractedfield/" + play.core.routing.dynamicString(implicitly[play.api.mvc.PathBindable[String]].unbind("extractedFieldId", extractedFieldId)) + play.core.routing.queryString(List(if(force == false) None else Some(implicitly[play.api.mvc.QueryStringBindable[Boolean]].unbind("force", force)))))
    }
  
    /**
     * userId uses "" as the not-set value: the default gives ".../usercontent" alone, and "u1"
     * gives ".../usercontent?userId=u1".
     */
    def importUserContent(userId:String = ""): Call = {
      Call("POST", _prefix + { _defaultPrefix } + "api/v1/content/usercontent" + play.core.routing.queryString(List(if(userId == "") None else Some(implicitly[play.api.mvc.QueryStringBindable[String]].unbind("userId", userId)))))
    }
  
    /**
     * namespace is always written and comes first, and userId follows only when non-empty. ("ns",
     * "u1") gives "?namespace=ns&userId=u1", and ("ns") gives "?namespace=ns".
     */
    def getUserContentPack(namespace:String, userId:String = ""): Call = {
      Call("GET", _prefix + { _defaultPrefix } + "api/v1/content/usercontent" + play.core.routing.queryString(List(Some(implicitly[play.api.mvc.QueryStringBindable[String]].unbind("namespace", namespace)), if(userId == "") None else Some(implicitly[play.api.mvc.QueryStringBindable[String]].unbind("userId", userId)))))
    }
  
    def getUserDashboardsMetadata(): Call = {
      Call("GET", _prefix + { _defaultPrefix } + "api/v1/content/usercontent/dashboard")
    }
  
    def deleteUserBookmarkedQuery(bookmarkedQueryId:String): Call = {
      Call("DELETE", _prefix + { _defaultPrefix } + "api/v1/content/usercontent/bookmarkedquery/" + play.core.routing.dynamicString(implicitly[play.api.mvc.PathBindable[String]].unbind("bookmarkedQueryId", bookmarkedQueryId)))
    }
  
    def deleteUserDashboard(dashboardId:String): Call = {
      Call("DELETE", _prefix + { _defaultPrefix } + "api/v1/content/usercontent/dashboard/" + play.core.routing.dynamicString(implicitly[play.api.mvc.PathBindable[String]].unbind("dashboardId", dashboardId)))
    }
  
  }

  /**
   * Ingest and flush routes keyed by agentId exist under both api/v1/messages (the Legacy methods)
   * and api/v1/events. Queries use a POST on events/query or GETs carrying a path query parameter,
   * and ingestJSON posts to api/v2/events.
   */
  class ReverseEventsController(_prefix: => String) {
    // Adds a slash between the prefix and the route path unless the prefix already ends with one
    def _defaultPrefix: String = {
      if (_prefix.endsWith("/")) "" else "/"
    }

  
    /**
     * agentId "a1" gives "/api/v1/messages/ingest/a1"; ingest uses "/api/v1/events/ingest/a1"
     * instead.
     */
    def ingestLegacy(agentId:String): Call = {
      Call("POST", _prefix + { _defaultPrefix } + "api/v1/messages/ingest/" + play.core.routing.dynamicString(implicitly[play.api.mvc.PathBindable[String]].unbind("agentId", agentId)))
    }
  
    def flushLegacy(agentId:String): Call = {
      Call("PUT", _prefix + { _defaultPrefix } + "api/v1/messages/flush/" + play.core.routing.dynamicString(implicitly[play.api.mvc.PathBindable[String]].unbind("agentId", agentId)))
    }
  
    def ingest(agentId:String): Call = {
      Call("POST", _prefix + { _defaultPrefix } + "api/v1/events/ingest/" + play.core.routing.dynamicString(implicitly[play.api.mvc.PathBindable[String]].unbind("agentId", agentId)))
    }
  
    def queryEvents(): Call = {
      Call("POST", _prefix + { _defaultPrefix } + "api/v1/events/query")
    }
  
    /**
     * path has no default, but "" is still treated as absent: "" gives "/api/v1/events" with no
     * query, and "x" gives "/api/v1/events?path=x". The value travels in the query string, so it
     * is encoded as a query value, not as a path segment.
     */
    def simpleQueryEvents(path:String): Call = {
      Call("GET", _prefix + { _defaultPrefix } + "api/v1/events" + play.core.routing.queryString(List(if(path == "") None else Some(implicitly[play.api.mvc.QueryStringBindable[String]].unbind("path", path)))))
    }
  
    /**
     * Same empty-means-absent rule as simpleQueryEvents, on the base path
     * api/v1/aggregated-events.
     */
    def simpleQueryAggregatedEvents(path:String): Call = {
      Call("GET", _prefix + { _defaultPrefix } + "api/v1/aggregated-events" + play.core.routing.queryString(List(if(path == "") None else Some(implicitly[play.api.mvc.QueryStringBindable[String]].unbind("path", path)))))
    }
  
    def flush(agentId:String): Call = {
      Call("PUT", _prefix + { _defaultPrefix } + "api/v1/events/flush/" + play.core.routing.dynamicString(implicitly[play.api.mvc.PathBindable[String]].unbind("agentId", agentId)))
    }
  
    def ingestJSON(): Call = {
      Call("POST", _prefix + { _defaultPrefix } + "api/v2/events")
    }
  
  }

  /**
   * Argument-free POSTs under internal/cluster: four on api/v2 with camel-case action names, and
   * action on api/v1.
   */
  class ReverseInternalClusterController(_prefix: => String) {
    // Adds a slash between the prefix and the route path unless the prefix already ends with one
    def _defaultPrefix: String = {
      if (_prefix.endsWith("/")) "" else "/"
    }

  
    def approveMembership(): Call = {
      Call("POST", _prefix + { _defaultPrefix } + "api/v2/internal/cluster/approveMembership")
    }
  
    def setToken(): Call = {
      Call("POST", _prefix + { _defaultPrefix } + "api/v2/internal/cluster/setToken")
    }
  
    def joinWithToken(): Call = {
      Call("POST", _prefix + { _defaultPrefix } + "api/v2/internal/cluster/joinWithToken")
    }
  
    def applyMembership(): Call = {
      Call("POST", _prefix + { _defaultPrefix } + "api/v2/internal/cluster/applyMembership")
    }
  
    def action(): Call = {
      Call("POST", _prefix + { _defaultPrefix } + "api/v1/internal/cluster/action")
    }
  
  }

  /**
   * Dataset routes keyed by a java.util.UUID datasetId: GET and POST on the collection, and GET,
   * PATCH and DELETE by id.
   */
  class ReverseDataSetsController(_prefix: => String) {
    // Adds a slash between the prefix and the route path unless the prefix already ends with one
    def _defaultPrefix: String = {
      if (_prefix.endsWith("/")) "" else "/"
    }

  
    def getDataSet(datasetId:java.util.UUID): Call = {
      Call("GET", _prefix + { _defaultPrefix } + "api/v1/datasets/" + play.core.routing.dynamicString(implicitly[play.api.mvc.PathBindable[java.util.UUID]].unbind("datasetId", datasetId)))
    }
  
    def createDataSet(): Call = {
      Call("POST", _prefix + { _defaultPrefix } + "api/v1/datasets")
    }
  
    def getAll(): Call = {
      Call("GET", _prefix + { _defaultPrefix } + "api/v1/datasets")
    }
  
    def updateDataSet(datasetId:java.util.UUID): Call = {
      Call("PATCH", _prefix + { _defaultPrefix } + "api/v1/datasets/" + play.core.routing.dynamicString(implicitly[play.api.mvc.PathBindable[java.util.UUID]].unbind("datasetId", datasetId)))
    }
  
    def deleteDataSet(datasetId:java.util.UUID): Call = {
      Call("DELETE", _prefix + { _defaultPrefix } + "api/v1/datasets/" + play.core.routing.dynamicString(implicitly[play.api.mvc.PathBindable[java.util.UUID]].unbind("datasetId", datasetId)))
    }
  
  }

  /**
   * POST to api/v1/short, plus a GET for a token escaped as one segment below it.
   */
  class ReverseShortUrlController(_prefix: => String) {
    // Adds a slash between the prefix and the route path unless the prefix already ends with one
    def _defaultPrefix: String = {
      if (_prefix.endsWith("/")) "" else "/"
    }

  
    def shortenUrl(): Call = {
      Call("POST", _prefix + { _defaultPrefix } + "api/v1/short")
    }
  
    def getUrl(token:String): Call = {
      Call("GET", _prefix + { _defaultPrefix } + "api/v1/short/" + play.core.routing.dynamicString(implicitly[play.api.mvc.PathBindable[String]].unbind("token", token)))
    }
  
  }

  /**
   * Pack routes on api/v1/vropspacks keyed by vropsPackNamespace, with Boolean flags sent only
   * when true.
   */
  class ReverseVropsPacksController(_prefix: => String) {
    // Adds a slash between the prefix and the route path unless the prefix already ends with one
    def _defaultPrefix: String = {
      if (_prefix.endsWith("/")) "" else "/"
    }

  
    def getVropsPacks(): Call = {
      Call("GET", _prefix + { _defaultPrefix } + "api/v1/vropspacks")
    }
  
    /**
     * Each flag is dropped when false. (true, false) gives "?overwrite=true", (true, true) gives
     * "?overwrite=true&installAlerts=true", and (false, false) gives no query string.
     */
    def installVropsPack(overwrite:Boolean = false, installAlerts:Boolean = false): Call = {
      Call("POST", _prefix + { _defaultPrefix } + "api/v1/vropspacks" + play.core.routing.queryString(List(if(overwrite == false) None else Some(implicitly[play.api.mvc.QueryStringBindable[Boolean]].unbind("overwrite", overwrite)), if(installAlerts == false) None else Some(implicitly[play.api.mvc.QueryStringBindable[Boolean]].unbind("installAlerts", installAlerts)))))
    }
  
    def getVropsPack(vropsPackNamespace:String): Call = {
      Call("GET", _prefix + { _defaultPrefix } + "api/v1/vropspacks/" + play.core.routing.dynamicString(implicitly[play.api.mvc.PathBindable[String]].unbind("vropsPackNamespace", vropsPackNamespace)))
    }
  
    /**
     * removeAlerts is appended only when true: ("ns", true) gives
     * "/api/v1/vropspacks/ns?removeAlerts=true".
     */
    def deleteVropsPack(vropsPackNamespace:String, removeAlerts:Boolean = false): Call = {
      Call("DELETE", _prefix + { _defaultPrefix } + "api/v1/vropspacks/" + play.core.routing.dynamicString(implicitly[play.api.mvc.PathBindable[String]].unbind("vropsPackNamespace", vropsPackNamespace)) + play.core.routing.queryString(List(if(removeAlerts == false) None else Some(implicitly[play.api.mvc.QueryStringBindable[Boolean]].unbind("removeAlerts", removeAlerts)))))
    }
  
  }

  /**
   * License routes: GET and POST on api/v1/licenses, DELETE by a java.util.UUID licenseId, and GET
   * on the literal systemState sub-path.
   */
  class ReverseLicenseController(_prefix: => String) {
    // Adds a slash between the prefix and the route path unless the prefix already ends with one
    def _defaultPrefix: String = {
      if (_prefix.endsWith("/")) "" else "/"
    }

  
    def showLicenseState(): Call = {
      Call("GET", _prefix + { _defaultPrefix } + "api/v1/licenses")
    }
  
    def addLicenseKey(): Call = {
      Call("POST", _prefix + { _defaultPrefix } + "api/v1/licenses")
    }
  
    def deleteLicenseKey(licenseId:java.util.UUID): Call = {
      Call("DELETE", _prefix + { _defaultPrefix } + "api/v1/licenses/" + play.core.routing.dynamicString(implicitly[play.api.mvc.PathBindable[java.util.UUID]].unbind("licenseId", licenseId)))
    }
  
    def showSystemLicenseState(): Call = {
      Call("GET", _prefix + { _defaultPrefix } + "api/v1/licenses/systemState")
    }
  
  }

  /**
   * SSTable routes keyed by a table name, and a GET/PUT pair on the fixed path
   * api/v1/cassandra/version.
   */
  class ReverseCassandraController(_prefix: => String) {
    // Adds a slash between the prefix and the route path unless the prefix already ends with one
    def _defaultPrefix: String = {
      if (_prefix.endsWith("/")) "" else "/"
    }

  
    def loadSSTables(table:String): Call = {
      Call("POST", _prefix + { _defaultPrefix } + "api/v1/cassandra/sstables/" + play.core.routing.dynamicString(implicitly[play.api.mvc.PathBindable[String]].unbind("table", table)))
    }
  
    /**
     * loadSSTables POSTs to ".../sstables/{table}", whereas this GET appends "/nodes/local" after
     * the escaped table.
     */
    def getSSTables(table:String): Call = {
      Call("GET", _prefix + { _defaultPrefix } + "api/v1/cassandra/sstables/" + play.core.routing.dynamicString(implicitly[play.api.mvc.PathBindable[String]].unbind("table", table)) + "/nodes/local")
    }
  
    def setVersion(): Call = {
      Call("PUT", _prefix + { _defaultPrefix } + "api/v1/cassandra/version")
    }
  
    def getVersion(): Call = {
      Call("GET", _prefix + { _defaultPrefix } + "api/v1/cassandra/version")
    }
  
  }

  /**
   * Four argument-free routes under api/v1/time; getNTPConfig and setNTPConfig share the config
   * sub-path as GET and PUT.
   */
  class ReverseTimeController(_prefix: => String) {
    // Adds a slash between the prefix and the route path unless the prefix already ends with one
    def _defaultPrefix: String = {
      if (_prefix.endsWith("/")) "" else "/"
    }

  
    def getTime(): Call = {
      Call("GET", _prefix + { _defaultPrefix } + "api/v1/time")
    }
  
    def getNTPConfig(): Call = {
      Call("GET", _prefix + { _defaultPrefix } + "api/v1/time/config")
    }
  
    def setNTPConfig(): Call = {
      Call("PUT", _prefix + { _defaultPrefix } + "api/v1/time/config")
    }
  
    def testNTPServers(): Call = {
      Call("POST", _prefix + { _defaultPrefix } + "api/v1/time/test")
    }
  
  }

  /**
   * Groups are listed at api/v1/user-groups, filtered by provider, or addressed by provider,
   * domain and name. Get, PATCH and DELETE share the three-segment URL.
   */
  class ReverseUserGroupsController(_prefix: => String) {
    // Adds a slash between the prefix and the route path unless the prefix already ends with one
    def _defaultPrefix: String = {
      if (_prefix.endsWith("/")) "" else "/"
    }

  
    def getUserGroups(provider:String): Call = {
      Call("GET", _prefix + { _defaultPrefix } + "api/v1/user-groups/" + play.core.routing.dynamicString(implicitly[play.api.mvc.PathBindable[String]].unbind("provider", provider)))
    }
  
    def getAllUserGroups(): Call = {
      Call("GET", _prefix + { _defaultPrefix } + "api/v1/user-groups")
    }
  
    def addUserGroup(): Call = {
      Call("POST", _prefix + { _defaultPrefix } + "api/v1/user-groups")
    }
  
    /**
     * ("p", "d", "n") gives "/api/v1/user-groups/p/d/n". Each value is escaped on its own, so a
     * "/" inside domain becomes "%2F" and the URL keeps exactly three segments after user-groups.
     */
    def getSpecificUserGroup(provider:String, domain:String, name:String): Call = {
      Call("GET", _prefix + { _defaultPrefix } + "api/v1/user-groups/" + play.core.routing.dynamicString(implicitly[play.api.mvc.PathBindable[String]].unbind("provider", provider)) + "/" + play.core.routing.dynamicString(implicitly[play.api.mvc.PathBindable[String]].unbind("domain", domain)) + "/" + play.core.routing.dynamicString(implicitly[play.api.mvc.PathBindable[String]].unbind("name", name)))
    }
  
    def updateUserGroup(provider:String, domain:String, name:String): Call = {
      Call("PATCH", _prefix + { _defaultPrefix } + "api/v1/user-groups/" + play.core.routing.dynamicString(implicitly[play.api.mvc.PathBindable[String]].unbind("provider", provider)) + "/" + play.core.routing.dynamicString(implicitly[play.api.mvc.PathBindable[String]].unbind("domain", domain)) + "/" + play.core.routing.dynamicString(implicitly[play.api.mvc.PathBindable[String]].unbind("name", name)))
    }
  
    def deleteUserGroup(provider:String, domain:String, name:String): Call = {
      Call("DELETE", _prefix + { _defaultPrefix } + "api/v1/user-groups/" + play.core.routing.dynamicString(implicitly[play.api.mvc.PathBindable[String]].unbind("provider", provider)) + "/" + play.core.routing.dynamicString(implicitly[play.api.mvc.PathBindable[String]].unbind("domain", domain)) + "/" + play.core.routing.dynamicString(implicitly[play.api.mvc.PathBindable[String]].unbind("name", name)))
    }
  
  }

  /**
   * Bundle routes under api/v1/appliance/vm-support-bundles: a POST on the base path, a GET on
   * manifests, and a DELETE by filename.
   */
  class ReverseSupportBundleController(_prefix: => String) {
    // Adds a slash between the prefix and the route path unless the prefix already ends with one
    def _defaultPrefix: String = {
      if (_prefix.endsWith("/")) "" else "/"
    }

  
    def newBundleStream(): Call = {
      Call("POST", _prefix + { _defaultPrefix } + "api/v1/appliance/vm-support-bundles")
    }
  
    def getManifests(): Call = {
      Call("GET", _prefix + { _defaultPrefix } + "api/v1/appliance/vm-support-bundles/manifests")
    }
  
    /**
     * The filename is escaped as one segment, so "b 1.tgz" becomes "b%201.tgz".
     * cancelBundleStream("manifests") yields the path getManifests uses, but with DELETE.
     */
    def cancelBundleStream(filename:String): Call = {
      Call("DELETE", _prefix + { _defaultPrefix } + "api/v1/appliance/vm-support-bundles/" + play.core.routing.dynamicString(implicitly[play.api.mvc.PathBindable[String]].unbind("filename", filename)))
    }
  
  }

  /**
   * Server configuration at api/v2/nsx (GET, POST, PATCH, DELETE, plus a testconnection POST), and
   * providers at api/v2/nsx/providers keyed by an escaped id.
   */
  class ReverseNSXController(_prefix: => String) {
    // Adds a slash between the prefix and the route path unless the prefix already ends with one
    def _defaultPrefix: String = {
      if (_prefix.endsWith("/")) "" else "/"
    }

  
    def editProvider(id:String): Call = {
      Call("PATCH", _prefix + { _defaultPrefix } + "api/v2/nsx/providers/" + play.core.routing.dynamicString(implicitly[play.api.mvc.PathBindable[String]].unbind("id", id)))
    }
  
    def updateNSXServer(): Call = {
      Call("PATCH", _prefix + { _defaultPrefix } + "api/v2/nsx")
    }
  
    def addNSXServer(): Call = {
      Call("POST", _prefix + { _defaultPrefix } + "api/v2/nsx")
    }
  
    def addProvider(): Call = {
      Call("POST", _prefix + { _defaultPrefix } + "api/v2/nsx/providers")
    }
  
    def getProviders(): Call = {
      Call("GET", _prefix + { _defaultPrefix } + "api/v2/nsx/providers")
    }
  
    def getNSXServer(): Call = {
      Call("GET", _prefix + { _defaultPrefix } + "api/v2/nsx")
    }
  
    def getProvider(id:String): Call = {
      Call("GET", _prefix + { _defaultPrefix } + "api/v2/nsx/providers/" + play.core.routing.dynamicString(implicitly[play.api.mvc.PathBindable[String]].unbind("id", id)))
    }
  
    def deleteNSXServer(): Call = {
      Call("DELETE", _prefix + { _defaultPrefix } + "api/v2/nsx")
    }
  
    def testNSXServerConnection(): Call = {
      Call("POST", _prefix + { _defaultPrefix } + "api/v2/nsx/testconnection")
    }
  
    def deleteProvider(id:String): Call = {
      Call("DELETE", _prefix + { _defaultPrefix } + "api/v2/nsx/providers/" + play.core.routing.dynamicString(implicitly[play.api.mvc.PathBindable[String]].unbind("id", id)))
    }
  
  }

  /**
   * Same shape as the cloud-forwarders routes, on api/v2/cloud-channels: GET and POST on the
   * collection, and GET, PATCH and DELETE by escaped id.
   */
  class ReverseCloudChannelsController(_prefix: => String) {
    // Adds a slash between the prefix and the route path unless the prefix already ends with one
    def _defaultPrefix: String = {
      if (_prefix.endsWith("/")) "" else "/"
    }

  
    def getAll(): Call = {
      Call("GET", _prefix + { _defaultPrefix } + "api/v2/cloud-channels")
    }
  
    def delete(id:String): Call = {
      Call("DELETE", _prefix + { _defaultPrefix } + "api/v2/cloud-channels/" + play.core.routing.dynamicString(implicitly[play.api.mvc.PathBindable[String]].unbind("id", id)))
    }
  
    def update(id:String): Call = {
      Call("PATCH", _prefix + { _defaultPrefix } + "api/v2/cloud-channels/" + play.core.routing.dynamicString(implicitly[play.api.mvc.PathBindable[String]].unbind("id", id)))
    }
  
    def create(): Call = {
      Call("POST", _prefix + { _defaultPrefix } + "api/v2/cloud-channels")
    }
  
    def get(id:String): Call = {
      Call("GET", _prefix + { _defaultPrefix } + "api/v2/cloud-channels/" + play.core.routing.dynamicString(implicitly[play.api.mvc.PathBindable[String]].unbind("id", id)))
    }
  
  }

  /**
   * Export tasks are keyed by uuid, which is a plain String here, not java.util.UUID, so it is
   * only percent-encoded and never parsed. Email settings hang below each task.
   */
  class ReverseLogExportController(_prefix: => String) {
    // Adds a slash between the prefix and the route path unless the prefix already ends with one
    def _defaultPrefix: String = {
      if (_prefix.endsWith("/")) "" else "/"
    }

  
    def cancelExportTask(uuid:String): Call = {
      Call("DELETE", _prefix + { _defaultPrefix } + "api/v1/log-export/" + play.core.routing.dynamicString(implicitly[play.api.mvc.PathBindable[String]].unbind("uuid", uuid)))
    }
  
    def getExportTaskByUuid(uuid:String): Call = {
      Call("GET", _prefix + { _defaultPrefix } + "api/v1/log-export/" + play.core.routing.dynamicString(implicitly[play.api.mvc.PathBindable[String]].unbind("uuid", uuid)))
    }
  
    /**
     * The escaped uuid sits between "log-export/" and "/email-notification": "t1" gives
     * "/api/v1/log-export/t1/email-notification".
     */
    def updateEmailNotificationSettings(uuid:String): Call = {
      Call("PATCH", _prefix + { _defaultPrefix } + "api/v1/log-export/" + play.core.routing.dynamicString(implicitly[play.api.mvc.PathBindable[String]].unbind("uuid", uuid)) + "/email-notification")
    }
  
    def createExportTask(): Call = {
      Call("POST", _prefix + { _defaultPrefix } + "api/v1/log-export")
    }
  
    def getExportTasks(): Call = {
      Call("GET", _prefix + { _defaultPrefix } + "api/v1/log-export")
    }
  
  }

  /**
   * A GET/PUT pair on the fixed path api/v1/notification/email.
   */
  class ReverseNotificationEmailConfigController(_prefix: => String) {
    // Adds a slash between the prefix and the route path unless the prefix already ends with one
    def _defaultPrefix: String = {
      if (_prefix.endsWith("/")) "" else "/"
    }

  
    def getConfig(): Call = {
      Call("GET", _prefix + { _defaultPrefix } + "api/v1/notification/email")
    }
  
    def updateConfig(): Call = {
      Call("PUT", _prefix + { _defaultPrefix } + "api/v1/notification/email")
    }
  
  }

  /**
   * Two GETs: api/v1/version, and api/v2/version/unauthenticated on the api/v2 tree.
   */
  class ReverseVersionController(_prefix: => String) {
    // Adds a slash between the prefix and the route path unless the prefix already ends with one
    def _defaultPrefix: String = {
      if (_prefix.endsWith("/")) "" else "/"
    }

  
    def get(): Call = {
      Call("GET", _prefix + { _defaultPrefix } + "api/v1/version")
    }
  
    def getVersionUnauthenticated(): Call = {
      Call("GET", _prefix + { _defaultPrefix } + "api/v2/version/unauthenticated")
    }
  
  }

  /**
   * Four argument-free POSTs under api/v1/deployment, one per literal step name.
   */
  class ReverseLIDeploymentController(_prefix: => String) {
    // Adds a slash between the prefix and the route path unless the prefix already ends with one
    def _defaultPrefix: String = {
      if (_prefix.endsWith("/")) "" else "/"
    }

  
    def approveDeployment(): Call = {
      Call("POST", _prefix + { _defaultPrefix } + "api/v1/deployment/approve")
    }
  
    def joinDeployment(): Call = {
      Call("POST", _prefix + { _defaultPrefix } + "api/v1/deployment/join")
    }
  
    def newDeployment(): Call = {
      Call("POST", _prefix + { _defaultPrefix } + "api/v1/deployment/new")
    }
  
    def waitUntilStarted(): Call = {
      Call("POST", _prefix + { _defaultPrefix } + "api/v1/deployment/waitUntilStarted")
    }
  
  }

  /**
   * A single POST to the fixed path api/v1/hosts.
   */
  class ReverseHostsController(_prefix: => String) {
    // Adds a slash between the prefix and the route path unless the prefix already ends with one
    def _defaultPrefix: String = {
      if (_prefix.endsWith("/")) "" else "/"
    }

  
    def loadHosts(): Call = {
      Call("POST", _prefix + { _defaultPrefix } + "api/v1/hosts")
    }
  
  }

  /**
   * Alert routes keyed by alertId, with webhook links and history records below each alert.
   * History records are addressed by a Long recordTimestamp.
   */
  class ReverseAlertsController(_prefix: => String) {
    // Adds a slash between the prefix and the route path unless the prefix already ends with one
    def _defaultPrefix: String = {
      if (_prefix.endsWith("/")) "" else "/"
    }

  
    /**
     * Both ids are escaped separately: ("a1", "w1") gives "/api/v1/alerts/a1/webhooks/w1".
     */
    def addWebhookToAlert(alertId:String, webhookId:String): Call = {
      Call("POST", _prefix + { _defaultPrefix } + "api/v1/alerts/" + play.core.routing.dynamicString(implicitly[play.api.mvc.PathBindable[String]].unbind("alertId", alertId)) + "/webhooks/" + play.core.routing.dynamicString(implicitly[play.api.mvc.PathBindable[String]].unbind("webhookId", webhookId)))
    }
  
    def createAlert(): Call = {
      Call("POST", _prefix + { _defaultPrefix } + "api/v1/alerts")
    }
  
    /**
     * PathBindable[Long] unbinds recordTimestamp to its decimal form: ("a1", 1500) gives
     * "/api/v1/alerts/a1/history/1500". getAlertHistoryRecord and updateAlertHistoryRecord build
     * the same URL with GET and PUT.
     */
    def deleteAlertHistoryRecord(alertId:String, recordTimestamp:Long): Call = {
      Call("DELETE", _prefix + { _defaultPrefix } + "api/v1/alerts/" + play.core.routing.dynamicString(implicitly[play.api.mvc.PathBindable[String]].unbind("alertId", alertId)) + "/history/" + play.core.routing.dynamicString(implicitly[play.api.mvc.PathBindable[Long]].unbind("recordTimestamp", recordTimestamp)))
    }
  
    def getAlertWebhooks(alertId:String): Call = {
      Call("GET", _prefix + { _defaultPrefix } + "api/v1/alerts/" + play.core.routing.dynamicString(implicitly[play.api.mvc.PathBindable[String]].unbind("alertId", alertId)) + "/webhooks")
    }
  
    def getAlertHistoryRecord(alertId:String, recordTimestamp:Long): Call = {
      Call("GET", _prefix + { _defaultPrefix } + "api/v1/alerts/" + play.core.routing.dynamicString(implicitly[play.api.mvc.PathBindable[String]].unbind("alertId", alertId)) + "/history/" + play.core.routing.dynamicString(implicitly[play.api.mvc.PathBindable[Long]].unbind("recordTimestamp", recordTimestamp)))
    }
  
    /**
     * The literal "all" segment sits where getAlert puts alertId, so getAlert("all") yields this
     * same GET URL.
     */
    def getAllAlerts(): Call = {
      Call("GET", _prefix + { _defaultPrefix } + "api/v1/alerts/all")
    }
  
    def getAlerts(): Call = {
      Call("GET", _prefix + { _defaultPrefix } + "api/v1/alerts")
    }
  
    def getAlert(alertId:String): Call = {
      Call("GET", _prefix + { _defaultPrefix } + "api/v1/alerts/" + play.core.routing.dynamicString(implicitly[play.api.mvc.PathBindable[String]].unbind("alertId", alertId)))
    }
  
    def updateAlertHistoryRecord(alertId:String, recordTimestamp:Long): Call = {
      Call("PUT", _prefix + { _defaultPrefix } + "api/v1/alerts/" + play.core.routing.dynamicString(implicitly[play.api.mvc.PathBindable[String]].unbind("alertId", alertId)) + "/history/" + play.core.routing.dynamicString(implicitly[play.api.mvc.PathBindable[Long]].unbind("recordTimestamp", recordTimestamp)))
    }
  
    /**
     * limit is a boxed Integer compared with 20 through Scala's numeric ==, and fromTimestamp uses
     * Long.MaxValue as its not-set value. ("a1") gives ".../alerts/a1/history", ("a1", 50) gives
     * ".../history?limit=50", and ("a1", 20, 1000) gives ".../history?fromTimestamp=1000". When
     * both are non-default, limit comes first.
     */
    def getAlertHistoryRecords(alertId:String, limit:Integer = 20, fromTimestamp:Long = Long.MaxValue): Call = {
      Call("GET", _prefix + { _defaultPrefix } + "api/v1/alerts/" + play.core.routing.dynamicString(implicitly[play.api.mvc.PathBindable[String]].unbind("alertId", alertId)) + "/history" + play.core.routing.queryString(List(if(limit == 20) None else Some(implicitly[play.api.mvc.QueryStringBindable[java.lang.Integer]].unbind("limit", limit)), if(fromTimestamp == Long.MaxValue) None else Some(implicitly[play.api.mvc.QueryStringBindable[Long]].unbind("fromTimestamp", fromTimestamp)))))
    }
  
    def deleteAlert(alertId:String): Call = {
      Call("DELETE", _prefix + { _defaultPrefix } + "api/v1/alerts/" + play.core.routing.dynamicString(implicitly[play.api.mvc.PathBindable[String]].unbind("alertId", alertId)))
    }
  
  }

  /**
   * Query routes under api/v1/queries: POSTs start a query or a comparison, GETs fetch further
   * results by routing_token with an optional timeout, DELETEs cancel by request_token or
   * cancel_token, and GETs on literal token paths need no arguments.
   */
  class ReverseQueriesController(_prefix: => String) {
    // Adds a slash between the prefix and the route path unless the prefix already ends with one
    def _defaultPrefix: String = {
      if (_prefix.endsWith("/")) "" else "/"
    }

  
    def generateCompareCancelToken(): Call = {
      Call("GET", _prefix + { _defaultPrefix } + "api/v1/queries/compare/token")
    }
  
    /**
     * timeout defaults to 1000 and is left out when equal: ("r1") gives "/api/v1/queries/r1", and
     * ("r1", 5000) gives "/api/v1/queries/r1?timeout=5000". cancelQuery builds the same path with
     * DELETE.
     */
    def getMoreResults(routing_token:String, timeout:Long = 1000): Call = {
      Call("GET", _prefix + { _defaultPrefix } + "api/v1/queries/" + play.core.routing.dynamicString(implicitly[play.api.mvc.PathBindable[String]].unbind("routing_token", routing_token)) + play.core.routing.queryString(List(if(timeout == 1000) None else Some(implicitly[play.api.mvc.QueryStringBindable[Long]].unbind("timeout", timeout)))))
    }
  
    def cancelCompareQuery(cancel_token:String): Call = {
      Call("DELETE", _prefix + { _defaultPrefix } + "api/v1/queries/compare/" + play.core.routing.dynamicString(implicitly[play.api.mvc.PathBindable[String]].unbind("cancel_token", cancel_token)))
    }
  
    def listQueries(): Call = {
      Call("GET", _prefix + { _defaultPrefix } + "api/v1/queries")
    }
  
    def compare(): Call = {
      Call("POST", _prefix + { _defaultPrefix } + "api/v1/queries/compare")
    }
  
    def query(): Call = {
      Call("POST", _prefix + { _defaultPrefix } + "api/v1/queries")
    }
  
    /**
     * Same timeout rule as getMoreResults, but below "queries/compare/". cancelCompareQuery builds
     * the same path with DELETE.
     */
    def getMoreCompareResults(routing_token:String, timeout:Long = 1000): Call = {
      Call("GET", _prefix + { _defaultPrefix } + "api/v1/queries/compare/" + play.core.routing.dynamicString(implicitly[play.api.mvc.PathBindable[String]].unbind("routing_token", routing_token)) + play.core.routing.queryString(List(if(timeout == 1000) None else Some(implicitly[play.api.mvc.QueryStringBindable[Long]].unbind("timeout", timeout)))))
    }
  
    def generateQueryToken(): Call = {
      Call("GET", _prefix + { _defaultPrefix } + "api/v1/queries/token/new")
    }
  
    /**
     * A fixed two-segment path, all/timerange, so no single escaped token from the other methods
     * reaches it.
     */
    def getTimeRange(): Call = {
      Call("GET", _prefix + { _defaultPrefix } + "api/v1/queries/all/timerange")
    }
  
    def cancelQuery(request_token:String): Call = {
      Call("DELETE", _prefix + { _defaultPrefix } + "api/v1/queries/" + play.core.routing.dynamicString(implicitly[play.api.mvc.PathBindable[String]].unbind("request_token", request_token)))
    }
  
  }

  /**
   * Routes under api/v1/vidm. Configuration is POSTed to the base path, or to /config by
   * configDeprecated; status is read by GET on /status, or on /state by getStatusDeprecated.
   */
  class ReverseVIDMConfigurationController(_prefix: => String) {
    // Adds a slash between the prefix and the route path unless the prefix already ends with one
    def _defaultPrefix: String = {
      if (_prefix.endsWith("/")) "" else "/"
    }

  
    def getVIDMConfig(): Call = {
      Call("GET", _prefix + { _defaultPrefix } + "api/v1/vidm")
    }
  
    def testVIDM(): Call = {
      Call("POST", _prefix + { _defaultPrefix } + "api/v1/vidm/test")
    }
  
    def config(): Call = {
      Call("POST", _prefix + { _defaultPrefix } + "api/v1/vidm")
    }
  
    def configDeprecated(): Call = {
      Call("POST", _prefix + { _defaultPrefix } + "api/v1/vidm/config")
    }
  
    def getStatus(): Call = {
      Call("GET", _prefix + { _defaultPrefix } + "api/v1/vidm/status")
    }
  
    def getStatusDeprecated(): Call = {
      Call("GET", _prefix + { _defaultPrefix } + "api/v1/vidm/state")
    }
  
  }

  /**
   * GETs under api/v1/internal: two routes keyed by an escaped errorType, on force-error and
   * force-error-auth respectively, and a ping.
   */
  class ReverseInternalController(_prefix: => String) {
    // Adds a slash between the prefix and the route path unless the prefix already ends with one
    def _defaultPrefix: String = {
      if (_prefix.endsWith("/")) "" else "/"
    }

  
    def forceError(errorType:String): Call = {
      Call("GET", _prefix + { _defaultPrefix } + "api/v1/internal/force-error/" + play.core.routing.dynamicString(implicitly[play.api.mvc.PathBindable[String]].unbind("errorType", errorType)))
    }
  
    def forceErrorAuthenticated(errorType:String): Call = {
      Call("GET", _prefix + { _defaultPrefix } + "api/v1/internal/force-error-auth/" + play.core.routing.dynamicString(implicitly[play.api.mvc.PathBindable[String]].unbind("errorType", errorType)))
    }
  
    def ping(): Call = {
      Call("GET", _prefix + { _defaultPrefix } + "api/v1/internal/ping")
    }
  
  }

  /**
   * Partitioning routes: GET and POST on the collection, a PUT on the collection via edit, GET or
   * DELETE by escaped id, and status by id under the literal "status" segment.
   */
  class ReverseLogPartitioningController(_prefix: => String) {
    // Adds a slash between the prefix and the route path unless the prefix already ends with one
    def _defaultPrefix: String = {
      if (_prefix.endsWith("/")) "" else "/"
    }

  
    def testArchive(): Call = {
      Call("POST", _prefix + { _defaultPrefix } + "api/v1/partitioning/test-archive")
    }
  
    def getAll(): Call = {
      Call("GET", _prefix + { _defaultPrefix } + "api/v1/partitioning")
    }
  
    def delete(id:String): Call = {
      Call("DELETE", _prefix + { _defaultPrefix } + "api/v1/partitioning/" + play.core.routing.dynamicString(implicitly[play.api.mvc.PathBindable[String]].unbind("id", id)))
    }
  
    def getStatusById(id:String): Call = {
      Call("GET", _prefix + { _defaultPrefix } + "api/v1/partitioning/status/" + play.core.routing.dynamicString(implicitly[play.api.mvc.PathBindable[String]].unbind("id", id)))
    }
  
    def add(): Call = {
      Call("POST", _prefix + { _defaultPrefix } + "api/v1/partitioning")
    }
  
    def getConfigById(id:String): Call = {
      Call("GET", _prefix + { _defaultPrefix } + "api/v1/partitioning/" + play.core.routing.dynamicString(implicitly[play.api.mvc.PathBindable[String]].unbind("id", id)))
    }
  
    /**
     * Unlike the other edit methods in this document, this one takes no id and sends PUT to the
     * collection path, so the URL carries no id.
     */
    def edit(): Call = {
      Call("PUT", _prefix + { _defaultPrefix } + "api/v1/partitioning")
    }
  
  }


}
