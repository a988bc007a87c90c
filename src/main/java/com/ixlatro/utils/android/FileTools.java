package com.ixlatro.utils.android;

import android.content.Context;
import android.os.Environment;

import com.ixlatro.utils.IFileTools;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;

public class FileTools
    implements IFileTools
{
    private static final String PUBLIC_DIRECTORY = "IxlaTro";
    private static final String PUBLIC_DATA_DIRECTORY = "Data";
    private static final String PUBLIC_TEMP_DATA_DIRECTORY = "Temp";

    @Override
    public boolean isSdCardAvailable()
    {
        // An empty path from getExternalStorageDirectory means no usable card, even when primary
        // storage is mounted.
        return (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) && !getExternalStorageDirectory().equals(""));
    }

    @Override
    public Writer createWriter(final String filename, final boolean append)
            throws IOException
    {
        // With append false, an existing file is truncated.
        return new FileWriter(filename, append);
    }

    @Override
    public void createDirectory(final String directory)
    {
        new File(directory).mkdirs();
    }

    @Override
    public boolean deleteFile(final String filename)
    {
        return new File(filename).delete();
    }

    @Override
    public String getPrivateFile(final Context context, final String path)
    {
        // Resolves under the app's internal files directory; no directory is created here.
        return context.getFilesDir().getAbsolutePath() + "/" + path;
    }

    @Override
    public String getPublicFile(final String path)
    {
        final String dir = getExternalStorageDirectory() + "/" + PUBLIC_DIRECTORY;
        // Creates only the IxlaTro folder, not any parent folders inside path.
        createDirectory(dir);

        return dir + "/" + path;
    }

    @Override
    public String getPublicDirectory()
    {
        final String dir = getExternalStorageDirectory() + "/" + PUBLIC_DIRECTORY;
        createDirectory(dir);

        return dir;
    }

    @Override
    public String getSdCardPath(final String path)
    {
        final String dir = getExternalStorageDirectory() + "/" + path;
        createDirectory(dir);

        return dir;
    }

    @Override
    public String getPublicDataDirectory()
    {
        // getPublicFile created only the parent, so the Data folder itself is created here.
        final String dir = getPublicFile(PUBLIC_DATA_DIRECTORY);
        createDirectory(dir);
        return dir;
    }

    @Override
    public String getPublicTempDataDirectory()
    {
        final String dir = getPublicDataDirectory() + File.separator + PUBLIC_TEMP_DATA_DIRECTORY;
        createDirectory(dir);
        return dir;
    }

    /**
     * @return The path where the external (SD Card) directory is located.
     */
    @Override
    public String getExternalStorageDirectory()
    {
        String externalStoragePath = "";
        // A removable primary storage is taken as the card; otherwise only an external_sd folder
        // inside it counts. Returns an empty string when neither applies.
        if(Environment.isExternalStorageRemovable())
            externalStoragePath = Environment.getExternalStorageDirectory().getAbsolutePath();
        else
        {
            final String externalSDPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/external_sd";
            final File path = new File(externalSDPath);
            if (path.exists() && path.isDirectory())
                externalStoragePath = externalSDPath;
        }

        return externalStoragePath;
    }

    @Override
    public long getDirectorySize(final File directory)
    {
        // Sums file lengths recursively; a directory that does not exist yields 0.
        long size = 0;
        if (directory.exists())
        {
            final File[] files = directory.listFiles();
            for (final File element : files)
            {
                if (element.isDirectory())
                    size += getDirectorySize(element);
                else
                    size += element.length();
            }
        }
        return size;
    }
}
