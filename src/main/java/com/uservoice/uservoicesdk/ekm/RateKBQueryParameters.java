/*
 * Query for the rating request; uses only the inherited parameter map.
 */
package com.uservoice.uservoicesdk.ekm;

public class RateKBQueryParameters extends EKMQueryParameters {
}
