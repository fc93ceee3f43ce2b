/*
 * Plain data holder whose only state is a public string array, with no accessors or logic.
 */
package com.brararen.deeme.explore.lists.network;

public class ContactPhones {
    public String[] phones;
}
