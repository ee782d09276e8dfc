package com.uservoice.uservoicesdk.rest;

import com.uservoice.uservoicesdk.cache.CacheMgr;

import java.io.IOException;

import oauth.signpost.exception.OAuthException;
import retrofit.client.OkClient;
import retrofit.client.Request;
import retrofit.client.Response;

/**
 * OkHttp client that signs each request when it has a consumer, keeps successful answers when its cache is
 * enabled, and answers from that cache alone when forced to.
 */
public class SignedOkClient extends OkClient {
    private final RetrofitHttpOAuthConsumer mConsumer;
    private boolean mForceCache;
    private boolean mCacheEnabled;

    public SignedOkClient() {
        this(null);
    }

    public SignedOkClient(RetrofitHttpOAuthConsumer consumer) {
        mConsumer = consumer;
    }

    public void setForceCache(boolean forceCache) {
        mForceCache = forceCache;
    }

    public void enableCache() {
        mCacheEnabled = true;
    }

    /** The user's token, signed with besides the consumer's. */
    public void setTokenWithSecret(String token, String secret) {
        mConsumer.setTokenWithSecret(token, secret);
    }

    @Override
    public Response execute(Request request) throws IOException {
        if (mForceCache) {
            Response cached = CacheMgr.load(request.getUrl());
            if (cached == null) {
                throw new IOException("No cached answer for " + request.getUrl());
            }
            return cached;
        }
        if (mConsumer != null) {
            try {
                request = (Request) mConsumer.sign(request).unwrap();
            } catch (OAuthException e) {
                throw new IOException(e);
            }
        }
        Response response = super.execute(request);
        return mCacheEnabled && response.getStatus() / 100 == 2 ? CacheMgr.backup(response) : response;
    }
}
