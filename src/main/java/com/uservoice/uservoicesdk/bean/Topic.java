/*
 * A topic identified by its name, which can be changed. It has a nested category identified by an
 * integer id.
 */
package com.uservoice.uservoicesdk.bean;

public class Topic {
    private String name;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /** A category of suggestions in a forum. */
    public static class Category {
        private int id;

        public int getId() {
            return id;
        }
    }
}
