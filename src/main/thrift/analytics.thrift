// Search structs returned by the daemon's query engine.
namespace java com.vmware.loginsight.analytics

/** One batch of search results. */
struct SearchResults {
    // The matching events of this batch, in the query's order.
    1: list<Event> events
    // How many stored events match the query, over all batches.
    2: i64 totalCount
    // Aggregation over time, when the query names an aggregation function.
    3: list<Bin> bins
    // Aggregation per value of the query's groupBy field.
    4: list<Group> groups
    // Fetches the next batch (GET /api/v1/queries/:routing_token); unset when none remains.
    5: string routingToken
}

/** One stored event. */
struct Event {
    // Milliseconds since the epoch.
    1: i64 timestamp
    2: string text
    // Remote address the event was received from.
    3: string source
    4: string hostname
    5: string agentId
    // Named fields: name to content.
    6: map<string, string> fields
}

/** Comparison a constraint makes between an event's field and its value. */
enum Operator {
    CONTAINS = 1,     // holds the value, case-insensitively
    NOT_CONTAINS = 2,
    HAS = 3,          // holds the value as a whole word, case-insensitively
    EQ = 4,           // numerically when both sides are numbers, else as text
    NE = 5,
    LT = 6,
    LE = 7,
    GT = 8,
    GE = 9,
    EXISTS = 10       // the field is present (the value is ignored)
}

/**
 * One condition on a field: the event's own fields are text, timestamp, source, hostname and
 * agent_id; any other name is a named field.
 */
struct Constraint {
    1: string field
    2: Operator operator
    3: string value
}

enum SortOrder {
    ASC = 1,
    DESC = 2
}

enum AggregationFunction {
    COUNT = 1,
    SUM = 2,
    AVG = 3,
    MIN = 4,
    MAX = 5,
    UCOUNT = 6    // distinct values
}

/** A query on the stored events. */
struct EventQuery {
    // All must hold.
    1: list<Constraint> constraints
    // Each event must also meet all constraints of at least one of these lists (when any is given).
    2: list<list<Constraint>> anyOf
    // Time range: start inclusive, end exclusive, in milliseconds since the epoch.
    3: optional i64 startTime
    4: optional i64 endTime
    // Events answered: at most limit, after skipping offset, ordered by timestamp (default DESC).
    5: i32 limit
    6: i32 offset
    7: SortOrder order
    // When set, bins of binWidth milliseconds (one bin when 0) aggregate aggregationField.
    8: optional AggregationFunction aggregationFunction
    9: string aggregationField
    10: i64 binWidth
    // When set, groups aggregate per value of this field (COUNT unless aggregationFunction is set).
    11: string groupBy
}

/** Aggregation of the events from minTimestamp (inclusive) to maxTimestamp (exclusive). */
struct Bin {
    1: i64 minTimestamp
    2: i64 maxTimestamp
    3: double value
    4: i64 count
    // Size in bytes (UTF-8) of the events' text.
    5: i64 bytes
}

/** Aggregation of the events whose groupBy field holds key. */
struct Group {
    1: string key
    2: double value
    3: i64 count
    // Size in bytes (UTF-8) of the events' text.
    4: i64 bytes
}
