// Commands the API server sends to the daemon, and their requests and results.
namespace java com.vmware.loginsight.daemon.protocol.commands

include "stats.thrift"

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
    // Restarts the node's services; answers when they started again (epoch milliseconds).
    i64 restartServices()
    // When the node's services last started (epoch milliseconds).
    i64 getServicesStartTime()
}
