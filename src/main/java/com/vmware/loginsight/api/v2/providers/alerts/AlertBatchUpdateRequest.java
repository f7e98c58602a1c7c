/*
 * Body of a batch change of alert subscriptions.
 */
package com.vmware.loginsight.api.v2.providers.alerts;

public class AlertBatchUpdateRequest {
}
