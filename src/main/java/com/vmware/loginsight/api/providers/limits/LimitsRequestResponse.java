/*
 * A named limit and its maximum value; the body of a limit edit and an item of the limit list.
 * Its getters let a default Jackson mapper write it (LimitsController.getAll).
 */
package com.vmware.loginsight.api.providers.limits;

public class LimitsRequestResponse {
    private String name;
    private Integer value;

    public LimitsRequestResponse() {
    }

    public LimitsRequestResponse(String name, Integer value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public Integer getValue() {
        return value;
    }
}
