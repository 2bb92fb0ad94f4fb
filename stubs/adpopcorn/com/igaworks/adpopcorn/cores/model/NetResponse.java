package com.igaworks.adpopcorn.cores.model;

/**
 * Stand-in for the ad SDK: the body of a reply received by ApiRequester (null when the request failed).
 */
public class NetResponse {
    private final String body;

    public NetResponse(String body) {
        this.body = body;
    }

    public String getBody() {
        return body;
    }
}
