// Stand-in for the feedback SDK's usage tracker (an analytics back end, not rebuilt): each event is written to the log.
package com.uservoice.uservoicesdk.babayaga;

import android.util.Log;

public class Babayaga {

    public enum Event {
        SUBMIT_TICKET
    }

    public static void track(Event event) {
        Log.d("Babayaga", "track " + event);
    }
}
