package com.teltario.abcdatasdk.provider;

import android.content.Context;
import android.net.Uri;

/** One command of the provider's getType channel: the answer to the command URI. */
public interface CommandHandler {
    String execute(Context context, Uri uri);
}
