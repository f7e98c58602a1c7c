/*
 * Handles ingestion requests; also says which field names events may carry.
 */
package com.vmware.loginsight.api.providers.events;

import com.fasterxml.jackson.databind.JsonNode;
import com.vmware.loginsight.analytics.Event;
import com.vmware.loginsight.api.providers.ApiProvidersException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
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

    /**
     * The events of a body {"events": [{"text", "timestamp", "hostname", "fields": [{"name", "content"}]}]}.
     *
     * @throws ApiProvidersException BAD_REQUEST naming the first bad event and why
     */
    public static List<Event> readEvents(JsonNode json) throws ApiProvidersException {
        JsonNode events = json == null ? null : json.get("events");
        if (events == null || !events.isArray()) {
            throw EventQueries.badRequest("The body holds no \"events\" array");
        }
        List<Event> answer = new ArrayList<>();
        for (JsonNode node : events) {
            Map<String, String> fields = new HashMap<>();
            for (JsonNode field : node.path("fields")) {
                JsonNode content = field.get("content");
                if (content == null || content.isContainerNode()) {
                    throw badEvent(answer.size(), "field \"" + field.path("name").asText() + "\" has no content");
                }
                putField(fields, answer.size(), field.path("name").asText(null), content.asText());
            }
            answer.add(event(node, fields, answer.size()));
        }
        return answer;
    }

    /**
     * The events of a body holding one event object or an array of them: text, timestamp and
     * hostname are the event's own, any other property is a named field.
     */
    public static List<Event> readJsonEvents(JsonNode json) throws ApiProvidersException {
        List<Event> answer = new ArrayList<>();
        for (JsonNode node : json != null && json.isArray() ? json : Collections.singletonList(json)) {
            if (node == null || !node.isObject()) {
                throw badEvent(answer.size(), "it is not a JSON object");
            }
            Map<String, String> fields = new HashMap<>();
            for (Iterator<Map.Entry<String, JsonNode>> it = node.fields(); it.hasNext(); ) {
                Map.Entry<String, JsonNode> field = it.next();
                if (!OWN_PROPERTIES.contains(field.getKey())) {
                    JsonNode content = field.getValue();
                    putField(fields, answer.size(), field.getKey(), content.isValueNode() ? content.asText() : content.toString());
                }
            }
            answer.add(event(node, fields, answer.size()));
        }
        return answer;
    }

    /** Properties of an ingested event that are its own rather than named fields. */
    private static final Set<String> OWN_PROPERTIES = Set.of("text", "timestamp", "hostname");

    private static void putField(Map<String, String> fields, int index, String name, String content) throws ApiProvidersException {
        if (name == null || !VALID_FIELD_NAME_PATTERN.matcher(name).matches()) {
            throw badEvent(index, "field name \"" + name + "\" is not valid");
        }
        if (isReservedFieldName(name)) {
            throw badEvent(index, "field name \"" + name + "\" is reserved");
        }
        fields.put(name, content);
    }

    /** An event of the node's text, timestamp (milliseconds, now when missing) and hostname. */
    private static Event event(JsonNode node, Map<String, String> fields, int index) throws ApiProvidersException {
        JsonNode text = node.get("text");
        if (text == null || !text.isValueNode() || text.isNull()) {
            throw badEvent(index, "it has no text");
        }
        JsonNode timestamp = node.get("timestamp");
        if (timestamp != null && !timestamp.isIntegralNumber() && !timestamp.asText().matches("\\d+")) {
            throw badEvent(index, "timestamp \"" + timestamp.asText() + "\" is not in milliseconds");
        }
        Event event = new Event().setText(text.asText()).setFields(fields)
                .setTimestamp(timestamp == null ? System.currentTimeMillis() : timestamp.asLong());
        if (node.hasNonNull("hostname")) {
            event.setHostname(node.get("hostname").asText());
        }
        return event;
    }

    private static ApiProvidersException badEvent(int index, String reason) {
        return EventQueries.badRequest("Event " + index + " is not valid: " + reason);
    }
}
