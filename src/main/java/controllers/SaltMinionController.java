/*
 * Reads, sets and deletes the salt minion configuration through the shared SaltMinionProvider.
 * Each handler carries its own AUTHENTICATION_CONFIG restriction, with VIEW for the read and EDIT
 * for the two changes.
 */
package controllers;

import com.vmware.loginsight.agents.BadRequestException;
import com.vmware.loginsight.api.Authentication;
import com.vmware.loginsight.api.providers.ApiProvidersException;
import com.vmware.loginsight.api.providers.salt.SaltMinionConfigRequest;
import com.vmware.loginsight.api.providers.salt.SaltMinionProvider;
import com.vmware.loginsight.config.MissingConfigurationException;
import com.vmware.loginsight.rbac.Capability;

import play.mvc.Http;
import play.mvc.Result;

/**
 * This class has no class-level body parser, lifecycle or restriction annotation, so each method's
 * own restriction is the only one declared for it.
 */
public class SaltMinionController extends APIController {

    private static final SaltMinionProvider provider = SaltMinionProvider.getInstance();

    @Authentication.Restriction(permission = "AUTHENTICATION_CONFIG", access = Capability.Access.VIEW)
    public Result getSaltConfig() throws MissingConfigurationException {
        return ok(provider.getSaltConfig());
    }

    @Authentication.Restriction(permission = "AUTHENTICATION_CONFIG", access = Capability.Access.EDIT)
    public Result configure(Http.Request request) throws ApiProvidersException, MissingConfigurationException, BadRequestException {
        // The parsed body goes straight to the provider, whose return value becomes the response.
        SaltMinionConfigRequest req = parseBody(request, SaltMinionConfigRequest.class);
        // BadRequestException from the provider is declared rather than converted here, so it
        // leaves this handler unchanged.
        return ok(provider.configure(req));
    }

    @Authentication.Restriction(permission = "AUTHENTICATION_CONFIG", access = Capability.Access.EDIT)
    public Result deleteSaltConfig() throws ApiProvidersException, MissingConfigurationException {
        // The provider's delete result is returned as the body instead of an empty reply.
        return ok(provider.deleteSaltConfig());
    }
}
