/*
 * Body of a simple event query: the constraints of the path form as JSON, with the limit and
 * order of its query parameters.
 */
package com.vmware.loginsight.web.piql;

import java.util.List;

public class SimplifiedQuery {
    private List<Constraint> constraints;
    private Integer limit;
    /** ASC or DESC (by timestamp). */
    private String orderByDirection;

    public List<Constraint> getConstraints() {
        return constraints == null ? List.of() : constraints;
    }

    public Integer getLimit() {
        return limit;
    }

    public String getOrderByDirection() {
        return orderByDirection;
    }

    /** One condition: field, operator (CONTAINS, =, &gt;, ...) and value. */
    public static class Constraint {
        private String field;
        private String operator;
        private String value;

        public String getField() {
            return field;
        }

        public String getOperator() {
            return operator;
        }

        public String getValue() {
            return value;
        }
    }
}
