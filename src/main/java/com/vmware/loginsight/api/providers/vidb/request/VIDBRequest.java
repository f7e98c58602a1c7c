/*
 * Where a VIDB identity server is: host name (or URL), port and tenant (body of a connection test).
 */
package com.vmware.loginsight.api.providers.vidb.request;

public class VIDBRequest {
    private String hostname;
    private Integer port;
    private String tenant;
}
