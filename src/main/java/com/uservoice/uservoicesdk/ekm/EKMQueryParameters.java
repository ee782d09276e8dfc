package com.uservoice.uservoicesdk.ekm;

import android.net.Uri;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The query of a knowledge-base request, in the order its parameters were set.
 */
public abstract class EKMQueryParameters {
    private final Map<String, Object> mParameters = new LinkedHashMap<String, Object>();

    public void setParameter(String key, Object value) {
        mParameters.put(key, value);
    }

    public void setParameters(Map<String, Object> parameters) {
        if (parameters != null) {
            mParameters.putAll(parameters);
        }
    }

    public String getSetParameter(String key) {
        Object value = mParameters.get(key);
        return value == null ? null : value.toString();
    }

    /** The URL with this query; parameters without a value are left out. */
    String appendTo(String url) {
        Uri.Builder builder = Uri.parse(url).buildUpon();
        for (Map.Entry<String, Object> entry : mParameters.entrySet()) {
            if (entry.getValue() != null) {
                builder.appendQueryParameter(entry.getKey(), entry.getValue().toString());
            }
        }
        return builder.build().toString();
    }
}
