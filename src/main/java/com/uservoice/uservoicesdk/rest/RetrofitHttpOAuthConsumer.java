package com.uservoice.uservoicesdk.rest;

import oauth.signpost.AbstractOAuthConsumer;
import oauth.signpost.http.HttpRequest;
import retrofit.client.Request;

/**
 * Signs Retrofit requests with OAuth 1.0a (HMAC-SHA1 in the Authorization header).
 */
public class RetrofitHttpOAuthConsumer extends AbstractOAuthConsumer {

    public RetrofitHttpOAuthConsumer(String consumerKey, String consumerSecret) {
        super(consumerKey, consumerSecret);
    }

    @Override
    protected HttpRequest wrap(Object request) {
        return new RetrofitHttpRequest((Request) request);
    }
}
