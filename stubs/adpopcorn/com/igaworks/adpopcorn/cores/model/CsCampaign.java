package com.igaworks.adpopcorn.cores.model;

/**
 * Stand-in for the ad SDK: one customer-support category.
 */
public class CsCampaign {
    private String auth;
    private String source;
    private String title;
    private int typeCode;

    public String getAuth() {
        return auth;
    }

    public void setAuth(String auth) {
        this.auth = auth;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getTypeCode() {
        return typeCode;
    }

    public void setTypeCode(int typeCode) {
        this.typeCode = typeCode;
    }
}
