/*
 * Body of a webhook configuration change or webhook test send.
 */
package com.vmware.loginsight.api.providers.notification.webhookconfig;

import java.util.List;
import java.util.Map;
import java.util.UUID;

public class NotificationWebhookConfigRequest {
    /** The webhook to change, for the routes that carry no id in the path. */
    private UUID id;
    private String name;
    private List<String> urls;
    /** Content-Type of the posted payload; JSON when not given. */
    private String contentType;
    /** The payload template; ${AlertName}, ${HitCount}, ${TriggeredAt} and ${Messages} are replaced. */
    private String payload;
    private Map<String, String> headers;
    /** Basic authentication of the posts, when given. */
    private String userName;
    private String password;

    public UUID getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public List<String> getUrls() {
        return urls;
    }

    public String getContentType() {
        return contentType;
    }

    public String getPayload() {
        return payload;
    }

    public Map<String, String> getHeaders() {
        return headers;
    }

    public String getUserName() {
        return userName;
    }

    public String getPassword() {
        return password;
    }
}
