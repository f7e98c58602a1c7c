// Search structs returned by the daemon's query engine.
namespace java com.vmware.loginsight.analytics

/** One batch of search results. */
struct SearchResults {
}
