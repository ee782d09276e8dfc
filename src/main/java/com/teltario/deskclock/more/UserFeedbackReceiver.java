/*
 * On any broadcast, sets up feedback through DeskClockApplication with the given context first,
 * then passes the same context to n.ak.
 */
package com.teltario.deskclock.more;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.uservoice.uservoicesdk.n;

public class UserFeedbackReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context ctx, Intent intent) {
        DeskClockApplication.setupFeedback(ctx);
        n.ak(ctx);
    }
}
