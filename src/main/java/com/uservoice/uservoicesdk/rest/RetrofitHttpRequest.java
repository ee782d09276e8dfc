/*
 * Adapts a Retrofit Request to the signpost HttpRequest interface, so an OAuth signer can read the
 * method, URL, headers and body, and write back URL and header changes. The constructor copies the
 * URL and headers into mutable fields. The signer's setters change only these copies. unwrap then
 * builds a new Request from them, with the wrapped request's method and body. Call unwrap after
 * signing, since headers set later are not in the request it returns.
 */
package com.uservoice.uservoicesdk.rest;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import oauth.signpost.http.HttpRequest;
import retrofit.client.Header;
import retrofit.client.Request;

/**
 * A Retrofit request seen by the OAuth signer; unwrap gives the request with the headers the signer set.
 */
class RetrofitHttpRequest implements HttpRequest {
    private final Request mRequest;
    /**
     * Insertion-ordered, so unwrap emits headers in their original order with added ones last; a
     * header name repeated in the source request keeps only its last value, at its first position.
     */
    private final Map<String, String> mHeaders = new LinkedHashMap<String, String>();
    /**
     * Starts as the wrapped URL; setRequestUrl replaces only this copy, which is the one unwrap
     * uses.
     */
    private String mUrl;

    RetrofitHttpRequest(Request request) {
        mRequest = request;
        mUrl = request.getUrl();
        for (Header header : request.getHeaders()) {
            mHeaders.put(header.getName(), header.getValue());
        }
    }

    @Override
    public String getMethod() {
        return mRequest.getMethod();
    }

    @Override
    public String getRequestUrl() {
        return mUrl;
    }

    @Override
    public void setRequestUrl(String url) {
        mUrl = url;
    }

    @Override
    public void setHeader(String name, String value) {
        mHeaders.put(name, value);
    }

    @Override
    public String getHeader(String name) {
        return mHeaders.get(name);
    }

    @Override
    public Map<String, String> getAllHeaders() {
        return mHeaders;
    }

    /** The form body, whose parameters are signed too. */
    @Override
    public InputStream getMessagePayload() throws IOException {
        // With no body the signer gets null and signs without any body parameters.
        if (mRequest.getBody() == null) {
            return null;
        }
        // The whole body is written into memory and handed back as a fresh stream, so each call
        // gives a stream read from the start.
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        mRequest.getBody().writeTo(out);
        return new ByteArrayInputStream(out.toByteArray());
    }

    @Override
    public String getContentType() {
        return mRequest.getBody() == null ? null : mRequest.getBody().mimeType();
    }

    @Override
    public Object unwrap() {
        List<Header> headers = new ArrayList<Header>();
        for (Map.Entry<String, String> header : mHeaders.entrySet()) {
            headers.add(new Header(header.getKey(), header.getValue()));
        }
        // The original method and body are reused; only the URL and the header list come from this
        // wrapper.
        return new Request(mRequest.getMethod(), mUrl, headers, mRequest.getBody());
    }
}
