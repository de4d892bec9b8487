/*
 * The signed-in player that GZLoginCallback.login hands to the game, as the server's login reply
 * gives it.
 */
package com.melrolor.sdk.openapi;

/**
 * Plain holder with no checks: each setter stores its argument as given, null included, and each
 * getter returns the stored value unchanged.
 */
public class User {
    /**
     * The id the tests compare with FuseSDK's LoginDao uid and with the user_id the server records
     * for a role; it stays the same when a saved account logs in again.
     */
    private String user_id;
    /**
     * LoginTest expects the registered account name here, both for a typed name and for the one
     * quick register fills in.
     */
    private String nickname;
    private String headimgurl;
    private String source;
    private String sign;
    private String unionid;
    private String game_url;
    private String timestamp;
    /**
     * True on the login that follows a registration and false on a later auto-login of the saved
     * account, as LoginTest checks; false until set.
     */
    private boolean is_register;

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getHeadimgurl() {
        return headimgurl;
    }

    public void setHeadimgurl(String headimgurl) {
        this.headimgurl = headimgurl;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public String getSign() {
        return sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public String getUnionid() {
        return unionid;
    }

    public void setUnionid(String unionid) {
        this.unionid = unionid;
    }

    public String getGame_url() {
        return game_url;
    }

    public void setGame_url(String game_url) {
        this.game_url = game_url;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    /**
     * Named like the field, with no get or is prefix, so callers write user.is_register().
     */
    public boolean is_register() {
        return is_register;
    }

    public void setIs_register(boolean is_register) {
        this.is_register = is_register;
    }
}
