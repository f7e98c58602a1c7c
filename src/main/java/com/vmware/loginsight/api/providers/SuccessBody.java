/*
 * The JSON body of a success answer that carries only a message: {"successMessage": ...}.
 */
package com.vmware.loginsight.api.providers;

public class SuccessBody {
    private final String successMessage;

    public SuccessBody(String successMessage) {
        this.successMessage = successMessage;
    }
}
