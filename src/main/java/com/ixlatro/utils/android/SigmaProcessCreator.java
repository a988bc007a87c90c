package com.ixlatro.utils.android;

import com.ixlatro.utils.ISigmaProcess;
import com.ixlatro.utils.ISigmaProcessCreator;

import java.io.IOException;

public class SigmaProcessCreator
    implements ISigmaProcessCreator
{
    @Override
    public ISigmaProcess createAndExecute(final String commandLine)
        throws IOException
    {
        // commandLine is taken as one program name and is not split on spaces. Stderr is merged
        // into the input stream, leaving the error stream empty.
        final Process p = new ProcessBuilder().command(commandLine).redirectErrorStream(true).start();
        return new SigmaProcess(p);
    }

    @Override
    public ISigmaProcess createAndExecute(String[] progArray)
            throws IOException
    {
        final Process p = new ProcessBuilder().command(progArray).redirectErrorStream(true).start();
        return new SigmaProcess(p);
    }
}
