/*
 * What a directory answers about a user: the user name, the domain and the groups the user is in.
 */
package com.vmware.loginsight.aaa;

import java.util.List;

public class DirectoryQueryResult {
    private final String userName;
    private final String domain;
    private final List<String> groups;

    public DirectoryQueryResult(String userName, String domain, List<String> groups) {
        this.userName = userName;
        this.domain = domain;
        this.groups = groups;
    }

    public String getUserName() {
        return userName;
    }

    public String getDomain() {
        return domain;
    }

    public List<String> getGroups() {
        return groups;
    }
}
