/*
 * Reads and edits the configured limits.
 */
package com.vmware.loginsight.api.providers.limits;

import com.vmware.loginsight.api.providers.ApiProvidersException;
import com.vmware.loginsight.api.providers.ApiProvidersHelper;
import com.vmware.loginsight.api.providers.AuditLogger;
import com.vmware.loginsight.config.EventForwardingConfig;
import com.vmware.loginsight.config.Limit;
import com.vmware.loginsight.config.Limitable;
import com.vmware.loginsight.config.LimitsConfig;
import com.vmware.loginsight.rbac.RBACUser;

import controllers.APIController;

import java.util.ArrayList;
import java.util.List;

/**
 * A single shared instance serves all callers, and edit is synchronized on it, so two edits on
 * that instance never interleave their load, change and write of the limits configuration.
 */
public class LimitsProvider {
    private static final LimitsProvider instance = new LimitsProvider();

    private final AuditLogger auditLogger = new AuditLogger();

    public static LimitsProvider getInstance() {
        return instance;
    }

    public List<LimitsRequestResponse> getAll() throws ApiProvidersException {
        LimitsConfig config = ApiProvidersHelper.loadConfig(LimitsConfig.class);
        List<LimitsRequestResponse> limits = new ArrayList<>();
        // Returns one entry per Limit constant, in declaration order, each with the maximum from a
        // configuration loaded once for the whole list.
        for (Limit limit : Limit.values()) {
            limits.add(new LimitsRequestResponse(limit.name(), config.getMaximum(limit)));
        }
        return limits;
    }

    public LimitsRequestResponse getConfigByName(String limitName) throws ApiProvidersException {
        Limit limit = toLimit(limitName);
        return new LimitsRequestResponse(limit.name(), ApiProvidersHelper.loadConfig(LimitsConfig.class).getMaximum(limit));
    }

    /**
     * Sets the limit's maximum to the request's value; warns when what is configured now already
     * exceeds it.
     */
    public synchronized LimitsConfigResponse edit(LimitsRequestResponse request, String limitName, RBACUser user)
            throws ApiProvidersException {
        Limit limit = toLimit(limitName);
        // A missing or negative value is rejected before anything is loaded; 0 is accepted.
        if (request.getValue() == null || request.getValue() < 0) {
            throw new ApiProvidersException(ApiProvidersException.HttpResponseCode.BAD_REQUEST,
                    "The value of a limit must be a number of at least 0.");
        }
        int maximum = request.getValue();
        LimitsConfig config = ApiProvidersHelper.loadConfig(LimitsConfig.class);
        // The old maximum is read before setMaximum so that both the audit line and the info text
        // can report the change from old to new.
        int previous = config.getMaximum(limit);
        config.setMaximum(limit, maximum);
        try {
            // The configuration is written before the audit entry is logged, so a failed write
            // ends in INTERNAL_ERROR and nothing is audited.
            ConfigAccess.write(config);
        } catch (Exception e) {
            throw new ApiProvidersException(ApiProvidersException.HttpResponseCode.INTERNAL_ERROR,
                    "Unable to save the limit: " + e.getMessage());
        }
        auditLogger.logAudit("Changed limit " + limit + " from " + previous + " to " + maximum, user);
        // The count is taken after saving. With 5 forwarders and a new maximum of 3, 5 > 3 gives
        // the warning; with a new maximum of 5 the warning is empty, because only a count strictly
        // above the maximum warns.
        int current = counted(limit).getValue();
        String warning = current > maximum ? "The current value " + current + " already exceeds the new maximum of "
                + maximum + "; nothing more can be added until it is below the maximum." : "";
        return new LimitsConfigResponse("The maximum of " + limit + " changed from " + previous + " to " + maximum + ".", warning);
    }

    /** The configuration whose count the limit bounds. */
    private static Limitable counted(Limit limit) throws ApiProvidersException {
        // Maps a limit to the configuration whose getValue gives the count that the limit bounds;
        // only the forwarder count limit has a case here.
        switch (limit) {
            case MAX_LOG_FORWARDER_COUNT_LIMIT:
                return ApiProvidersHelper.loadConfig(EventForwardingConfig.class);
            default:
                throw new IllegalArgumentException("Unknown limit " + limit);
        }
    }

    private static Limit toLimit(String limitName) throws ApiProvidersException {
        try {
            // Enum.valueOf needs the exact constant name, case included, so any other spelling
            // gets NOT_FOUND.
            return Limit.valueOf(limitName);
        } catch (IllegalArgumentException e) {
            throw new ApiProvidersException(ApiProvidersException.HttpResponseCode.NOT_FOUND, "No limit is named " + limitName + ".");
        }
    }

    /** Writes configuration sections through the controllers' setConfig. */
    private static class ConfigAccess extends APIController {
        static void write(LimitsConfig config) throws Exception {
            setConfig(config);
        }
    }
}
