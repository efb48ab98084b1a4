/*
 * Stand-in for Bindroid's com.bindroid.utils.Function (not served here).
 */
package com.bindroid.utils;

public interface Function<T> {
    T evaluate();
}
