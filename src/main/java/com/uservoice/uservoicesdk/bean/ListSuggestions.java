package com.uservoice.uservoicesdk.bean;

import java.util.List;

public class ListSuggestions {
    private List<Suggestion> suggestions;

    public List<Suggestion> getSuggestions() {
        return suggestions;
    }
}
