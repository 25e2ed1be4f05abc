package com.zalmedor.io.data;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SyncServiceTest {

    /** Nothing calls it yet: started, it gets its injected data manager and, with nothing to fetch, stops itself. */
    @Test
    public void aStartedSyncStopsItselfWithNothingToFetch() {
        SyncService service = Robolectric.buildService(SyncService.class).create().startCommand(0, 1).get();
        assertTrue(service.mDataManager != null);
        assertTrue(shadowOf(service).isStoppedBySelf());
    }
}
