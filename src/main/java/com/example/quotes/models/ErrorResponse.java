package com.example.quotes.models;

/**
 * The body of a web API error: {"code": ..., "inner": {"name": ...}}.
 */
public class ErrorResponse {
    private String code;
    private Inner inner;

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
