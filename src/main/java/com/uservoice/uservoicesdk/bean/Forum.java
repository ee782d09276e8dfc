/*
 * Holds a forum's numeric id, exposed only through its getter.
 */
package com.uservoice.uservoicesdk.bean;

public class Forum {
    private int id;

    public int getId() {
        return id;
    }
}
