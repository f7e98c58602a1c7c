/*
 * Builds reverse routes for the agent API: each method returns a Play Call holding an HTTP verb
 * and a URL, and sends no request. Every class takes its prefix by name, so the prefix is read
 * again on each call, and each class joins it to the route path through its own _defaultPrefix.
 * Path values go through a PathBindable and dynamicString, and optional query values go through a
 * QueryStringBindable and queryString. A query value that equals its default is left out of the
 * URL.
 */
import play.api.mvc.Call

package controllers.agents {

  class ReverseAgentsController(_prefix: => String) {

    /**
     * Adds a slash only when the prefix does not already end in one. For example, prefix "/" gives
     * "/api/v1/agent", and prefix "/app" gives "/app/api/v1/agent", with no double slash.
     */
    def _defaultPrefix: String = {
      if (_prefix.endsWith("/")) "" else "/"
    }

  
    def deleteAgentsGroup(groupName:String, cpNameSpace:String): Call = {
      (groupName: String, cpNameSpace: String) match {
      
        case (groupName, cpNameSpace) if cpNameSpace != ""  =>
          // The namespace segment comes before the group name, the reverse of the parameter order.
          // With groupName "ops" and cpNameSpace "ns", the path ends in
          // "api/v1/agent/groups/ns/ops".
          Call("DELETE", _prefix + { _defaultPrefix } + "api/v1/agent/groups/" + play.core.routing.dynamicString(implicitly[play.api.mvc.PathBindable[String]].unbind("cpNameSpace", cpNameSpace)) + "/" + play.core.routing.dynamicString(implicitly[play.api.mvc.PathBindable[String]].unbind("groupName", groupName)))
      
        case (groupName, cpNameSpace) if cpNameSpace == ""  =>
          implicit lazy val _rrc = new play.core.routing.ReverseRouteContext(Map(("cpNameSpace", "")))
          _rrc
          Call("DELETE", _prefix + { _defaultPrefix } + "api/v1/agent/groups/" + play.core.routing.dynamicString(implicitly[play.api.mvc.PathBindable[String]].unbind("groupName", groupName)))
      
      }
    
    }
  
    def getAgentsList(): Call = {
      
      Call("GET", _prefix + { _defaultPrefix } + "api/v1/agent")
    }
  
    def getAgentGroups(): Call = {
      
      Call("GET", _prefix + { _defaultPrefix } + "api/v1/agent/groups")
    }
  
    def addAgentsGroup(): Call = {
      
      Call("POST", _prefix + { _defaultPrefix } + "api/v1/agent/groups")
    }
  
    def searchAgents(): Call = {
      
      Call("POST", _prefix + { _defaultPrefix } + "api/v1/agent/search")
    }
  
    def upsertAgentsGroup(groupName:String): Call = {
      
      // The group name is bound as a single path segment, so characters in it are escaped rather
      // than read as extra path levels.
      Call("PUT", _prefix + { _defaultPrefix } + "api/v1/agent/groups/" + play.core.routing.dynamicString(implicitly[play.api.mvc.PathBindable[String]].unbind("groupName", groupName)))
    }
  
  }

  class ReverseAgentPackagesController(_prefix: => String) {

    def _defaultPrefix: String = {
      if (_prefix.endsWith("/")) "" else "/"
    }

  
    /**
     * With osBitness 32 the list holds only None, so no query string is added. With 64 the URL
     * ends in "?osBitness=64".
     */
    def downloadByType(packageType:String, osBitness:Integer = 32): Call = {
      
      Call("GET", _prefix + { _defaultPrefix } + "api/v1/agent/install-packages/" + play.core.routing.dynamicString(implicitly[play.api.mvc.PathBindable[String]].unbind("packageType", packageType)) + play.core.routing.queryString(List(if(osBitness == 32) None else Some(implicitly[play.api.mvc.QueryStringBindable[Integer]].unbind("osBitness", osBitness)))))
    }
  
    def upload(): Call = {
      
      Call("POST", _prefix + { _defaultPrefix } + "api/v1/agent/packages")
    }
  
    def getInfo(packageType:String, version:String = "", osBitness:Integer = 32): Call = {
      
      // Each empty version or 32 bitness gives None, and queryString drops it. Version "1.2" with
      // bitness 64 gives "?version=1.2&osBitness=64", and the defaults alone give the bare path.
      Call("GET", _prefix + { _defaultPrefix } + "api/v1/agent/packages/info/" + play.core.routing.dynamicString(implicitly[play.api.mvc.PathBindable[String]].unbind("packageType", packageType)) + play.core.routing.queryString(List(if(version == "") None else Some(implicitly[play.api.mvc.QueryStringBindable[String]].unbind("version", version)), if(osBitness == 32) None else Some(implicitly[play.api.mvc.QueryStringBindable[Integer]].unbind("osBitness", osBitness)))))
    }
  
    def downloadByName(fileName:String): Call = {
      
      // Download and delete share this path and differ only in the HTTP verb.
      Call("GET", _prefix + { _defaultPrefix } + "api/v1/agent/packages/files/" + play.core.routing.dynamicString(implicitly[play.api.mvc.PathBindable[String]].unbind("fileName", fileName)))
    }
  
    def deleteByName(fileName:String): Call = {
      
      Call("DELETE", _prefix + { _defaultPrefix } + "api/v1/agent/packages/files/" + play.core.routing.dynamicString(implicitly[play.api.mvc.PathBindable[String]].unbind("fileName", fileName)))
    }
  
  }

  class ReverseAgentStatusController(_prefix: => String) {

    def _defaultPrefix: String = {
      if (_prefix.endsWith("/")) "" else "/"
    }

  
    /**
     * The agent status setter and getter share one URL and differ only by PUT versus GET.
     */
    def set(agentId:String): Call = {
      
      Call("PUT", _prefix + { _defaultPrefix } + "api/v1/agent/status/" + play.core.routing.dynamicString(implicitly[play.api.mvc.PathBindable[String]].unbind("agentId", agentId)))
    }
  
    def get(agentId:String): Call = {
      
      Call("GET", _prefix + { _defaultPrefix } + "api/v1/agent/status/" + play.core.routing.dynamicString(implicitly[play.api.mvc.PathBindable[String]].unbind("agentId", agentId)))
    }
  
  }

  class ReverseAgentAutoUpdateController(_prefix: => String) {

    def _defaultPrefix: String = {
      if (_prefix.endsWith("/")) "" else "/"
    }

  
    /**
     * The enable and check calls share the internal autoupdate path and differ only by POST versus
     * GET.
     */
    def enableAutoUpdate(): Call = {
      
      Call("POST", _prefix + { _defaultPrefix } + "api/v1/internal/agent/autoupdate")
    }
  
    def isAutoUpdateEnabled(): Call = {
      
      Call("GET", _prefix + { _defaultPrefix } + "api/v1/internal/agent/autoupdate")
    }
  
  }

  class ReverseAgentConfigController(_prefix: => String) {

    def _defaultPrefix: String = {
      if (_prefix.endsWith("/")) "" else "/"
    }

  
    def set(): Call = {
      
      Call("PUT", _prefix + { _defaultPrefix } + "api/v1/agent/config")
    }
  
    /**
     * An empty hash is left out, so the URL ends at the agent id. A hash of "abc" adds
     * "?hash=abc".
     */
    def get(agentId:String, hash:String = ""): Call = {
      
      Call("GET", _prefix + { _defaultPrefix } + "api/v1/agent/config/" + play.core.routing.dynamicString(implicitly[play.api.mvc.PathBindable[String]].unbind("agentId", agentId)) + play.core.routing.queryString(List(if(hash == "") None else Some(implicitly[play.api.mvc.QueryStringBindable[String]].unbind("hash", hash)))))
    }
  
  }

}
