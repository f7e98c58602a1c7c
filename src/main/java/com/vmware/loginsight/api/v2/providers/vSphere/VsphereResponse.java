/*
 * A stored virtualization-manager integration configuration, without its password; info and
 * warning are filled when details are asked for.
 */
package com.vmware.loginsight.api.v2.providers.vSphere;

public class VsphereResponse {
    private String identifier;
    private String hostname;
    private String username;
    private Boolean collectEvents;
    private Boolean configureNewEsxiHostsAutomatically;
    private String info;
    private String warning;
}
