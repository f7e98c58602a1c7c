/*
 * A stat update: a meter mark, a histogram value, or a counter increment or decrement.
 */
package com.vmware.loginsight.api;

public class StatsRequest {
    public Long mark;
    public Long update;
    public Long inc;
    public Long dec;

    @Override
    public String toString() {
        return "mark=" + mark + " update=" + update + " inc=" + inc + " dec=" + dec;
    }
}
