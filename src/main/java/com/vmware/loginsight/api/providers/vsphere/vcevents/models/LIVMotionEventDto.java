/*
 * One vMotion event, as sent to ask for its details.
 */
package com.vmware.loginsight.api.providers.vsphere.vcevents.models;

public class LIVMotionEventDto {
}
