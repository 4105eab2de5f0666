/*
 * Wraps one tag name so that TagAdapter can show it as a row.
 */
package com.example.quotes.models;

public class Tag {
    private String name;

    public Tag(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
