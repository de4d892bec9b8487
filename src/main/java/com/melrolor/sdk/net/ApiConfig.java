/*
 * Settings of the SDK's HTTP calls: the debug flag, and the base URL that the server hosts are
 * sent to. The base URL comes from the system property gzyx.base_url (a test or the example sets
 * it to the local server stand-in); when it is empty the hosts are used as written.
 */
package com.melrolor.sdk.net;

public final class ApiConfig {

    public static boolean debug;

    public static String baseUrl = System.getProperty("gzyx.base_url", "");

    private ApiConfig() {
    }

    /**
     * With a base URL set, "https://login.gamesdk.example/Sms/smsSend" becomes
     * baseUrl + "/login/Sms/smsSend": the host's first label turns into the first path segment.
     */
    public static String resolve(String url) {
        if (baseUrl == null || baseUrl.isEmpty() || !url.startsWith("https://")) {
            return url;
        }
        String rest = url.substring("https://".length());
        int slash = rest.indexOf('/');
        String host = slash < 0 ? rest : rest.substring(0, slash);
        String path = slash < 0 ? "" : rest.substring(slash);
        int dot = host.indexOf('.');
        return baseUrl + "/" + (dot < 0 ? host : host.substring(0, dot)) + path;
    }
}
