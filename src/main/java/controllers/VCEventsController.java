/*
 * Serves read-only event data by resolving the caller's RBAC user from the request and passing it,
 * with body or route parameters, to one shared VCEventsProvider. Each action returns the
 * provider's CompletableFuture mapped to a 200 result, so the request thread never waits on the
 * query. Two list actions take their filters from a JSON body, the two inventory actions take a
 * time range from the route, and the details action requires a body. The class-level restriction
 * admits every action with view access to interactive analytics.
 */
package controllers;

import com.vmware.loginsight.api.Authentication;
import com.vmware.loginsight.api.LifeCycle;
import com.vmware.loginsight.api.providers.ApiProvidersException;
import com.vmware.loginsight.api.providers.vsphere.vcevents.VCEventsProvider;
import com.vmware.loginsight.api.providers.vsphere.vcevents.models.LILogEventQueryParam;
import com.vmware.loginsight.api.providers.vsphere.vcevents.models.LIVMotionEventDto;
import com.vmware.loginsight.lib.CustomLogger;
import com.vmware.loginsight.rbac.Capability;
import com.vmware.loginsight.rbac.RBACUser;

import java.util.Optional;
import java.util.concurrent.CompletableFuture;

import org.apache.logging.log4j.Logger;

import play.mvc.BodyParser;
import play.mvc.Http;
import play.mvc.Result;

/*
 Defines and implements the API service for dealing with VCEvents.
*/

@BodyParser.Of(BodyParser.Raw.class)
@LifeCycle.Supported
@Authentication.Restriction(permission = "INTERACTIVE_ANALYTICS" , access = Capability.Access.VIEW)
public class VCEventsController extends APIController {
  private static final Logger logger = CustomLogger.getLogger(VCEventsController.class);

  /**
   * One provider instance is fetched at class load and shared by all requests and threads.
   */
  private static final VCEventsProvider vcEventsProvider = VCEventsProvider.getInstance();

  public CompletableFuture<Result> getVCEventsAsLogs(Http.Request request) throws ApiProvidersException {
      RBACUser user = QueriesController.getRBACUser(request);
      // When parseBody yields null, a default LILogEventQueryParam is used, so the list is served
      // with default filters instead of the request being rejected.
      LILogEventQueryParam queryParam = Optional.ofNullable(parseBody(request, LILogEventQueryParam.class))
              .orElse(new LILogEventQueryParam());
      return vcEventsProvider.getVCEventsWithCount(queryParam, user)
              .thenApplyAsync(r -> ok(r));
  }

    public CompletableFuture<Result> getVCEventsInventory(Http.Request request, Long startTime, Long endTime,
                                                          boolean categorizedEventsOnly) throws ApiProvidersException {
      RBACUser user = QueriesController.getRBACUser(request);
      // startTime and endTime are boxed Longs passed on unchanged, so a route that leaves them
      // null hands null to the provider.
      return vcEventsProvider.getVCEventsInventory(user, startTime, endTime, categorizedEventsOnly)
              .thenApplyAsync(r -> ok(r));
  }

  public CompletableFuture<Result> getVMotionEventsAsLogs(Http.Request request) throws ApiProvidersException {
      RBACUser user = QueriesController.getRBACUser(request);
      LILogEventQueryParam queryParam = Optional.ofNullable(parseBody(request, LILogEventQueryParam.class))
              .orElse(new LILogEventQueryParam());
      // This provider method takes the user first and the query second, the reverse of
      // getVCEventsWithCount above.
      return vcEventsProvider.getVMotionListWithCount(user, queryParam)
              .thenApply(r -> ok(r));
  }

  public CompletableFuture<Result> getVMotionEventsInventory(Http.Request request, Long startTime, Long endTime)
      throws ApiProvidersException  {
      RBACUser user = QueriesController.getRBACUser(request);
      return vcEventsProvider.getVMotionEventsInventory(user, startTime, endTime)
              .thenApply(r -> ok(r));
  }

  public CompletableFuture<Result> getVMotionDetails(Http.Request request) throws ApiProvidersException {
      RBACUser user = QueriesController.getRBACUser(request);
      // Unlike the list actions there is no default here: a null parse result throws
      // ApiProvidersException with BAD_REQUEST before the provider is called.
      LIVMotionEventDto requestParam = Optional.ofNullable(parseBody(request, LIVMotionEventDto.class))
              .orElseThrow(() -> new ApiProvidersException(ApiProvidersException.HttpResponseCode.BAD_REQUEST,
                      "Requires to supply Request Body"));
      return vcEventsProvider.getVMotionDetails(user, requestParam)
              .thenApply(r -> ok(r));
  }
}
