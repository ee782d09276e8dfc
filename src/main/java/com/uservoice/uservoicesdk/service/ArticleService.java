/*
 * Builds query parameter sets for the EKM knowledge-base endpoints and starts each request as an
 * async task through AsyncTaskUtil. It covers article lists, searches, news, top FAQs, article
 * detail, rating, keywords and supported languages, and it also makes two direct Retrofit article
 * lookups. Every language argument first passes through assertLanguage, which resolves it against
 * the SupportedLanguages list and falls back toward en-US. When the resolved language is not
 * en-US, list and detail requests are wrapped in an interceptor. On an empty result, that
 * interceptor rewrites the same parameter object to en-us and reissues the request once with the
 * caller's callback. List queries get a Status filter unless the caller supplied one.
 */
package com.uservoice.uservoicesdk.service;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import com.uservoice.uservoicesdk.UserVoice;
import com.uservoice.uservoicesdk.api.ArticleApi;
import com.uservoice.uservoicesdk.api.EKMApiConfig;
import com.uservoice.uservoicesdk.api.ServiceGenerator;
import com.uservoice.uservoicesdk.api.UserVoiceZenCareApiConfig;
import com.uservoice.uservoicesdk.api.UserVoiceZenUIApiConfig;
import com.uservoice.uservoicesdk.bean.Article;
import com.uservoice.uservoicesdk.bean.ListArticles;
import com.uservoice.uservoicesdk.ekm.AppCatalog;
import com.uservoice.uservoicesdk.ekm.EKMApiCallback;
import com.uservoice.uservoicesdk.ekm.EKMApiCallbackInterceptor;
import com.uservoice.uservoicesdk.ekm.EKMApiGetKBDetail;
import com.uservoice.uservoicesdk.ekm.EKMApiGetKBList;
import com.uservoice.uservoicesdk.ekm.EKMApiGetKeywords;
import com.uservoice.uservoicesdk.ekm.EKMApiGetLanguages;
import com.uservoice.uservoicesdk.ekm.EKMApiRateKB;
import com.uservoice.uservoicesdk.ekm.GetKeywordsQueryParameters;
import com.uservoice.uservoicesdk.ekm.GetLanguagesQueryParameters;
import com.uservoice.uservoicesdk.ekm.KBDetailQueryParameters;
import com.uservoice.uservoicesdk.ekm.KBListQueryParameters;
import com.uservoice.uservoicesdk.ekm.RateKBQueryParameters;
import com.uservoice.uservoicesdk.ekm.SupportedLanguages;
import com.uservoice.uservoicesdk.util.AsyncTaskUtil;
import com.uservoice.uservoicesdk.util.LogUtils;
import com.uservoice.uservoicesdk.util.Utils;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import retrofit.Callback;

public class ArticleService extends BaseService {
    private static final String TAG = "ArticleService";
    /**
     * Compared case-insensitively with the resolved language; a request already in this language
     * skips the empty-result retry, because that retry would only ask for en-us again.
     */
    private static final String DEFAULT_LANGUAGE = "en-US";

    public ArticleService(Context context) {
        super(context);
    }

    /**
     * get articles list
     */
    public void getArticlesList(String appCatalog, String field, final String language,
                                final Map<String, Object> queryParameters,
                                final EKMApiCallback<ListArticles> callback){
        // Resolved first so that both the en-US check and the Language parameter use a code from
        // the supported list (or the en-US fallback), never the raw argument.
        String requestLanguage = assertLanguage(getContext(), language);
        // May be the caller's own map with Status added; a null map becomes a fresh HashMap.
        Map<String, Object> parameters = checkArticleStatusQueryParameter(queryParameters);
        // The news catalog name is matched ignoring case, and the whole request is handed over;
        // getNewsArticlesList sends an empty App_Catalog, so appCatalog is not forwarded on this
        // path.
        if(AppCatalog.getAppCatalogName(AppCatalog.ZenUI.News).equalsIgnoreCase(appCatalog)){
            // getNewsArticlesList runs assertLanguage and the Status check again on values already
            // processed here; Status is already present, so it is left as is.
            getNewsArticlesList(field, requestLanguage,
                    parameters, callback);
        }else{
            KBListQueryParameters queryParams = new KBListQueryParameters();
            queryParams.setParameter("App_Catalog", appCatalog);
            queryParams.setParameter("Field", field);
            queryParams.setParameter("Language", requestLanguage);
            queryParams.setParameter("Sort", "priority");
            queryParams.setParameters(parameters);
            // Example: a language resolved to en-us goes straight to callback; one resolved to
            // fr-fr is wrapped, so a zero-total answer is retried once in en-us.
            if(DEFAULT_LANGUAGE.equalsIgnoreCase(requestLanguage)){
                AsyncTaskUtil.executeInParallel(new EKMApiGetKBList(getContext(),
                                EKMApiConfig.GET_KB_LIST_API_URL,
                                queryParams, callback),
                        true);
            }else{
                // The interceptor keeps a reference to queryParams itself, so its retry changes
                // this same object rather than a copy.
                EKMApiCallbackInterceptor<ListArticles> interceptor =
                        generateEmptyKBListChecker(callback, queryParams);

                AsyncTaskUtil.executeInParallel(new EKMApiGetKBList(getContext(),
                                EKMApiConfig.GET_KB_LIST_API_URL,
                                queryParams, interceptor),
                        true);
            }
        }
    }

