/*
 * Fetches the client configuration through two lazily created ClientConfigApi instances, one built
 * with ServiceGenerator's cache flag set and one without. The cached request is sent first and the
 * uncached one second, both with the same callback, so a caller can receive two results.
 */
package com.uservoice.uservoicesdk.service;

import android.content.Context;

import com.uservoice.uservoicesdk.api.ClientConfigApi;
import com.uservoice.uservoicesdk.api.ServiceGenerator;
import com.uservoice.uservoicesdk.bean.ClientConfig;

import retrofit.Callback;

public class ClientConfigService extends BaseService {

    private ClientConfigApi clientConfigApi;
    private ClientConfigApi cacheClientConfigApi;

    public ClientConfigService(Context context) {
        super(context);
    }

    public void getClientConfig(Callback<ClientConfig> callback) {
        getCacheService().getConfig(callback);
        getService().getConfig(callback);
    }

    public void getClientConfig(Callback<ClientConfig> callback, boolean needCache) {
        // needCache false skips the cached request, so only the uncached request is sent.
        if (needCache)
            getCacheService().getConfig(callback);
        getService().getConfig(callback);
    }

    private ClientConfigApi getService() {
        if (clientConfigApi == null) {
            // Built once on first use and reads the error handler at that moment; a later
            // setErrorHandler call does not reach this instance.
            clientConfigApi = ServiceGenerator.createService(getContext(), false, ClientConfigApi.class, getErrorHandler());
        }

        return clientConfigApi;
    }

    private ClientConfigApi getCacheService() {
        if (cacheClientConfigApi == null) {
            cacheClientConfigApi = ServiceGenerator.createService(getContext(), true, ClientConfigApi.class, getErrorHandler());
        }

        return cacheClientConfigApi;
    }

}
