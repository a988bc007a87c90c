/*
 * Contract for file helpers: SD-card checks, writers, folder creation and deletion, private and
 * public path building, and recursive folder size.
 */
package com.ixlatro.utils;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.io.Writer;

public interface IFileTools
{
    boolean isSdCardAvailable();

    /**
     * With append true, text goes after the file's content; false replaces it.
     */
    Writer createWriter(String filename, boolean append)
            throws IOException;

    void createDirectory(String directory);

    boolean deleteFile(String filename);

    String getPrivateFile(Context context, String path);

    String getPublicFile(String path);

    String getPublicDirectory();

    String getSdCardPath(String path);

    String getPublicDataDirectory();

    String getPublicTempDataDirectory();

    String getExternalStorageDirectory();

    long getDirectorySize(File directory);
}
