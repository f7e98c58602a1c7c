/*
 * The limits a request can be checked against (see LimitsConfig for their maximum values).
 */
package com.vmware.loginsight.config;

public enum Limit {
    MAX_LOG_FORWARDER_COUNT_LIMIT
}
