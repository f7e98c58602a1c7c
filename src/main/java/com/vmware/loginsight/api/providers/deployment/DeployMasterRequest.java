/*
 * Body of a standalone bootstrap: the administrator account to create.
 */
package com.vmware.loginsight.api.providers.deployment;

public class DeployMasterRequest {
    private String userName;
    private String password;
    private String email;

    public DeployMasterRequest() {
    }

    public String getUserName() {
        return userName;
    }

    public String getPassword() {
        return password;
    }

    public String getEmail() {
        return email;
    }
}
