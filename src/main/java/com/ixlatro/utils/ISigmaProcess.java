/*
 * A running process's standard streams, plus destroy to end it.
 */
package com.ixlatro.utils;

import java.io.InputStream;
import java.io.OutputStream;

public interface ISigmaProcess
{
    InputStream getInputStream();

    OutputStream getOutputStream();

    InputStream getErrorStream();

    void destroy();
}
