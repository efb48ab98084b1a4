/*
 * Stand-in for Bindroid's com.bindroid.BindingMode (not served here): ONE_WAY carries the source's
 * value to the target, TWO_WAY also carries the target's changes back to the source.
 */
package com.bindroid;

public enum BindingMode {
    ONE_WAY, TWO_WAY
}
