/*
 * Body of a simple event query.
 */
package com.vmware.loginsight.web.piql;

public class SimplifiedQuery {
}
