package com.brararen.deeme.models.network;

/**
 * Reply of the username and e-mail uniqueness checks.
 */
public class UniqueResponse {
    public boolean isUnique;
}
