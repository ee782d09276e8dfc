/*
 * Query for the article detail request; uses only the inherited parameter map.
 */
package com.uservoice.uservoicesdk.ekm;

public class KBDetailQueryParameters extends EKMQueryParameters {
}
