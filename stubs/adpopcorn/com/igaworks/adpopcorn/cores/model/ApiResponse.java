package com.igaworks.adpopcorn.cores.model;

/**
 * Stand-in for the ad SDK: the body of a reply received by RequestManager (null when the request failed).
 */
public class ApiResponse {
    private final String body;

    public ApiResponse(String body) {
        this.body = body;
    }

    public String getBody() {
        return body;
    }
}
