/*
 * A data set: the events matching all its filters. The roles holding it limit their users to
 * those events.
 */
package com.vmware.loginsight.rbac;

import java.util.List;
import java.util.UUID;

public class RBACDataSet {

    /** A condition on one event field: the field compared by the operator with the values. */
    public static class Filter {
        private String field;
        private String operator;
        private List<String> values;

        public String getField() {
            return field;
        }

        public String getOperator() {
            return operator;
        }

        public List<String> getValues() {
            return values;
        }
    }

    private final UUID id;
    private final String name;
    private final String description;
    private final List<Filter> filters;

    public RBACDataSet(UUID id, String name, String description, List<Filter> filters) {
        this.id = id;
        this.name = name;
        this.description = description;
        this.filters = filters == null ? List.of() : List.copyOf(filters);
    }

    public UUID getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public List<Filter> getFilters() {
        return filters;
    }
}
