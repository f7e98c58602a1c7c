/*
 * A user's saved snapshot: a labelled URL of a view.
 */
package com.vmware.loginsight.commons.snapshots;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.UUID;

public class Snapshot {
    private UUID id;
    private String label;
    private String url;

    /**
     * Reads "id", "label" and "url" from a JSON object; absent or null keys stay null.
     *
     * @throws IllegalArgumentException if "id" is not a UUID
     */
    public static Snapshot fromJson(ObjectNode json) {
        Snapshot snapshot = new Snapshot();
        String id = text(json, "id");
        snapshot.id = id == null ? null : UUID.fromString(id);
        snapshot.label = text(json, "label");
        snapshot.url = text(json, "url");
        return snapshot;
    }

    private static String text(ObjectNode json, String key) {
        JsonNode node = json == null ? null : json.get(key);
        return node == null || node.isNull() ? null : node.asText();
    }

    public UUID getId() {
        return id;
    }

    public void setId(UUID id) {
        this.id = id;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
