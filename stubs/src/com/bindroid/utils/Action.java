/*
 * Stand-in for Bindroid's com.bindroid.utils.Action (not served here).
 */
package com.bindroid.utils;

public interface Action<T> {
    void invoke(T parameter);
}
