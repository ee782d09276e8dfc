/*
 * Query for the article list request; uses only the inherited parameter map.
 */
package com.uservoice.uservoicesdk.ekm;

public class KBListQueryParameters extends EKMQueryParameters {
}
