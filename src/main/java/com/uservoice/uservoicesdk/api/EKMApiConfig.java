/*
 * Builds each knowledge-base endpoint by appending a fixed path to one base address.
 */
package com.uservoice.uservoicesdk.api;

/**
 * The knowledge-base server's endpoints, under the address from the SDK's config (UserVoice.init).
 */
public class EKMApiConfig {
    public static String GET_KB_LIST_API_URL;
    public static String GET_KB_DETAIL_API_URL;
    public static String RATE_KB_API_URL;
    public static String GET_LANGUAGES_API_URL;
    public static String GET_KEYWORDS_API_URL;

    /**
     * Until this runs, every endpoint is null. For example, base "S/ekm" gives "S/ekm/kb/list".
     */
    public static void setBaseUrl(String baseUrl) {
        GET_KB_LIST_API_URL = baseUrl + "/kb/list";
        GET_KB_DETAIL_API_URL = baseUrl + "/kb/detail";
        RATE_KB_API_URL = baseUrl + "/kb/rate";
        GET_LANGUAGES_API_URL = baseUrl + "/languages";
        GET_KEYWORDS_API_URL = baseUrl + "/keywords";
    }
}
