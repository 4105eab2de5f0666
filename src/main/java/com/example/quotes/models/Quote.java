package com.example.quotes.models;

import java.util.List;

/**
 * A contributed quote, whose author is only a name.
 */
public class Quote {
    private String text;
    private String author;
    private List<String> tags;

    public String getText() {
        return text;
    }

    public String getAuthor() {
        return author;
    }

    public List<String> getTags() {
        return tags;
    }
}
