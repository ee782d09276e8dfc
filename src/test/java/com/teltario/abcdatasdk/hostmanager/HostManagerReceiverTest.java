/*
 * Robolectric tests of HostManagerReceiver. A broadcast carrying the gethost action starts
 * CollectionService with that action. A broadcast with no action starts no service.
 */
package com.teltario.abcdatasdk.hostmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.teltario.abcdatasdk.service.CollectionService;
import com.teltario.abcdatasdk.service.StartedWork;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class HostManagerReceiverTest {

    @Test
    public void hostBroadcastHandsItsActionToTheCollectionEngine() {
        Application app = RuntimeEnvironment.getApplication();
        app.sendBroadcast(new Intent("com.teltario.abcdatasdk.gethost"));
        // Runs pending main-looper work so the broadcast has reached onReceive before the checks.
        shadowOf(Looper.getMainLooper()).idle();

        Intent started = StartedWork.run(CollectionService.class);
        // The action must reach both the started service's intent and, as the only entry, the
        // engine's work list.
        assertEquals("com.teltario.abcdatasdk.gethost", started.getAction());
        assertEquals(Collections.singletonList("com.teltario.abcdatasdk.gethost"), StartedWork.engineWork());
    }

    @Test
    public void broadcastWithoutActionStartsNothing() {
        Application app = RuntimeEnvironment.getApplication();
        // onReceive is called directly with an empty Intent, skipping broadcast delivery.
        new HostManagerReceiver().onReceive(app, new Intent());
        // Null means no service was started.
        assertNull(shadowOf(app).getNextStartedService());
    }
}
