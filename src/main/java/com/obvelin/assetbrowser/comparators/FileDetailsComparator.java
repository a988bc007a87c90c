/*
 * Orders FileDetails by name, relative path or size, ascending or descending, both fixed at
 * construction. Descending order swaps the two arguments rather than negating the result.
 * isAlphabetic and isNumeric tell a caller whether getTextForCompare or getNumberForCompare suits
 * the type; calling the other one throws.
 */
package com.obvelin.assetbrowser.comparators;

import com.obvelin.assetbrowser.models.FileDetails;

import java.util.Comparator;

public class FileDetailsComparator implements Comparator<FileDetails> {
    /**
     * Accepted type values; any other value makes compare and both key getters throw.
     */
    public static final int TYPE_FILE_NAME = 0;
    public static final int TYPE_FILE_PATH = 1;
    public static final int TYPE_FILE_SIZE = 2;

    /**
     * Saved ordering for comparator
     */
    private boolean _asc;

    /**
     * Type of comparison
     */
    private int _type;

    /**
     * The type is not checked here, so an unknown value fails only at the first compare.
     */
    public FileDetailsComparator(int type, boolean asc) {
        _type = type;
        _asc = asc;
    }

    public boolean isAlphabetic() {
        return _type == TYPE_FILE_NAME || _type == TYPE_FILE_PATH;
    }

    public boolean isNumeric() {
        return _type == TYPE_FILE_SIZE;
    }

    public String getTextForCompare(FileDetails fd) {
        switch (_type) {
            case TYPE_FILE_NAME:
                return fd.getName();

            case TYPE_FILE_PATH:
                return fd.relativePath();

            default:
                throw new RuntimeException("Type is not handled");
        }
    }

    /**
     * Gives the size as a double; the name and path types throw instead.
     */
    public double getNumberForCompare(FileDetails fd) {
        switch (_type) {
            case TYPE_FILE_SIZE:
                return fd.getSize();

            default:
                throw new RuntimeException("Type is not handled");
        }
    }

    @Override
    public int compare(FileDetails fd1, FileDetails fd2) {
        int r;

        // Figure out whether or not we're reversed
        FileDetails v1 = _asc ? fd1: fd2;
        // Swapping reverses the order: sizes 10 and 20 compare as (10, 20) giving -1 when
        // ascending, and as (20, 10) giving 1 when descending.
        FileDetails v2 = _asc ? fd2: fd1;

        switch (_type) {
            case TYPE_FILE_NAME:
            case TYPE_FILE_PATH:
                // We can use java.lang.String's internal comparator for this
                r = String.CASE_INSENSITIVE_ORDER.compare(getTextForCompare(v1), getTextForCompare(v2));
                break;

            case TYPE_FILE_SIZE:
                // Uses < and == rather than subtraction, so the result is always -1, 0 or 1.
                if (v1.getSize() < v2.getSize())
                    r = -1;
                else if (v1.getSize() == v2.getSize())
                    r = 0;
                else
                    r = 1;
                break;

            default:
                throw new RuntimeException("Unhandled type: " + _type);
        }

        return r;
    }
}
