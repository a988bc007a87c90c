/*
 * Pairs a comparator for items of type T with an int icon id, both fixed at construction and
 * exposed through getters.
 */
package com.obvelin.assetbrowser.models;

import java.util.Comparator;

public class Sorter<T> {    
    private Comparator<T> _comparator;
    private int _iconId;
    
    public Sorter(Comparator<T> c, int iconId){
        _comparator = c;
        _iconId = iconId;
    }
    
    public Comparator<T> getComparator(){
        return _comparator;
    }
    
    public int getIconId(){
        return _iconId;
    }
}