    /**
     * search articles
     */
    public void searchArticles(String appCatalog, String field, String language, String query,
                               final Map<String, Object> queryParameters,
                               final EKMApiCallback<ListArticles> callback){
        String requestLanguage = assertLanguage(getContext(), language);
        Map<String, Object> parameters = checkArticleStatusQueryParameter(queryParameters);
        // Written into the map from checkArticleStatusQueryParameter, which is the caller's own
        // map when one was passed, so Query and Status stay in it afterwards.
        parameters.put("Query", query);
        // On the news path the Query entry travels in parameters, and getNewsArticlesList adds
        // Display and Sort to it.
        if(AppCatalog.getAppCatalogName(AppCatalog.ZenUI.News).equalsIgnoreCase(appCatalog)){
            getNewsArticlesList(field, requestLanguage,
                    parameters, callback);
        }else{
            // KBListQueryParameters for search
            KBListQueryParameters queryParams = new KBListQueryParameters();
            queryParams.setParameter("App_Catalog", appCatalog);
            queryParams.setParameter("Field", field);
            queryParams.setParameter("Language", requestLanguage);
            // Unlike getArticlesList, no Sort key is set and no empty-result interceptor is used,
            // so a search with zero hits is reported in the requested language without an en-us
            // retry.
            queryParams.setParameters(parameters);

            // Passes false as the second executeInParallel argument, where the list methods pass
            // true.
            AsyncTaskUtil.executeInParallel(new EKMApiGetKBList(getContext(),
                            EKMApiConfig.GET_KB_LIST_API_URL,
                            queryParams, callback),
                    false);
        }
    }

    /**
     * get news articles list
     */
    public void getNewsArticlesList(String field, final String language,
                                    final Map<String, Object> queryParameters,
                                    final EKMApiCallback<ListArticles> callback){
        String requestLanguage = assertLanguage(getContext(), language);
        Map<String, Object> parameters = checkArticleStatusQueryParameter(queryParameters);
        // Put into the parameters map, so these values replace any caller entries with the same
        // keys before the map is merged.
        parameters.put("Display", "News");
        parameters.put("Sort", "priority");
        KBListQueryParameters queryParams = new KBListQueryParameters();
        // News queries send an empty App_Catalog; any catalog named by getArticlesList or
        // searchArticles is not forwarded.
        queryParams.setParameter("App_Catalog", "");
        queryParams.setParameter("Field", field);
        queryParams.setParameter("Language", requestLanguage);
        queryParams.setParameters(parameters);
        // Same en-US shortcut and one-time en-us retry as getArticlesList.
        if(DEFAULT_LANGUAGE.equalsIgnoreCase(requestLanguage)){
            AsyncTaskUtil.executeInParallel(new EKMApiGetKBList(getContext(),
                            EKMApiConfig.GET_KB_LIST_API_URL,
                            queryParams, callback),
                    true);
        }else{
            EKMApiCallbackInterceptor<ListArticles> interceptor =
                    generateEmptyKBListChecker(callback, queryParams);

            AsyncTaskUtil.executeInParallel(new EKMApiGetKBList(getContext(),
                            EKMApiConfig.GET_KB_LIST_API_URL,
                            queryParams, interceptor),
                    true);
        }
    }

