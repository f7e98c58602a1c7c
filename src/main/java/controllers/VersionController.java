/*
 * Returns version information from the VersionProvider singleton through two actions. get requires
 * an authenticated caller, while getVersionUnauthenticated carries no authentication annotation
 * and asks the provider for its separate unauthenticated variant.
 */
package controllers;

import com.vmware.loginsight.api.Authentication;
import com.vmware.loginsight.api.LifeCycle;
import com.vmware.loginsight.api.providers.ApiProvidersException;
import com.vmware.loginsight.api.providers.version.VersionProvider;
import com.vmware.loginsight.api.providers.version.VersionResponse;

import play.mvc.Result;

/*
 Defines and implements the API service for dealing with Version.
*/

@LifeCycle.Supported
public class VersionController extends APIController {

    @Authentication.Authenticated
    public Result get() throws ApiProvidersException {
        // The provider is looked up on every call rather than held in a static field as the other
        // controllers do.
        VersionResponse resp = VersionProvider.getInstance().getVersion();
        return ok(resp);
    }

    public Result getVersionUnauthenticated()  throws ApiProvidersException {
        VersionResponse resp = VersionProvider.getInstance().getVersionUnauthenticated();
        return ok(resp);
    }
}
