/*
 * A player's sign-in data: what a login request sends and what is saved for the next auto login.
 * The source is the platform ("ANDROIDSDK", "QQ", "WX"); isLogin is the is_login flag that a
 * request sends, "0" to register and "1" to log in; the hashed password is the user password.
 */
package com.melrolor.sdk.model;

/**
 * Plain holder: every field starts null, and the setters accept any value. Nothing here checks
 * that isLogin is "0" or "1", or that source names a known platform.
 */
public class Account {
    private String userName;
    /**
     * password and userPassword are separate fields with their own accessors, so setting one
     * leaves the other as it was.
     */
    private String password;
    private String userPassword;
    private String verifyCode;
    /**
     * Held as text, not as a boolean, so compare it with "0" or "1" as strings.
     */
    private String isLogin;
    private String source;
    /**
     * openid, unionid, the tokens and the profile fields are plain values that nothing in this
     * class ties to source.
     */
    private String openid;
    private String unionid;
    private String accessToken;
    /**
     * refreshToken has a getter but no setter. Only code that writes the field directly can give
     * it a value; otherwise getRefreshToken returns null.
     */
    private String refreshToken;
    private String nickname;
    private String sex;
    private String country;
    private String province;
    /**
     * Stored as given; nothing here checks that it holds a URL.
     */
    private String headimgurl;

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getUserPassword() {
        return userPassword;
    }

    public void setUserPassword(String userPassword) {
        this.userPassword = userPassword;
    }

    public String getVerifyCode() {
        return verifyCode;
    }

    public void setVerifyCode(String verifyCode) {
        this.verifyCode = verifyCode;
    }

    public String getIsLogin() {
        return isLogin;
    }

    public void setIsLogin(String isLogin) {
        this.isLogin = isLogin;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public String getOpenid() {
        return openid;
    }

    public void setOpenid(String openid) {
        this.openid = openid;
    }

    public String getUnionid() {
        return unionid;
    }

    public void setUnionid(String unionid) {
        this.unionid = unionid;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getHeadimgurl() {
        return headimgurl;
    }

    public void setHeadimgurl(String headimgurl) {
        this.headimgurl = headimgurl;
    }
}
