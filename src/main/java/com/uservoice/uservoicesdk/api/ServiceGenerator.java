/*
 * Builds Retrofit service proxies for a given API interface. The shorter createService overloads
 * fill in the default endpoint and app token from UserVoiceZenUIApiConfig and funnel into the
 * eight-argument form. That form adds an API-Client header to each request and registers Gson
 * deserializers that unwrap the server's envelope objects. It also picks a SignedOkClient that
 * signs requests with OAuth only when the app token has both a key and a secret. The log level is
 * static state shared by every adapter built here.
 */
package com.uservoice.uservoicesdk.api;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.GsonBuilder;
import com.uservoice.uservoicesdk.UserVoice;
import com.uservoice.uservoicesdk.bean.Article;
import com.uservoice.uservoicesdk.bean.ArticleDeserializer;
import com.uservoice.uservoicesdk.bean.ClientConfig;
import com.uservoice.uservoicesdk.bean.ClientConfigDeserializer;
import com.uservoice.uservoicesdk.bean.Forum;
import com.uservoice.uservoicesdk.bean.ForumDeserializer;
import com.uservoice.uservoicesdk.bean.Token;
import com.uservoice.uservoicesdk.bean.TokenDeserializer;
import com.uservoice.uservoicesdk.rest.RetrofitHttpOAuthConsumer;
import com.uservoice.uservoicesdk.rest.SignedOkClient;

import retrofit.ErrorHandler;
import retrofit.RequestInterceptor;
import retrofit.RestAdapter;
import retrofit.converter.GsonConverter;

/**
 * 
 *         This is a Util service generator which wraps the construction of
 *         Retrofit instances with OAuth calculation.
 */
public final class ServiceGenerator {

	/**
	 * Log level handed to every RestAdapter built here; NONE means Retrofit logs neither requests
	 * nor responses.
	 */
	private static RestAdapter.LogLevel sLogLevel = RestAdapter.LogLevel.NONE;

	/**
	 * Holds only static factory methods, so no instance is ever needed.
	 */
	private ServiceGenerator() {
	}

	/**
	 * Wraps the raw key and secret into a Token used as the app token, with no client token.
	 * Unlike the other overloads, this one takes the endpoint from the caller and puts it before
	 * the cache flag.
	 */
	public static <S> S createService(final Context context, String endpointUrl, String oauthToken,
			String oauthTokenSecret, boolean isUseCache, Class<S> serviceClass, ErrorHandler errorHandler) {
		return createService(context, isUseCache, serviceClass, endpointUrl, new Token(
				oauthToken, oauthTokenSecret), null, errorHandler);
	}

	/**
	 * Default endpoint and app token, no client token; the handler may be null, which keeps
	 * Retrofit's own error handling.
	 */
	public static <S> S createService(final Context context, boolean isUseCache, Class<S> serviceClass, ErrorHandler errorHandler) {
		return createService(context, isUseCache, serviceClass, UserVoiceZenUIApiConfig.API_URL,
				UserVoiceZenUIApiConfig.TOKEN, null, errorHandler);
	}

	/**
	 * Same as the default form, but the client token is also used for signing when it is complete.
	 */
	public static <S> S createService(final Context context, boolean isUseCache, Class<S> serviceClass, Token clientToken, ErrorHandler errorHandler) {
		return createService(context, isUseCache, serviceClass, UserVoiceZenUIApiConfig.API_URL,
				UserVoiceZenUIApiConfig.TOKEN, clientToken, errorHandler);
	}

	public static <S> S createService(final Context context, boolean isUseCache, Class<S> serviceClass) {
		return createService(context, isUseCache, serviceClass, UserVoiceZenUIApiConfig.API_URL,
				UserVoiceZenUIApiConfig.TOKEN, null, null);
	}

	public static <S> S createService(final Context context, boolean isUseCache, Class<S> serviceClass, Token clientToken) {
		return createService(context, isUseCache, serviceClass, UserVoiceZenUIApiConfig.API_URL,
				UserVoiceZenUIApiConfig.TOKEN, clientToken, null);
	}

