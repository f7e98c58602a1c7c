/*
 * Body of an internal cluster action sent between nodes: {"action": "check_node" | "restart"}.
 */
package com.vmware.loginsight.api.providers.internal;

import com.vmware.loginsight.api.providers.ValidationErrors;

public class InternalClusterRequest {
    private String action;

    public enum SupportedActions {
        CHECK_NODE, RESTART;

        /**
         * The action whose name matches, ignoring case; null if none does.
         */
        public static SupportedActions getTypeByName(String name) {
            for (SupportedActions action : values()) {
                if (action.name().equalsIgnoreCase(name)) {
                    return action;
                }
            }
            return null;
        }
    }

    public InternalClusterRequest() {
    }

    public String getAction() {
        return action;
    }

    public ValidationErrors getValidationErrors() {
        ValidationErrors errors = new ValidationErrors();
        if (SupportedActions.getTypeByName(action) == null) {
            errors.addError("action", "Unsupported action: " + action);
        }
        return errors;
    }
}
