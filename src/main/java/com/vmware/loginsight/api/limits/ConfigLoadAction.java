/*
 * Runs ahead of the controller to load the section named by the ConfigLoad annotation through
 * ApiProvidersHelper and attach it to the request. LimitsCheckAction in the same package reads the
 * section back through this package-visible key, so this action must run earlier in the chain than
 * LimitsCheckAction.
 */
package com.vmware.loginsight.api.limits;

import com.vmware.loginsight.api.providers.ApiProvidersException;
import com.vmware.loginsight.api.providers.ApiProvidersHelper;
import com.vmware.loginsight.config.IConfigSectionHandler;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionStage;

import play.libs.typedmap.TypedKey;
import play.mvc.Action;
import play.mvc.Http;
import play.mvc.Result;

/**
 * Action that loads configuration from configuration store and injects it into the request so that it can later be
 * used to read the loaded configuration.
 */
class ConfigLoadAction extends Action<ConfigLoad> {

    // TypedKey that is used to identify request attribute that contains loaded configuration
    static final TypedKey<IConfigSectionHandler> configurationSection = TypedKey.create("configurationSection");

    @Override
    public CompletionStage<Result> call(final Http.Request request) {
        Class configClass = configuration.configClass();
        IConfigSectionHandler section = null;
        try {
            section = ApiProvidersHelper.loadConfig(configClass);
        } catch (ApiProvidersException e) {
            // A failed load ends the request here with status 500 and a fixed message, and the
            // controller is never called.
            return CompletableFuture.completedFuture(
                    status(500, "Failed to load the specified configuration section."));
        }

        // Inject loaded configuration into request.
        final Http.Request updatedRequest = request.addAttr(configurationSection, section);
        // The inner actions and the controller receive the request with the section attached, not
        // the original request.
        return delegate.call(updatedRequest);
    }
}
