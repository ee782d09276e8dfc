package com.uservoice.uservoicesdk.bean;

import java.util.List;

/**
 * One page of a suggestion's comments; its range tells where the page starts among all of them.
 */
public class ListComments {
    private List<Comment> comments;
    private Range range;

    public List<Comment> getComments() {
        return comments;
    }

    public Range getRange() {
        return range;
    }

    public static class Range {
        private int start;

        public int getStart() {
            return start;
        }
    }
}
