/*
 * Starts a process from one command line or from a program-and-arguments array.
 */
package com.ixlatro.utils;

import java.io.IOException;

public interface ISigmaProcessCreator
{
    ISigmaProcess createAndExecute(String commandLine)
            throws IOException;

    ISigmaProcess createAndExecute(String[] progArray)
            throws IOException;
}
