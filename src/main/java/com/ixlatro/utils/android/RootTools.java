package com.ixlatro.utils.android;

import com.ixlatro.utils.ISigmaProcess;
import com.ixlatro.utils.ISigmaProcessCreator;

import java.io.DataOutputStream;
import java.io.IOException;

public class RootTools
{
    public static void issueCommandLine(final ISigmaProcess suProcess, final String cmd)
        throws IOException
    {
        final DataOutputStream os = new DataOutputStream(suProcess.getOutputStream());
        // writeBytes keeps only the low byte of each char, so cmd should be ASCII. The newline
        // makes the shell run it.
        os.writeBytes(cmd + "\n");
        os.flush();
    }

    public static ISigmaProcess startSuperUserShell(final ISigmaProcessCreator creator)
            throws Exception
    {
        return creator.createAndExecute("su");
    }

    public static void stopSuperUserShell(final ISigmaProcess suProcess)
            throws Exception
    {
        // Sending exit first lets the shell end on its own.
        issueCommandLine(suProcess, "exit");
        suProcess.destroy();
    }
}
