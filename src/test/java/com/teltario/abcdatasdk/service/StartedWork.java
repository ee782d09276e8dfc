/*
 * Test helper that plays out a service start requested by the code under test. run checks that the
 * next started service is the expected class, then creates and starts it as the system would, and
 * idles every looper so the service's queued work finishes. engineWork reads the CollectionHelper
 * log back and returns, in log order, the text after each "work taken: " prefix.
 */
package com.teltario.abcdatasdk.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

/** Runs the service that the code under test started, as the system would, to its worker's end. */
public class StartedWork {

    public static <T extends Service> Intent run(Class<T> service) {
        Application app = RuntimeEnvironment.getApplication();
        Intent started = shadowOf(app).getNextStartedService();
        assertNotNull("no service started", started);
        assertEquals(service.getName(), started.getComponent().getClassName());
        // Flags 0 with startId 1 mirror a first start; the loopers are idled after this call so
        // that work the service posted from onStartCommand gets to run.
        Robolectric.buildService(service, started).create().startCommand(0, 1);
        for (Looper looper : ShadowLooper.getAllLoopers()) {
            shadowOf(looper).idle();
        }
        return started;
    }

    /** The actions that the collection engine was handed. */
    public static List<String> engineWork() {
        List<String> actions = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("CollectionHelper")) {
            if (item.msg.startsWith("work taken: ")) {
                actions.add(item.msg.substring("work taken: ".length()));
            }
        }
        return actions;
    }
}
