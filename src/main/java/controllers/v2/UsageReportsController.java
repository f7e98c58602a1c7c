/*
 * Returns usage reports to callers with SYSTEM_MONITOR view rights, building the query from URL
 * parameters rather than a body.
 */
package controllers.v2;

import com.vmware.loginsight.api.Authentication;
import com.vmware.loginsight.api.LifeCycle;
import com.vmware.loginsight.api.providers.ApiProvidersException;
import com.vmware.loginsight.api.v2.providers.usagereports.UsageReportsProvider;
import com.vmware.loginsight.api.v2.providers.usagereports.UsageReportsRequest;
import com.vmware.loginsight.rbac.Capability;

import controllers.APIController;
import controllers.InMemoryRawParser;

import play.mvc.BodyParser;
import play.mvc.Http;
import play.mvc.Result;

/**
 * Uses InMemoryRawParser where sibling controllers use Play's Raw parser.
 */
@BodyParser.Of(InMemoryRawParser.class)
@LifeCycle.TechPreview
@Authentication.Restriction(permission = "SYSTEM_MONITOR", access = Capability.Access.VIEW)
public class UsageReportsController extends APIController {
    private static final UsageReportsProvider usageReportsProvider = UsageReportsProvider.getInstance();

    public Result getUsage(Http.Request request) throws ApiProvidersException {
        // fromQueryString turns the parameter map into a UsageReportsRequest, which is passed with
        // the caller to the provider.
        return ok(usageReportsProvider.getUsage(getUser(request), UsageReportsRequest.fromQueryString(request.queryString())));
    }
}
