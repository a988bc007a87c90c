/*
 * Runs real processes through SigmaProcessCreator under Robolectric: a superuser shell that
 * reports user id 0 and whose output closes when stopped, and an argument array passed to echo
 * whose streams close on destroy.
 */
package com.ixlatro.utils.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.ixlatro.utils.ISigmaProcess;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

@RunWith(RobolectricTestRunner.class)
public class RootToolsTest {
    @Test
    public void superUserShellRunsCommandsUntilStopped() throws Exception {
        ISigmaProcess shell = RootTools.startSuperUserShell(new SigmaProcessCreator());
        RootTools.issueCommandLine(shell, "id -u");
        assertEquals("0", new BufferedReader(new InputStreamReader(shell.getInputStream())).readLine());
        RootTools.stopSuperUserShell(shell);
        assertStreamClosed(shell);
    }

    @Test
    public void programRunsWithItsArgumentsAndDestroyClosesItsStreams() throws Exception {
        // Each array element is one argument, so "a b" reaches echo whole and echo joins the three
        // with spaces.
        ISigmaProcess echo = new SigmaProcessCreator().createAndExecute(new String[] {"echo", "a b", "c"});
        assertEquals("a b c", new BufferedReader(new InputStreamReader(echo.getInputStream())).readLine());
        echo.destroy();
        assertStreamClosed(echo);
    }

    /**
     * Reading a closed stream throws IOException; any read that returns, even -1 at end of stream,
     * fails the test.
     */
    private static void assertStreamClosed(ISigmaProcess process) {
        try {
            process.getInputStream().read();
            fail("input stream still open");
        } catch (IOException expected) {
        }
    }
}
