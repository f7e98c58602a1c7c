/*
 * Settings section of the virtualization-manager integrations: one entry per vCenter Server.
 */
package com.vmware.loginsight.config;

import java.util.ArrayList;
import java.util.List;

public class VsphereConfig implements IConfigSectionHandler {
    private List<VCenter> vcenters = new ArrayList<>();

    public List<VCenter> getVcenters() {
        return vcenters;
    }

    /** A vCenter Server: its id, address, credentials and collection settings. */
    public static class VCenter {
        public String id;
        public String hostname;
        public String username;
        public String password;
        public boolean collectEvents;
        public boolean configureNewEsxiHostsAutomatically;
    }
}
