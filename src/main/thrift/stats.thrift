// Cluster statistics the API server asks the daemon for: the request, the stat identifiers and
// the per-node values of each stat.
namespace java com.vmware.loginsight.stats

enum RequestType {
    // One value per node rather than a cluster-wide aggregate.
    INDIVIDUAL = 1
}

struct CacheOptions {
    1: bool useCache
}

struct ClusterStatsRequest {
    1: RequestType requestType
    2: CacheOptions cacheOptions
}

// Names one stat by its group, type and name.
struct StatId {
    1: string group
    2: string type
    3: string name
}

struct ClusterStatsResponseData {
    // Node identifier to that node's serialized stat value.
    1: map<string, string> individualStatsData
}

struct ClusterStatsResponse {
    1: map<StatId, ClusterStatsResponseData> statsData
}
