/*
 * The game's ids and sign key that FuseSDK.init starts the SDK with.
 */
package com.EldaLio.remote.bean;

/**
 * Mutable holder: the fields start null and the setters take any value.
 */
public class FuseInitDao {
    private String game_id;
    private String channel_id;
    private String secret;

    public String getGame_id() {
        return game_id;
    }

    public void setGame_id(String game_id) {
        this.game_id = game_id;
    }

    public String getChannel_id() {
        return channel_id;
    }

    public void setChannel_id(String channel_id) {
        this.channel_id = channel_id;
    }

    /**
     * The secret field is read and written through getSECRET and setSECRET, names that differ from
     * the field's own.
     */
    public String getSECRET() {
        return secret;
    }

    public void setSECRET(String secret) {
        this.secret = secret;
    }
}
