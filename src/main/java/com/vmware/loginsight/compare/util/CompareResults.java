/*
 * Results of a comparison query.
 */
package com.vmware.loginsight.compare.util;

public class CompareResults {
}