	/**
	 * Delegates with the final boolean set to true.
	 */
	public static <S> S createService(final Context context, boolean isUseCache, Class<S> serviceClass, String endpointUrl, Token apiToken, Token clientToken, ErrorHandler errorHandler) {
		return createService(context, isUseCache, serviceClass, endpointUrl, apiToken, clientToken, errorHandler, true);
	}
	
	/**
	 * 
	 * create the service with a Gson converter and a signed OkHttp client
	 * 
	 * @param isUseCache
	 *            passed to the client as its force cache flag
	 */
	public static <S> S createService(final Context context, boolean isUseCache, Class<S> serviceClass, String endpointUrl, Token apiToken, Token clientToken, ErrorHandler errorHandler,
			boolean isUseEKMCache) {
		// Runs on each request before it is sent, adding the header "uservoice-android-" followed
		// by the SDK version string.
		RequestInterceptor interceptor = new RequestInterceptor() {
			@Override
			public void intercept(RequestFacade request) {
				request.addHeader("API-Client", String.format(
						"uservoice-android-%s", UserVoice.getVersion()));
			}
		};
		
		// The date format must match the server's timestamps, which are always in UTC with a
		// +0000 suffix, read as the zone offset.
		GsonBuilder gsonBuilder = new GsonBuilder();
    	// The server wraps results in envelope objects such as "forum", "article", "token" and
    	// "client". These deserializers unwrap them, so the beans are filled from the inner
    	// object.
    	gsonBuilder.registerTypeAdapter(Forum.class, new ForumDeserializer());
        gsonBuilder.registerTypeAdapter(Article.class, new ArticleDeserializer());
        gsonBuilder.registerTypeAdapter(Token.class, new TokenDeserializer());
        gsonBuilder.registerTypeAdapter(ClientConfig.class, new ClientConfigDeserializer());
        gsonBuilder.setDateFormat("yyyy/MM/dd HH:mm:ss Z");

        /**
         * Using Retrofit as client transport layer
         */
        SignedOkClient client = new SignedOkClient();
        // Unsigned client with the cache flag; it is used as-is when the app token is null or has
        // an empty key or secret.
        client.setForceCache(isUseCache);
        // TextUtils.isEmpty treats null and "" alike, so a token missing either part leaves
        // requests unsigned.
        if (apiToken != null && !TextUtils.isEmpty(apiToken.getOauthToken())
                && !TextUtils.isEmpty(apiToken.getOauthTokenSecret())) {
            // Replaces the unsigned client, which is why the force-cache flag has to be set again
            // on the new instance.
            client = new SignedOkClient(new RetrofitHttpOAuthConsumer(apiToken.getOauthToken(),
                    apiToken.getOauthTokenSecret()));
            client.setForceCache(isUseCache);
            
	        /**
	         * Set the client OAuth token
	         */
            if (clientToken != null 
            		&& !TextUtils.isEmpty(clientToken.getOauthToken())
            		&& !TextUtils.isEmpty(clientToken.getOauthTokenSecret())) {
            	
            	// Only reached when there is a signing consumer, so a client token passed without
            	// a complete app token is ignored.
            	client.setTokenWithSecret(clientToken.getOauthToken(), clientToken.getOauthTokenSecret());
            }
        }
        
        // Services are compared by class name; enableCache is called only for ClientConfigApi
        // services.
        if (serviceClass.getName().equals(ClientConfigApi.class.getName())) {
			client.enableCache();
		}

        RestAdapter.Builder builder = new RestAdapter.Builder()
                .setRequestInterceptor(interceptor)
                .setConverter(new GsonConverter(gsonBuilder.create()))
                .setLogLevel(sLogLevel)
                .setClient(client).setEndpoint(endpointUrl);
        // With a null handler, Retrofit's default error handling stays in place.
        if (errorHandler != null) {
			builder.setErrorHandler(errorHandler);
		}
        RestAdapter adapter = builder.build();
        // Retrofit returns a proxy implementing serviceClass; each call on it goes through the
        // interceptor, the client and the Gson converter set above.
        S service = adapter.create(serviceClass);
        return service;
    }
}
