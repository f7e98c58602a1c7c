/*
 * Handles ingestion requests; also says which field names events may carry.
 */
package com.vmware.loginsight.api.providers.events;

import java.util.regex.Pattern;

public class IngestionRequestHandler {
    /** Names an event field may have. */
    public static final Pattern VALID_FIELD_NAME_PATTERN = Pattern.compile("[a-zA-Z_][a-zA-Z0-9_]*");

    /** Whether the name belongs to a field the system sets itself. */
    public static boolean isReservedFieldName(String name) {
        throw new UnsupportedOperationException("Not implemented yet");
    }
}
