/*
 * One vMotion event, as sent to ask for its details.
 */
package com.vmware.loginsight.api.providers.vsphere.vcevents.models;

public class LIVMotionEventDto {
    /** The vCenter event chain that links the events of one migration task. */
    public String chainId;
    /** The migrated virtual machine and the time of its migration (milliseconds since the epoch). */
    public String vmName;
    public Long timestamp;
}
