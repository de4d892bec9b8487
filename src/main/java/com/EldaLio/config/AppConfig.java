/*
 * Keys of the fuse server's encrypted messages, and the host it is reached at (ApiConfig points
 * that host at a local server when its base URL is set).
 */
package com.EldaLio.config;

public final class AppConfig {
    public static String SECRETTOKEN = "fuse_secret_token_";
    public static String EncryptToken = "fuse_encrypt_token";
    public static String appKey = "gzyx";
    public static final String BASE_URL = "https://fuse.gamesdk.example/";

    private AppConfig() {
    }
}
