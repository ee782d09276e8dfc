/*
 * Query for the languages request; uses only the inherited parameter map.
 */
package com.uservoice.uservoicesdk.ekm;

public class GetLanguagesQueryParameters extends EKMQueryParameters {
}
