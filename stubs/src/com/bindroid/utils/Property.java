/*
 * Stand-in for Bindroid's com.bindroid.utils.Property (not served here): one end of a binding. A
 * subclass sets getter, setter and propertyType; a getter that reads trackables is followed by the
 * binding, which reads it again when one of them changes.
 */
package com.bindroid.utils;

public class Property<T> {
    protected Function<T> getter;
    protected Action<T> setter;
    protected Class<?> propertyType;

    protected Property() {
    }

    public T getValue() {
        return getter.evaluate();
    }

    public void setValue(T value) {
        setter.invoke(value);
    }

    public Class<?> getPropertyType() {
        return propertyType;
    }
}
