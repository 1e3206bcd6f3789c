/*
 * Checks that exitSelfProcess kills the current process, read back from Robolectric's record of
 * killed pids.
 */
package com.dalrilin.test;

import static org.junit.Assert.assertTrue;

import android.os.Process;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowProcess;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Test
    public void exitSelfProcessKillsTheCurrentPid() {
        MainActivity.exitSelfProcess();
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }
}
