/*
 * Holds a response for an ad memo: a result flag and link, list-view, post-it, tag and push-index
 * strings. Only reflection fills the fields; result_msg has no getter.
 */
package com.evmevik.smemoFree.data.gson;

public class ADMemoItem {
    private String result;
    private String result_msg;
    private String list_view;
    private String deep_link;
    private String post_it;
    private String memo_tag;
    private String push_idx;

    public String getDeep_link() {
        return deep_link;
    }

    public String getList_view() {
        return list_view;
    }

    public String getMemo_tag() {
        return memo_tag;
    }

    public String getPost_it() {
        return post_it;
    }

    public String getPush_idx() {
        return push_idx;
    }

    /**
     * Boolean.valueOf returns true only for "true" in any letter case; null, "1" or "yes" give
     * false.
     */
    public Boolean getResult() {
        return Boolean.valueOf(result);
    }
}
