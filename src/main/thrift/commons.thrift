// Common structs shared by the daemon protocol and the API server.
namespace java com.vmware.loginsight.commons

/** Time range covered by the stored events. */
struct TimeRange {
    // Timestamps of the earliest and the latest stored event, in milliseconds; unset when none is stored.
    1: optional i64 startTime
    2: optional i64 endTime
}
