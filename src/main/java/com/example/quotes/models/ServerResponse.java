/*
 * Pairs an outcome label, success or failure as set by HttpHelper, with the response body text.
 */
package com.example.quotes.models;

public class ServerResponse {
    private String responseType;
    private String stream;

    public ServerResponse(String mResponseType, String mStream) {
        responseType = mResponseType;
        stream = mStream;
    }

    public String getResponseType() {
        return responseType;
    }

    public String getStream() {
        return stream;
    }
}
