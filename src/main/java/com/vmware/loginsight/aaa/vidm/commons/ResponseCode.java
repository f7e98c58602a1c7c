/*
 * HTTP status codes the API answers with beyond the usual ones.
 */
package com.vmware.loginsight.aaa.vidm.commons;

public enum ResponseCode {
    SUCCESS(200),
    CREATED(201),
    MULTI_STATUS(207),
    /** A certificate has to be accepted before the call can succeed. */
    CERTIFICATE_REQUIRED(496);

    private final int value;

    ResponseCode(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
