package com.example.quotes.models;

import java.util.List;

/**
 * A quote with its author object and the ids of the users who like it.
 */
public class QuoteUser {
    private String _id;
    private String text;
    private Author author;
    private List<String> tags;
    private List<String> likers;

    public String get_id() {
        return _id;
    }

    public String getText() {
        return text;
    }

    public Author getAuthor() {
        return author;
    }

    public List<String> getTags() {
        return tags;
    }

    public List<String> getLikers() {
        return likers;
    }
}
