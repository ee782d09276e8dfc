/*
 * Robolectric tests of AlarmJobService.onStartJob. Without parameters it starts CollectionService,
 * whose engine receives the gethost action. An SSJSN extra with the value SSJSNE becomes the
 * started service's action instead.
 */
package com.teltario.abcdatasdk.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.job.JobParameters;
import android.os.PersistableBundle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class AlarmJobServiceTest {

    @Test
    public void scheduledJobHandsTheHostActionToTheCollectionEngine() {
        AlarmJobService job = Robolectric.buildService(AlarmJobService.class).create().get();
        // false from onStartJob means the job reports no work still running.
        assertFalse(job.onStartJob(null));

        StartedWork.run(CollectionService.class);
        // The default action must be the engine's only work item.
        assertEquals(Collections.singletonList("com.teltario.abcdatasdk.gethost"), StartedWork.engineWork());
    }

    @Test
    public void jobExtraSsjsnPicksTheOtherHost() {
        PersistableBundle extras = new PersistableBundle();
        extras.putString("SSJSN", "SSJSNE");
        // Only the extras bundle matters to this test.
        JobParameters params = new JobParameters(null, null, 1, extras, null, null, 0,
                false, false, false, null, null, null);
        Robolectric.buildService(AlarmJobService.class).create().get().onStartJob(params);

        // The extra's value replaces the default gethost action on the service intent.
        assertEquals("SSJSNE", StartedWork.run(CollectionService.class).getAction());
    }
}