    /**
     * The prefix passed here becomes the App_Catalog value of the top-FAQ query, as in the CSC
     * variant below.
     */
    public void getZenUITopFAQArticleList(String field, String language,
                                          final Map<String, Object> queryParameters,
                                          final EKMApiCallback<ListArticles> callback) {
        getTopFAQArticlesList("ZenUI-", field, language, queryParameters, callback);
    }

    public void getCSCTopFAQArticleList(String field, String language,
                                          final Map<String, Object> queryParameters,
                                          final EKMApiCallback<ListArticles> callback) {
        getTopFAQArticlesList("CSC-", field, language, queryParameters, callback);
    }

    /**
     * get top faq article list
     */
    public void getTopFAQArticlesList(String appGroup, String field, final String language,
                                      final Map<String, Object> queryParameters,
                                      final EKMApiCallback<ListArticles> callback){
        String requestLanguage = assertLanguage(getContext(), language);
        Map<String, Object> parameters = checkArticleStatusQueryParameter(queryParameters);
        // Display=TopFAQ and Sort=priority replace any caller entries with those keys.
        parameters.put("Display", "TopFAQ");
        parameters.put("Sort", "priority");
        KBListQueryParameters queryParams = new KBListQueryParameters();
        // appGroup is a catalog prefix such as ZenUI- or CSC- and is sent verbatim.
        queryParams.setParameter("App_Catalog", appGroup);
        queryParams.setParameter("Field", field);
        queryParams.setParameter("Language", requestLanguage);
        queryParams.setParameters(parameters);
        if(DEFAULT_LANGUAGE.equalsIgnoreCase(requestLanguage)){
            AsyncTaskUtil.executeInParallel(new EKMApiGetKBList(getContext(),
                            EKMApiConfig.GET_KB_LIST_API_URL,
                            queryParams, callback),
                    true);
        }else{
            EKMApiCallbackInterceptor<ListArticles> interceptor =
                    generateEmptyKBListChecker(callback, queryParams);

            AsyncTaskUtil.executeInParallel(new EKMApiGetKBList(getContext(),
                            EKMApiConfig.GET_KB_LIST_API_URL,
                            queryParams, interceptor),
                    true);
        }
    }

    /**
     * get and report article detail
     */

    public void reportArticleRead(final Object articleId,
                                  final String language,
                                  final EKMApiCallback<Article> callback){
        // Uses Field "2" and, through the overloads below, isReport true.
        getArticleAndReportRead(articleId, "2",
                language, callback);
    }

    public void getArticleAndReportRead(final Object articleId,
                                        final String field,
                                        final String language,
                                        final EKMApiCallback<Article> callback){
        // Defaults isReport to true.
        getArticleAndReportRead(articleId, field, language,
                callback, true);
    }

    public void getArticleAndReportRead(final Object articleId,
                                        final String field,
                                        final String language,
                                        final EKMApiCallback<Article> callback,
                                        final boolean isReport){
        String requestLanguage = assertLanguage(getContext(), language);
        // String.valueOf accepts any id type; a null articleId becomes the text "null".
        String kb_no = String.valueOf(articleId);
        KBDetailQueryParameters queryParams = new KBDetailQueryParameters();
        queryParams.setParameter("KB_NO", kb_no);
        queryParams.setParameter("Field", field);
        queryParams.setParameter("Language", requestLanguage);
        // Device brand, model, default locale country and Build.SERIAL are sent with every detail
        // request, including the en-us retry, because the retry reuses this object.
        queryParams.setParameter("Device_Brand", android.os.Build.BRAND);
        queryParams.setParameter("Device_Model", android.os.Build.MODEL);
        queryParams.setParameter("Country",Locale.getDefault().getCountry());
        queryParams.setParameter("SN", Build.SERIAL);
        // isReport is passed as executeInParallel's second argument on both branches, but the
        // retry in generateEmptyKBDetailChecker always passes false.
        if(DEFAULT_LANGUAGE.equalsIgnoreCase(requestLanguage)){
            AsyncTaskUtil.executeInParallel(new EKMApiGetKBDetail(getContext(),
                            EKMApiConfig.GET_KB_DETAIL_API_URL,
                            queryParams, callback),
                           isReport);
        }else{
            // Non-en-US requests are wrapped so that an article with an empty id is fetched again
            // in en-us.
            EKMApiCallbackInterceptor<Article> interceptor =
                    generateEmptyKBDetailChecker(callback, queryParams);

            AsyncTaskUtil.executeInParallel(new EKMApiGetKBDetail(getContext(),
                            EKMApiConfig.GET_KB_DETAIL_API_URL,
                            queryParams, interceptor),
                    isReport);
        }

    }

