/*
 * The fuse login's decoded reply that the game receives with code 1001.
 */
package com.EldaLio.remote.bean;

public class LoginDao {
    private String uid;
    private String token;
    private String user_name;

    public String getUid() {
        return uid;
    }

    public String getToken() {
        return token;
    }

    public String getUser_name() {
        return user_name;
    }
}
