// Commands the API server sends to the daemon, and their requests and results.
namespace java com.vmware.loginsight.daemon.protocol.commands

include "stats.thrift"
include "analytics.thrift"
include "commons.thrift"

struct SetConfigRequest {
    // Configuration XML holding the sections to merge into the daemon's configuration file.
    1: string configBlob
    2: i64 configGeneration
}

struct SetConfigResult {
}

service DaemonCommands {
    SetConfigResult setConfig(1: SetConfigRequest request)
    stats.ClusterStatsResponse getClusterStats(1: stats.ClusterStatsRequest request)
    // Stores the events; answers how many were stored.
    i32 ingestEvents(1: list<analytics.Event> events)
    // The events matching the query, with their count and aggregations.
    analytics.SearchResults queryEvents(1: analytics.EventQuery query)
    commons.TimeRange getEventsTimeRange()
    // Names of the named fields seen in the stored events.
    set<string> getEventFieldNames()
    // Adds the API server's metric values (each serialized as JSON) to the stats this node reports.
    void reportStats(1: map<stats.StatId, string> values)
    // Sets the event counters of the given forwarders back to zero.
    void resetForwarderStats(1: list<string> forwarderIds)
}
