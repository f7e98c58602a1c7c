/*
 * Filters of a vCenter event or vMotion event list query.
 */
package com.vmware.loginsight.api.providers.vsphere.vcevents.models;

public class LILogEventQueryParam {
}
