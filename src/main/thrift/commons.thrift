// Common structs shared by the daemon protocol and the API server.
namespace java com.vmware.loginsight.commons

/** Time range covered by the stored events. */
struct TimeRange {
}