    /**
     * get article detail
     */
    public void getUVZenUIArticle(final Object articleId,
                                        Callback<Article> callback){
        // Falls back to id 0 when articleId is neither an Integer nor a parseable number: "42"
        // gives 42, while "12a" gives 0 and the request is still sent.
        int id = 0;
        if (articleId instanceof Integer) {
            id = (Integer)articleId;
        } else {
            try {
                id = Integer.parseInt(articleId.toString());
            } catch (NumberFormatException e) {
            }
        }
        // Builds a fresh ArticleApi on each call against the ZenUI endpoint and token, using the
        // error handler set on BaseService at call time; no language handling is applied.
        ServiceGenerator.createService(getContext(), false,
                ArticleApi.class, UserVoiceZenUIApiConfig.API_URL, UserVoiceZenUIApiConfig.TOKEN,
                null, getErrorHandler()).getArticle(id, callback);

    }

    /**
     * get article detail
     */
    public void getUVZenCareArticle(final Object articleId,
                                    Callback<Article> callback){
        // Same id parsing as getUVZenUIArticle; only the endpoint and token differ.
        int id = 0;
        if (articleId instanceof Integer) {
            id = (Integer)articleId;
        } else {
            try {
                id = Integer.parseInt(articleId.toString());
            } catch (NumberFormatException e) {
            }
        }
        ServiceGenerator.createService(getContext(), false,
                ArticleApi.class, UserVoiceZenCareApiConfig.API_URL, UserVoiceZenCareApiConfig.TOKEN,
                null, getErrorHandler()).getArticle(id, callback);

    }


    /**
     * rate article
     */
    public void rateArticle(String kb_no,
                                String language,
                                int rate,
                                final EKMApiCallback<Boolean> callback){

        // kb_no is sent unchanged and only the language is resolved; ratings have no en-us retry.
        String requestLanguage = assertLanguage(getContext(), language);
        RateKBQueryParameters queryParams = new RateKBQueryParameters();

        queryParams.setParameter("KB_NO", kb_no);
        // rate is sent as given under Score; no range check is done here.
        queryParams.setParameter("Score", rate);
        queryParams.setParameter("Language", requestLanguage);
        queryParams.setParameter("Device_Brand", android.os.Build.BRAND);
        queryParams.setParameter("Device_Model", android.os.Build.MODEL);
        queryParams.setParameter("Country", Locale.getDefault().getCountry());
        queryParams.setParameter("SN", Build.SERIAL);

        AsyncTaskUtil.executeInParallel(new EKMApiRateKB(getContext(),
                        EKMApiConfig.RATE_KB_API_URL,
                        queryParams, callback),
                true);

    }

    public void getSupportedLanguages(final EKMApiCallback<String> callback){
        // Takes no language or filter input, so the query object is sent exactly as constructed.
        GetLanguagesQueryParameters queryParams = new GetLanguagesQueryParameters();

        AsyncTaskUtil.executeInParallel(new EKMApiGetLanguages(getContext(),
                        EKMApiConfig.GET_LANGUAGES_API_URL,
                        queryParams, callback),
                true);

    }

