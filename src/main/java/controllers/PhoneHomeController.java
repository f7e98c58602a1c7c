/*
 * Serves reads and writes of one configuration record through the shared PhoneHomeProvider
 * singleton under the GENERAL_CONFIG permission.
 */
package controllers;

import com.vmware.loginsight.api.Authentication;
import com.vmware.loginsight.api.LifeCycle;
import com.vmware.loginsight.api.providers.ApiProvidersException;
import com.vmware.loginsight.api.providers.phonehome.PhoneHomeProvider;
import com.vmware.loginsight.api.providers.phonehome.PhoneHomeRequest;
import com.vmware.loginsight.api.providers.phonehome.PhoneHomeResponse;
import com.vmware.loginsight.rbac.Capability;

import play.mvc.BodyParser;
import play.mvc.Http;
import play.mvc.Result;

@BodyParser.Of(BodyParser.Raw.class)
@LifeCycle.Supported
@Authentication.Restriction(permission = "GENERAL_CONFIG", access = Capability.Access.VIEW)
public class PhoneHomeController extends APIController {

    public static String DEFAULT_JSON_SUCCESS = "{\"success\":true}";
    private static final PhoneHomeProvider phoneHomeProvider = PhoneHomeProvider.getInstance();

    /**
     * Declares no restriction of its own, so the class-level VIEW restriction on GENERAL_CONFIG is
     * the only one attached to it.
     */
    public Result getConfig() throws ApiProvidersException {

            PhoneHomeResponse ceipConfig = phoneHomeProvider.getConfig();
            return ok(ceipConfig);
    }

    @Authentication.Restriction(permission = "GENERAL_CONFIG", access = Capability.Access.EDIT)
    public Result updateConfig(Http.Request request) throws ApiProvidersException {
        PhoneHomeRequest phoneHomeRequest = parseBody(request, PhoneHomeRequest.class);
        // Any value the provider returns is not used, and success answers with an empty 200
        // instead of the updated config, so clients read it back through getConfig.
        phoneHomeProvider.updateConfig(phoneHomeRequest);
        return ok();
    }
}
