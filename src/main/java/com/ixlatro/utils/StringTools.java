/*
 * Joins strings with a separator placed only between neighbours.
 */
package com.ixlatro.utils;

import java.util.Collection;

public class StringTools
{
    public static String join(final Collection<String> items, final String separator)
    {
        final StringBuilder builder = new StringBuilder();
        // The separator starts empty and is set after the first item, so none leads: [a, b] with
        // ", " gives "a, b", and an empty collection gives "".
        String currentSeparator = "";
        for(final String item : items)
        {
            builder.append(currentSeparator).append(item);
            currentSeparator = separator;
        }
        return builder.toString();
    }
}
