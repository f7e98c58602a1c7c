/*
 * Outcome of sending one notification that did not succeed.
 */
package com.vmware.loginsight.notifications;

public class NotificationResponse {
}
