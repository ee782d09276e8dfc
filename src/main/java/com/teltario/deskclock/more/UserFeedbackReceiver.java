/*
 * On any broadcast, sets up feedback through DeskClockApplication with the given context first,
 * then opens the feedback SDK's screen with the same context.
 */
package com.teltario.deskclock.more;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.uservoice.uservoicesdk.UserVoice;

public class UserFeedbackReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context ctx, Intent intent) {
        DeskClockApplication.setupFeedback(ctx);
        UserVoice.launchUserVoice(ctx);
    }
}
