/*
 * Handles ingestion requests; also says which field names events may carry.
 */
package com.vmware.loginsight.api.providers.events;

import java.util.Set;
import java.util.regex.Pattern;

public class IngestionRequestHandler {
    /** Names an event field may have. */
    public static final Pattern VALID_FIELD_NAME_PATTERN = Pattern.compile("[a-zA-Z_][a-zA-Z0-9_]*");

    /** The event's own fields, which the system sets itself. */
    private static final Set<String> RESERVED_FIELD_NAMES = Set.of("text", "timestamp", "source", "hostname", "agent_id");

    /** Whether the name belongs to a field the system sets itself. */
    public static boolean isReservedFieldName(String name) {
        return RESERVED_FIELD_NAMES.contains(name.toLowerCase());
    }
}