    /**
     * tools
     */
    public static String assertLanguage(Context context, String targetLanguage){
        // Resolves a tag in stages: argument, then stored preference, then system tag. It then
        // tries an exact supported match, the in-id and Chinese script aliases, and a closest
        // match by device locale, and finally falls back to en-US. The method is static, so
        // callers outside a service instance can use it.
        LogUtils.d(TAG, "assertLanguage", targetLanguage);
        if(null == targetLanguage){
            // get language from preference
            targetLanguage = UserVoice.getPreferredArticleLanguage(context);
        }

        // A tag without a hyphen, such as "fr", counts as invalid and is replaced by the system
        // tag, as is a tag that is still null.
        if(null == targetLanguage || !(targetLanguage.contains("-"))){
            LogUtils.w(TAG, "Invalid language argument!", targetLanguage);
            // get system language
            targetLanguage = Utils.getCurrentLanguageTag(context);
            LogUtils.d(TAG, "Try language", targetLanguage);
        }

        SupportedLanguages sp = SupportedLanguages.getInstance(context);
        String[] supportedLanguages = sp.getSupportedLanguages();
        // Matching ignores case, but the supported list's own spelling is returned: "FR-fr"
        // returns "fr-fr" if that is how the code is listed.
        for(String code: supportedLanguages){
            if(code.equalsIgnoreCase(targetLanguage)){
                return code;
            }
        }

        // List.contains is case-sensitive, so in-id is mapped only when the list holds exactly
        // "id-id".
        if(Arrays.asList(supportedLanguages).contains("id-id")
                && "in-id".equalsIgnoreCase(targetLanguage)) {
            return "id-id";
        }

        // Script tags are mapped by substring: zh-Hant-TW gives zh-tw and zh-Hans-CN gives zh-cn,
        // without checking the supported list. startsWith is case-sensitive, so "ZH-Hant" does not
        // take this branch.
        if (targetLanguage.startsWith("zh-")) {
            String code = targetLanguage.toLowerCase();
            if (code.contains("hant"))
                return "zh-tw";
            else if (code.contains("hans"))
                return "zh-cn";
        }

        // zh-hk maps to zh-tw without checking that zh-tw is supported.
        if(targetLanguage.equalsIgnoreCase("zh-hk")){
            LogUtils.d(TAG, "Choose a close language", "zh-tw");
            return "zh-tw";
        }

        // find language_code
        String languageCode = context.getResources().getConfiguration().locale.getLanguage();
        String countryCode = context.getResources().getConfiguration().locale.getCountry();
        // From here on, targetLanguage is no longer read; the closest match uses the device
        // configuration locale instead.
        LogUtils.d(TAG, "Try LanguageCode", languageCode,
                "CountryCode", countryCode);

        String match_code = null;
        for(String code: supportedLanguages){
            try{
                // Each supported code is read as ll-cc: characters 0-1 are the language and 3-4
                // the country. A code shorter than five characters throws and is skipped by the
                // catch.
                String supportedLanguageCode = code.subSequence(0, 2).toString();
                String supportedCountryCode = code.subSequence(3, 5).toString();
                if(supportedLanguageCode.equalsIgnoreCase(languageCode)) {
                    LogUtils.d(TAG, "Choose a close language", code);
                    // The first code with the same language is kept as a fallback, and a later
                    // code that also matches the country replaces it. For locale pt_BR with pt-pt
                    // listed before pt-br, the result is pt-br; for pt_AO no country matches and
                    // pt-pt stays.
                    if(match_code == null) {
                        match_code = code;
                    }

                    if(supportedCountryCode.equalsIgnoreCase(countryCode)){
                        match_code = code;
                    }
                }
            }catch (Exception e){
                continue;
            }
        }
        // Used when no supported code shares the device language; en-US is returned even if the
        // list does not contain it.
        targetLanguage = match_code == null ? "en-US" : match_code;
        LogUtils.d(TAG, "Reset language to", targetLanguage);
        return targetLanguage;
    }

    /**
     * Adds Status only when the caller did not set it: "all" when draft articles are shown,
     * "published" otherwise. A non-null map is modified in place and returned, not copied.
     */
    private Map<String, Object> checkArticleStatusQueryParameter(Map<String, Object> queryParameters){
        if(null == queryParameters){
            queryParameters = new HashMap<>();
        }
        if(!queryParameters.containsKey("Status")){
            if(UserVoice.areDraftKbShowed()){
                queryParameters.put("Status", "all");
            }else{
                queryParameters.put("Status", "published");
            }
        }
        return queryParameters;
    }

