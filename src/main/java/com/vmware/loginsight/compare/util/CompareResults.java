/*
 * Results of a comparison query: the values of the compared field whose event count changed
 * between the first and the second time range, the largest changes first.
 */
package com.vmware.loginsight.compare.util;

import java.util.List;

public class CompareResults {
    private final List<Change> changes;
    /** Changes over all batches. */
    private final int totalCount;
    /** Fetches the next batch; null when none remains. */
    private final String routingToken;

    public CompareResults(List<Change> changes, int totalCount, String routingToken) {
        this.changes = changes;
        this.totalCount = totalCount;
        this.routingToken = routingToken;
    }

    public enum Kind {
        APPEARED, VANISHED, GREW, SHRANK
    }

    /** One value of the compared field and its event counts in both ranges. */
    public static class Change {
        private final String key;
        private final long firstCount;
        private final long secondCount;
        private final Kind kind;

        public Change(String key, long firstCount, long secondCount) {
            this.key = key;
            this.firstCount = firstCount;
            this.secondCount = secondCount;
            this.kind = firstCount == 0 ? Kind.APPEARED : secondCount == 0 ? Kind.VANISHED
                    : secondCount > firstCount ? Kind.GREW : Kind.SHRANK;
        }

        public long getDifference() {
            return Math.abs(secondCount - firstCount);
        }
    }
}
