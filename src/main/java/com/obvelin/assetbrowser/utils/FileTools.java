package com.obvelin.assetbrowser.utils;

import android.content.Context;

import com.obvelin.assetbrowser.models.ScanResult;

import java.io.File;
import java.util.Locale;

/**
 * File helpers for the unzipped package: readable sizes, recursive delete and the scan that sorts
 * files into a ScanResult.
 */
public class FileTools {

    /**
     * The file's length in B, KB or MB, e.g. "512 B", "1.5 KB", "2.3 MB".
     */
    public static String sizeString(File file) {
        long size = file.length();
        if (size < 1024) {
            return size + " B";
        } else if (size < 1024 * 1024) {
            return String.format(Locale.ENGLISH, "%.1f KB", size / 1024.0);
        }
        return String.format(Locale.ENGLISH, "%.1f MB", size / (1024.0 * 1024.0));
    }

    /**
     * Removes a file, or a folder with everything below it.
     */
    public static void deleteRecursive(File fileOrDirectory) {
        File[] children = fileOrDirectory.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteRecursive(child);
            }
        }
        fileOrDirectory.delete();
    }

    /**
     * Every file below dir goes through ScanResult.addFile; sub-folders are scanned alone and
     * joined in.
     */
    public ScanResult scanDirectory(Context context, File dir) {
        ScanResult result = new ScanResult(context);
        result.rootPath = dir.getAbsolutePath();
        File[] children = dir.listFiles();
        if (children != null) {
            for (File child : children) {
                if (child.isDirectory()) {
                    result.join(scanDirectory(context, child));
                } else {
                    result.addFile(child);
                }
            }
        }
        return result;
    }
}
