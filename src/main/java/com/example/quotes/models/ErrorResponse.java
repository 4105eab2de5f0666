package com.example.quotes.models;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

/**
 * The body of a web API error: {"code": ..., "inner": {"name": ...}}.
 */
public class ErrorResponse {
    private String code;
    private Inner inner;

    /** Parses an error body; one that is not JSON gives null, like an empty body does. */
    public static ErrorResponse fromBody(String body) {
        try {
            return new Gson().fromJson(body, ErrorResponse.class);
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
            return null;
        }
    }

    public String getCode() {
        return code;
    }

    public Inner getInner() {
        return inner;
    }

    public static class Inner {
        private String name;

        public String getName() {
            return name;
        }
    }
}
