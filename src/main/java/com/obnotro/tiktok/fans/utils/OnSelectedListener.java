package com.obnotro.tiktok.fans.utils;

/**
 * Called with the item the user picked from a list.
 */
public interface OnSelectedListener<T> {
    void selectItem(T item);
}
