package com.uservoice.uservoicesdk.bean;

import java.util.List;

public class ListSuggestions {
    private List<Suggestion> suggestions;
    private int total;

    public List<Suggestion> getSuggestions() {
        return suggestions;
    }

    /** The number of all matching suggestions, not only those on this page. */
    public int getTotal() {
        return total;
    }
}
