/*
 * Returns the configured targets from the shared TargetsProvider singleton as an OK result to any
 * authenticated caller.
 */
package controllers;

import com.vmware.loginsight.api.Authentication;
import com.vmware.loginsight.api.providers.ApiProvidersException;
import com.vmware.loginsight.api.providers.targets.TargetsProvider;
import com.vmware.loginsight.config.distributed.DistributedConfigException;

import play.mvc.Result;

public class TargetsController {

	/**
	 * Fetched once when the class loads and shared by every request.
	 */
	public static final TargetsProvider targetsProvider = TargetsProvider.getInstance();

	@Authentication.Authenticated
	public Result getTargets() throws DistributedConfigException, ApiProvidersException {
		return APIController.ok(targetsProvider.getTargets());
	}
}
