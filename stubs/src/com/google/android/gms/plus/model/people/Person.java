/*
 * Stand-in for Google Play Services' com.google.android.gms.plus.model.people.Person (not served
 * here): the signed-in person, known here only by the account name given.
 */
package com.google.android.gms.plus.model.people;

/**
 * A class here; Play Services' Person is an interface.
 */
public final class Person {
    private final String displayName;

    public Person(String displayName) {
        this.displayName = displayName;
    }

    public String getDisplayName() {
        return displayName;
    }
}
