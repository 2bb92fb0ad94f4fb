/*
 * Holds one eagerly created, shared UserInfo whose public account fields start empty and are
 * changed directly.
 */
package com.evmevik.smemoFree.data;

public class UserInfo {
    private static UserInfo instance = new UserInfo();

    public String nickName = "";
    public String email = "";
    public String password = "";
    public String phoneNumber = "";

    public static UserInfo getUserInfoInstance() {
        return instance;
    }

}
