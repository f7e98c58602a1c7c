/*
 * The field errors found while validating a request: field name to message, in order found.
 */
package com.vmware.loginsight.api.providers;

import java.util.LinkedHashMap;
import java.util.Map;

public class ValidationErrors {
    private final Map<String, String> errors = new LinkedHashMap<>();

    public void addError(String field, String message) {
        errors.put(field, message);
    }

    public boolean hasErrors() {
        return !errors.isEmpty();
    }

    public Map<String, String> getErrors() {
        return errors;
    }
}
