/*
 * Query for the keywords request; uses only the inherited parameter map.
 */
package com.uservoice.uservoicesdk.ekm;

public class GetKeywordsQueryParameters extends EKMQueryParameters {
}
