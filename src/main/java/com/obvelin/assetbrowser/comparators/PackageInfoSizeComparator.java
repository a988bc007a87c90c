package com.obvelin.assetbrowser.comparators;

import android.content.pm.PackageInfo;

import java.io.File;
import java.util.Comparator;

/**
 * Orders packages by the byte length of the APK at publicSourceDir.
 */
public class PackageInfoSizeComparator implements Comparator<PackageInfo> {
    /**
     * Saved ordering for comparator
     */
    private boolean _asc;

    /**
     * Constructor
     * @param asc is ordering ascending? Otherwise descending.
     */
    public PackageInfoSizeComparator(boolean asc) {
        _asc = asc;
    }

    /**
     * Compare 2 package infos by the size of their package files
     * @param o1 package info 1
     * @param o2 package info 2
     * @return int for comparison
     */
    @Override
    public int compare(PackageInfo o1, PackageInfo o2) {
        // Check size of the two package infos
        File f1 = new File(o1.applicationInfo.publicSourceDir);
        // File.length() returns 0 for a missing or unreadable file, so such packages sort as
        // empty.
        long s1 = f1.length();

        File f2 = new File(o2.applicationInfo.publicSourceDir);
        long s2 = f2.length();

        // Compares the longs directly instead of subtracting them, since a difference could
        // overflow an int result.
        return _asc ?
            (s1 < s2 ? -1 : s1 == s2 ? 0 : 1) :
            (s1 < s2 ? 1 : s1 == s2 ? 0 : -1);
    }
}
