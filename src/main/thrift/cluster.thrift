// Cluster membership and node-type structs of the daemon protocol.
namespace java com.vmware.loginsight.daemon.protocol.commands

/** Role of a node in the cluster. */
enum StrataNodeType {
    STANDALONE = 0
    WORKER = 1
}

/** Membership change sent to a node joining without a token. */
struct ApplyMembershipRequest {
    // Where the joining node's daemon runs.
    1: string host
    2: i32 port
    // Where the joining node's API server answers (HTTP), for the approval sent back to it.
    3: i32 apiPort
}

struct ApplyMembershipResult {
    // PENDING_APPROVAL until an administrator approves the node (deployment/approve).
    1: string status
}

/** Sets a node's cluster token. */
struct SetTokenRequest {
    1: string token
}

struct SetTokenResult {
}
