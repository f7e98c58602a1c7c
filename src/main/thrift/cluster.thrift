// Cluster membership and node-type structs of the daemon protocol.
namespace java com.vmware.loginsight.daemon.protocol.commands

/** Role of a node in the cluster. */
enum StrataNodeType {
    STANDALONE = 0
}

/** Membership change sent to a node joining without a token. */
struct ApplyMembershipRequest {
}

struct ApplyMembershipResult {
}

/** Sets a node's cluster token. */
struct SetTokenRequest {
}

struct SetTokenResult {
}
