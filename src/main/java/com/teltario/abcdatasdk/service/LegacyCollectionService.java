package com.teltario.abcdatasdk.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

/**
 * The collection service for started work below Android O: each intent runs through one
 * CollectionHelper on the service's worker thread.
 */
public class LegacyCollectionService extends IntentService {
    private CollectionHelper helper = new CollectionHelper(this);

    public LegacyCollectionService() {
        super("LegacyCollectionService");
    }

    public static Intent createIntent(Context context, String action) {
        return CollectionHelper.createIntent(context, action, true);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        helper.handleWork(intent);
    }
}
