package com.obvelin.assetbrowser.comparators;

import java.util.Comparator;

/**
 * Descending order swaps the arguments. Strings differing only in case compare equal either way,
 * and a null argument throws.
 */
public class CaseInsensitiveStringComparator implements Comparator<String> {
    /**
     * Saved ordering for comparator
     */
    private boolean _asc;

    /**
     * Constructor
     * @param asc is ordering ascending? Otherwise descending.
     */
    public CaseInsensitiveStringComparator(boolean asc) {
        _asc = asc;
    }

    /**
     * Compare 2 strings
     * @param s1 string 1
     * @param s2 string 2
     * @return int for comparison
     */
    @Override
    public int compare(String s1, String s2) {
        // We can use java.lang.String's internal comparator for this
        return _asc ?
            String.CASE_INSENSITIVE_ORDER.compare(s1, s2):
            String.CASE_INSENSITIVE_ORDER.compare(s2, s1);
    }
}
