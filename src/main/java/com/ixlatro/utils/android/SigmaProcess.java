package com.ixlatro.utils.android;

import com.ixlatro.utils.ISigmaProcess;
import com.ixlatro.utils.L;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SigmaProcess
    implements ISigmaProcess
{
    private final Process _process;

    /**
     * process may be null, in which case destroy does nothing.
     */
    public SigmaProcess(final Process process)
    {
        _process = process;
    }

    @Override
    public InputStream getInputStream()
    {
        return _process.getInputStream();
    }

    @Override
    public OutputStream getOutputStream()
    {
        return _process.getOutputStream();
    }

    @Override
    public InputStream getErrorStream()
    {
        return _process.getErrorStream();
    }

    @Override
    public void destroy()
    {
        // Each stream is closed in its own try, so one failure does not stop the other streams or
        // the process from being closed. Errors are only logged.
        if(_process != null)
        {
            try
            {
                _process.getInputStream().close();
            }
            catch (IOException ex)
            {
                L.e("Suppressed exception closing input stream of process.", ex);
            }
            try
            {
                _process.getOutputStream().close();
            }
            catch (IOException ex)
            {
                L.e("Suppressed exception closing output stream of process.", ex);
            }
            try
            {
                _process.getErrorStream().close();
            }
            catch (IOException ex)
            {
                L.e("Suppressed exception closing error stream of process.", ex);
            }

            try
            {
                // The streams are closed before the process is destroyed.
                _process.destroy();
            }
            catch (Exception ex)
            {
                L.e("Suppressed exception destroying process.", ex);
            }
        }
    }
}
