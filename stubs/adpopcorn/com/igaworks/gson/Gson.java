package com.igaworks.gson;

/**
 * Stand-in for the ad SDK's bundled Gson: hands fromJson on to the real com.google.gson.Gson,
 * which is final and so is wrapped rather than extended.
 */
public class Gson {
    private final com.google.gson.Gson gson = new com.google.gson.Gson();

    public <T> T fromJson(String json, Class<T> classOfT) {
        return gson.fromJson(json, classOfT);
    }
}
