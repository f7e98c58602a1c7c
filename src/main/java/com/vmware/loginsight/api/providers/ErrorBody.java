/*
 * The JSON body of an error answer: a message, an optional error code and optional details.
 */
package com.vmware.loginsight.api.providers;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.Map;

public class ErrorBody {

    /**
     * Written into the JSON by constant name, so the names themselves are the errorCode values
     * clients see.
     */
    public enum ErrorCode {
        JSON_FORMAT_ERROR, FIELD_ERROR, UPGRADE_ERROR
    }

    private static final ObjectMapper mapper = new ObjectMapper();

    private final String errorMessage;
    private final ErrorCode errorCode;
    private final Map<String, ?> errorDetails;

    /**
     * errorCode and errorDetails may be null; toJson then leaves them out of the body.
     */
    public ErrorBody(String errorMessage, ErrorCode errorCode, Map<String, ?> errorDetails) {
        this.errorMessage = errorMessage;
        this.errorCode = errorCode;
        this.errorDetails = errorDetails;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    /**
     * {"errorMessage": ..., "errorCode": ..., "errorDetails": {...}}; absent parts are left out.
     */
    public JsonNode toJson() {
        ObjectNode node = mapper.createObjectNode();
        // Always present, even when the message is null: put stores a JSON null in that case.
        node.put("errorMessage", errorMessage);
        if (errorCode != null) {
            node.put("errorCode", errorCode.name());
        }
        // An empty details map is left out too, so new ErrorBody("x", null, Map.of()) gives
        // {"errorMessage":"x"}.
        if (errorDetails != null && !errorDetails.isEmpty()) {
            node.set("errorDetails", mapper.valueToTree(errorDetails));
        }
        return node;
    }

    @Override
    public String toString() {
        return toJson().toString();
    }
}