    /**
     * Returns an interceptor that answers true when it has handled the response itself and false
     * to let a non-empty list through. A null result is reported as a failure, and a zero total
     * triggers one en-us retry. The retry passes callback rather than the interceptor, so it
     * cannot repeat, and it changes the shared queryParams.
     */
    public EKMApiCallbackInterceptor<ListArticles> generateEmptyKBListChecker(final EKMApiCallback<ListArticles> callback, final KBListQueryParameters queryParams) {
        return new EKMApiCallbackInterceptor<ListArticles>(callback) {
            @Override
            public boolean shouldInterceptApiCallback(Bundle data, ListArticles result) {
                if (result == null) {
                    AsyncTaskUtil.asyncCallbackFailure(callback, data);
                    return true;
                }
                if (result.getTotal() == 0) {
                    // retry en-us
                    String preLang = queryParams.getSetParameter("Language");
                    // Overwrites Language on the very object used for the first request, so anyone
                    // holding queryParams afterwards sees en-us.
                    queryParams.setParameter("Language", "en-us");
                    LogUtils.d("ArticleService", "getArticlesList",
                            preLang, "No Result.", "Try Language",
                            queryParams.getSetParameter("Language"));
                    AsyncTaskUtil.executeInParallel(
                            new EKMApiGetKBList(getContext(),
                                    EKMApiConfig.GET_KB_LIST_API_URL,
                                    queryParams, callback),
                            true);
                    return true;
                } else {
                    return false;
                }
            }
        };
    }

    /**
     * Same scheme as the list checker, except that an article counts as empty when its id is null
     * or empty. The retry passes false to executeInParallel whatever isReport the first request
     * used.
     */
    public EKMApiCallbackInterceptor<Article> generateEmptyKBDetailChecker(
            final EKMApiCallback<Article> callback, final KBDetailQueryParameters queryParams) {
        return new EKMApiCallbackInterceptor<Article>(callback) {
            @Override
            public boolean shouldInterceptApiCallback(Bundle data, Article result) {
                if (result == null) {
                    AsyncTaskUtil.asyncCallbackFailure(callback, data);
                    return true;
                }
                if (TextUtils.isEmpty(result.getId())) {
                    // retry en-us
                    String preLang = queryParams.getSetParameter("Language");
                    queryParams.setParameter("Language", "en-us");
                    LogUtils.d("ArticleService", "getArticleDetail",
                            preLang, "No Result.", "Try Language",
                            queryParams.getSetParameter("Language"));
                    AsyncTaskUtil.executeInParallel(
                            new EKMApiGetKBDetail(getContext(),
                                    EKMApiConfig.GET_KB_DETAIL_API_URL,
                                    queryParams, callback),
                            false);
                    return true;
                } else {
                    return false;
                }
            }
        };
    }

    /**
     * get keywords
     */
    public void getKeywords(String appCatalog, String language,
                            final Map<String, Object> queryParameters,
                            final EKMApiCallback<String[]> callback) {
        GetKeywordsQueryParameters queryParams = new GetKeywordsQueryParameters();
        // The key is set only for a non-null catalog, so App_Catalog is never sent as null.
        if (appCatalog != null) {
            queryParams.setParameter("App_Catalog", appCatalog);
        }
        queryParams.setParameter("Language", assertLanguage(getContext(), language));
        // Merged as given: unlike the article methods, no Status entry is added and a null map is
        // not replaced.
        queryParams.setParameters(queryParameters);
        // The callback is passed directly, so keywords have no en-us fallback on this path.
        AsyncTaskUtil.executeInParallel(new EKMApiGetKeywords(getContext(),
                        EKMApiConfig.GET_KEYWORDS_API_URL,
                        queryParams, callback),
                false);
    }

    /**
     * Same retry scheme for keyword lists: null is reported as a failure, and a zero-length array
     * triggers one en-us request with the plain callback, mutating queryParams.
     */
    public EKMApiCallbackInterceptor<String[]> generateEmptyKeywordsChecker(final EKMApiCallback<String[]> callback, final GetKeywordsQueryParameters queryParams) {
        return new EKMApiCallbackInterceptor<String[]>(callback) {
            @Override
            public boolean shouldInterceptApiCallback(Bundle data, String[] result) {
                if (result == null) {
                    AsyncTaskUtil.asyncCallbackFailure(callback, data);
                    return true;
                }
                if (result.length == 0) {
                    // retry en-us
                    String preLang = queryParams.getSetParameter("Language");
                    queryParams.setParameter("Language", "en-us");
                    LogUtils.d("ArticleService", "getKeywords",
                            preLang, "No Result.", "Try Language",
                            queryParams.getSetParameter("Language"));
                    AsyncTaskUtil.executeInParallel(new EKMApiGetKeywords(getContext(),
                                    EKMApiConfig.GET_KEYWORDS_API_URL,
                                    queryParams, callback),
                            false);
                    return true;
                } else {
                    return false;
                }
            }
        };
    }
}
