/*
 * Checks a request against a configured limit before the controller runs. It loads the limits
 * section, takes the section that ConfigLoadAction attached earlier, parses the body into the
 * annotated class, and asks that section whether the body's value breaches the annotated limit. A
 * breach ends the call with status 400 and a load failure with status 500. Otherwise the limits
 * section is attached to the request and the chain continues.
 */
package com.vmware.loginsight.api.limits;

import com.vmware.loginsight.api.providers.ApiProvidersException;
import com.vmware.loginsight.api.providers.ApiProvidersHelper;
import com.vmware.loginsight.config.IConfigSectionHandler;
import com.vmware.loginsight.config.Limit;
import com.vmware.loginsight.config.LimitCheckResult;
import com.vmware.loginsight.config.Limitable;
import com.vmware.loginsight.config.LimitsConfig;
import com.vmware.loginsight.lib.CustomLogger;

import controllers.APIController;

import java.util.Arrays;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionStage;

import org.apache.logging.log4j.Logger;

import play.libs.typedmap.TypedKey;
import play.mvc.Action;
import play.mvc.Http;
import play.mvc.Result;

/**
 * Action that loads limits configuration from configuration store and performs the limit check.
 */
class LimitsCheckAction extends Action<LimitsCheck> {
    private static final Logger logger = CustomLogger.getLogger(LimitsCheckAction.class);

    private static final TypedKey<LimitsConfig> limitsConfigurationSection = TypedKey.create("limitsConfigurationSection");

    @Override
    public CompletionStage<Result> call(final Http.Request request) {
        LimitsConfig limitsConfigSection   = null;
        IConfigSectionHandler limitableConfig = null;

        Class requestClass = configuration.requestClass();
        Limit limit = configuration.limit();
        try {
            limitsConfigSection = ApiProvidersHelper.loadConfig(LimitsConfig.class);
            // Depends on ConfigLoadAction having already run in the chain, and the section it
            // attached must implement Limitable for the cast below.
            limitableConfig = request.attrs().get(ConfigLoadAction.configurationSection);

            // Perform the limit check
            Limitable limitableConfiguration = (Limitable) limitableConfig;
            // Only ApiProvidersException is caught below, so a failed cast to Limitable is not
            // turned into a 500 response by this method.
            Limitable limitableRequest = (Limitable) APIController.parseBody(request, requestClass);

            // A null result means the value is within the limit; a non-null result describes the
            // limit that failed.
            LimitCheckResult failedLimitCheckResult = limitableConfiguration.checkLimit(limitsConfigSection, limit,
                    limitableRequest.getValue());

            // Decide the outcome of the limit check based on the result
            if (failedLimitCheckResult != null) {
                String errorLimitName = failedLimitCheckResult.getLimitName();
                int errorCurrentValue = failedLimitCheckResult.getCurrentValue();
                int limitMaxValue = failedLimitCheckResult.getMaximumLimitValue();

                // Builds a message such as "X limit check failed with current value 12 and max
                // allowed limit is 10" from the result's name, current value and maximum, and
                // stops the chain with status 400.
                return CompletableFuture.completedFuture(status(400,
                        errorLimitName +
                                " limit check failed with current value " + errorCurrentValue + " and max allowed limit is " +
                                limitMaxValue));
            }


        } catch (ApiProvidersException e) {
            // Logs only the stack trace array, and the client gets the exception's status with a
            // fixed message; the controller is not called.
            logger.error("Something went wrong while performing limits check with exception: {}", Arrays
                    .toString(e.getStackTrace()));
            return CompletableFuture
                    .completedFuture(status(e.getHttpResponseCode().getStatusCode(), "Failed while performing the limits check operation"));
        }

        // Inject loaded configuration into request.
        final Http.Request updatedRequest = request.addAttr(limitsConfigurationSection, limitsConfigSection);
        // Tell play to proceed with request processing
        return delegate.call(updatedRequest);
    }
}
