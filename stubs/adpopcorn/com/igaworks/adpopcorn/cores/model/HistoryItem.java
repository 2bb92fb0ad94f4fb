package com.igaworks.adpopcorn.cores.model;

/**
 * Stand-in for the ad SDK: one completed campaign in the history list.
 */
public class HistoryItem {
    private String title;
    private String date;
    private String reward;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getReward() {
        return reward;
    }

    public void setReward(String reward) {
        this.reward = reward;
    }
}
