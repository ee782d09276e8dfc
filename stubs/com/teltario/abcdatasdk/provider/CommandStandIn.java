// Stand-in for the collection engine's provider commands (their logic is not in the tree): a command logs the URI it is given and answers the provider's empty value.
package com.teltario.abcdatasdk.provider;

import android.content.Context;
import android.net.Uri;

import com.teltario.abcdatasdk.util.AbcLog;

abstract class CommandStandIn implements CommandHandler {
    CommandStandIn(CollectionProvider provider) {
    }

    @Override
    public String execute(Context context, Uri uri) {
        AbcLog.debug(getClass().getSimpleName(), "command taken: " + uri);
        return CollectionProvider.EMPTY_VALUE;
    }
}
