/*
 * Body of a webhook configuration change or webhook test send.
 */
package com.vmware.loginsight.api.providers.notification.webhookconfig;

public class NotificationWebhookConfigRequest {
}
